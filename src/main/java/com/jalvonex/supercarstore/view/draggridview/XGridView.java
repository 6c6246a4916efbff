/*
 * A GridView whose items can be dragged to a new position after a long press, scrolling by itself
 * while the finger is near the top or bottom. On ACTION_DOWN, dispatchTouchEvent records the
 * touch, copies the touched item into a bitmap and schedules longPressRunnable. Moving off the
 * item, lifting or cancelling before the delay stops that task. Once it fires, dragging is set,
 * the item is hidden and a translucent copy is added as a separate window. onTouchEvent then moves
 * that copy and reports each new target to the listener, while scrollRunnable scrolls the grid; on
 * UP or CANCEL the hidden item is shown again and the copy removed.
 */
package com.jalvonex.supercarstore.view.draggridview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * 自定义GridView，支持拖拽和上下滚动
 */
public class XGridView extends GridView {

    /**
     * 拖拽目标移动时的监听
     */
    public interface OnPositionChangeListener {
        /**
         * Called from updateDragTarget each time the finger enters a different item; oldPosition
         * is where the dragged item last sat.
         */
        void onPositionChanged(int oldPosition, int newPosition);
    }

    /**
     * 触发拖拽的长按响应间隔（单位ms）
     */
    private long longPressDelay = 1000L;

    /**
     * 移动到指定距离开始滚动
     */
    private int topEdge;
    /**
     * Set on each ACTION_DOWN to a quarter and three quarters of the grid height; for a height of
     * 800 they are 200 and 600.
     */
    private int bottomEdge;

    /**
     * 窗口管理类用于控制拖拽的View
     */
    private WindowManager windowManager;

    /**
     * Gives a 200 ms cue when the long press starts a drag.
     */
    private Vibrator vibrator;

    /**
     * Runs the long-press and scroll tasks on the thread that created the view.
     */
    private Handler handler;
    /**
     * True from the long press firing until UP or CANCEL; while true, onTouchEvent takes the
     * events instead of GridView.
     */
    private boolean dragging = false;

    /**
     * May be null; it is checked before every call.
     */
    private OnPositionChangeListener listener;
    /**
     * 拖拽的图标
     */
    private ImageView dragImageView;

    /**
     * 被拖拽的Item
     */
    private View dragChild;

    /**
     * Created in createDragImage and moved in moveDragView; x and y place the floating copy's
     * top-left corner.
     */
    private WindowManager.LayoutParams dragParams;

    /**
     * 记录拖动时点击的位置，即在被移动起始位置
     */
    private int dragPosition;

    /**
     * 拖动图标的位图
     */
    private Bitmap dragBitmap;

    /**
     * 触点在子View上的偏移量，用于更新拖动图标的位置
     */
    private int touchOffsetX;
    /**
     * Where the finger grips the item, so the floating copy keeps the same grip point as it moves.
     */
    private int touchOffsetY;

    /**
     * 屏幕坐标与视图坐标的偏移量，用于更新拖动图标的位置
     */
    private int rawOffsetY;
    /**
     * Raw screen coordinates minus view coordinates, taken at ACTION_DOWN and added to later view
     * coordinates to place the window.
     */
    private int rawOffsetX;

    /**
     * 初始位置
     */
    private int downX;
    /**
     * View coordinates of the press; longPressRunnable places the first copy from these, not from
     * the latest move.
     */
    private int downY;

    /**
     * 移动时的位置
     */
    private int moveX;
    /**
     * scrollRunnable reads moveY to choose the scroll direction; both touch methods update it.
     */
    private int moveY;

    /**
     * Subtracted from every y given to dragParams.
     */
    private int statusBarHeight;
    /**
     * Pixels per auto-scroll step; with a 25 ms repeat this is about 20 px every 25 ms.
     */
    private int scrollSpeed = 20;

    public XGridView(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0.
        this(context, attrs, 0);
    }

