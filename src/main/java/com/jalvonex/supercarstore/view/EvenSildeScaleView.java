/*
 * Wraps a page in a container that a rightward horizontal drag shrinks toward 70% and slides
 * toward the right half of the screen, and that a tap, a leftward drag or a fling brings back to
 * full size. Each touch first goes through dispatchTouchEvent into a GestureDetector, whose
 * listener turns scroll distances into an x offset. applyOffset derives progress, scale, y shift
 * and alpha from that offset, and onDraw applies them to the canvas. On release, a fling or the
 * halfway rule picks a direction, and a shared static Handler steps the offset of the view held in
 * the static instance field until showScaled or resetToNormal fixes the end state. The ScaleState
 * field links these parts, and while it is not Normal the container takes every touch away from
 * its children.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalvonex.supercarstore.R;

import app.util3.ScreenSizeUtils;
import viewtree.ViewTreeUtils;

import java.util.List;

/**
 * 整个页面侧滑缩小容器
 */
public class EvenSildeScaleView extends FrameLayout {

    /**
     * A quarter of the screen width in pixels; here it is the base that scaledTop is built on.
     */
    public static final int leftMargin = ScreenSizeUtils.getScreenWidth() / 4;
    /**
     * Integer half of the screen width turned into a float, e.g. 1081 px gives 540.0; it is both
     * the x offset of the fully shrunk page and the divisor that turns an offset into progress.
     */
    private static final float halfScreenWidth = ScreenSizeUtils.getScreenWidth() / 2;
    /**
     * Vertical offset of the shrunk page: leftMargin plus half the height left after leftMargin,
     * the title bar and the 70% page; e.g. width 1080, content height 1800 and title bar 150 give
     * 270 + (1800 - 270 - 150 - 1260) / 2 = 330.
     */
    public static final float scaledTop = leftMargin + (ScreenSizeUtils.getContentHeight() - leftMargin - ScreenSizeUtils.getTitleBarHeight() - (ScreenSizeUtils.getContentHeight() * 0.7f)) / 2;
    private String className = EvenSildeScaleView.class.getSimpleName();


    /**
     * Normal and Scaled are resting states, OpenScaling and CloseScaling follow a finger, and the
     * two Async states are driven by animHandler until they finish or a new down event takes over.
     */
    public enum ScaleState {
        /**
         * 正常状态、打开缩放、关闭缩放状态、展示缩小状态
         * 自动打开状态、自动关闭状态
         */
        Normal, OpenScaling, CloseScaling, Scaled, AsyncOpenScaling, AsyncCloseScaling
    }

    /**
     * Axis decision for the current gesture: None until its first scroll, Right once it is
     * accepted, Wrong once it is rejected for the rest of the gesture.
     */
    private enum SwipeDirection {
        None, Right, Wrong
    }

    /**
     * Set by onFling and consumed by the next onTouchEvent, which on the same ACTION_UP starts the
     * matching animation.
     */
    private enum PendingAction {
        Close, Open, None
    }

    private GestureDetector gestureDetector;
    private TouchFilter touchFilter;
    /**
     * Drawing values kept in step by applyOffset, showScaled and resetToNormal; progress runs from
     * 0 at full size to 1 when shrunk and decides which way a release snaps.
     */
    private float scale;
    private float alpha;
    private float translateX;
    private float translateY;
    private float progress;
    private ScaleListener scaleListener;
    /**
     * Filled on first use by shouldHandleTouch and reused afterward.
     */
    private List<View> horizontalViews;

    /**
     * Read by the touch, draw and gesture code to decide what each event or frame does.
     */
    private volatile ScaleState state = ScaleState.Normal;
    private SwipeDirection swipeDirection;
    private boolean enabled = true;
    private PendingAction pendingAction = PendingAction.None;
    /**
     * True only while a drag is moving the page, so onFling ignores flings that did not end such a
     * drag.
     */
    private boolean scrolling = false;

