/*
 * Hosts the main screen's four tab pages (workbench, recent contacts, goods list, personal center)
 * with a scan button, a badge and a prompt dot. When the current company has a dealer name, it
 * fetches a tab image bean and stores it in LocalStore. It then preloads the bean's images and
 * swaps the four tab icons and the center image for the downloaded ones, keeping the default
 * selector wherever a drawable cannot be built. On API 23 and above the scan button first goes
 * through an explanation dialog and a runtime camera request. currentTab, updated on each tab
 * selection, drives a once-per-day prompt that clears when the store tab is opened.
 */
package com.jalvonex.supercarstore.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.IndexTabImageBean;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.CommonCallback;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import permission.LocalStore;
import app.task2.WorkBenchIconTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.util3.CompanyUtils;
import app.util3.DateUtils;
import app.util3.ImageCacheHelper;
import app.util3.ListUtils;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面碎片
 */
@SuppressLint("ValidFragment")
public class MainTabFragment extends TabPagerFragment {

    private static final String TAG = MainTabFragment.class.getSimpleName();
    private Activity activity;

    private TextView badgeText;

    private LinearLayout bottomLayout;
    private ImageView scanButton;
    private TextView promptView;

    private TabSelectListener tabListener;

    private int currentTab;
    private MessageDialog permissionDialog;
    private int[] tabIds2;

    /**
     * Holds one default selector per tab, in the same order as getTabIds and createFragments;
     * resetTabIcons pairs them by index.
     */
    private final int[] tabIconResIds = new int[]{R.drawable.bg_folder_fill_tab_selector,
            R.drawable.bg_message_tab_selector, R.drawable.bg_store_tab_selector,
            R.drawable.bg_mine_tab_selector};

    @Override
    protected int getTabLayoutId() {
        return R.layout.fragment_main_tab;
    }

    /**
     * createFragments fixes the tab order: 0 workbench, 1 messages, 2 store, 3 discover.
     * refreshPromptVisibility treats index 2 as the store tab.
     */
    public WorkBenchTabFragment workbenchTab = new WorkBenchTabFragment();
    public RecentContactsPage messageTab = new RecentContactsPage();
    public GoodsListFragment storeTab = new GoodsListFragment();
    public PersonalCenterFragment discoverTab = new PersonalCenterFragment();

    private StateChangeListener stateListener;

    /**
     * Only this constructor sets the listeners. The no-arg one leaves activity, tabListener and
     * stateListener null, and onCreate then takes activity from getActivity. A fragment re-created
     * by the system goes through the no-arg constructor.
     */
    public MainTabFragment(Activity activity, TabSelectListener tabListener,
                           StateChangeListener stateChangeListener) {
        this.activity = activity;
        this.tabListener = tabListener;
        this.stateListener = stateChangeListener;
    }

    public MainTabFragment() {
    }

    @Override
    protected void bindTabBar(View parentView) {
    }

