/*
 * Draws the scan overlay on every draw: a translucent mask outside a centred square, green corner
 * marks, a scan line moving down the square and a hint text below it. onDraw schedules its own
 * redraw of the square's area every 20 ms, so the line animates without outside calls;
 * drawViewfinder only asks for an immediate redraw.
 */
package com.fr.android.platform.common.qrscan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fr.android.platform.R;
import com.fr.android.stable.IFHelper;
import com.fr.android.stable.IFResourceUtil;

/**
 * 扫码框: 画在相机预览之上, 框外半透明遮罩, 框角, 上下移动的扫描线, 框下的提示文字.
 */
public class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 20L;
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xFF1AAD19;
    private static final int CORNER_LENGTH_DIP = 18;
    private static final int CORNER_WIDTH_DIP = 4;
    private static final int LINE_STEP_DIP = 4;
    private static final int TEXT_SIZE_DIP = 14;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    /**
     * Top of the scan line in px; it starts at -1, so the first draw resets it to the square's
     * top.
     */
    private int lineTop = -1;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 框下的提示文字; 条形码的变体换成自己的.
     */
    protected String getBottomText() {
        return IFResourceUtil.getStringById(R.string.fr_qrcode_in_frame);
    }

    /**
     * 重画扫码框 (新的一帧开始扫描时).
     */
    public void drawViewfinder() {
        invalidate();
    }

    /**
     * 居中的正方形, 边长为较短一边的 5/8.
     */
    private Rect getFramingRect() {
        // For a 1080 x 1920 view this gives size 675, left 202 and top 622.
        int size = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        frame.set(left, top, left + size, top + size);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout there is nothing to draw, and no redraw gets scheduled from this point.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Rect rect = getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four strips cover everything outside the square: full-width bands above and below it,
        // and side pieces only as tall as the square.
        canvas.drawRect(0, 0, width, rect.top, paint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);
        canvas.drawRect(rect.right, rect.top, width, rect.bottom, paint);
        canvas.drawRect(0, rect.bottom, width, height, paint);

        int cornerLength = IFHelper.dip2px(getContext(), CORNER_LENGTH_DIP);
        int cornerWidth = IFHelper.dip2px(getContext(), CORNER_WIDTH_DIP);
        paint.setColor(CORNER_COLOR);
        // Each corner is two bars, one horizontal and one vertical, each cornerLength long and
        // cornerWidth thick.
        canvas.drawRect(rect.left, rect.top, rect.left + cornerLength, rect.top + cornerWidth, paint);
        canvas.drawRect(rect.left, rect.top, rect.left + cornerWidth, rect.top + cornerLength, paint);
        canvas.drawRect(rect.right - cornerLength, rect.top, rect.right, rect.top + cornerWidth, paint);
        canvas.drawRect(rect.right - cornerWidth, rect.top, rect.right, rect.top + cornerLength, paint);
        canvas.drawRect(rect.left, rect.bottom - cornerWidth, rect.left + cornerLength, rect.bottom, paint);
        canvas.drawRect(rect.left, rect.bottom - cornerLength, rect.left + cornerWidth, rect.bottom, paint);
        canvas.drawRect(rect.right - cornerLength, rect.bottom - cornerWidth, rect.right, rect.bottom, paint);
        canvas.drawRect(rect.right - cornerWidth, rect.bottom - cornerLength, rect.right, rect.bottom, paint);

        // 扫描线从框顶走到框底再回到顶部
        if (lineTop < rect.top || lineTop >= rect.bottom - cornerWidth) {
            lineTop = rect.top;
        } else {
            lineTop += IFHelper.dip2px(getContext(), LINE_STEP_DIP);
        }
        // Drawn with the corner colour still set on the paint. Its height is cornerWidth / 2 + 1,
        // for example 7 px for a 12 px corner width.
        canvas.drawRect(rect.left + cornerWidth, lineTop, rect.right - cornerWidth, lineTop + cornerWidth / 2 + 1, paint);

        String text = getBottomText();
        if (text != null && text.length() > 0) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(IFHelper.dip2px(getContext(), TEXT_SIZE_DIP));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, width / 2f, rect.bottom + IFHelper.dip2px(getContext(), 30), paint);
        }
        // Only the square is invalidated again, which keeps the scan line moving on a 20 ms cycle.
        postInvalidateDelayed(ANIMATION_DELAY, rect.left, rect.top, rect.right, rect.bottom);
    }
}
