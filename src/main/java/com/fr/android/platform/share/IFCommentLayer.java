/*
 * Lets the user draw coloured strokes over a screenshot and renders the result, both live on a
 * surface and into a bitmap for sharing. Touch events build the live path on the UI thread,
 * finished strokes are appended to a history list with their colour, and undo and redo move
 * strokes between that list and a redo list. A background draw thread repeatedly locks the surface
 * canvas and paints the background, the recorded strokes and the live path, and list changes and
 * repaints share that thread's lock. The surface callbacks start the thread when the surface is
 * created and end its loop when it is destroyed.
 */
package com.fr.android.platform.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fr.android.stable.IFHelper;

import java.util.LinkedList;
import java.util.List;

public class IFCommentLayer extends SurfaceView {

    private final static String TAG = IFCommentLayer.class.getSimpleName();
    /**
     * Stroke width in dp, turned into pixels for the current screen in the constructor.
     */
    private static final int STROKE_WIDTH = 3;
    /**
     * Live stroke being drawn; after a finished stroke it is the same object as the last history
     * entry until the next touch-down replaces it.
     */
    private Path path = new Path();
    private Paint paint = new Paint();
    /**
     * Gates touch handling and keeps the draw thread's loop running; clearing it ends the thread.
     */
    private boolean isEdit = false;
    /**
     * Visible window frame captured by setEdit(true); its size sets the cache bitmap's size.
     */
    private Rect rect = new Rect();
    /**
     * Reused source and destination rectangles for scaling the screenshot, so the repaint loop
     * allocates none per frame.
     */
    private Rect captureRect = new Rect();
    private Rect canvasRect = new Rect();
    /**
     * Recorded strokes, oldest first; entry 0 is an empty placeholder path.
     */
    private List<IFCommentLayer.PathWithColor> pathHistoryList;
    /**
     * Strokes taken off by undo, most recent last, replayed by redo.
     */
    private List<PathWithColor> undoPathList;
    /**
     * True once the user touches while editing; undo and redo clear it so the live path, which may
     * be an undone stroke, is not painted.
     */
    private boolean isUserDrawNow = false;
    private boolean isDrawShow;
    public IFShareBar.ButtonStatusListener buttonStatusListener;
    private Bitmap captureBitmap = null;
    private DrawThread drawThread = null;
    /**
     * Once created it makes the draw thread's idle check fail, so the thread repaints on every
     * pass; undo, redo and reset drop it.
     */
    private Bitmap cacheBitmap;


