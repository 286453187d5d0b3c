/*
 * Builds the dark bar of the sharing screen and ties it to an IFCommentLayer. Undo and redo
 * forward to the layer, which reports through a ButtonStatusListener whether each is available.
 * The colour swatches set the layer's paint colour. The swatch row is created here but is not
 * added to the bar; whoever places it gets it through getColorLayout, and the colour button
 * toggles it. Share captures the layer's picture, saves it as a PNG and hands it to the system
 * chooser.
 */
package com.fr.android.platform.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.android.platform.R;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFLogger;
import com.fr.android.utils.IFFileDealer;

import java.io.File;

/**
 * 分享界面的工具栏: 取消, 撤销, 恢复, 颜色, 分享. 撤销和恢复按画板 (IFCommentLayer) 的笔画历史
 * 启用或禁用; 颜色条 (getColorLayout) 选的颜色用于此后画的笔画; 分享把画好的图交给系统的分享.
 */
public class IFShareBar extends LinearLayout {

    /**
     * 分享 (系统的选择界面) 的请求码; 它的结果关闭分享界面.
     */
    public static final int REQUEST_SHARE = 106;

    private static final int BAR_COLOR = 0xFF2D2D2D;
    private static final int DISABLED_TEXT_COLOR = 0xFF777777;
    /**
     * There is one swatch per entry, placed left to right in this order; a paint colour outside
     * this list leaves no swatch marked.
     */
    private static final int[] COLORS = {Color.RED, 0xFFFFC000, 0xFF00B050, 0xFF0070C0, Color.BLACK, Color.WHITE};
    private static final int TEXT_SIZE = 15;
    private static final int PADDING = 10;
    private static final int SWATCH_SIZE = 26;

    /**
     * 画板的笔画历史变化时告诉工具栏撤销/恢复是否可用.
     */
    public interface ButtonStatusListener {
        void onEnableUndo();

        void onDisableUndo();

        void onEnableRedo();

        void onDisableRedo();
    }

    private final IFCommentLayer draw;
    private TextView cancelButton;
    private TextView undoButton;
    private TextView redoButton;
    private TextView colorButton;
    private LinearLayout colorLayout;

    public IFShareBar(Context context, IFCommentLayer draw) {
        super(context);
        // draw must be set before initColorLayout runs, because that step reads its paint colour
        // to mark the selected swatch.
        this.draw = draw;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(BAR_COLOR);
        initButtons(context);
        initColorLayout(context);
        // The listener is registered after both build steps so each callback finds its button
        // already created; from here on the layer drives the enabled state of undo and redo.
        draw.setButtonStatusListener(new ButtonStatusListener() {
            @Override
            public void onEnableUndo() {
                setButtonEnabled(undoButton, true);
            }

            @Override
            public void onDisableUndo() {
                setButtonEnabled(undoButton, false);
            }

            @Override
            public void onEnableRedo() {
                setButtonEnabled(redoButton, true);
            }

            @Override
            public void onDisableRedo() {
                setButtonEnabled(redoButton, false);
            }
        });
    }

