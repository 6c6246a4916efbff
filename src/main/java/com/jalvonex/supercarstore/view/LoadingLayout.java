/*
 * Builds the pull indicator shown at one edge of PullToRefreshBase and switches its label and
 * image as the pull state changes. The constructor reads styled attributes for the background,
 * text colours, labels and image, then calls reset. PullToRefreshBase drives it through onPull,
 * pullToRefresh, releaseToRefresh, refreshing and reset. Each of these sets the label and then
 * hands off to the matching abstract Impl method, so a subclass can animate mHeaderImage or show
 * mHeaderProgress.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.PullToRefreshBase.Mode;
import com.jalvonex.supercarstore.view.PullToRefreshBase.Orientation;

/**
 * The header or footer of a PullToRefreshBase: an image (or a progress indicator while
 * refreshing) beside a label and an optional last-updated line. The content sits at the edge that
 * faces the refreshable view, so it comes into sight first as the layout is pulled in. Subclasses
 * animate the image.
 */
public abstract class LoadingLayout extends FrameLayout {

    protected static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

    protected final ImageView mHeaderImage;
    protected final ProgressBar mHeaderProgress;
    protected final Mode mMode;
    protected final Orientation mScrollDirection;

    private final LinearLayout innerLayout;
    private final TextView headerText;
    private final TextView subHeaderText;
    private final CharSequence pullLabel;
    private final CharSequence releaseLabel;
    private final CharSequence refreshingLabel;

    public LoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
        super(context);
        mMode = mode;
        mScrollDirection = scrollDirection;
        // 10 dp converted to pixels for this display. It is used around the content and between
        // the image and the texts.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        innerLayout = new LinearLayout(context);
        innerLayout.setGravity(Gravity.CENTER);
        innerLayout.setPadding(padding, padding, padding, padding);
        // Image and progress bar share one frame, both centred, so whichever is visible takes the
        // same spot.
        FrameLayout imageFrame = new FrameLayout(context);
        mHeaderImage = new ImageView(context);
        imageFrame.addView(mHeaderImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        imageFrame.addView(mHeaderProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        innerLayout.addView(imageFrame);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(padding, 0, 0, 0);
        headerText = new TextView(context);
        subHeaderText = new TextView(context);
        subHeaderText.setVisibility(View.GONE);
        texts.addView(headerText);
        texts.addView(subHeaderText);
        innerLayout.addView(texts);

        boolean horizontal = scrollDirection == Orientation.HORIZONTAL;
        // Header (PULL_FROM_START) content goes to the bottom or right, and footer content to the
        // top or left, next to the refreshable view. This frame can be longer than its content,
        // and the extra space lies on the far side, away from the view.
        int edge = mode == Mode.PULL_FROM_END ? (horizontal ? Gravity.LEFT : Gravity.TOP) : (horizontal ? Gravity.RIGHT : Gravity.BOTTOM);
        addView(innerLayout, new FrameLayout.LayoutParams(horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, edge | Gravity.CENTER));

        if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
            setBackground(attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
        }
        if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextAppearance)) {
            headerText.setTextAppearance(context, attrs.getResourceId(R.styleable.PullToRefresh_ptrHeaderTextAppearance, 0));
        }
        if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor)) {
            headerText.setTextColor(attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor));
        }
        if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderSubTextColor)) {
            subHeaderText.setTextColor(attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor));
        }

        // Each label takes the attribute text when set, else a default string chosen by edge: the
        // footer's defaults speak of loading where the header's speak of refreshing.
        boolean end = mode == Mode.PULL_FROM_END;
        pullLabel = label(attrs, R.styleable.PullToRefresh_ptrLabelPull, end ? R.string.ptr_pull_from_end : R.string.ptr_pull_from_start);
        releaseLabel = label(attrs, R.styleable.PullToRefresh_ptrLabelRelease, end ? R.string.ptr_release_to_load : R.string.ptr_release_to_refresh);
        refreshingLabel = label(attrs, R.styleable.PullToRefresh_ptrLabelRefreshing, R.string.ptr_refreshing);

        // The image lookup falls back in order: the edge-specific drawable, then the shared
        // ptrDrawable, then the subclass default.
        int edgeDrawable = end ? R.styleable.PullToRefresh_ptrDrawableEnd : R.styleable.PullToRefresh_ptrDrawableStart;
        Drawable image;
        if (attrs.hasValue(edgeDrawable)) {
            image = attrs.getDrawable(edgeDrawable);
        } else if (attrs.hasValue(R.styleable.PullToRefresh_ptrDrawable)) {
            image = attrs.getDrawable(R.styleable.PullToRefresh_ptrDrawable);
        } else {
            image = getResources().getDrawable(getDefaultDrawableResId());
        }
        mHeaderImage.setImageDrawable(image);
        // Called after the image is in place, so the subclass can prepare its animation for the
        // drawable actually used.
        onLoadingDrawableSet(image);
        // Every instance starts with the pull label and the image shown.
        reset();
    }

    /**
     * getText gives null for an attribute that is not set, which selects the default resource.
     */
    private CharSequence label(TypedArray attrs, int index, int defaultRes) {
        CharSequence text = attrs.getText(index);
        return text != null ? text : getContext().getText(defaultRes);
    }

    /** Height (or width, scrolling sideways) of the visible content, the pull that starts a refresh. */
    public final int getContentSize() {
        // Measured on the inner content, not this frame, and 0 until laid out. PullToRefreshBase
        // compares the pulled distance with it to choose between pull and release.
        return mScrollDirection == Orientation.HORIZONTAL ? innerLayout.getWidth() : innerLayout.getHeight();
    }

    /** Makes the shown parts invisible while keeping their place; showInvisibleViews undoes it. */
    public final void hideAllViews() {
        // Only VISIBLE children change, so GONE ones such as an unset last-updated line or an idle
        // progress bar stay GONE. showInvisibleViews then restores exactly the ones switched here.
        for (View v : new View[]{headerText, subHeaderText, mHeaderImage, mHeaderProgress}) {
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void showInvisibleViews() {
        for (View v : new View[]{headerText, subHeaderText, mHeaderImage, mHeaderProgress}) {
            if (v.getVisibility() == View.INVISIBLE) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * scaleOfLayout is the pulled distance divided by getContentSize. It reaches 1 at the release
     * threshold and can go above it.
     */
    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        headerText.setText(pullLabel);
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        headerText.setText(releaseLabel);
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        headerText.setText(refreshingLabel);
        refreshingImpl();
    }

    /**
     * Makes the image VISIBLE again, whatever a state method did to it, before resetImpl runs.
     */
    public final void reset() {
        headerText.setText(pullLabel);
        mHeaderImage.setVisibility(View.VISIBLE);
        resetImpl();
    }

    public final void setLastUpdatedLabel(CharSequence label) {
        subHeaderText.setText(label);
        // A null or empty label hides the line, so it takes no space.
        subHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();
}
