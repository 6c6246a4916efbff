/*
 * Lets child rows of an expandable list slide left to reveal a strip at their right, while groups,
 * headers and footers scroll as usual. The intercept pass records where each gesture starts and
 * which row's swipe layout it hit, keeping the previous row so an open one can be closed. The
 * touch pass fixes the direction once, drags the row with scrollTo while the gesture is
 * horizontal, and opens or closes it on release through a handler animation.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.jalvonex.supercarstore.R;

import org.android.tools.log.LoggUtils;

public class SwipeExpandableListView extends ExpandableListView {
    private float downX, downY;
    private boolean rightOpen;
    /**
     * Width in pixels a row scrolls to when fully open; half of it, 150, is the leftward drag
     * needed on release to open a row.
     */
    private int maxOffset = 300;
    private View lastSwipedView, swipedView;
    /**
     * Reset on each down, so the direction is decided once per gesture and then kept until
     * release.
     */
    private Boolean horizontalSwipe;

    public SwipeExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float nowX = ev.getX(), nowY = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                horizontalSwipe = null;

                downX = nowX;
                downY = nowY;
                // pointToPosition returns -1 off any row, in which case both tracked rows stay as
                // they were.
                int position = pointToPosition((int) nowX, (int) nowY);
                if (position >= 0) {
                    View view = getChildAt(position - getFirstVisiblePosition()).findViewById(R.id.goods_message_view_layout);
                    // The previous row is kept so a release or move can close it when a different
                    // row was touched; a touch on a row without the layout (a group) keeps it too.
                    if (swipedView != null) {
                        lastSwipedView = swipedView;
                    }
                    swipedView = view;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Closes the open row on release when another row was touched or the point lies
                // left of the revealed strip, e.g. x below 780 on a 1080-pixel-wide list.
                if (rightOpen && (lastSwipedView != swipedView || isInRightArea(nowX))) {
                    LoggUtils.w("swipeList", "1---> hiddenRight");
                    closeView(lastSwipedView);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float tempDiffX = nowX - downX;
                float tempDiffY = nowY - downY;
                // Intercepts only diagonal moves, at least 5 pixels on both axes, so the list's
                // own touch pass receives the rest of that gesture.
                if (Math.abs(tempDiffX) >= 5 && Math.abs(tempDiffY) >= 5) {
                    return true;
                }
                break;

        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * minStep is both the distance below which a row jumps straight to its target and the delay in
     * milliseconds between frames.
     */
    private final int animSpeed = 100;
    private final int minStep = 10;
    /**
     * Runs one scroll animation: the first message carries the view in obj, the start scrollX in
     * arg1 and the target in arg2, and the empty messages it then posts to itself keep stepping
     * the view until the target is reached.
     */
    @SuppressLint("HandlerLeak")
    class SwipeHandler extends Handler {
        //x轴方向的偏移量
        int currentX;
        int targetX;
        int animStep = 0;
        View targetView;
        private boolean animating = false;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            boolean finish = false;
            if (animStep == 0) {
                if (animating) {
                    return;
                }
                animating = true;
                targetView = (View) msg.obj;
                currentX = msg.arg1;
                targetX = msg.arg2;
                // The step is a tenth of the distance, so opening from 0 to 300 moves 30 pixels
                // per frame.
                animStep = (int) (10 * (targetX - currentX) * 1.0 / animSpeed);
                if (animStep < 0 && animStep > -1) {
                    animStep = -1;
                } else if (animStep > 0 && animStep < 1) {
                    animStep = 1;
                }
                if(Math.abs(targetX - currentX) < minStep){
                    targetView.scrollTo(targetX,0);
                    resetAnimation();
                    return;
                }
            }
            currentX += animStep;
            //如果速度是正数，且大于目标值，或者速度是负数，且小于目标值，则认为滑动结束
            finish = animStep > 0 && currentX > targetX || (animStep < 0 && currentX < targetX);
            // Overshoot is clamped, so 0 to 300 in steps of 30 ends on the eleventh frame, when
            // 330 is cut back to 300.
            if (finish) {
                currentX = targetX;
            }
            targetView.scrollTo(currentX, 0);
            SwipeExpandableListView.this.invalidate();
            if (!finish) {
                sendEmptyMessageDelayed(0, minStep);
            } else {
                resetAnimation();
            }
        }

        private void resetAnimation() {
            animating = false;
            animStep = 0;
        }
    }

    private boolean allowFooter = false;
    private boolean allowHeader = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float nowX = event.getX(), nowY = event.getY();

        // The check uses the down point, so a gesture that starts on a group, header or footer row
        // stays with the list even if it moves onto a child row.
        if (!isInContentArea(downX, downY)||!isChildPosition(downX,downY)||!isNotHeaderPosition(downX,downY)) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float tempDiffX = nowX - downX;
                float tempDiffY = nowY - downY;

                if (horizontalSwipe == null) {
                    //尚未决定是横向的还是纵向的
                    if (!resolveSwipeDirection(tempDiffX, tempDiffY)) {
                        // 尚未决定是横向，纵向，则当作已scroll掉

                        return super.onTouchEvent(event);
                    }
                }

                // 绝对是纵向滑动就维持原有的处理
                if (!horizontalSwipe) {
                    if (rightOpen) {
                        closeView(lastSwipedView);
                    }
                    return super.onTouchEvent(event);

                }
                if (rightOpen) {
                    if (lastSwipedView != swipedView) {
                        closeView(lastSwipedView);
                    }
                }

                // 方向是正确的
                int diffX;
                if (rightOpen) {
                    if (lastSwipedView == swipedView) {
                        // When the touched row is already open, the drag is measured from its open
                        // position: moving 100 pixels right gives -200 and scrolls the row back to
                        // 200.
                        diffX = (int) (tempDiffX - maxOffset);
                    } else {
                        diffX = (int) tempDiffX;
                    }
                } else {
                    diffX = (int) tempDiffX;
                }
                // Only offsets strictly between 0 and the full width are applied, so rightward
                // drags on a closed row and drags past fully open leave the row where it last was.
                if (diffX < 0 && diffX > -maxOffset) {
                    if (swipedView != null) {
                        if((Integer)swipedView.getTag(R.id.goods_swipe_isActivity)!=4105){
                            swipedView.scrollTo(-diffX, 0);
                        }

                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                resetPressedState();
                // An open row is closed first unless a long enough swipe keeps that same row open.
                // A long enough swipe then opens the touched row.
                boolean keepOpen = horizontalSwipe != null && horizontalSwipe
                        && lastSwipedView == swipedView && downX - nowX > maxOffset / 2;
                if (rightOpen && !keepOpen) {
                    closeView(lastSwipedView);
                }
                if (horizontalSwipe == null || !horizontalSwipe) {
                    return super.onTouchEvent(event);
                }
                // For example a press at x 500 released at x 320 has moved 180 pixels left, more
                // than 150, so the row opens.
                if (downX - nowX > maxOffset / 2) {
                    openView(swipedView);
                } else {
                    closeView(swipedView);
                }
                break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * 获取横向滑动的方向信息
     * 如果尚未决定则为null,横向则是true,纵向则是false
     */

    private boolean resolveSwipeDirection(float diffX, float diffY) {
        // A direction needs more than 30 pixels and more than twice the other axis: dx -40 with dy
        // 15 is horizontal, while dx -40 with dy 25 stays undecided.
        if (Math.abs(diffX)>30&& (Math.abs(diffX) > Math.abs(diffY) * 2)) {
            horizontalSwipe = true;
        } else if (Math.abs(diffY)>30 && (Math.abs(diffY) > Math.abs(diffX) * 2)) {
            horizontalSwipe = false;
        } else {
            return false;
        }
        return true;
    }

    private void openView(View targetView) {
        if(targetView==null){
            return;
        }
        // views tagged 4105 cannot be swiped open
        if((Integer)targetView.getTag(R.id.goods_swipe_isActivity)==4105){
            return;
        }else{
            Message msg1 = new SwipeHandler().obtainMessage();
            msg1.obj = targetView;
            msg1.arg1 = targetView.getScrollX();
            // rightOpen is set as soon as the animation starts, not when it ends; each call makes
            // its own handler, so two rows can animate at once.
            msg1.arg2 = maxOffset;
            msg1.sendToTarget();
            rightOpen = true;
        }

    }

    private void closeView(View targetView) {
        // Does nothing when there is no row to close.
        if (targetView == null) {
            return;
        }
        // A tagged row is not animated closed either, and rightOpen keeps its value.
        if((Integer)targetView.getTag(R.id.goods_swipe_isActivity)==4105){
            return;
        }
        Message msg2 = new SwipeHandler().obtainMessage();
        msg2.obj = targetView;
        msg2.arg1 = targetView.getScrollX();
        msg2.arg2 = 0;
        msg2.sendToTarget();
        rightOpen = false;
    }

    private void resetPressedState() {
        // Clearing the pressed state on both the row and the list keeps a row from staying
        // highlighted after a swipe.
        if (swipedView != null) {
            swipedView.setPressed(false);
           }
            setPressed(false);

        refreshDrawableState();

    }
    private boolean isInRightArea(float currentX) {
        return currentX < getWidth() - maxOffset;
    }

    private boolean isInContentArea(float currentX, float currentY) {
        if (allowFooter) {
            return true;
        } else {
            // A point off any row gives -1, which counts as content; only footer rows fail.
            return pointToPosition((int) currentX, (int) currentY) < getCount() - this.getFooterViewsCount();
        }
    }
    private boolean isChildPosition(float currentX, float currentY){
        // Returns false only for group rows; child rows and any other packed type count as
        // children.
        long packedToPosition=getExpandableListPosition(pointToPosition((int) currentX, (int) currentY));
        int p=ExpandableListView.getPackedPositionType(packedToPosition);
        if(p==ExpandableListView.PACKED_POSITION_TYPE_GROUP){
            return false;
        }else{
            return true;
        }

    }
    private boolean isNotHeaderPosition(float currentX, float currentY) {
        if (allowHeader) {
            return true;
        } else {
            int currentPosition=pointToPosition((int) currentX, (int) currentY);
            return currentPosition < 0 || currentPosition >= this.getHeaderViewsCount();
        }
    }
}
