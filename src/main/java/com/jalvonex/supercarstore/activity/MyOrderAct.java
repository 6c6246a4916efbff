/*
 * Shows an order list whose content depends on order type. During view setup it requests the order
 * types and turns those that carry an online-payment bill type option into menu items. It then
 * adds an OrderTabFragment for the first item. Tapping the title area opens a popup of the same
 * items, and picking one swaps in a new OrderTabFragment and title. The orderTypes field links the
 * request callback to the picker and stays null until a successful, non-empty result arrives.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.OrderTabFragment;
import com.jalvonex.supercarstore.model.OrderType;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import java.util.ArrayList;
import java.util.List;

import app.task2.ListOrderTypesTask;

import app.util3.ListUtils;

public class MyOrderAct extends BaseTitleFragAct implements View.OnClickListener {
    private LinearLayout titleLayout;
    private TextView titleText;
    private ImageView backButton;
    /**
     * Menu items from the last successful type list; null before then, and rebuilt as a new list
     * on each setOrderTypes call.
     */
    private ArrayList<ActionSheetPopup.MenuItem> orderTypes;

    /**
     * Runs ListOrderTypesTask with a loading indicator around it; on any failure shows the
     * response's msg, or the server_error string when no result came back at all.
     */
    private void requestData() {
        ListOrderTypesTask task = new ListOrderTypesTask(this,
                new TaskListener<ResponseResult<List<OrderType>>>() {
                    @Override
                    public void onPreExecute() {
                        showLoading();
                    }

                    @Override
                    public void onProgressUpdate(String... paramArrayOfProgress) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<List<OrderType>> result) {
                        hideLoading();
                        boolean isSuccess = false;
                        // The default message only covers a null result; a non-null result
                        // replaces it with result.msg.
                        String message = getString(R.string.server_error);
                        if (result != null) {
                            message = result.msg;
                            // A successful response with an empty list still counts as failure, so
                            // no fragment is added and result.msg is shown.
                            if (result.success && !ListUtils.isEmpty(result.resultObject)) {
                                isSuccess = true;
                                setOrderTypes(result.resultObject);
                            }
                        }

                        if (!isSuccess) {
                            showMessage(message);
                        }
                    }
                });
        task.execute();
    }

    //设置类型
    private void setOrderTypes(List<OrderType> types) {
        // Types without an online-payment bill type option are skipped, so the menu can be shorter
        // than the input; each option value must parse as an int or parseInt throws
        // NumberFormatException. E.g. option values "1" and "3" give items with codes 1 and 3 in
        // list order.
        orderTypes = new ArrayList<>();
        for (OrderType type : types) {
            if (type.getOnlinePaymentBillTypeOption() != null) {
                ActionSheetPopup.MenuItem item = new ActionSheetPopup.MenuItem();
                item.code = Integer.parseInt(type.getOnlinePaymentBillTypeOption().value);
                item.title = type.getOnlinePaymentBillTypeOption().desc;
                orderTypes.add(item);
            }
        }
        // A fragment is added only if at least one item survived; the first item's code, turned
        // into a string, picks the tab, and its title becomes the visible title.
        if (!ListUtils.isEmpty(orderTypes)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            OrderTabFragment mArticleTabFragment = OrderTabFragment.newInstance(orderTypes.get(0).code + "");
            // This uses add into the empty container, while the picker later uses replace to swap
            // tabs.
            ft.add(R.id.framelayout_content, mArticleTabFragment);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(orderTypes.get(0).title);
            // Allowing state loss lets the commit run even if the task finishes after the
            // activity's state was saved.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // Views must be found before listeners are set on them, and the request starts last so
        // titleText is already set when its callback uses it.
        findViews();
        setListeners();
        loadData();
    }

    private void findViews() {
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.btn_back);
    }

    private void loadData() {
        requestData();
    }

    private void closePage() {
        finish();
    }

    private void setListeners() {
        titleLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_order;
    }

    @Override
    protected String getPageTitle() {
        throw new AbstractMethodError();
    }

    @Override
    protected Fragment getContentFragment() {
        // No fragment is supplied here; content is put into framelayout_content by setOrderTypes
        // once types are known.
        return null;
    }

    //显示所有类型
    private void showTypePicker() {
        // Before types load, or if none had an option, tapping the title does nothing.
        if (ListUtils.isEmpty(orderTypes)) {
            return;
        }
        ActionSheetPopup.showPopup(this, titleLayout, orderTypes,
                new ActionSheetPopup.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(ActionSheetPopup.MenuItem method) {
                        titleText.setText(method.title);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        OrderTabFragment mArticleTabFragment = OrderTabFragment.newInstance(method.code + "");
                        // Replace drops the current tab fragment, so only the chosen type's list
                        // remains.
                        ft.replace(R.id.framelayout_content, mArticleTabFragment);
                        ft.commitAllowingStateLoss();
                    }
                }, ActionSheetPopup.Side.LEFT, ActionSheetPopup.Position2.CENTER);
    }


    @Override
    public void onBackPressed() {
        closePage();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the back button finishes, the title layout opens the picker, and
        // other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_title:
                showTypePicker();
                break;
            default:
                break;
        }
    }
}