    public XGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be an Activity, because getStatusBarHeight casts it.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler();
        statusBarHeight = getStatusBarHeight(context);
    }

    /**
     * 创建拖动图标
     *
     * @param bitmap 点击Item生成的镜像
     * @param x      移动到的X坐标
     * @param y      移动到的Y坐标
     */
    private void createDragImage(Bitmap bitmap, int x, int y) {
        dragParams = new WindowManager.LayoutParams();
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Example: press at (150,300) on an item at left 100, top 250 gives touch offset (50,50);
        // raw (170,500) gives raw offset (20,200); so x = 150 - 50 + 20 = 120, the item's left
        // edge on screen.
        dragParams.x = x - touchOffsetX + rawOffsetX;
        dragParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.alpha = 0.4f;
        // The copy takes neither focus nor touches, so move and up events keep reaching this grid
        // beneath it.
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        // The window stays until removeDragImage removes it.
        windowManager.addView(dragImageView, dragParams);
    }

    private static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // When the visible frame's top is 0, the height is read instead from the platform's
        // internal dimen resource through reflection.
        int statusBarHeight = frame.top;

        if (statusBarHeight == 0) {
            try {
                // Any failure here is printed and 0 is returned.
                Class<?> rClazz = Class.forName("com.android.internal.R$dimen");
                Object o = rClazz.newInstance();
                int height = Integer.parseInt(rClazz.getField("status_bar_height")
                        .get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * 判断触摸点是否在Item上
     */
    private boolean isTouchInView(View view, int x, int y) {
        // Child bounds are in this grid's coordinates; the inequalities are strict, so a point on
        // an edge counts as outside, and a null view gives false.
        return view != null && (view.getLeft() < x && x < view.getRight() && view.getTop() < y && y < view.getBottom());
    }

    /**
     * 拖动时更新拖动图标的位置
     * 接口回调交换两者位置
     *
     * @param x 移动到的X坐标
     * @param y 移动到的Y坐标
     */
    private void moveDragView(int x, int y) {
        dragParams.x = x - touchOffsetX + rawOffsetX;
        dragParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, dragParams);
        updateDragTarget(x, y);
        // Removing first keeps a single scroll chain queued, and each move checks the edges again
        // at once.
        handler.removeCallbacks(scrollRunnable);
        handler.post(scrollRunnable);
    }

    /**
     * 停止拖拽
     * 恢复原始布局
     */
    private void restoreDragChild() {
        // Subtracting the first visible position turns the adapter position into a child index; if
        // the item has scrolled out of view the child is null and is skipped.
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
        removeDragImage();
    }

    /**
     * 移动目标更新时，接口回调，移动其他Item位置
     *
     * @param x 移动到的X坐标
     * @param y 移动到的Y坐标
     */
    private void updateDragTarget(int x, int y) {
        // INVALID_POSITION comes back for gaps and points outside every item, and no change is
        // made.
        int position = pointToPosition(x, y);
        if (position != INVALID_POSITION && position != dragPosition) {
            if (listener != null) {
                listener.onPositionChanged(dragPosition, position);
            }
            // Example: dragging from 2 over 5 calls the listener with (2,5), hides child 5, shows
            // child 2 and sets dragPosition to 5, so one cell stays blank.
            getChildAt(position - getFirstVisiblePosition()).setVisibility(INVISIBLE);
            View previous = getChildAt(dragPosition - getFirstVisiblePosition());
            if (previous != null) {
                previous.setVisibility(VISIBLE);
            }
            dragPosition = position;
        }
    }

    /**
     * 移除镜像Item
     */
    private void removeDragImage() {
        // Nulling the field makes a repeated call do nothing.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * 开启拖拽监听
     * 记录初始坐标
     * 取得选中的Item
     * 得到宽高,生成镜像
     *
     * @param event 触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before onTouchEvent; every case ends at super, so normal GridView handling and
        // onTouchEvent still follow.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 记录初始位置
                downX = (int) event.getX();
                downY = (int) event.getY();
                // 按下位置对应的Item位置
                dragPosition = pointToPosition(downX, downY);
                // A press between items starts no drag.
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(event);
                }

                // 开启延时任务开始拖动
                handler.postDelayed(longPressRunnable, longPressDelay);
                // dragPosition - getFirstVisiblePosition()
                // 即dragChild在当前可见子View中的下标
                dragChild = getChildAt(dragPosition - getFirstVisiblePosition());
                // No snapshot or offsets are taken when no visible child matches the position.
                if (dragChild == null) {
                    return super.dispatchTouchEvent(event);
                }
                // 触点在Item中的偏移位置
                touchOffsetX = downX - dragChild.getLeft();
                touchOffsetY = downY - dragChild.getTop();
                // 屏幕坐标与View坐标的差值
                rawOffsetX = (int) event.getRawX() - downX;
                rawOffsetY = (int) event.getRawY() - downY;
                // 记录触发垂直滚动的边界
                topEdge = getHeight() / 4;
                bottomEdge = getHeight() * 3 / 4;
                // Caching must be on for getDrawingCache to return a bitmap; it is copied before
                // the cache is freed, so dragBitmap outlives it.
                dragChild.setDrawingCacheEnabled(true);
                // 使用拷贝原来布局转换成位图，作为拖动显示布局
                dragBitmap = Bitmap.createBitmap(dragChild.getDrawingCache());
                // 释放绘图缓存
                dragChild.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                moveY = (int) event.getY();
                // Leaving the item before the delay cancels the drag; after the drag has started
                // this removal has no effect.
                if (!isTouchInView(dragChild, moveX, moveY)) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // This cancels only the pending tasks; onTouchEvent ends an active drag.
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(scrollRunnable);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 处理拖拽现象
     * 只有当dragging是true,就是拖动开始
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both checks must hold, so a drag acts only once the floating copy exists; returning true
        // keeps GridView from scrolling or clicking.
        if (dragging && dragImageView != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    moveX = (int) event.getX();
                    moveY = (int) event.getY();
                    moveDragView(moveX, moveY);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    restoreDragChild();
                    // Cleared after restoring, so the next press starts fresh.
                    dragging = false;
                    break;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 长按振动提示
     * 准备拖动,显示拖动项目的快照
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs after longPressDelay, 1000 ms, unless a move off the item, UP or CANCEL removed
            // it first.
            dragging = true;
            vibrator.vibrate(200);
            dragChild.setVisibility(INVISIBLE);
            // Placed from the press point, so the copy first covers the item's own spot.
            createDragImage(dragBitmap, downX, downY);
        }
    };

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Stays 0 in the middle band, where smoothScrollBy(0, 10) does not move the grid.
            int offsetY = 0;
            if (moveY > bottomEdge) {
                offsetY = scrollSpeed;
                // Example: height 800, moveY 650 > 600, so the grid scrolls down 20 px and checks
                // again in 25 ms.
                handler.postDelayed(scrollRunnable, 25);
            } else if (moveY < topEdge) {
                offsetY = -scrollSpeed;
                handler.postDelayed(scrollRunnable, 25);
            } else {
                // Ends the chain until the next move posts it again.
                handler.removeCallbacks(scrollRunnable);
            }
            smoothScrollBy(offsetY, 10);
        }
    };
}
