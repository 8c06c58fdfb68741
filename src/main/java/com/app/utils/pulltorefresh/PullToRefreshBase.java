/*
 * Lays out the header, the wrapped view and the footer in a vertical column, and turns a downward
 * drag at the list's top into a refresh. Touches first go through onInterceptTouchEvent, which
 * watches the gesture and takes it over once checkDragStart judges it a pull. onTouchEvent then
 * sizes the header with onPull and, on release, either starts the refresh or animates the header
 * shut. One state field covers pulling, release-ready and refreshing for both header and footer,
 * and while it is refreshing all touches pass to the children. Subclasses supply the wrapped view
 * and the test for being at its top.
 */
package com.app.utils.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a scrollable view T under a header that the user pulls down to refresh, and above a
 * footer shown while more items load. The header grows with the pull (at half the finger's
 * distance); let go past its full height and the listener's onPullDownToRefresh runs while the
 * header stays open, until onRefreshComplete closes it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements PullRefreshView<T> {

    /**
     * The header grows by one pixel for every two the finger moves.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Length in milliseconds of the header's open and close animations.
     */
    private static final int SCROLL_DURATION = 250;

    /**
     * States of the header gesture; STATE_REFRESHING also marks a footer load started by
     * prepareRefresh.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    public enum Mode {
        /**
         * No pull gesture; refreshes start only from code.
         */
        DISABLED,
        /**
         * Pulling down from the top refreshes.
         */
        PULL_FROM_START
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    /**
     * Only STATE_REFRESHING makes the touch handlers ignore gestures; onRefreshComplete returns it
     * to STATE_RESET.
     */
    private int state = STATE_RESET;
    private OnRefreshListener<T> refreshListener;
    /**
     * Start point of the current gesture. checkDragStart moves it while the view is not at its top
     * and again when a drag begins, so the header height is measured from there.
     */
    private float initialX;
    private float initialY;
    private float lastY;
    /**
     * Set once a gesture is judged to be a pull; from then on onInterceptTouchEvent returns true
     * and the children stop getting the moves.
     */
    private boolean beingDragged;
    /**
     * The running open or close animation, or null; kept so that a new pull or animation can
     * cancel it first.
     */
    private ValueAnimator headerAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = new LoadingLayout(context);
        // A height of 0 hides the header until a pull or a refresh gives it height.
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 lets the wrapper take all the space the header and footer leave,
        // so it shrinks as the header grows.
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        footerLayout = new LoadingLayout(context);
        footerLayout.setVisibility(GONE);
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Creates the wrapped view. Called from the constructor, before subclass fields are set.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the wrapped view shows its very top, so that a downward drag is a pull.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * The frame holding the wrapped view; an empty view goes in here too.
     */
    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    @Override
    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setOnRefreshListener(final OnRefreshListener2<T> listener) {
        // Null clears any listener set before, of either kind.
        if (listener == null) {
            refreshListener = null;
            return;
        }
        // Adapts the two-method listener to the single stored type, passing this view instead of
        // the PullRefreshView argument.
        refreshListener = new OnRefreshListener<T>() {
            @Override
            public void onPullDownToRefresh(PullRefreshView<T> refreshView) {
                listener.onPullDownToRefresh(PullToRefreshBase.this);
            }

            @Override
            public void onPullUpToRefresh(PullRefreshView<T> refreshView) {
                listener.onPullUpToRefresh(PullToRefreshBase.this);
            }
        };
    }

    /**
     * The listener set by either form of setOnRefreshListener, or null.
     */
    public OnRefreshListener<T> getOnRefreshListener2() {
        return refreshListener;
    }

    /**
     * The texts of the header (start) and/or the footer (end); setting one sets it on each.
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // The layouts are picked once, here; with both flags false the returned proxy changes
        // nothing.
        final List<ILoadingLayout> layouts = new ArrayList<ILoadingLayout>();
        if (includeStart) {
            layouts.add(headerLayout);
        }
        if (includeEnd) {
            layouts.add(footerLayout);
        }
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (ILoadingLayout layout : layouts) {
                    layout.setLastUpdatedLabel(label);
                }
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                for (ILoadingLayout layout : layouts) {
                    layout.setPullLabel(pullLabel);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (ILoadingLayout layout : layouts) {
                    layout.setRefreshingLabel(refreshingLabel);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                for (ILoadingLayout layout : layouts) {
                    layout.setReleaseLabel(releaseLabel);
                }
            }
        };
    }

    @Override
    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    @Override
    public void setRefreshing() {
        if (!isRefreshing()) {
            // A refresh starts only if none is under way, so the listener is not told twice.
            startRefreshing();
        }
    }

    /**
     * Enters the refreshing state at the end: the footer shows its refreshing text. The caller
     * loads the items itself; onRefreshComplete ends it.
     */
    public void prepareRefresh() {
        // Returns quietly if a header or footer refresh is under way.
        if (isRefreshing()) {
            return;
        }
        // Setting STATE_REFRESHING also makes both touch handlers ignore gestures until
        // onRefreshComplete.
        state = STATE_REFRESHING;
        footerLayout.refreshing();
        footerLayout.setVisibility(VISIBLE);
    }

    /**
     * Shows the footer's loading state; the same as prepareRefresh.
     */
    public void showFooterLoading() {
        prepareRefresh();
    }

    @Override
    public void onRefreshComplete() {
        // Ends either kind of refresh: both layouts get their pull text back, the footer leaves
        // the layout, and the header closes from whatever height it has.
        state = STATE_RESET;
        beingDragged = false;
        headerLayout.reset();
        footerLayout.reset();
        footerLayout.setVisibility(GONE);
        animateHeaderTo(0);
    }

    private void startRefreshing() {
        state = STATE_REFRESHING;
        headerLayout.refreshing();
        // Opens the header to exactly its content height, however far it was pulled, so the
        // refreshing row shows whole.
        animateHeaderTo(headerLayout.getContentSize());
        if (refreshListener != null) {
            // The listener is told after the state is set, so its own calls to isRefreshing
            // already see true.
            refreshListener.onPullDownToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing or disabled, every touch goes to the children and any half-started drag
        // is dropped.
        if (mode == Mode.DISABLED || isRefreshing()) {
            beingDragged = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts from this point, with no drag yet.
                initialX = event.getX();
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the children: they get a cancel, and
        // later events go to onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty view.
                initialX = event.getX();
                initialY = lastY = event.getY();
                beingDragged = false;
                // Returning true keeps the rest of the gesture coming here only if a pull could
                // start; otherwise the event passes on.
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkDragStart(event);
                }
                if (beingDragged) {
                    lastY = event.getY();
                    // Movement above the start point gives 0. For example, a finger 240 px below
                    // the start gives a 120 px header.
                    onPull(Math.round(Math.max(0, lastY - initialY) / FRICTION));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // Letting go past the full header height starts the refresh; anything shorter
                    // closes the header and resets its text.
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        startRefreshing();
                    } else {
                        state = STATE_RESET;
                        headerLayout.reset();
                        animateHeaderTo(0);
                    }
                    return true;
                }
                return false;
            default:
                // Other actions, such as a second finger, are consumed only during a drag.
                return beingDragged;
        }
    }

    /**
     * Starts a drag once the finger has moved down more than the touch slop (and more down than
     * sideways) while the wrapped view is at its top. Until then the start point follows the
     * finger, so a list that reaches its top mid-gesture starts pulling from there.
     */
    private void checkDragStart(MotionEvent event) {
        float y = event.getY();
        if (!isReadyForPullStart()) {
            initialX = event.getX();
            initialY = lastY = y;
            return;
        }
        // Measured from lastY, which stays put once the view is at its top, so the movement adds
        // up from the down event or from the moment the top was reached.
        float dy = y - lastY;
        float dx = Math.abs(event.getX() - initialX);
        // Example with a slop of 16: a move of 20 down and 10 sideways starts a drag, while 20
        // down and 25 sideways does not.
        if (dy > touchSlop && dy > dx) {
            beingDragged = true;
            // Resetting the start here makes the header grow from 0 instead of jumping by the slop
            // distance.
            initialY = lastY = y;
        }
    }

    private void onPull(int distance) {
        // A finger pull overrides any running close animation.
        cancelHeaderAnimation();
        setHeaderHeight(distance);
        // Example: with a contentSize of 100, a header of 100 or more shows the release text. The
        // state is changed only when it differs, so the label is not set again on every move.
        if (distance >= headerLayout.getContentSize()) {
            if (state != STATE_RELEASE_TO_REFRESH) {
                state = STATE_RELEASE_TO_REFRESH;
                headerLayout.releaseToRefresh();
            }
        } else if (state != STATE_PULL_TO_REFRESH) {
            state = STATE_PULL_TO_REFRESH;
            headerLayout.pullToRefresh();
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) headerLayout.getLayoutParams();
        // Skips setLayoutParams when the height is unchanged, which avoids a layout pass for each
        // identical move.
        if (params.height != height) {
            params.height = height;
            headerLayout.setLayoutParams(params);
        }
    }

    private void animateHeaderTo(int height) {
        // Only one animator runs at a time; a previous one is stopped where it is.
        cancelHeaderAnimation();
        int current = headerLayout.getLayoutParams().height;
        if (current == height) {
            return;
        }
        // Starts from the current height, so a partial pull or a cut-off animation continues
        // smoothly.
        headerAnimator = ValueAnimator.ofInt(current, height);
        headerAnimator.setDuration(SCROLL_DURATION);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }

    private void cancelHeaderAnimation() {
        if (headerAnimator != null) {
            headerAnimator.cancel();
            headerAnimator = null;
        }
    }
}
