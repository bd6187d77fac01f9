/*
 * Follows one gesture at a time, from ACTION_DOWN to ACTION_UP or ACTION_CANCEL. The down event
 * remembers the row under the finger and the start point. Moves slide the row once the drag turns
 * sideways, and the up event animates the row either out or back. The listener is set as the
 * list's touch listener, and makeScrollListener's result as its scroll listener so the pause
 * works. State lives in the fields between events.
 */
package com.rs.fmmob.support;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a ListView's rows be swiped away sideways. A row that canDismiss allows, dragged past half
 * its width or flung sideways, slides out, and onDismiss then gets its position. While the list
 * scrolls, no swipe starts.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        /**
         * Asked on ACTION_DOWN; false leaves that row to the list's normal handling.
         */
        boolean canDismiss(int position);

        /**
         * Called once the slide-out animation ends, with a one-element array. By then the row's
         * translation has been reset to 0.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private static final long ANIMATION_TIME = 200;

    private ListView listView;
    private DismissCallbacks callbacks;
    private int touchSlop;
    private int minFlingVelocity;
    private boolean paused;
    private boolean swiping;
    private float downX;
    private float downY;
    private int downPosition;
    private View downView;
    private VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        // Sixteen times the platform minimum, so only a fast sideways fling dismisses a row
        // dragged less than half its width.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
    }

    /**
     * Pauses swiping while the list is being scrolled by touch.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only touch scrolling pauses. Fling and idle states clear the flag, so a touch
                // during a fling can start a swipe.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downView = null;
                // pointToPosition needs coordinates relative to the list, hence getX and getY
                // here; drag distances below use raw coordinates.
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (!paused && downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                    // Child indexes count only visible rows: position 12 with first visible
                    // position 10 is child 2.
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                    downX = event.getRawX();
                    downY = event.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Down is never consumed, so the list still gets it for taps, long presses and
                // scrolling.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // The drag must pass touchSlop and be more horizontal than vertical. With a slop
                // of 16, moving 30 px sideways and 10 px down starts a swipe; 30 px sideways and
                // 40 px down does not.
                if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(event.getRawY() - downY)) {
                    swiping = true;
                    // The list must not take the gesture as a tap or a scroll any more.
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    // The cancel is a copy of the event, so the real event stays unchanged; the
                    // copy is recycled after use.
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                }
                // Until swiping starts, moves go unconsumed, so the list can still scroll
                // vertically.
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downView == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                // 1000 gives pixels per second, the unit of minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float finalDeltaX = event.getRawX() - downX;
                float velocityX = velocityTracker.getXVelocity();
                // ACTION_CANCEL never dismisses. A fling counts only in the drag's direction: a
                // rightward fling after a net leftward drag gives velocityX * finalDeltaX < 0. A
                // 400 px wide row dismisses once dragged more than 200 px.
                boolean dismiss = swiping && event.getActionMasked() == MotionEvent.ACTION_UP
                        && (Math.abs(finalDeltaX) > downView.getWidth() / 2
                        || (Math.abs(velocityX) > minFlingVelocity && velocityX * finalDeltaX > 0));
                boolean consumed = swiping;
                // Kept in finals because the animation ends after the fields are reset below,
                // possibly during a newer gesture.
                final View swipedView = downView;
                final int swipedPosition = downPosition;
                if (dismiss) {
                    swipedView.animate()
                            .translationX(Math.signum(finalDeltaX) * swipedView.getWidth())
                            .setDuration(ANIMATION_TIME)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    swipedView.setTranslationX(0);
                                    callbacks.onDismiss(listView, new int[]{swipedPosition});
                                }
                            });
                } else if (swiping) {
                    // setListener(null) removes the dismiss listener that an earlier swipe may
                    // have left on this view's animator.
                    swipedView.animate().translationX(0).setDuration(ANIMATION_TIME).setListener(null);
                }
                // A tracker lasts one gesture; the next down on a dismissable row obtains a new
                // one.
                velocityTracker.recycle();
                downView = null;
                swiping = false;
                return consumed;
        }
        return false;
    }
}