    private void initButtons(Context context) {
        cancelButton = createButton(context, R.id.fr_share_bar_cancel, R.string.fr_cancel);
        addView(cancelButton);
        View space = new View(context);
        // A zero-width view of weight 1 soaks up the free width, which keeps cancel on the left
        // and pushes the other four buttons to the right end.
        addView(space, new LayoutParams(0, 1, 1));
        undoButton = createButton(context, R.id.fr_share_bar_undo, R.string.fr_share_undo);
        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                draw.undo();
            }
        });
        // Undo and redo start disabled and stay so until the layer calls the listener.
        setButtonEnabled(undoButton, false);
        addView(undoButton);
        redoButton = createButton(context, R.id.fr_share_bar_redo, R.string.fr_share_redo);
        redoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                draw.redo();
            }
        });
        setButtonEnabled(redoButton, false);
        addView(redoButton);
        colorButton = createButton(context, R.id.fr_share_bar_color, R.string.fr_share_color);
        colorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE rather than GONE keeps the row's space in its layout, so showing or
                // hiding it does not shift the views around it.
                colorLayout.setVisibility(colorLayout.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
            }
        });
        addView(colorButton);
        TextView shareButton = createButton(context, R.id.fr_share_bar_share, R.string.fr_share_send);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        addView(shareButton);
    }

    private TextView createButton(Context context, int id, int textId) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(textId);
        button.setTextSize(TEXT_SIZE);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        int padding = IFHelper.dip2px(context, PADDING);
        button.setPadding(padding, 0, padding, 0);
        button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return button;
    }

    private void setButtonEnabled(TextView button, boolean enabled) {
        button.setEnabled(enabled);
        button.setTextColor(enabled ? Color.WHITE : DISABLED_TEXT_COLOR);
    }

    /**
     * 颜色条: 每种颜色一块, 点一块即换画笔颜色, 选中的那块有白框.
     */
    private void initColorLayout(Context context) {
        colorLayout = new LinearLayout(context);
        colorLayout.setOrientation(HORIZONTAL);
        colorLayout.setGravity(Gravity.CENTER);
        colorLayout.setBackgroundColor(BAR_COLOR);
        colorLayout.setVisibility(INVISIBLE);
        int size = IFHelper.dip2px(context, SWATCH_SIZE);
        int margin = IFHelper.dip2px(context, PADDING);
        for (final int color : COLORS) {
            View swatch = new View(context);
            // The tag carries the swatch's colour; markSelectedColor reads it back to fill and
            // frame each swatch.
            swatch.setTag(color);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    draw.getPaint().setColor(color);
                    markSelectedColor();
                }
            });
            colorLayout.addView(swatch);
        }
        markSelectedColor();
    }

    /**
     * Rebuilds every swatch's background: a fill of its own colour and a 2dp border, white for the
     * swatch equal to the current paint colour and grey for the rest. The comparison is on the
     * full ARGB int, so a paint colour that differs only in alpha matches no swatch.
     */
    private void markSelectedColor() {
        int current = draw.getPaint().getColor();
        int border = IFHelper.dip2px(getContext(), 2);
        for (int i = 0; i < colorLayout.getChildCount(); i++) {
            View swatch = colorLayout.getChildAt(i);
            int color = (Integer) swatch.getTag();
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(color);
            shape.setStroke(border, color == current ? Color.WHITE : Color.GRAY);
            swatch.setBackground(shape);
        }
    }

    public void setOnCancelListener(OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * The row is not a child of this bar; it has to be added to another layout before the colour
     * button shows anything.
     */
    public View getColorLayout() {
        return colorLayout;
    }

    /**
     * 显示颜色条, 并标出当前画笔的颜色.
     */
    public void showColorSelector() {
        markSelectedColor();
        colorLayout.setVisibility(VISIBLE);
    }

    /**
     * 把画好的图 (截图和笔画) 存成 PNG, 经系统的分享发出.
     */
    private void share() {
        Context context = getContext();
        Bitmap bitmap = draw.captureComment();
        File file = IFFileDealer.getFile(context, "share", "share_comment.png");
        // A failed save ends sharing without logging anything or opening a chooser.
        if (!IFFileDealer.writePng(bitmap, file)) {
            return;
        }
        Uri uri;
        try {
            // The authority must match a FileProvider declared as the package name plus
            // ".provider"; getUriForFile throws IllegalArgumentException when the file lies
            // outside the paths that provider exposes.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            IFLogger.error("picture not shareable: " + e.getMessage());
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // This flag lets the receiving app read the content URI without storage permission of its
        // own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, context.getString(R.string.fr_share_to));
        try {
            // From an activity, the chooser's result comes back under REQUEST_SHARE. Any other
            // context needs FLAG_ACTIVITY_NEW_TASK to start an activity and gets no result.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(chooser, REQUEST_SHARE);
            } else {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        } catch (Exception e) {
            // This is reached, for instance, when no app handles ACTION_SEND for images
            // (ActivityNotFoundException); the error is only logged.
            IFLogger.error("no app to share with: " + e.getMessage());
        }
    }
}