    @Override
    protected void initContent(View parentView) {
        badgeText = (TextView) parentView.findViewById(R.id.badge_text);
        bottomLayout = (LinearLayout) parentView.findViewById(R.id.bottom_tab_layout);
        promptView = (TextView) parentView.findViewById(R.id.prompt_view);
        scanButton = (ImageView) parentView.findViewById(R.id.scan_button);
        scanButton.setVisibility(View.VISIBLE);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime camera permission exists only from API 23 (M); older versions grant it
                // at install, so the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    onScanClick();
                } else {
                    ActivityNavigator.openScanIndex(activity);
                }
            }
        });
        View messageTabView = parentView.findViewById(R.id.message_tab_view);
        messageTabView.setVisibility(View.VISIBLE);
        View storeTabView = parentView.findViewById(R.id.store_tab_view);
        storeTabView.setVisibility(View.VISIBLE);
    }

    private void onScanClick() {
        int hasCameraPermission = ContextCompat
                .checkSelfPermission(activity, Manifest.permission.CAMERA);
        // Without the permission the user first sees an explanation dialog, and the system request
        // is made only after confirming it.
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
        } else {
            ActivityNavigator.openScanIndex(activity);
        }
    }

    /**
     * Clears the stored bean and restores the default icons before any fetch, so a company without
     * dealer info ends up on the defaults.
     */
    public void reloadTabs() {
        LocalStore.setFileIndexTabImages(null);
        resetTabIcons();
        if (hasDealerInfo()) {
            loadTabImages();
        }
    }

    public void resetTabIcons() {
        // Always resets the center image, but resets the tab icons only when exactly four tab
        // views exist, matching the four entries of tabIconResIds.
        getImageView().setImageResource(R.drawable.bg_car_tab_selector);
        View[] tabViews = getTabViews();
        if (tabViews != null && tabViews.length == 4) {
            for (int i = 0; i < tabViews.length; i++) {
                ImageView imageView = (ImageView) tabViews[i]
                        .findViewById(R.id.tab_image_view);
                imageView.setImageDrawable(activity.getResources().getDrawable(tabIconResIds[i]));
            }
        }
    }

    /**
     * Order matters: applyTabIcons reads entries 0–3 as the icons for tabs 0–3, and entry 4 is the
     * center image.
     */
    private List<String> collectIcons(IndexTabImageBean bean) {
        List<String> icons = new ArrayList<>();
        icons.add(bean.getWorkbenchIcon());
        icons.add(bean.getMessageIcon());
        icons.add(bean.getStoreIcon());
        icons.add(bean.getDiscoverIcon());
        icons.add(bean.getReceptionCarIcon());
        return icons;
    }

    public void applyTabImages(final IndexTabImageBean bean) {
        // Stores the bean before preloading so onResume can rebuild the icons from LocalStore if
        // the preload has not finished.
        LocalStore.setFileIndexTabImages(bean);
        final List<String> icons = collectIcons(bean);
        ImageCacheHelper.preloadIndexImages(icons, new CommonCallback<Void>() {
            @Override
            public void onCall(Void data) {
                applyTabIcons(icons, bean);
            }
        });
    }

    private void applyTabIcons(List<String> icons, IndexTabImageBean bean) {
        if (ListUtils.isEmpty(icons)) {
            return;
        }
        View[] tabViews = getTabViews();
        if (tabViews == null || tabViews.length != 4) {
            return;
        }
        // A null drawable, for example for an image that is not cached, leaves the current icon in
        // place, so the icons can end up a mix of downloaded and default ones.
        StateListDrawable centerDrawable =
                ImageCacheHelper.createStateDrawable(bean.getReceptionCarIcon(), activity);
        if (centerDrawable != null) {
            getImageView().setImageDrawable(centerDrawable);
        }
        for (int i = 0; i < tabViews.length; i++) {
            View tabView = tabViews[i];
            ImageView imageView = (ImageView) tabView.findViewById(R.id.tab_image_view);
            StateListDrawable drawable = ImageCacheHelper.createStateDrawable(icons.get(i), activity);
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Returns true only when the user info, its current company, the matching company record and a
     * non-empty dealerName all exist.
     */
    private boolean hasDealerInfo() {
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo != null && userInfo.curCompany != null) {
            String companyId = userInfo.curCompany.companyId;
            Company company = CompanyUtils.findCompanyById(companyId);
            if (company != null && !TextUtils.isEmpty(company.dealerName)) {
                return true;
            }
        }
        return false;
    }

    private void loadTabImages() {
        WorkBenchIconTask task = new WorkBenchIconTask(activity, new TaskListener<ResponseResult<IndexTabImageBean>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<IndexTabImageBean> responseResult) {
                String errorMsg = activity.getString(R.string.data_error);
                boolean isSuccess = false;
                if (null != responseResult) {
                    errorMsg = responseResult.msg;
                    isSuccess = responseResult.success;
                    if (isSuccess && null != responseResult.resultObject) {
                        applyTabImages(responseResult.resultObject);
                    }
                }
                if (!isSuccess) {
                    // Clearing the stored bean on failure keeps onResume from reapplying old
                    // icons; the server's msg, or data_error for a null response, is then shown.
                    LocalStore.setFileIndexTabImages(null);
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }


    private void refreshPromptVisibility() {
        long currentTime = System.currentTimeMillis();
        Long lastTime = LocalStore.getLastMallRedPointShowTime();
        // For example, if the dot was last recorded yesterday and tab 0 is current, the dot shows.
        // Selecting tab 2 records now and hides it, and back on tab 0 the same day it stays
        // hidden. A null last time also shows the dot.
        if (currentTab != 2 && (lastTime == null || DateUtils.isDifferentDay(currentTime, lastTime))) {
            promptView.setVisibility(View.VISIBLE);
        } else {
            if (currentTab == 2) {
                LocalStore.setLastMallRedPointShowTime(currentTime);
            }
            promptView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers the no-arg constructor, which leaves activity null.
        if (activity == null) {
            activity = getActivity();
        }
        if (hasDealerInfo()) {
            loadTabImages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPromptVisibility();

        final IndexTabImageBean localBean = LocalStore.getFileIndexTabImages();
        if (hasDealerInfo() && localBean != null) {
            final List<String> icons = collectIcons(localBean);
            // Preloads and applies only when some icon is not yet cached; if all are cached,
            // nothing is applied here.
            if (!ImageCacheHelper.allImagesCached(icons)) {
                ImageCacheHelper.preloadIndexImages(icons, new CommonCallback<Void>() {
                    @Override
                    public void onCall(Void data) {
                        applyTabIcons(icons, localBean);
                    }
                });
            }
        }
    }

    private void showPermissionDialog() {
        // Confirm requests the permission and then dismisses the dialog; cancel only dismisses it.
        permissionDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                permissionDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                requestPermission();
                permissionDialog.dismiss();
            }
        });
        permissionDialog.setFinishOnBack(true);
        permissionDialog.setTitleText("相机权限使用说明");
        permissionDialog.setMessage("用于扫描识别车牌号或车架号，接待开单");
        permissionDialog.setConfirmText("去设置");
        permissionDialog.setCancelVisible(true);
        permissionDialog.setConfirmEnabled(true);
        permissionDialog.show();
    }

    @Override
    protected Fragment[] createFragments() {
        return new Fragment[]{workbenchTab, messageTab, storeTab, discoverTab};
    }

    @Override
    protected int[] getTabIds() {
        // View ids in the same order as the fragments from createFragments and the entries of
        // tabIconResIds.
        tabIds2 = new int[]{R.id.workbench_tab_view, R.id.message_tab_view,
                R.id.store_tab_view, R.id.advice_tab_view};
        return tabIds2;
    }

    private void requestPermission() {
        // Acp makes the system request. A grant opens the scanner; a denial shows a toast
        // ("permission refused, the feature cannot be used").
        Acp.getInstance(activity).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CAMERA).build(),
                new AcpListener() {
                    @Override
                    public void onDenied(List<String> permissions) {
                        Toast.makeText(activity, "您拒绝该权限，无法使用该功能",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        ActivityNavigator.openScanIndex(activity);
                    }
                });
    }

    @Override
    protected boolean isTabOnTop() {
        return false;
    }

    @Override
    protected void onTabScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onTabScrollStateChanged(int state, int position) {

    }

    @Override
    protected void setTabSelected(View tabView, boolean selected, int tabIndex) {
        // Called for both the newly selected and the deselected tab; only the selected call
        // changes currentTab and rechecks the prompt.
        if (selected) {
            currentTab = tabIndex;
            refreshPromptVisibility();
        }
        tabView.setSelected(selected);
        ((ImageView) tabView.findViewById(R.id.tab_image_view)).setSelected(selected);
        ((TextView) tabView.findViewById(R.id.tab_text_view)).setSelected(selected);
        // The listener is null when the no-arg constructor was used.
        if (null != tabListener) {
            tabListener.onTabChanged(tabView, selected, tabIndex);
        }
    }

    public void setBadgeCount(Integer count) {
        // Null or 0 hides the badge. Counts from 1 to 99 show the number, so 5 gives "5", and
        // anything over 99 gives "99+". Negative counts are shown as they are, so -3 gives "-3".
        if (null == count || count == 0) {
            badgeText.setVisibility(View.GONE);
            return;
        }
        badgeText.setVisibility(View.VISIBLE);
        if (count > 99) {
            badgeText.setText("99+");
        } else {
            badgeText.setText(count + "");
        }
    }

    public interface TabSelectListener {
        void onTabChanged(View tabView, boolean selected, int tabIndex);
    }


    public interface StateChangeListener {
        void onUnchecked(boolean isUnchecked);

        void onChecked(boolean isChecked);
    }
}