    public IFCommentLayer(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(IFHelper.dip2px(getContext(), STROKE_WIDTH));
        paint.setColor(Color.RED);
        setBackgroundColor(Color.TRANSPARENT);
        pathHistoryList = new LinkedList<PathWithColor>();
        undoPathList = new LinkedList<PathWithColor>();
        // The history always keeps this initial entry, so it can never be undone
        PathWithColor pathWithColor = new PathWithColor(path, paint.getColor());
        pathHistoryList.add(pathWithColor);
        this.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Only one thread is started per surface; isEdit is set before start so the run
                // loop is entered.
                if (drawThread == null) {
                    drawThread = new DrawThread();
                    isEdit = true;
                    drawThread.start();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (drawThread != null) {
                    // Makes the thread leave its idle wait or skip one frame, so it repaints for
                    // the new size.
                    drawThread.reset();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clearing isEdit ends the run loop, which also stops touch handling until
                // setEdit(true); nulling the field lets the next surfaceCreated start a fresh
                // thread.
                drawThread.exit();
                drawThread = null;
            }
        });
    }

    public void setButtonStatusListener(IFShareBar.ButtonStatusListener buttonStatusListener) {
        this.buttonStatusListener = buttonStatusListener;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
        if (edit) {
            // A thread whose loop has ended cannot be started again, so a new one is made; when
            // there is no thread yet, surfaceCreated starts it.
            if (drawThread != null && !drawThread.isAlive()) {
                drawThread = new DrawThread();
                drawThread.start();
            }
            this.getWindowVisibleDisplayFrame(rect);
            // Extends the frame's bottom by the current vertical scroll offset.
            rect.set(rect.left, rect.top, rect.right, rect.bottom + getScrollY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEdit) {
            isUserDrawNow = true;
            float pointX = event.getX();
            float pointY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new Path object rather than a reset one, because the previous stroke's
                    // Path is still held by the history.
                    path = new Path();
                    path.moveTo(pointX, pointY);
                    drawThread.resumeDraw();
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(pointX, pointY);
                    drawThread.resumeDraw();
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(pointX, pointY);
                    drawThread.resumeDraw();
                    // Recording before pausing puts the stroke in history; the paused thread then
                    // polls every 200 ms until the next touch resumes it.
                    recordStroke();
                    drawThread.pauseDraw();
                    break;
                // Any other action extends the live path. Cancel also ends and records the stroke
                // but leaves the thread drawing.
                default:
                    path.lineTo(pointX, pointY);
                    drawThread.resumeDraw();
                    // getActionMasked strips the pointer index bits that getAction keeps, so a
                    // cancel is recognised here.
                    if (event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
                        break;
                    }
                    recordStroke();

            }
            // Consumes every event while editing so the whole gesture comes to this view;
            // otherwise returns false and lets it pass on.
            return true;
        }
        return false;
    }

    /**
     * Records the live path as a finished stroke. The stroke keeps the paint colour it was drawn
     * with, so later colour changes do not recolour it. A new stroke empties the redo list.
     */
    private void recordStroke() {
        // The lock stops the lists from changing while a repaint iterates them.
        synchronized (drawThread.lock) {
            pathHistoryList.add(new PathWithColor(path, paint.getColor()));
            undoPathList.clear();
        }
        if (buttonStatusListener != null) {
            buttonStatusListener.onEnableUndo();
            buttonStatusListener.onDisableRedo();
        }
    }

    /**
     * Moves the newest stroke to the redo list but never the placeholder: with history
     * [placeholder, A, B] one undo leaves [placeholder, A] and redo [B] with undo still enabled; a
     * second undo leaves only the placeholder and disables undo. Does nothing when only the
     * placeholder remains.
     */
    public void undo() {
        isUserDrawNow = false;
        if (pathHistoryList.size() > 1) {
            moveLastStroke(pathHistoryList, undoPathList);
            if (pathHistoryList.size() > 1) {
                buttonStatusListener.onEnableUndo();
            } else {
                buttonStatusListener.onDisableUndo();
            }
            buttonStatusListener.onEnableRedo();
            // Setting the flag under the lock makes the paused thread repaint without the removed
            // stroke.
            drawThread.syncResumeDraw();
        }
    }

    /**
     * Mirror of undo: moves the newest redo stroke back onto the history and enables undo; nothing
     * happens when the redo list is empty.
     */
    public void redo() {
        isUserDrawNow = false;
        if (undoPathList.size() > 0) {
            moveLastStroke(undoPathList, pathHistoryList);
            if (undoPathList.size() > 0) {
                buttonStatusListener.onEnableRedo();
            } else {
                buttonStatusListener.onDisableRedo();
            }
            buttonStatusListener.onEnableUndo();
            drawThread.syncResumeDraw();
        }

    }

    /**
     * Moves the last stroke of from to the end of to, under the draw thread's lock. The cached
     * bitmap is dropped so the next repaint is rebuilt from the history.
     */
    private void moveLastStroke(List<PathWithColor> from, List<PathWithColor> to) {
        synchronized (drawThread.lock) {
            // Without the cache bitmap the draw thread's idle check can hold again, so undoing
            // back to the placeholder shows only the background.
            if (cacheBitmap != null) {
                cacheBitmap.recycle();
                cacheBitmap = null;
            }
            to.add(from.remove(from.size() - 1));
        }
    }

    /**
     * Drops the cache bitmap, disables both buttons, starts an empty live path and sets the paint
     * back to red; the stroke lists are left as they are.
     */
    public void reset() {
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        if (buttonStatusListener != null) {
            buttonStatusListener.onDisableRedo();
            buttonStatusListener.onDisableUndo();
        }
        path = new Path();
        paint.setColor(Color.RED);
    }

    /**
     * Returns the shared paint itself, so a colour set on it is the colour the next recorded
     * stroke keeps.
     */
    public Paint getPaint() {
        return paint;
    }

    public void setDrawShow(boolean drawShow) {
        isDrawShow = drawShow;
    }

    public boolean isDrawShow() {
        return isDrawShow;
    }

    public void setCaptureBitmap(Bitmap captureBitmap) {
        this.captureBitmap = captureBitmap;
    }

    /**
     * Renders the same layers as the draw thread's full repaint into a new view-sized bitmap
     * instead of the surface: background, cache bitmap, each stroke in its own colour, then the
     * live path while the user is drawing.
     */
    public Bitmap captureComment() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        // 创建以本View的宽高为大小的画布
        Canvas canvas = new Canvas(bitmap);
        // 使用白色将画布清空
        canvas.drawColor(Color.WHITE);
        if (captureBitmap != null) {
            Rect captureRect = new Rect(0, 0, captureBitmap.getWidth(), captureBitmap.getHeight());
            Rect canvasRect = new Rect(0, 0, getWidth(), getHeight());
            // Stretches the whole screenshot over the view: a 1080×1920 image on a 1080×1700 view
            // is scaled by 1700/1920 vertically.
            canvas.drawBitmap(captureBitmap, captureRect, canvasRect, paint);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_4444);
        }
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
        // The paint is shared with the live stroke and colour picking, so its colour is saved and
        // restored around the per-stroke recolouring.
        int colorOld = paint.getColor();
        for (PathWithColor pathcache : pathHistoryList) {
            paint.setColor(pathcache.getColor());
            canvas.drawPath(pathcache.getPath(), paint);
        }
        paint.setColor(colorOld);
        if (!path.isEmpty() && isUserDrawNow) {
            canvas.drawPath(path, paint);
        }
        return bitmap;
    }

    /**
     * Repaints the surface until isEdit is cleared, polling its flags every 200 ms rather than
     * being notified.
     */
    private class DrawThread extends Thread {
        /**
         * While false the loop sleeps before drawing anything; touch, undo and redo set it.
         */
        private boolean drawing = true;
        /**
         * Guards the stroke lists and the cache bitmap against changes during a repaint.
         */
        private final Object lock = new Object();
        /**
         * Set by surfaceChanged and consumed once by the loop to break its idle wait or skip one
         * frame.
         */
        private boolean reset = false;

        @Override
        public void run() {
            while (isEdit) {
                Canvas mCanvas = null;
                while (!drawing && isEdit) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Nothing drawn yet: paint only the background
                if (cacheBitmap == null && pathHistoryList.size() == 1 && undoPathList.size() == 0 && (path.isEmpty() || !isUserDrawNow)) {
                    try {
                        synchronized (lock) {
                            mCanvas = getHolder().lockCanvas();
                            // lockCanvas gives null when the surface cannot be drawn; continue
                            // retries on the next pass, and the finally block posts only a canvas
                            // that was locked.
                            if (mCanvas == null) {
                                continue;
                            }
                            if (captureBitmap != null) {
                                captureRect.left = 0;
                                captureRect.top = 0;
                                captureRect.right = captureBitmap.getWidth();
                                captureRect.bottom = captureBitmap.getHeight();
                                canvasRect.left = 0;
                                canvasRect.top = 0;
                                canvasRect.right = getWidth();
                                canvasRect.bottom = getHeight();
                                mCanvas.drawBitmap(captureBitmap, captureRect, canvasRect, paint);
                            } else {
                                mCanvas.drawColor(Color.WHITE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (mCanvas != null) {
                            getHolder().unlockCanvasAndPost(mCanvas);
                        }
                    }
                }
                // Holds while nothing has changed so the background is not painted over and over;
                // a surface change, a touch, a stroke or the end of editing breaks the wait.
                while (!reset && isEdit && cacheBitmap == null && pathHistoryList.size() == 1 && undoPathList.size() == 0 && (path.isEmpty() || !isUserDrawNow)) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The flag is cleared before continuing, so only one pass is skipped; if still
                // idle, that pass repaints the background at the new size.
                if (reset) {
                    reset = false;
                    continue;
                }
                try {
                    synchronized (lock) {
                        mCanvas = getHolder().lockCanvas();
                        if (mCanvas == null) {
                            continue;
                        }
                        if (captureBitmap != null) {
                            captureRect.left = 0;
                            captureRect.top = 0;
                            captureRect.right = captureBitmap.getWidth();
                            captureRect.bottom = captureBitmap.getHeight();
                            canvasRect.left = 0;
                            canvasRect.top = 0;
                            canvasRect.right = getWidth();
                            canvasRect.bottom = getHeight();
                            mCanvas.drawBitmap(captureBitmap, captureRect, canvasRect, paint);
                        } else {
                            mCanvas.drawColor(Color.WHITE);
                        }
                        if (cacheBitmap == null) {
                            // Sized from the frame captured in setEdit and drawn at the origin
                            // under the strokes.
                            cacheBitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_4444);
                        }
                        if (cacheBitmap != null) {
                            mCanvas.drawBitmap(cacheBitmap, 0, 0, null);
                        }
                        int colorOld = paint.getColor();
                        for (PathWithColor pathcache : pathHistoryList) {
                            paint.setColor(pathcache.getColor());
                            mCanvas.drawPath(pathcache.getPath(), paint);
                        }
                        paint.setColor(colorOld);
                        // The live path is painted last in the current colour, over the recorded
                        // strokes.
                        if (!path.isEmpty() && isUserDrawNow) {
                            mCanvas.drawPath(path, paint);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mCanvas != null) {
                        getHolder().unlockCanvasAndPost(mCanvas);
                    }
                }
            }
        }

        public void resumeDraw() {
            drawing = true;
        }

        public void pauseDraw() {
            drawing = false;
        }

        /**
         * The locked variants wait for any repaint in progress before setting the flag.
         */
        public void syncResumeDraw() {
            synchronized (lock) {
                drawing = true;
            }
        }

        public void syncPauseDraw() {
            synchronized (lock) {
                drawing = false;
            }
        }

        /**
         * Clears the layer's own isEdit, not a thread field, so touch handling stops too.
         */
        public void exit() {
            isEdit = false;
        }

        public void reset() {
            reset = true;
        }
    }

    /**
     * Pairs a stroke with the colour it was recorded in; the path is held by reference.
     */
    class PathWithColor {

        private Path path;
        private int color;


        public PathWithColor(Path path, int color) {
            this.path = path;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public Path getPath() {
            return path;
        }
    }
}
