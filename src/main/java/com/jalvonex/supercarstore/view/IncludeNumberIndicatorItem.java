/*
 * A tab-like item that shows a title, an optional badge text and an indicator view. Its two title
 * colors, title and initial selected flag are read from XML attributes. The constructor reads
 * these attributes, then initView inflates the child layout and applies the title; setSelected
 * later switches the title color and the indicator's visibility.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

public class IncludeNumberIndicatorItem extends LinearLayout {
    private TextView titleView;
    private TextView badgeView;
    private View indicatorView;

    private int selectedColor;
    private int normalColor;
    private String title;
    private boolean selected;

    public IncludeNumberIndicatorItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IncludeNumberIndicatorItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values are read by position within the IndicatorItem styleable. Both colors fall back to
        // the order_num_selector color resource, and the selected flag defaults to false.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.IndicatorItem, defStyle, 0);
        this.selectedColor = ta.getColor(1, context.getResources().getColor(R.color.order_num_selector));
        this.normalColor = ta.getColor(3, context.getResources().getColor(R.color.order_num_selector));
        this.title = ta.getString(2);
        this.selected = ta.getBoolean(0, false);

        initView();
    }

    private void initView() {
        // Inflated with no parent and then added as a single child, so layout_ attributes on the
        // inflated root are not applied during inflation.
        View v = inflate(getContext(), R.layout.include_number_indicator_item, null);
        this.titleView = (TextView) v.findViewById(R.id.indicator_title);
        this.badgeView = (TextView) v.findViewById(R.id.indicator_badge);
        this.indicatorView = v.findViewById(R.id.indicator);

        this.titleView.setText(title);
        this.addView(v);
    }

    /**
     * Makes the badge visible before setting its text, so any call shows the badge;
     * setBadgeVisible(false) uses GONE, which frees its space.
     */
    public void setBadge(String num) {
        this.setBadgeVisible(true);
        this.badgeView.setText(num);
    }

    public void setBadgeVisible(boolean visible) {
        this.badgeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        // Chooses selectedColor or normalColor for the title. The indicator uses INVISIBLE rather
        // than GONE, so the item's size does not change.
        this.titleView.setTextColor(selected ? selectedColor : normalColor);

        this.indicatorView.setVisibility(this.selected ? View.VISIBLE : View.INVISIBLE);
    }
}