    public EvenSildeScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture(context);
    }

    public EvenSildeScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public void setScaleListener(ScaleListener listener) {
        this.scaleListener = listener;
    }

    public void setTouchFilter(TouchFilter filter) {
        this.touchFilter = filter;
    }

    /**
     * 返回true时，该触摸事件不触发侧滑手势
     */
    public interface TouchFilter {
        /**
         * Consulted only in Normal state, before the gesture detector sees the event.
         */
        boolean shouldBlock(MotionEvent event);
    }

    /**
     * 侧滑缩小动画开始时和结束时的回调
     */
    public interface ScaleListener {
        /**
         * 侧滑缩小动画从开始到即将结束，进度回调
         *
         * @param progress 动画进度百分比（例如0.5）
         */
        void onScaleProgress(float progress);

        /**
         * 缩小后动画结束，最终大小待命状态
         */
        void onScaled();

        void onOpenStart();

        void onCloseStart();

        void onReset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the page is moving or shrunk, every event is taken from the children, so taps on
        // the shrunk page never reach its content.
        if (state != ScaleState.Normal) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // The gesture detector has already seen this same event in dispatchTouchEvent, so state,
        // swipeDirection and pendingAction already reflect it here.
        if (state == ScaleState.AsyncOpenScaling || state == ScaleState.AsyncCloseScaling) {
            return true;//事件被消耗，无论拖动还是左滑点击，都不响应事件
        }
        // A fling recorded during this ACTION_UP takes precedence over the halfway rule in
        // settleScale.
        if (pendingAction == PendingAction.Close) {
            pendingAction = PendingAction.None;
            startAsyncClose();
            return true;
        } else if (pendingAction == PendingAction.Open) {
            pendingAction = PendingAction.None;
            startAsyncOpen();
            return true;
        }
        if (state == ScaleState.Scaled) {
            // Only touches inside the shrunk page are consumed; returning false elsewhere leaves
            // them unhandled by this view.
            if (isInScaledArea(ev.getRawX(), ev.getRawY())) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (swipeDirection == SwipeDirection.Wrong) {
                        return true;
                    }
                    // startClosing reports onCloseStart for drags, so a plain tap with no scroll
                    // reports it here before the close animation starts.
                    if (swipeDirection == SwipeDirection.None) {
                        if (scaleListener != null) scaleListener.onCloseStart();
                    }
                    startAsyncClose();
                }
                return true;
            } else {
                return false;
            }
        } else if (state == ScaleState.OpenScaling) {
            // Releasing mid-drag snaps toward whichever end progress is nearer.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                settleScale();
            }
        } else if (state == ScaleState.CloseScaling) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                settleScale();
            }
        }

        return true;//非侧滑模式，事件先被接受（消耗）
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // A focus change mid-drag or mid-animation drops queued steps and jumps straight to the
        // nearer end state.
        if (state == ScaleState.OpenScaling || state == ScaleState.CloseScaling
                || state == ScaleState.AsyncOpenScaling || state == ScaleState.AsyncCloseScaling) {
            restoreScaleState();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The static handler serves only the view that last started an animation, so only that
        // view clears the queue and the shared reference.
        if (instance == this) {
            animHandler.removeCallbacksAndMessages(null);
            instance = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scaled uses fixed values (shift by halfScreenWidth and scaledTop, draw at 70%), while
        // the moving states use whatever applyOffset set last.
        if (state == ScaleState.Scaled) {
            canvas.translate(halfScreenWidth, scaledTop);
            canvas.scale(0.7f, 0.7f);
        } else if (state == ScaleState.OpenScaling
                || state == ScaleState.CloseScaling
                || state == ScaleState.AsyncOpenScaling
                || state == ScaleState.AsyncCloseScaling) {
            canvas.translate(translateX, translateY);
            canvas.scale(scale, scale);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While not Normal the detector sees every event, in Normal only those shouldHandleTouch
        // lets through; either way the event still goes on to super.
        if (gestureDetector != null && enabled) {
            if (state != ScaleState.Normal) {
                gestureDetector.onTouchEvent(ev);
            } else if (shouldHandleTouch(ev)) {
                gestureDetector.onTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initGesture(Context context) {
        setLongClickable(true);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A down event during an animation stops it and gives the page back to the finger:
            // AsyncOpenScaling becomes CloseScaling and AsyncCloseScaling becomes OpenScaling, and
            // Right skips the axis check for this gesture.
            if (state == ScaleState.AsyncOpenScaling) {
                animHandler.removeCallbacksAndMessages(null);
                EvenSildeScaleView.this.state = ScaleState.CloseScaling;
                swipeDirection = SwipeDirection.Right;
                return false;
            }
            if (state == ScaleState.AsyncCloseScaling) {
                animHandler.removeCallbacksAndMessages(null);
                EvenSildeScaleView.this.state = ScaleState.OpenScaling;
                swipeDirection = SwipeDirection.Right;
                return false;
            }
            swipeDirection = SwipeDirection.None;
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only a fling ending an accepted drag counts; below 500 px/s in both directions the
            // release falls through to settleScale.
            if (scrolling) {
                if (velocityX < -500f) {
                    pendingAction = PendingAction.Close;
                }
                if (velocityX > 500f) {
                    pendingAction = PendingAction.Open;
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector gives distanceX as previous minus current x, so a positive value
            // means the finger moved left and the offset grows by -distanceX.
            if (e1 == null || e2 == null) {
                return endScrolling();
            }
            if (state == ScaleState.AsyncOpenScaling || state == ScaleState.AsyncCloseScaling) {
                return cancelScrolling();
            }
            if (swipeDirection == SwipeDirection.Wrong) {
                return endScrolling();
            }
            // The first scroll of a gesture fixes its axis: a mostly vertical move, or a leftward
            // move while Normal, marks it Wrong and the rest of the gesture is ignored.
            if (swipeDirection == SwipeDirection.None) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    if (distanceX > 0 && state == ScaleState.Normal) {
                        swipeDirection = SwipeDirection.Wrong;
                        return endScrolling();
                    }
                    swipeDirection = SwipeDirection.Right;
                } else {
                    swipeDirection = SwipeDirection.Wrong;
                    return endScrolling();
                }
            }
            // From Scaled any mostly horizontal scroll starts closing; a Normal gesture that gets
            // past this point is a rightward drag and starts opening below.
            if (state == ScaleState.Scaled && Math.abs(distanceX) > Math.abs(distanceY)) {
                return startClosing(e1, e2, distanceX);
            } else if (state == ScaleState.CloseScaling) {
                return scrollWhileClosing(e1, e2, distanceX);
            } else if (Math.abs(distanceX) < Math.abs(distanceY)
                    && state != ScaleState.OpenScaling) {
                return endScrolling();
            }
            // During OpenScaling a leftward move pulls the page back; in any other state it ends
            // the scroll.
            if (distanceX > 0) {
                if (state == ScaleState.OpenScaling) {
                    return scrollWhileOpening(e1, e2, distanceX);
                } else {
                    return endScrolling();
                }
            }
            if (state != ScaleState.OpenScaling) {
                return startOpening(e1, e2, distanceX);
            } else {
                return scrollWhileOpening(e1, e2, distanceX);
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }
    };

    private boolean startOpening(MotionEvent e1, MotionEvent e2, float distanceX) {
        state = ScaleState.OpenScaling;
        if (scaleListener != null) scaleListener.onOpenStart();
        scrolling = true;
        scrollWhileOpening(e1, e2, distanceX);
        return true;
    }

    private boolean scrollWhileOpening(MotionEvent e1, MotionEvent e2, float distanceX) {
        applyOffset(translateX - distanceX);
        scrolling = true;
        return true;
    }

    private boolean scrollWhileClosing(MotionEvent e1, MotionEvent e2, float distanceX) {
        applyOffset(translateX - distanceX);
        scrolling = true;
        return true;
    }

    private boolean cancelScrolling() {
        scrolling = false;
        return false;
    }

    private boolean startClosing(MotionEvent e1, MotionEvent e2, float distanceX) {
        state = ScaleState.CloseScaling;
        if (scaleListener != null) scaleListener.onCloseStart();
        scrolling = true;
        scrollWhileClosing(e1, e2, distanceX);
        return true;
    }

    private boolean endScrolling() {
        scrolling = false;
        return false;
    }

    /**
     * A negative offset snaps to full size; otherwise every value is linear in progress and not
     * capped at 1, e.g. half width 540 and offset 270 give progress 0.5, scale 0.85, alpha about
     * 0.9 and half of scaledTop as the y shift.
     */
    private void applyOffset(float offset) {
        if (offset < 0) {
            translateX = 0;
            progress = 0;
            translateY = 0;
            scale = 1;
            alpha = 1;
        } else {
            translateX = offset;
            progress = offset / halfScreenWidth;
            translateY = scaledTop * progress;
            scale = 1.0f - 0.3f * progress;
            alpha = 1.0f - 0.19999999f * progress;
        }
        setAlpha(alpha);
        if (scaleListener != null) scaleListener.onScaleProgress(progress);
        invalidate();
    }

    /**
     * 缩放结束时，拖动结束，决定是恢复正常大小还是最小化
     */
    private void settleScale() {
        // e.g. a drag released at offset 300 of 540 gives progress about 0.56 and animates to the
        // shrunk state.
        if (progress > 0.5f) {
            startAsyncOpen();
        } else {
            startAsyncClose();
        }
    }

    private void startAsyncOpen() {
        // Stores this view in the static field so animHandler knows which view to step.
        instance = this;
        state = ScaleState.AsyncOpenScaling;
        animHandler.sendEmptyMessage(1);
    }

    private void startAsyncClose() {
        instance = this;
        state = ScaleState.AsyncCloseScaling;
        animHandler.sendEmptyMessage(2);
    }

    private void restoreScaleState() {
        animHandler.removeCallbacksAndMessages(null);
        if (progress > 0.5f) {
            showScaled();
        } else {
            resetToNormal();
        }
    }

    private static EvenSildeScaleView instance;
    /**
     * Message 1 moves translateX 150 px toward halfScreenWidth every 15 ms and ends in showScaled;
     * message 2 moves it 150 px toward 0 and ends in resetToNormal; e.g. with half width 540 and
     * offset 300, message 1 sets 450, then 600 >= 540 finishes shrunk.
     */
    private static Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (getTranslateX(getInstance()) < getHalfScreenWidth()) {
                    float offset = getTranslateX(getInstance()) + 150;
                    if (offset >= getHalfScreenWidth()) {
                        showScaledOf(getInstance());
                    } else {
                        applyOffsetOf(getInstance(), offset);
                        sendEmptyMessageDelayed(1, 15);//每15毫秒调用1次
                    }
                } else {
                    // This branch handles an offset already past the target, stepping it back down
                    // to halfScreenWidth.
                    float offset = getTranslateX(getInstance()) - 150;
                    if (offset <= getHalfScreenWidth()) {
                        showScaledOf(getInstance());
                    } else {
                        applyOffsetOf(getInstance(), offset);
                        sendEmptyMessageDelayed(1, 15);//每15毫秒调用1次
                    }
                }
            } else if (msg.what == 2) {
                if (getTranslateX(getInstance()) > 0) {
                    float offset = getTranslateX(getInstance()) - 150;
                    if (offset <= 0) {
                        resetToNormalOf(getInstance());
                    } else {
                        applyOffsetOf(getInstance(), offset);
                        sendEmptyMessageDelayed(2, 15);//每15毫秒调用1次
                    }
                } else {
                    // This branch handles a negative offset, stepping it up to 0.
                    float offset = getTranslateX(getInstance()) + 150;
                    if (offset >= 0) {
                        resetToNormalOf(getInstance());
                    } else {
                        applyOffsetOf(getInstance(), offset);
                        sendEmptyMessageDelayed(2, 15);//每15毫秒调用1次
                    }
                }
            }

        }
    };

    /**
     * Sets the exact end values instead of relying on the last animation step, notifies the
     * listener, then puts the window into pan mode with the keyboard hidden; the context must be
     * an Activity for the cast to succeed.
     */
    private void showScaled() {
        state = ScaleState.Scaled;
        translateX = halfScreenWidth;
        translateY = scaledTop;
        scale = 0.7f;
        alpha = 0.8f;
        progress = 1;
        setAlpha(alpha);
        invalidate();
        if (scaleListener != null) scaleListener.onScaled();
        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Mirror of showScaled for full size; it switches the window back to resize mode with the
     * keyboard hidden.
     */
    private void resetToNormal() {
        state = ScaleState.Normal;
        translateX = 0;
        translateY = 0;
        scale = 1;
        alpha = 1;
        progress = 0;
        setAlpha(alpha);
        invalidate();
        if (scaleListener != null) scaleListener.onReset();
        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Static helpers through which animHandler reaches the fields and methods of a given view.
     */
    private static void applyOffsetOf(EvenSildeScaleView scale, float offset) {
        scale.applyOffset(offset);
    }

    private static float getHalfScreenWidth() {
        return halfScreenWidth;
    }

    private static EvenSildeScaleView getInstance() {
        return instance;
    }

    private static void showScaledOf(EvenSildeScaleView instance) {
        instance.showScaled();
    }

    private static float getTranslateX(EvenSildeScaleView instance) {
        return instance.translateX;
    }

    private static void resetToNormalOf(EvenSildeScaleView instance) {
        instance.resetToNormal();
    }


    /**
     * Compares raw event coordinates with the target's position in its window; the bounds are
     * strict, so touches on the edge pixels count as outside.
     */
    private boolean isTouchInView(MotionEvent ev, View targetView) {
        int[] location = {0, 0};
        targetView.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = top + targetView.getHeight();
        int right = left + targetView.getWidth();
        boolean includeX = ev.getRawX() > left && ev.getRawX() < right;
        boolean includeY = ev.getRawY() > top && ev.getRawY() < bottom;
        if (includeX && includeY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests against the region of the shrunk page in screen coordinates: x from halfScreenWidth to
     * the container's right edge, y from scaledTop across 70% of the height.
     */
    private boolean isInScaledArea(float downX, float downY) {
        int height = getHeight();
        int width = getWidth();
        int[] location = {0, 0};
        this.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        if (downX > left + halfScreenWidth && downX < left + width) {
            if (downY > top + scaledTop && downY < top + (height * 0.7f) + scaledTop) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for events the filter blocks, for touches on the pager unless it shows its
     * first page, and for touches on views carrying either tag; those horizontal swipes are left
     * to the content.
     */
    private boolean shouldHandleTouch(MotionEvent ev) {
        if (touchFilter != null && touchFilter.shouldBlock(ev)) return false;
        ViewPager pager = (EvenViewPager) findViewById(R.id.evenViewPager);
        if (pager != null && isTouchInView(ev, pager) && pager.getCurrentItem() != 0) {
            return false;
        }

        if (horizontalViews == null) {
            // Looked up once, on the first call; views tagged later are not seen.
            horizontalViews = ViewTreeUtils.findViewsWithTags(this, "sildable_horizontal", "sildale_right");
        }
        for (View v : horizontalViews) {
            if (isTouchInView(ev, v)) {
                return false;
            }
        }
        return true;
    }
}
