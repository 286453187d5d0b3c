/*
 * Form cell for uploading pictures. doClick opens a phone or pad picture chooser, and the chosen
 * result comes back through getSubmitResult, which validates the value, updates the attachment ids
 * and the comma-joined uploaded names, then shows either one preview image or a count text. The
 * static fromPhoto flag decides whether a result is appended or replaces what the cell holds.
 * doClick clears the flag, and getSubmitResult clears it once it has used it.
 */
package com.fr.android.write;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.fr.android.base.IFImageBackground;
import com.fr.android.chart.IFChartTextAttr;
import com.fr.android.chart.shape.IFChartRect;
import com.fr.android.ifbase.IFComparatorUtils;
import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.message.IFUIMessager;
import com.fr.android.platform.utils.IFParaValidator;
import com.fr.android.report.IFAbstractGrid;
import com.fr.android.report.R;
import com.fr.android.stable.IFDeviceUtils;
import com.fr.android.stable.IFImagePosition;
import com.fr.android.stable.IFLogger;
import com.fr.android.stable.IFResourceUtil;
import com.fr.android.ui.imageupload.IFSelectChooseActivity;
import com.fr.android.ui.imageupload.IFSelectChooseActivity4Pad;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public class IFSubmitUpLoadFileCell extends IFSubmitTypeCell {

    private String errorMsg = "";

    /**
     * Static, so every instance shares it: when true, getSubmitResult appends the new pick;
     * otherwise it replaces all ids and names.
     */
    public static boolean fromPhoto = false;

    /**
     * True only when the widget's maxlength is exactly 1. Each appended pick then replaces the
     * earlier ones, and a single id is shown as a preview image.
     */
    protected boolean singleSelect = false;

    /**
     * Attachment ids kept by the cell; their count drives both the preview choice and the count
     * text.
     */
    protected List<String> imageAttachid = new ArrayList<String>();
    /**
     * Comma-joined picked names, passed to the chooser as "hasUpNames"; with one id in
     * single-select mode, its first entry is opened as the preview file path.
     */
    private String hasUpNames = "";

    /**
     * Built from rect on the first call to getImageRect and reused after that.
     */
    private IFChartRect imageRect = null;

    private boolean allowBlank;
    private boolean needSubmit;

    protected IFImageBackground previewImageBackground;
    /**
     * doClick lets the chooser open only when this is empty or exactly "jpg|png|gif".
     */
    protected String accept; // 允许上传格式

    public IFSubmitUpLoadFileCell(Context context, org.mozilla.javascript.Context jsCx,
            Scriptable parentScope, JSONObject option, Rect rect, String sessionId) {
        super(context, jsCx, parentScope, option, rect, sessionId);

        // With no option or no "widget" object, the defaults stay: multi-select, empty error
        // message, allowBlank and needSubmit false, accept null.
        if (option != null) {
            JSONObject widget = option.optJSONObject("widget");
            if (widget != null) {
                // optInt yields 0 for a missing key, so a widget without maxlength is
                // multi-select.
                singleSelect = (widget.optInt("maxlength") == 1) ? true : false;
                this.errorMsg = widget.optString("errorMsg");
                this.allowBlank = widget.optBoolean("allowBlank");
                this.needSubmit = widget.optBoolean("needSubmit");
                this.accept = widget.optString("accept");
            }
        }

        imageAttachid.clear();
    }

    /**
     * Takes the chooser result, stores it in the cell and the parameter, then redraws the report
     * UI and the given grid.
     */
    public void getSubmitResult(String photoNames, String realValue,
            IFAbstractGrid grid) {
        // Only realValue is validated; a refused pick is neither shown nor kept: the cell keeps
        // its ids, names and text.
        String checkRetMsg = IFParaValidator.checkValid(realValue, options);
        if (IFStringUtils.isNotEmpty(checkRetMsg)) {
            setError();
            IFUIMessager.error(context, checkRetMsg);
            lastStatus = false;
            fromPhoto = false;
            return;
        }
        lastStatus = true;
        if (fromPhoto) {

            if (singleSelect) {
                imageAttachid.clear();
                hasUpNames = "";
            }

            // Append example: names "a.jpg", photoNames "b.jpg", realValue "id2" gives ids
            // [...,"id2"] and names "a.jpg,b.jpg".
            imageAttachid.add(realValue);
            if (IFStringUtils.isEmpty(hasUpNames)) {
                hasUpNames = photoNames;
            } else {
                hasUpNames = hasUpNames + "," + photoNames;
            }
        } else {
            // Replace example: realValue "x,y,x" gives ids [x,y] with the duplicate skipped, and
            // names become photoNames as given.
            imageAttachid.clear();
            hasUpNames = photoNames;
            if (IFStringUtils.isNotEmpty(realValue)) {
                String[] idIds = realValue.split(",");
                for (int i = 0; i < idIds.length; i++) {
                    if (!imageAttachid.contains(idIds[i])) {
                        imageAttachid.add(idIds[i]);
                    }
                }
            }
        }

        // Cleared here so that a later result without a fresh photo pick replaces the ids instead
        // of appending.
        fromPhoto = false;
        if (parameter != null) {
            // The parameter gets the raw realValue of this call, not the accumulated id list.
            parameter.setValue(realValue);
        }

        // With one id in single-select mode, text is blanked so only the preview image shows;
        // otherwise the count text is rebuilt.
        if (imageAttachid.size() == 1 && singleSelect) {
            String[] hasUpNameArr = hasUpNames.split(",");
            if (hasUpNameArr.length > 0) {
                resetPreviewImageBackground(hasUpNameArr[0]);
            }
            text = "";
        } else {
            reinitShowTextWithAttachids();
        }
        // The icon is reset to the normal write icon after every accepted result.
        icon = BitmapFactory.decodeResource(context.getResources(),R.drawable.fr_icon_write_normal);
        if (reportUI.get() != null) {
            reportUI.get().refreshUI();
        }
        grid.refreshUI();
    }

    protected IFChartRect getImageRect() {
        if (imageRect == null) {
            imageRect = new IFChartRect(rect);

        }

        return imageRect;
    }

    /**
     * The value is ignored; the text is rebuilt from the current ids. restoreData below does the
     * same.
     */
    public void setData(String value) {
        reinitShowTextWithAttachids();
    }

    @Override
    public void restoreData(String value) {
        reinitShowTextWithAttachids();
    }

    private void reinitShowTextWithAttachids() {
        // The count and two resource strings are joined with no separators, e.g. 2 ids give "2"
        // followed by both strings.
        text = imageAttachid.size() + IFResourceUtil.getStringById(R.string.fr_photos) + IFResourceUtil.getStringById(R.string.fr_uploaded);
    }

    public void drawContent(Canvas canvas, Paint paint, IFChartTextAttr style) {
        // The preview is painted only for exactly one id with a decoded bitmap, and it is drawn
        // before the base content so the content lies on top.
        if (imageAttachid.size() == 1 && previewImageBackground != null) {
            previewImageBackground.paint(canvas, paint, getImageRect());
        }
        super.drawContent(canvas, paint, style);

    }

    /**
     * An empty path or an undecodable file leaves bmp null, so the earlier preview is kept rather
     * than cleared.
     */
    protected void resetPreviewImageBackground(String imageFilePath) {
        Bitmap bmp = null;
        if (IFStringUtils.isNotEmpty(imageFilePath)) {
            File image = new File(imageFilePath);
            if (image != null) {
                try {
                    bmp = BitmapFactory.decodeFile(image.getPath()); // image->bmp
                } catch (Exception e) {
                    IFLogger.error(
                            "Error in image cell while get bitmap" + e.getMessage());
                }

            }
        }

        if (bmp != null) {
            previewImageBackground = new IFImageBackground(bmp,
                    IFImagePosition.ADJUST);
        }

    }

    @Override
    public void doClick(MotionEvent e) {
        // A disabled or hidden cell ignores the tap.
        if (disable || !isVisible()) {
            return;
        }

        fromPhoto = false;

        // 如果上传类型不是单图
        if (!IFStringUtils.isEmpty(accept) && !IFComparatorUtils.equals("jpg|png|gif", accept)) {
        	// Any other accept string, even "png|jpg", shows this info message and stops.
        	String onlyPictureSupported = IFResourceUtil.getStringById(R.string.fr_only_picture_supported);
        	IFUIMessager.info(context, onlyPictureSupported);
        	return;
        }

        Intent intent = new Intent();
        if (IFDeviceUtils.isPad()) { //pad和phone用的chooseActivity不同
            intent.setClass(context, IFSelectChooseActivity4Pad.class);
        } else {
            intent.setClass(context, IFSelectChooseActivity.class);
        }
        // These extras give the chooser the selection mode, the names already picked, and this
        // cell's sheet index, column and row.
        intent.putExtra("singleSelect", singleSelect);
        intent.putExtra("hasUpNames", hasUpNames);
        intent.putExtra("reportIndex", curretnReportSheetIndex);
        intent.putExtra("col", this.getColumn());
        // The launch casts context to Activity and uses request code 200, so the host Activity's
        // onActivityResult receives that code.
        intent.putExtra("row", this.getRow());
        ((Activity)context).startActivityForResult(intent, 200);
    }

    @Override
    public String getExternalChangedValue() {
        // Always empty: this cell reports no externally changed value.
        return "";
    }
    
    @Override
    public void doOneClick4Test(){
      // Passes a null event, which doClick never reads.
      doClick(null);
    }

}
