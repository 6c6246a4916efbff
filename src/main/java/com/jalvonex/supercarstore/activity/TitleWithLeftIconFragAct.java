/*
 * Title-bar base for fragment screens. initView finds the views, binds the back icon and sets the
 * title from getDefaultTitle. The back icon, the back key and the default title-bar listener all
 * follow one rule: goBack if shouldGoBack, else onCustomBack if shouldInterceptBack. It also
 * offers right-side slots, a hidden-by-default footer, and a custom title view that swaps with the
 * title text. onStart and onStop start the floating-ball service or request overlay permission,
 * depending on stored login and settings flags.
 */
package com.jalvonex.supercarstore.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.UserInfo;

import permission.LocalStore;

import app.util3.CarFeatureHelper;
import app.util3.FloatBallHelper;

public abstract class TitleWithLeftIconFragAct extends BaseTitleFragAct {
    /**
     * The public view fields are all assigned in findViews and stay null until initView has run.
     */
    public Button cancelButton;
    public Button confirmButton;
    public ImageView backIcon;
    public Button bottomButton;
    public LinearLayout bottomLeftLayout;
    public LinearLayout bottomRightLayout;
    private LinearLayout titleBar;
    private TextView titleView;
    private ImageView rightIcon;
    private TextView lineView;
    private FrameLayout fragmentContainer;
    private FrameLayout firstSlot;
    private FrameLayout secondSlot;
    private FrameLayout thirdSlot;
    /**
     * Index 0, 1 and 2 map to the first, second and third slot containers.
     */
    private FrameLayout[] slots;
    private FrameLayout footerContainer;
    private View footerView;
    private View customTitleView;

    /**
     * A null listener, or a titleView that has not been found yet, falls back to
     * defaultClickListener.
     */
    public void setTitleBarClickListener(View.OnClickListener listener) {
        if (titleView == null || listener == null) {
            titleBar.setOnClickListener(defaultClickListener);
        } else {
            titleBar.setOnClickListener(listener);
        }
    }

    /**
     * 子类可重载此方法对返回键进行拦截
     *
     * @return true拦截 false不拦截
     */
    protected boolean shouldInterceptBack() {
        return false;
    }

    /**
     * Returns true by default, so goBack wins and shouldInterceptBack is consulted only when a
     * subclass returns false here.
     */
    protected boolean shouldGoBack() {
        return true;
    }

    private void bindListeners() {
        backIcon.setOnClickListener(defaultClickListener);
    }

    private void findViews() {
        titleBar = (LinearLayout) findViewById(R.id.title_layout);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_name);
        bottomButton = (Button) findViewById(R.id.bottom_button);
        bottomLeftLayout = (LinearLayout) findViewById(R.id.bottom_left_layout);
        bottomRightLayout = (LinearLayout) findViewById(R.id.bottom_right_layout);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        fragmentContainer = (FrameLayout) findViewById(R.id.fl_container);
        firstSlot = (FrameLayout) findViewById(R.id.fl_slot_first);
        secondSlot = (FrameLayout) findViewById(R.id.fl_slot_second);
        thirdSlot = (FrameLayout) findViewById(R.id.fl_slot_third);
        slots = new FrameLayout[]{firstSlot, secondSlot, thirdSlot};
        footerContainer = (FrameLayout) findViewById(R.id.fl_footer_container);
        lineView = (TextView) findViewById(com.netease.nim.uikit.R.id.tv_line);
    }

    /**
     * The divider line is only ever hidden here. Returning true from isTitleLineVisible leaves its
     * layout visibility unchanged.
     */
    private void updateTitle() {
        titleView.setText(getDefaultTitle());
        if (!isTitleLineVisible()) {
            lineView.setVisibility(View.GONE);
        }
    }

    protected boolean isTitleLineVisible() {
        return true;
    }

    protected void setFooterVisible(boolean visible) {
        if (footerView == null) {
            return;
        }
        if (visible) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新右侧小图标显示隐藏
     **/
    public void updateRightIcon(String featureId) {
        // The icon shows only while the feature has not been bought, and is hidden once
        // hasBoughtFeature returns true.
        rightIcon.setVisibility(
                CarFeatureHelper.hasBoughtFeature(featureId) ? View.GONE : View.VISIBLE
        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 当点击了返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // A repeat count of 0 means holding the key handles back once. The key is consumed
            // here, so the platform's own back handling does not also happen.
            if (shouldGoBack()) {
                // If both hooks return false, the key is still consumed and nothing happens.
                goBack();
            } else if (shouldInterceptBack()) {
                onCustomBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_title;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        // findViews must come first, because bindListeners and updateTitle use the fields it
        // assigns.
        findViews();
        bindListeners();
        updateTitle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only when stored user info has a non-empty userId. If the show-online flag is set,
        // overlay permission is requested; otherwise the float service is started directly.
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.userId)) {
                boolean mIfShowOnline = LocalStore.getShowOnlineBall();
                if (mIfShowOnline) {
                    FloatBallHelper.requestOverlayPermission(TitleWithLeftIconFragAct.this);
                } else {
                    FloatBallHelper.startFloatService(TitleWithLeftIconFragAct.this);
                }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
            // The service is started on stop only when the stored first-init flag is false and the
            // app is no longer in the foreground.
            if (!LocalStore.getFirstInitSdk() && !FloatBallHelper.isAppInForeground(this)) {
                FloatBallHelper.startFloatService(this);
            }
    }
    /**
     * 设置自定义View，添加后默认隐藏
     */
    protected void setFooterView(View footerView) {
        // Hidden right after being added, so setFooterVisible(true) is needed to show it. Calling
        // setFooterView again adds another child to the container rather than replacing the first
        // one.
        this.footerView = footerView;
        footerContainer.addView(footerView);
        this.footerView.setVisibility(View.GONE);
    }

    /**
     * 设置内容页View
     *
     * @param fragmentView
     */
    protected void setFragmentView(View fragmentView) {
        // Clearing first keeps exactly one content view in the container.
        fragmentContainer.removeAllViews();
        fragmentContainer.addView(fragmentView);
        fragmentView.setVisibility(View.VISIBLE);
    }

    /**
     * 用于设置可点击的图标
     */
    public void setSlotView(View v, int index, boolean visible) {
        // Same slot rules as TitleActivity: index 0 to 2, and passing true does not reset a slot
        // that was hidden earlier.
        slots[index].removeAllViewsInLayout();
        slots[index].addView(v);
        if (!visible) {
            slots[index].setVisibility(View.GONE);
        }
    }

    /**
     * 动态修改标题栏Title
     *
     * @param title title
     */
    protected void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Puts a view (such as a filter drop-down) in the title bar, hidden until
     * setTitleViewVisible(true) shows it in place of the title text.
     */
    public void setTitleView(View view) {
        customTitleView = view;
        titleBar.addView(view);
        view.setVisibility(View.GONE);
    }

    public void setTitleViewVisible(boolean visible) {
        if (customTitleView != null) {
            customTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // The title text always takes the opposite visibility, even when no custom view is set. So
        // setTitleViewVisible(true) without a custom view leaves the bar with no title.
        titleView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /******* 子类可重写此两个方法 *******/

    protected void goBack() {
        finish();
    }

    protected void onCustomBack() {
    }

    /**
     * Shared by the back icon and, by default, the title bar, and it applies the same decision as
     * the back key.
     */
    private View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (shouldGoBack()) {
                goBack();
            } else if (shouldInterceptBack()) {
                onCustomBack();
            }
        }
    };
}
