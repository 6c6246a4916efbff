/*
 * Builds a grid of menu entries whose visibility follows the user's permission codes and whose
 * clicks open other screens through ActivityNavigator. The Android lifecycle drives it: onCreate
 * keeps the host activity, onCreateView inflates the layout once and then reuses it, and
 * onActivityCreated runs setUpViews. setUpViews binds the twenty entry views, attaches this
 * fragment as their single click listener and then applies visibility. LocalStore's ACL set is
 * read each time visibility is applied, and CarFeatureHelper is consulted on click for the two
 * entries that need a named feature.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.util3.CarFeatureHelper;
import app.util3.CompanyUtils;
import app.util3.DialogHelper;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;

import java.util.Set;

import permission.LocalStore;

public class MainMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity captured in onCreate; every navigation call and dialog in onClick uses it, and
     * the fragment lifecycle runs onCreate before any view, and so any click, exists.
     */
    private Activity activity;
    /**
     * Inflated layout kept across view recreations so onCreateView can hand back the same tree
     * instead of inflating again; its entries keep whatever visibility was last applied until
     * setUpViews runs again.
     */
    private View rootView;

    private LinearLayout salesEntry;
    private LinearLayout stockCheckEntry;
    private LinearLayout purchaseEntry;
    private LinearLayout transferEntry;
    private LinearLayout reportEntry;
    private LinearLayout financeEntry;
    private LinearLayout memberEntry;
    private LinearLayout inventoryEntry;
    private LinearLayout orderEntry;
    private LinearLayout serviceEntry;
    private LinearLayout customerEntry;
    /**
     * Together with extraEntryO, one of two entries that get a click listener but are never
     * touched by updateMenuVisibility, so they keep the visibility set in the layout.
     */
    private LinearLayout extraEntryM;
    private LinearLayout vehicleEntry;
    private LinearLayout extraEntryO;
    private LinearLayout remindingEntry;
    private LinearLayout bookingEntry; //预约设置
    private LinearLayout repairEntry;
    private LinearLayout statisticsEntry;
    private LinearLayout staffEntry;
    private LinearLayout settingsEntry;

    /**
     * Order matters: findViews must fill the fields before setListener and updateMenuVisibility
     * dereference them, or both would throw NullPointerException.
     */
    private void setUpViews() {
        findViews();
        setListener();
        init();
    }

    /**
     * Each entry is shown only when its permission code is in the ACL set and hidden otherwise;
     * both branches set visibility explicitly, so the outcome depends neither on the layout's
     * defaults nor on an earlier pass over the same cached view. For example, with the set {"10",
     * "12"} only the sales and transfer entries end up visible among those handled here.
     */
    private void updateMenuVisibility() {
        Set<String> aclSet = LocalStore.getAclSet();
        // The stock check entry needs two conditions, the permission code and a chain-central
        // company; having the code alone still hides it.
        if (aclSet.contains("294")) {
            if (CompanyUtils.isChainCentralCompany())//集团版
            {
                stockCheckEntry.setVisibility(View.VISIBLE);
            } else {
                stockCheckEntry.setVisibility(View.GONE);
            }
        } else {
            stockCheckEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("10")) {
            salesEntry.setVisibility(View.VISIBLE);
        } else {
            salesEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("12")) {
            transferEntry.setVisibility(View.VISIBLE);
        } else {
            transferEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("289")) {
            purchaseEntry.setVisibility(View.VISIBLE);
        } else {
            purchaseEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("298")) {
            reportEntry.setVisibility(View.VISIBLE);
        } else {
            reportEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("7")) {
            inventoryEntry.setVisibility(View.VISIBLE);
        } else {
            inventoryEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("20")) {
            orderEntry.setVisibility(View.VISIBLE);
        } else {
            orderEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("26")) {
            serviceEntry.setVisibility(View.VISIBLE);
        } else {
            serviceEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("39")) {
            customerEntry.setVisibility(View.VISIBLE);
        } else {
            customerEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("184")) {
            vehicleEntry.setVisibility(View.VISIBLE);
        } else {
            vehicleEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("68")) {
            remindingEntry.setVisibility(View.VISIBLE);
        } else {
            remindingEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("174")) {
            bookingEntry.setVisibility(View.VISIBLE);
        } else {
            bookingEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("239")) {
            repairEntry.setVisibility(View.VISIBLE);
        } else {
            repairEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("250")) {
            statisticsEntry.setVisibility(View.VISIBLE);
        } else {
            statisticsEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("343")) {
            financeEntry.setVisibility(View.VISIBLE);
        } else {
            financeEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("347")) {
            memberEntry.setVisibility(View.VISIBLE);
        } else {
            memberEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("428")) {
            staffEntry.setVisibility(View.VISIBLE);
        } else {
            staffEntry.setVisibility(View.GONE);
        }
        if (aclSet.contains("441")) {
            settingsEntry.setVisibility(View.VISIBLE);
        } else {
            settingsEntry.setVisibility(View.GONE);
        }
    }

    /**
     * IDs and field names do not line up one to one (ll_buy feeds purchaseEntry,
     * ll_store_management feeds transferEntry), so a layout change must be matched here by ID.
     * Each cast requires the view with that ID to be a LinearLayout.
     */
    private void findViews() {
        salesEntry = (LinearLayout) rootView.findViewById(R.id.ll_sales);
        stockCheckEntry = (LinearLayout) rootView.findViewById(R.id.ll_stock_check);
        purchaseEntry = (LinearLayout) rootView.findViewById(R.id.ll_buy);
        transferEntry = (LinearLayout) rootView.findViewById(R.id.ll_store_management);
        reportEntry = (LinearLayout) rootView.findViewById(R.id.ll_report);
        financeEntry = (LinearLayout) rootView.findViewById(R.id.ll_finance);
        memberEntry = (LinearLayout) rootView.findViewById(R.id.ll_member);
        inventoryEntry = (LinearLayout) rootView.findViewById(R.id.ll_inventory);
        orderEntry = (LinearLayout) rootView.findViewById(R.id.ll_order);
        serviceEntry = (LinearLayout) rootView.findViewById(R.id.ll_service);
        customerEntry = (LinearLayout) rootView.findViewById(R.id.ll_customer);
        extraEntryM = (LinearLayout) rootView.findViewById(R.id.ll_extraM);
        vehicleEntry = (LinearLayout) rootView.findViewById(R.id.ll_vehicle_entry);
        extraEntryO = (LinearLayout) rootView.findViewById(R.id.ll_extraO);
        remindingEntry = (LinearLayout) rootView.findViewById(R.id.ll_reminding);
        bookingEntry = (LinearLayout) rootView.findViewById(R.id.ll_booking);
        repairEntry = (LinearLayout) rootView.findViewById(R.id.ll_repair);
        statisticsEntry = (LinearLayout) rootView.findViewById(R.id.ll_statistics);
        staffEntry = (LinearLayout) rootView.findViewById(R.id.ll_staff);
        settingsEntry = (LinearLayout) rootView.findViewById(R.id.ll_settings);
    }

    private void init() {
        updateMenuVisibility();
    }

    /**
     * One listener serves every entry and onClick tells them apart by view ID, so a new entry
     * needs both a line here and a case in onClick.
     */
    private void setListener() {
        salesEntry.setOnClickListener(this);
        stockCheckEntry.setOnClickListener(this);
        purchaseEntry.setOnClickListener(this);
        transferEntry.setOnClickListener(this);
        reportEntry.setOnClickListener(this);
        inventoryEntry.setOnClickListener(this);
        orderEntry.setOnClickListener(this);
        serviceEntry.setOnClickListener(this);
        customerEntry.setOnClickListener(this);
        extraEntryM.setOnClickListener(this);
        vehicleEntry.setOnClickListener(this);
        extraEntryO.setOnClickListener(this);
        remindingEntry.setOnClickListener(this);
        bookingEntry.setOnClickListener(this);
        repairEntry.setOnClickListener(this);
        statisticsEntry.setOnClickListener(this);
        financeEntry.setOnClickListener(this);
        memberEntry.setOnClickListener(this);
        staffEntry.setOnClickListener(this);
        settingsEntry.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpViews();
    }

    @Override
    public void onClick(View v) {
        // Go by the case table when tracing a click: the screen opened is fixed by view ID, for
        // example ll_sales leads to openChainEmployee. A view ID with no case does nothing.
        switch (v.getId()) {

            case R.id.ll_sales:
                ActivityNavigator.openChainEmployee(activity);
                break;
            case R.id.ll_stock_check:
                ActivityNavigator.openCompanyGroupList(activity);
                break;
            case R.id.ll_buy:
                ActivityNavigator.openDepartmentList(activity);
                break;
            case R.id.ll_store_management:
                ActivityNavigator.openRoleList(activity);
                break;
            case R.id.ll_report:
                ActivityNavigator.openJobList(activity);
                break;
            case R.id.ll_finance:
                ActivityNavigator.openBillListSourceType(activity);
                break;
            case R.id.ll_member:
                ActivityNavigator.openBillSetting(activity);
                break;
            case R.id.ll_inventory:
                ActivityNavigator.openAttendanceSetting(activity);
                break;
            case R.id.ll_order:
                ActivityNavigator.openGoodsCategoryList(activity);
                break;
            case R.id.ll_service:
                ActivityNavigator.openServiceCategoryListDefault(activity);
                break;
            case R.id.ll_customer:
                ActivityNavigator.openReceptionChecktypeSetting(activity);
                break;
            case R.id.ll_extraM:
                ActivityNavigator.openMemberCardSortList(activity);
                break;
            case R.id.ll_vehicle_entry:
                ActivityNavigator.openCarCheckItemList(activity);
                break;
            case R.id.ll_extraO:
                ActivityNavigator.openQueryCustomerLevel(activity);
                break;
            case R.id.ll_reminding:
                // Reminding and booking are gated twice: the ACL code decides whether the entry is
                // visible, and this feature check decides on each click whether to navigate or to
                // show the confirm dialog instead.
                if(!CarFeatureHelper.hasValidFeature("REMINDING"))//没有
                {
                    DialogHelper.showConfirmDialog(activity);
                }
                else
                {
                    ActivityNavigator.openRemindingSetting(activity);
                }
                break;
            case R.id.ll_booking:
                if(!CarFeatureHelper.hasValidFeature("BOOKING"))//没有
                {
                    DialogHelper.showConfirmDialog(activity);
                }
                else
                {
                    ActivityNavigator.openBookingSetting(activity);
                }
                break;
            case R.id.ll_repair:
                ActivityNavigator.openDistributorRuleSetting(activity);
                break;
            case R.id.ll_statistics:
                ActivityNavigator.openShareHolderRuleSetting(activity);
                break;
            case R.id.ll_staff:
                ActivityNavigator.openActiveWorkplaceList(activity);
                break;
            case R.id.ll_settings:
                ActivityNavigator.openMaintenanceProject(activity);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view can have only one parent, so a cached rootView still attached to an earlier
        // container is removed from it before being returned; adding it again while attached would
        // throw IllegalStateException.
        if (rootView != null) {
            // Reuse the cached view, detaching it from any previous parent first
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        // Inflating with a null root means the container's layout parameters are not applied to
        // the root view, which is what the InflateParams suppression above covers; the result is
        // cached for later calls.
        rootView = inflater.inflate(R.layout.main_menu_fragment, null);
        return rootView;
    }
}
