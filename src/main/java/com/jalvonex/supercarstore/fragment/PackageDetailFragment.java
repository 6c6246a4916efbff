/*
 * Shows the details of one package passed in the host activity's intent and reports the loaded
 * detail back through a listener. initView looks up the views and calls init, which strikes
 * through the total, reads the Package extra and, if it is present, calls loadDetail. loadDetail
 * fetches the detail by packageId behind a progress dialog. On success, showDetail fills in the
 * name, share status, validity, prices and one inflated row per item, and the listener receives
 * the same object. A failure shows a toast with the server message or a no-data text.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.task2.PackageItemDetailTask;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.PackageDetailAct;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.PackageItem;
import com.jalvonex.supercarstore.model.PackageItemDetail;
import com.jalvonex.supercarstore.model.TimeSpan;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import permission.LocalStore;

import java.util.List;

/**
 * 套餐详情
 */
@SuppressLint("ValidFragment")
public class PackageDetailFragment extends BaseProgressFragment implements
        View.OnClickListener {
    private static final String TAG = PackageDetailFragment.class
            .getSimpleName();

    /**
     * Host activity, set in initView; its intent supplies the package and its resources supply
     * strings and colors.
     */
    private Activity activity;
    /**
     * Supplied by the constructor and called after each successful load that returns a detail.
     */
    private PackageDetailAct.OnPackageUpdateListener listener;

    private LinearLayout itemContainer;
    private TextView nameView;
    private TextView validTimeView;
    private TextView descriptionView;
    private LinearLayout itemsLayout;
    private TextView labelView;
    private TextView totalView;
    private TextView paidView;
    private TextView priceView;
    private LinearLayout unlimitedLayout;
    private TextView shareStatusView;
    private LinearLayout centralLayout;
    /**
     * Package read from the intent extra "Package"; loadDetail does nothing while this is null.
     */
    private com.jalvonex.supercarstore.model.Package packageData;
    /**
     * Becomes true when any shown item has an unlimited count and then decides whether
     * unlimitedLayout is visible; no code here sets it back to false.
     */
    private boolean hasUnlimitedItems;

    /**
     * Takes the listener that receives each loaded detail.
     */
    public PackageDetailFragment(PackageDetailAct.OnPackageUpdateListener listener) {
        this.listener = listener;
    }

    private void findViews2(View view) {
        itemContainer = (LinearLayout) view
                .findViewById(R.id.itemContainer);

        nameView = (TextView) view.findViewById(R.id.nameView);
        validTimeView = (TextView) view.findViewById(R.id.validTimeView);
        descriptionView = (TextView) view.findViewById(R.id.descriptionView);
        itemsLayout = (LinearLayout) view.findViewById(R.id.itemsLayout);
        labelView = (TextView) view.findViewById(R.id.labelView);
        totalView = (TextView) view.findViewById(R.id.totalView);
        paidView = (TextView) view.findViewById(R.id.paidView);
        priceView = (TextView) view.findViewById(R.id.priceView);
        unlimitedLayout = (LinearLayout) view
                .findViewById(R.id.unlimitedLayout);
        shareStatusView = (TextView) view.findViewById(R.id.shareStatusView);
        centralLayout = (LinearLayout) view.findViewById(R.id.centralLayout);
    }

    /**
     * Fills the views from a loaded detail. centralLayout is shown only when the current company
     * is both a chain and a central company; with no company it keeps its layout default.
     */
    private void showDetail(PackageItemDetail data) {
        nameView.setText(data.packageName);
        Company company = LocalStore.getUserInfo().curCompany;
        if (company != null) {
            if (company.isChainCompany
                    && company.isCentralCompany) {
                centralLayout.setVisibility(View.VISIBLE);
            } else {
                centralLayout.setVisibility(View.GONE);
            }
        }
        if (data.isShare) {
            shareStatusView.setText("共享");
        } else {
            shareStatusView.setText("不共享");
        }
        // An empty description leaves the previous text in place.
        if (!TextUtils.isEmpty(data.description)) {
            descriptionView.setText(data.description);
        }

        totalView.setText(data.total);
        paidView.setText(data.paid);

        // Builds the validity text from the value and the unit code, e.g. validTimeValue "6" with
        // timeUnit 2 gives 6月, and any other code gives an empty text. A forever-valid span then
        // overwrites whatever was set.
        TimeSpan time = data.timeSpan;
        if (time != null) {
            String time2 = time.validTimeValue;
            if (!TextUtils.isEmpty(time2)) {
                String timeUnit = "";
                if (data.timeSpan.timeUnit != null) {
                    if (data.timeSpan.timeUnit == 0) {
                        timeUnit = time2 + "天";
                    } else if (data.timeSpan.timeUnit == 2) {
                        timeUnit = time2 + "月";
                    } else if (data.timeSpan.timeUnit == 3) {
                        timeUnit = time2 + "年";
                    }
                }
                validTimeView.setText(timeUnit);
            }
            if (data.timeSpan.isValidForever) {
                validTimeView.setText("永久有效");
            }
        }

        List<PackageItem> packageItems = data.packageItems;
        // Clears old rows before inflating one pkg_item view per item, so a reload does not
        // duplicate rows; with no items the whole section is hidden.
        if (packageItems != null && packageItems.size() > 0) {
            itemsLayout.setVisibility(View.VISIBLE);
            itemContainer.removeAllViews();
            for (int i = 0; i < data.packageItems.size(); i++) {
                View childView = LayoutInflater.from(activity).inflate(
                        R.layout.pkg_item, null);
                TextView itemNameView = (TextView) childView
                        .findViewById(R.id.itemNameView);
                TextView numberView = (TextView) childView
                        .findViewById(R.id.numberView);
                // This local shadows the field of the same name and refers to the row's own price
                // view.
                TextView priceView = (TextView) childView
                        .findViewById(R.id.priceView);

                PackageItem item = data.packageItems.get(i);

                itemNameView.setText(item.itemName);
                priceView.setText(item.price);
                // Unlimited items show a fixed text instead of the count; both branches use the
                // same orange color.
                if (item.isNumCountless) {
                    hasUnlimitedItems = true;
                    numberView.setText("不限次数");
                    numberView
                            .setTextColor(activity.getResources().getColor(
                                    R.color.orange));
                } else {
                    // E.g. num 3 shows ×3.
                    numberView.setText("×" + item.num);
                    numberView
                            .setTextColor(activity.getResources().getColor(
                                    R.color.orange));
                }

                itemContainer.addView(childView);
            }
        } else {
            itemsLayout.setVisibility(View.GONE);
        }

        unlimitedLayout.setVisibility(hasUnlimitedItems ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds the strike-through flag to the total while keeping its other paint flags, then starts
     * loading only if the intent carries a package.
     */
    private void init() {
        totalView.getPaint().setAntiAlias(true);
        totalView.getPaint().setFlags(
                totalView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        Intent intent = activity.getIntent();
        packageData = (com.jalvonex.supercarstore.model.Package) intent
                .getSerializableExtra("Package");
        if (null == packageData) {
            return;
        }

        loadDetail();
    }

    /**
     * Public so the host can reload; it runs the task with packageId and needs packageData to have
     * been set by init.
     */
    public void loadDetail() {
        if (null == packageData) {
            return;
        }
        new PackageItemDetailTask(activity,
                new TaskListener<ResponseResult<PackageItemDetail>>() {
                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onProgressUpdate(String... value) {
                        // DO nothing.
                    }

                    @Override
                    public void onPostExecute(
                            ResponseResult<PackageItemDetail> result) {
                        // The dialog is dismissed first so it closes on every outcome. msg starts
                        // as the no-data text and is replaced by the server message once a result
                        // exists, so a failed result shows its own msg. A success with a null
                        // resultObject neither updates the views nor shows a toast.
                        dismissProgressDialog();
                        String msg = activity.getString(R.string.no_data);
                        boolean success = false;
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                success = true;
                                if (result.resultObject != null) {
                                    PackageDetailFragment.this
                                            .showDetail(result.resultObject);
                                    listener.onPackageUpdated(result.resultObject);
                                }
                            }
                        }
                        if (!success) {
                            Toast.makeText(activity, msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute(packageData.packageId);
    }

    private void setListener() {
    }

    @Override
    protected int getContentView() {
        return R.layout.frag_package_detail;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Order matters: activity must be set before init reads its intent, and the views must be
     * found before init touches totalView.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews2(view);
        setListener();
        init();
    }

}
