package com.fr.android.write;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.parameter.convert.IFParameter4Submit;
import com.fr.android.platform.utils.IFParaValidator;
import com.fr.android.report.IFReportUI;
import com.fr.android.report.R;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

import java.lang.ref.WeakReference;

/**
 * An editable cell of a fill-in report page. The cell JSON (options) has row, col, text, value and
 * "widget": the editor's options (type text|number|upload, widgetName, location, allowBlank,
 * errorMsg, regex, maxlength, disabled, listeners). The widget becomes an IFParameter4Submit, so
 * its listener scripts run against this cell.
 * <p>
 * This base is the text editor: a tap asks for the new value in an input dialog (digits only for
 * "number"); a value that fails the widget's checks is refused with the message and the cell is
 * marked, a good one is shown and handed to the report page, which keeps it for save and submit.
 * Subclasses (IFSubmitUpLoadFileCell) bring other editors.
 */
public class IFSubmitTypeCell {

    private static final int ERROR_COLOR = Color.RED;

    protected Context context;
    protected JSONObject options;
    protected JSONObject widget;
    protected Rect rect;
    protected String text;
    protected IFParameter4Submit parameter;
    protected Bitmap icon;
    protected WeakReference<IFReportUI> reportUI = new WeakReference<IFReportUI>(null);
    protected boolean disable;
    /**
     * Whether the last value given to this cell passed its checks.
     */
    protected boolean lastStatus = true;
    protected int curretnReportSheetIndex;
    protected String sessionId;
    private boolean error;

    public IFSubmitTypeCell(Context context, org.mozilla.javascript.Context jsCx, Scriptable parentScope,
                            JSONObject option, Rect rect, String sessionId) {
        this.context = context;
        this.options = option == null ? new JSONObject() : option;
        this.rect = rect == null ? new Rect() : rect;
        this.sessionId = sessionId;
        this.text = this.options.optString("text");
        this.widget = this.options.optJSONObject("widget");
        if (widget != null) {
            disable = widget.optBoolean("disabled", false) || !widget.optBoolean("enabled", true);
            try {
                parameter = new IFParameter4Submit(context, jsCx, parentScope, widget.optString("label"), widget, sessionId);
            } catch (RuntimeException e) {
                IFLogger.error("cell widget " + widget.optString("widgetName") + ": " + e.getMessage());
            }
        }
        if (!disable) {
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.fr_icon_write_normal);
        }
    }

    public void setReportUI(IFReportUI ui) {
        reportUI = new WeakReference<IFReportUI>(ui);
    }

    public void setReportSheetIndex(int index) {
        curretnReportSheetIndex = index;
    }

    public int getRow() {
        return options.optInt("row");
    }

    public int getColumn() {
        return options.optInt("col");
    }

    public String getText() {
        return text == null ? "" : text;
    }

    /**
     * The value sent with save and submit.
     */
    public String getValue() {
        if (parameter != null && parameter.getValue() != null) {
            return String.valueOf(parameter.getValue());
        }
        return options.optString("value", getText());
    }

    public JSONObject getOptions() {
        return options;
    }

    public boolean isVisible() {
        return parameter == null || parameter.isVisible();
    }

    public boolean hasError() {
        return error;
    }

    public boolean getLastStatus() {
        return lastStatus;
    }

    /**
     * Marks the cell as wrong (drawn with a red frame) until a good value is given.
     */
    public void setError() {
        error = true;
    }

    public void clearError() {
        error = false;
    }

    /**
     * Checks the current value: a fault marks the cell and answers the message, else "".
     */
    public String check() {
        String message = IFParaValidator.checkValid(getValue(), options);
        if (IFStringUtils.isNotEmpty(message)) {
            setError();
        }
        return message;
    }

    /**
     * Shows a value kept from before (a saved page or a rebuilt view) without checking it.
     */
    public void restoreData(String value) {
        text = value;
        if (parameter != null) {
            parameter.setValue(value);
        }
    }

    /**
     * A value changed from outside the editor (by a script through the widget), or "".
     */
    public String getExternalChangedValue() {
        if (parameter == null || parameter.getValue() == null) {
            return "";
        }
        String value = String.valueOf(parameter.getValue());
        return IFStringUtils.equals(value, text) ? "" : value;
    }

    /**
     * The text, the write icon at the right and, when wrong, a red frame.
     */
    public void drawContent(Canvas canvas, Paint paint, IFChartTextAttr style) {
        int padding = IFHelper.dip2px(context, 4);
        int right = rect.right - padding;
        if (icon != null) {
            int size = Math.min(icon.getHeight(), rect.height() - 2 * padding);
            int top = rect.top + (rect.height() - size) / 2;
            Rect dst = new Rect(right - size, top, right, top + size);
            canvas.drawBitmap(icon, null, dst, null);
            right = dst.left - padding;
        }
        String shown = getText();
        if (IFStringUtils.isNotEmpty(shown)) {
            Paint textPaint = new Paint(paint);
            if (style != null) {
                style.applyTo(textPaint);
            }
            textPaint.setUnderlineText(false);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float y = rect.top + (rect.height() - metrics.bottom - metrics.top) / 2f;
            canvas.save();
            canvas.clipRect(rect.left, rect.top, Math.max(rect.left, right), rect.bottom);
            canvas.drawText(shown, rect.left + padding, y, textPaint);
            canvas.restore();
        }
        if (error) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(IFHelper.dip2px(context, 2));
            frame.setColor(ERROR_COLOR);
            canvas.drawRect(rect, frame);
        }
    }

    /**
     * A tap: asks for the value in an input dialog.
     */
    public void doClick(MotionEvent e) {
        if (disable || !isVisible()) {
            return;
        }
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(getValue());
        input.setSelection(input.getText().length());
        if (widget != null && "number".equals(widget.optString("type"))) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        String title = widget == null ? "" : widget.optString("label", widget.optString("widgetName"));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setNegativeButton(IFResourceUtil.getStringById(R.string.fr_cancel), null)
                .setPositiveButton(IFResourceUtil.getStringById(R.string.fr_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setEditedValue(input.getText().toString());
                    }
                }).show();
    }

    /**
     * A value from the editor: checked, shown and handed to the report page.
     */
    public void setEditedValue(String value) {
        String message = IFParaValidator.checkValid(value, options);
        if (IFStringUtils.isNotEmpty(message)) {
            setError();
            lastStatus = false;
            IFUIMessager.error(context, message);
        } else {
            error = false;
            lastStatus = true;
            text = value;
            if (parameter != null) {
                parameter.setValue(value);
                parameter.fireEvent("afteredit");
            }
            IFReportUI ui = reportUI.get();
            if (ui != null) {
                ui.setCellValue(getColumn(), getRow(), value, value);
            }
        }
        IFReportUI ui = reportUI.get();
        if (ui != null) {
            ui.refreshUI();
        }
    }

    public void doOneClick4Test() {
        doClick(null);
    }
}
