/*
 * Base activity with a simple title bar. onCreate sets the activity_title layout and looks up the
 * title, back area and three slot containers. It then inflates the subclass's getLayoutId() layout
 * into the content container. A tap on the title area calls the onBeforeBack hook and then goBack,
 * whose default simply finishes. Subclasses fill slots with setSlotView and change the text with
 * setTitle(String).
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

public abstract class TitleActivity extends BaseFragAct {
    private FrameLayout contentContainer;
    private TextView titleView;
    private LinearLayout backLayout;
    private ImageView leftIcon;
    private FrameLayout firstSlot;
    private FrameLayout secondSlot;
    private FrameLayout thirdSlot;
    private FrameLayout[] slots;

    /**
     * onBeforeBack runs before goBack so a subclass can react first; the default hook does
     * nothing.
     */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBeforeBack();
            goBack();
        }
    };

    private void initView() {
        setContentView(R.layout.activity_title);
        contentContainer = (FrameLayout) findViewById(R.id.fl_content_container);
        titleView = (TextView) findViewById(R.id.tv_name);
        backLayout = (LinearLayout) findViewById(R.id.title_layout);
        backLayout.setOnClickListener(titleClickListener);
        leftIcon = (ImageView) findViewById(R.id.backIcon);
        firstSlot = (FrameLayout) findViewById(R.id.fl_slot_first);
        secondSlot = (FrameLayout) findViewById(R.id.fl_slot_second);
        thirdSlot = (FrameLayout) findViewById(R.id.fl_slot_third);
        // Array order fixes the slot index: 0 is first, 1 is second and 2 is third.
        slots = new FrameLayout[]{firstSlot, secondSlot, thirdSlot};
    }

    private void inflateContent() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Inflated with no parent, so the layout's own root parameters are not applied. The
        // explicit MATCH_PARENT parameters make the content fill the container instead.
        View contentView = LayoutInflater.from(this).inflate(getLayoutId(), null);
        contentContainer.addView(contentView, params);
    }

    protected abstract int getLayoutId();

    /**
     * 用于设置可点击的图标
     *
     * @param v       图标视图
     * @param index   索引
     * @param visible 是否可见
     */
    public void setSlotView(View v, int index, boolean visible) {
        // index must be 0 to 2, or an ArrayIndexOutOfBoundsException is thrown. Passing visible as
        // true does not reset visibility, so a slot hidden earlier stays hidden.
        slots[index].removeAllViewsInLayout();
        slots[index].addView(v);
        if (!visible) {
            slots[index].setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because inflateContent adds to contentContainer, which initView
        // finds.
        initView();
        inflateContent();
    }

    protected void goBack() {
        finish();
    }

    /**
     * 设置标题
     *
     * @param title
     */
    protected void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * 点击标题栏返回前调用
     */
    public void onBeforeBack() {
    }
}
