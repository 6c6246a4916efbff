/*
 * Lets the user pick services and goods on two tabs, keeps a running quantity total on the done
 * button, and on done hands the picks back to whoever is listening on EventBus. Each total event
 * rebuilds the selection list for the tab that is showing, from its full list and its quick list.
 * A done tap sorts both selection lists into cloud-only and local entries and downloads the cloud
 * services. On success it downloads the cloud goods, then posts one combined result and finishes.
 * The four split lists, the submitting flag and the intent's type are shared across this chain,
 * and onActivityResult feeds returned items and filters back into the child fragments.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CategoryTabFragment;
import com.jalvonex.supercarstore.fragment.GoodsOrServiceTabFragment;
import com.jalvonex.supercarstore.fragment.InventoryGoodsFragment;
import com.jalvonex.supercarstore.fragment.QuickAddFragment;
import com.jalvonex.supercarstore.fragment.QuickItemFragment;
import com.jalvonex.supercarstore.fragment.AllGoodsFragment;
import com.jalvonex.supercarstore.fragment.TabbedCardFragment;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrService;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrServiceRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

import app.task2.DownloadGoodsTask;
import app.task2.DownloadLocalServiceTask;

import app.util3.DateUtils;
import app.util3.DecimalUtils;

public class MemberAddGoodsOrServiceAct extends TitleWithLeftIconFragAct {


    /**
     * A tab change restyles the bottom buttons and records the index, which decides which
     * selection list the next total event rebuilds.
     */
    private GoodsOrServiceTabFragment contentFragment = new GoodsOrServiceTabFragment(new TabChangeListener() {
        @Override
        public void onTabChanged(int index) {
            updateTabStyle(index);
            tabIndex = index;
        }
    });

    private Activity activity;
    /**
     * Assigned in initDoneButton; onEventMainThread rewrites its label with the current quantity
     * total.
     */
    public static TextView doneButton;
    private String doneText = "完成";
    /**
     * Read from the intent extra "type", defaulting to 0. A value of 5 posts the package action
     * instead of the member action, and 7 or 8 choose the timeSpan given to downloaded records.
     */
    private int type;
    /**
     * 0 means the services selection is refreshed on a total event, 1 the goods selection.
     */
    private int tabIndex;
    /**
     * Keeps its entries while the other tab is showing, because only the current tab's list is
     * cleared and refilled.
     */
    private List<ServiceBillDetail> selectedServices = new ArrayList<ServiceBillDetail>();
    private List<GoodsBillDetail> selectedGoods = new ArrayList<GoodsBillDetail>();
    private List<ServiceBillDetail> cloudServices = new ArrayList<ServiceBillDetail>();
    private List<ServiceBillDetail> localServices = new ArrayList<ServiceBillDetail>();
    private List<GoodsBillDetail> cloudGoods = new ArrayList<GoodsBillDetail>();
    private List<GoodsBillDetail> localGoods = new ArrayList<GoodsBillDetail>();
    /**
     * Set on a done tap and cleared, with the four lists, when the services download fails. The
     * split appends to the lists without clearing them, so a second run would duplicate entries.
     */
    private boolean submitting;

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        // The bottom pair of buttons acts as the tab switch: cancelButton selects tab 1 and
        // confirmButton tab 0.
        bottomRightLayout.setVisibility(View.VISIBLE);
        type = activity.getIntent().getIntExtra("type", 0);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The style, the stored index and the fragment's tab are set together, so the
                // highlight and the list that totals refresh stay in step.
                updateTabStyle(1);
                tabIndex = 1;
                contentFragment.selectTab(1);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabStyle(0);
                tabIndex = 0;
                contentFragment.selectTab(0);
            }
        });
        initDoneButton();
    }

    private void initDoneButton() {
        LinearLayout doneLayout = (LinearLayout) LayoutInflater.from(MemberAddGoodsOrServiceAct.this).inflate(R.layout.confirm_done_btn, null);
        doneButton = (TextView)doneLayout.findViewById(R.id.confirm_btn);
        doneButton.setText(doneText);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores further taps while a download chain is running. Only a failed services
                // download resets the flag; success ends with finish().
                if(submitting)return;
                submitting = true;
                splitSelectedDetails();
            }
        });
        setSlotView(doneLayout, 1, true);
    }

    // Cloud items without a local id have to be downloaded before they can be returned
    private void splitSelectedDetails() {
        // A service counts as cloud only when it has a cloudServiceItemId but no serviceId. For
        // example, an entry with both ids set goes to localServices.
        if (selectedServices.size() > 0) {
            for (ServiceBillDetail serviceBillDetail : selectedServices) {
                if (!TextUtils.isEmpty(serviceBillDetail.cloudServiceItemId) &&
                        TextUtils.isEmpty(serviceBillDetail.serviceId)) {
                    cloudServices.add(serviceBillDetail);
                } else {
                    localServices.add(serviceBillDetail);
                }
            }
        }
        if (selectedGoods.size() > 0) {
            for (GoodsBillDetail goodsBillDetail : selectedGoods) {
                // A goods entry is cloud when it has a cloudGoodsId without a goodsId, or when it
                // carries any cloudTagId even if a goodsId is present.
                if ((!TextUtils.isEmpty(goodsBillDetail.cloudGoodsId) &&
                        TextUtils.isEmpty(goodsBillDetail.goodsId)) || !TextUtils.isEmpty(goodsBillDetail.cloudTagId)) {
                    cloudGoods.add(goodsBillDetail);
                } else {
                    localGoods.add(goodsBillDetail);
                }
            }
        }
        // Runs even when nothing is selected. With both lists empty, the chain reaches
        // returnResult and posts empty lists.
        downloadCloudServices();
    }

    /**
     * Builds the result with cloud entries ahead of local ones in each list. The order can
     * therefore differ from the order in which items were picked.
     */
    private void returnResult() {
        SelectGoodsOrServicesResult resultInfo = new SelectGoodsOrServicesResult();
        resultInfo.services = new ArrayList<>();
        resultInfo.goods = new ArrayList<>();
        if (cloudServices.size() > 0) {
            resultInfo.services.addAll(cloudServices);
        }
        if (localServices.size() > 0) {
            resultInfo.services.addAll(localServices);
        }
        if (cloudGoods.size() > 0) {
            resultInfo.goods.addAll(cloudGoods);
        }
        if (localGoods.size() > 0) {
            resultInfo.goods.addAll(localGoods);
        }
        EventMessage eventMessage = new EventMessage();
        // type 5 posts "add_package_item_action"; every other type, including the default 0, posts
        // "member_add_item_action".
        if (type == 5) {
            eventMessage.setAction("add_package_item_action");
        } else {
            eventMessage.setAction("member_add_item_action");
        }
        eventMessage.putObject("SelectGoodsOrServicesResult", resultInfo);
        eventMessage.putObject("type", type);
        // The event is posted before finish(), so subscribers receive the result while this
        // activity is still closing.
        EventBus.getDefault().post(eventMessage);
        finish();
    }

    /**
     * Second step of the chain. Goods need a download only if the split found cloud goods;
     * otherwise the result is returned at once.
     */
    private void submitOrReturn() {
        if (cloudGoods.size() > 0) {
            //向云端下载商品基本信息
            downloadCloudGoods();
        } else {
            returnResult();
        }
    }

    private void downloadCloudServices() {
        // With no cloud services the download is skipped and the chain goes straight to the goods
        // step.
        if (cloudServices.size() > 0) {
            DownloadToLocalGoodsOrServiceRequest request =
                    new DownloadToLocalGoodsOrServiceRequest();
            request.cloudDatas = new ArrayList<>();
            // Only cloudServiceItemId is sent for services, whereas the goods request also carries
            // goodsId and cloudTagId.
            for (ServiceBillDetail serviceBillDetail : cloudServices) {
                DownloadToLocalGoodsOrService downloadToLocalGoodsOrService = new DownloadToLocalGoodsOrService();
                if (!TextUtils.isEmpty(serviceBillDetail.cloudServiceItemId)) {
                    downloadToLocalGoodsOrService.cloudServiceItemId = serviceBillDetail.cloudServiceItemId;
                }
                request.cloudDatas.add(downloadToLocalGoodsOrService);
            }
            DownloadLocalServiceTask task = new DownloadLocalServiceTask(activity,
                    new TaskListener<ResponseResult<List<ServiceBillDetail>>>() {
                        @Override
                        public void onProgressUpdate(String... values) {
                        }

                        @Override
                        public void onPreExecute() {
                            showProgressDialog();
                        }

                        @Override
                        public void onPostExecute(ResponseResult<List<ServiceBillDetail>> result) {
                            boolean isSuccess = false;
                            // The dialog is closed before the result is examined, so it is gone on
                            // both the success and failure paths.
                            dismissProgressDialog();
                            String toastMsg = activity.getString(R.string.request_exception);
                            if (result != null) {
                                toastMsg = result.msg;
                                if (result.success) {
                                    // A successful reply with a null or empty list is treated as a
                                    // failure here, unlike the goods step.
                                    if (result.resultObject != null &&
                                            result.resultObject.size() > 0) {
                                        isSuccess = true;
                                        // Each remote record takes num from the local pick with
                                        // the same cloudServiceItemId, is marked countable, and gets a
                                        // timeSpan for types 7 and 8.
                                        List<ServiceBillDetail> servicesList = result.resultObject;
                                        for (ServiceBillDetail serviceBillDetailRemote : servicesList) {
                                            for (ServiceBillDetail serviceBillDetailLocal : cloudServices) {
                                                if (!TextUtils.isEmpty(serviceBillDetailLocal.cloudServiceItemId) &&
                                                        serviceBillDetailLocal.cloudServiceItemId.equals
                                                                (serviceBillDetailRemote.cloudServiceItemId)) {
                                                    // The quantity comes from the matching local pick,
                                                    // so remote records with no matching pick keep
                                                    // whatever num the server sent.
                                                    serviceBillDetailRemote.num = serviceBillDetailLocal.num;
                                                    serviceBillDetailRemote.isNumCountless = false;
                                                    if (type == 7) {
                                                        serviceBillDetailRemote.timeSpan = DateUtils.foreverTimeSpan();
                                                    } else if (type == 8) {
                                                        serviceBillDetailRemote.timeSpan = DateUtils.nonForeverTimeSpan();
                                                    }
                                                }
                                            }
                                        }
                                        // The local cloud picks are replaced by the downloaded
                                        // records, which may carry local ids, and only these go
                                        // into the result.
                                        cloudServices.clear();
                                        cloudServices.addAll(servicesList);
                                        submitOrReturn();
                                    }
                                }
                            }
                            // On failure the toast shows the server message, or request_exception
                            // when there is no reply. The chain stops there and the done button
                            // can be tapped again.
                            if (!isSuccess) {
                                ToastUtils.showSampleToast(activity, toastMsg);
                                cloudServices.clear();
                                localServices.clear();
                                cloudGoods.clear();
                                localGoods.clear();
                                submitting = false;
                            }
                        }
                    });
            task.setRequest(request);
            task.execute();
        } else {
            submitOrReturn();
        }
    }

    /**
     * Reached only from submitOrReturn when cloudGoods is non-empty.
     */
    private void downloadCloudGoods() {
        DownloadToLocalGoodsOrServiceRequest downloadRequest = buildGoodsRequest();
        DownloadGoodsTask task = new DownloadGoodsTask(activity, new TaskListener<ResponseResult<List<GoodsBillDetail>>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<List<GoodsBillDetail>> result) {
                boolean isSuccess = false;
                String toastMsg = activity.getString(R.string.request_exception);
                if (result != null) {
                    toastMsg = result.msg;
                    if (result.success) {
                        // Unlike the services step, success with a null or empty list still
                        // counts. cloudGoods then keeps the original picks.
                        isSuccess = true;
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            List<GoodsBillDetail> goodsList = result.resultObject;
                            for (GoodsBillDetail goodBillDetailRemote : goodsList) {
                                for (GoodsBillDetail goodsBillDetailLocal : cloudGoods) {
                                    // Quantity and timeSpan are copied by goodsId or cloudGoodsId,
                                    // following the same rules as the services step.
                                    if ((!TextUtils.isEmpty(goodsBillDetailLocal.goodsId) &&
                                            goodsBillDetailLocal.goodsId.equals
                                                    (goodBillDetailRemote.goodsId)) ||
                                            (!TextUtils.isEmpty(goodsBillDetailLocal.cloudGoodsId) &&
                                            goodsBillDetailLocal.cloudGoodsId.equals
                                                    (goodBillDetailRemote.cloudGoodsId))) {
                                        goodBillDetailRemote.num = goodsBillDetailLocal.num;
                                        goodBillDetailRemote.isNumCountless = false;
                                        if (type == 7) {
                                            goodBillDetailRemote.timeSpan = DateUtils.foreverTimeSpan();
                                        } else if (type == 8) {
                                            goodBillDetailRemote.timeSpan = DateUtils.nonForeverTimeSpan();
                                        }
                                    }
                                }
                            }
                            // As with services, the downloaded records replace the cloud picks and
                            // carry the copied quantities.
                            cloudGoods.clear();
                            cloudGoods.addAll(goodsList);
                        }
                        returnResult();
                    }
                }
                // A failed goods download still shows the toast and returns a result. In that case
                // cloudGoods holds the picks as split, without downloaded data.
                if (!isSuccess) {
                    dismissProgressDialog();
                    ToastUtils.showSampleToast(activity, toastMsg);
                    returnResult();
                }
            }
        });
        task.setDownloadRequest(downloadRequest);
        task.execute();
    }

    /**
     * Adds each num of both selection lists as decimal strings through DecimalUtils.add2, starting
     * from "0". Both tabs' picks count, whichever tab is showing.
     */
    private String sumNums() {
        String sumNums = "0";
        if (selectedServices.size() > 0) {
            for (ServiceBillDetail serviceBillDetail : selectedServices) {
                sumNums = DecimalUtils.add2(sumNums, "" + serviceBillDetail.num);
            }
        }
        if (selectedGoods.size() > 0) {
            for (GoodsBillDetail goodsBillDetail : selectedGoods) {
                sumNums = DecimalUtils.add2(sumNums, "" + goodsBillDetail.num);
            }
        }
        return sumNums;
    }

    /**
     * Sends all three ids for each cloud goods entry. This matches the split, where an entry with
     * a cloudTagId is cloud even when a goodsId is present.
     */
    private DownloadToLocalGoodsOrServiceRequest buildGoodsRequest() {
        DownloadToLocalGoodsOrServiceRequest downloadRequest =
                new DownloadToLocalGoodsOrServiceRequest();
        downloadRequest.cloudDatas = new ArrayList<>();
        for (GoodsBillDetail goodsBillDetail : cloudGoods) {
            DownloadToLocalGoodsOrService downloadToLocalGoodsOrService = new DownloadToLocalGoodsOrService();
            downloadToLocalGoodsOrService.cloudGoodsId = goodsBillDetail.cloudGoodsId;
            downloadToLocalGoodsOrService.cloudTagId = goodsBillDetail.cloudTagId;
            downloadToLocalGoodsOrService.goodsId = goodsBillDetail.goodsId;
            downloadRequest.cloudDatas.add(downloadToLocalGoodsOrService);
        }
        return downloadRequest;
    }

    public interface TabChangeListener {
        void onTabChanged(int index);
    }

    /**
     * Index 0 gives confirmButton the filled style and white text and outlines cancelButton; index
     * 1 does the reverse. Any other index leaves both unchanged.
     */
    private void updateTabStyle(int index) {
        switch (index) {
            case 0:
                confirmButton.setBackgroundResource(R.drawable.tab_left2);
                confirmButton.setTextColor(activity.getResources().getColor(R.color.dialog_btn_white));
                cancelButton.setBackgroundResource(R.drawable.tab_right);
                cancelButton.setTextColor(activity.getResources().getColor(R.color.btn_blue));
                break;
            case 1:
                confirmButton.setBackgroundResource(R.drawable.bottom_left);
                confirmButton.setTextColor(activity.getResources().getColor(R.color.btn_blue));
                cancelButton.setBackgroundResource(R.drawable.tab_right2);
                cancelButton.setTextColor(activity.getResources().getColor(R.color.dialog_btn_white));
                break;
        }
    }

    @Override
    protected Fragment getContentFragment() {
        return contentFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // An added item goes to the quick list of goodsFragment at quickAddItemPos, which defaults
        // to 0 when the extra is absent.
        if (requestCode == AddGoodsItemSearchAct.ADD_ITEM_REQUEST_CODE) {
            if (null == data) {
                return;
            }
            GoodServiceItem goodServiceItem = (GoodServiceItem) data.getSerializableExtra("GoodServiceItem");
            int quickAddItemPos = data.getIntExtra("quickAddItemPos", 0);
            CategoryTabFragment goodsFragment = contentFragment.goodsFragment;
            if (goodsFragment != null) {
                QuickItemFragment quickAddFragment = goodsFragment.commonFragment;
                if (quickAddFragment != null) {
                    quickAddFragment.addQuickItem(goodServiceItem, quickAddItemPos);
                }
            }
        } else if (requestCode == AddGoodsItemSearchAct.EDIT_ITEM_REQUEST_CODE) {
            if (null == data) {
                return;
            }
            GoodServiceItem goodServiceItem = (GoodServiceItem) data.getSerializableExtra("GoodServiceItem");
            int quickAddItemPos = data.getIntExtra("quickAddItemPos", 0);
            TabbedCardFragment serviceFragment = contentFragment.serviceFragment;
            if (serviceFragment != null) {
                QuickAddFragment quickAddFragment = serviceFragment.commonFragment;
                if (quickAddFragment != null) {
                    quickAddFragment.addQuickItem(goodServiceItem, quickAddItemPos);
                }
            }
        } else if (requestCode == 11) {
            if (null == data) {
                return;
            }
            if (contentFragment != null) {
                ServiceCategory category = (ServiceCategory) data.getSerializableExtra("category");
                ServiceSubCategory subCategory = (ServiceSubCategory) data.getSerializableExtra("subCategory");
                CategoryTabFragment goodsFragment = contentFragment.goodsFragment;
                if (goodsFragment != null) {
                    AllGoodsFragment serviceFragment = goodsFragment.allFragment;
                    if (serviceFragment != null) {
                        serviceFragment.setFilter(category, subCategory);
                    }
                }
            }
        } else if (requestCode == 1111) {
            if (null == data) {
                return;
            }
            // Returns without change when the extra is missing.
            CommonFilterSelectGoodsInfo commonFilterSelectGoodsInfo = (CommonFilterSelectGoodsInfo) data.getSerializableExtra("CommonFilterSelectGoodsInfo");
            if (commonFilterSelectGoodsInfo == null) {
                return;
            }
            if (contentFragment.goodsFragment != null) {
                contentFragment.serviceFragment.allFragment.setFilterInfo(commonFilterSelectGoodsInfo);
            }
        }
    }

    @Override
    protected String getDefaultTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive the total events; onDestroy unregisters the
        // same object.
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        if ("member_add_item_cal_total_action".equals(event.getAction())) {
            // Only the showing tab's list is cleared and refilled, so picks made on the other tab
            // stay in the total.
            if (tabIndex == 0) {
                selectedServices.clear();
                CategoryTabFragment goodsFragment = contentFragment.goodsFragment;
                if (goodsFragment != null) {
                    AllGoodsFragment serviceFragment = goodsFragment.allFragment;
                    if (serviceFragment != null) {
                        List<ServiceBillDetail> allSelectedServices = serviceFragment.getSelectedItems();
                        if (allSelectedServices.size() > 0) {
                            selectedServices.addAll(allSelectedServices);
                        }
                    }
                }
                CategoryTabFragment goodsFragment1 = contentFragment.goodsFragment;
                if (goodsFragment1 != null) {
                    QuickItemFragment quickAddFragment = goodsFragment1.commonFragment;
                    if (quickAddFragment != null) {
                        List<ServiceBillDetail> commonSelectedServices = quickAddFragment.getSelectedDetails();
                        if (commonSelectedServices.size() > 0) {
                            selectedServices.addAll(commonSelectedServices);
                        }
                    }
                }
            } else if (tabIndex == 1) {
                selectedGoods.clear();
                TabbedCardFragment inventoryGoodsFragment = contentFragment.serviceFragment;
                if (inventoryGoodsFragment != null) {
                    InventoryGoodsFragment goodsFragment = inventoryGoodsFragment.allFragment;
                    if (goodsFragment != null) {
                        List<GoodsBillDetail> allSelectedGoods = goodsFragment.getSelectedGoods();
                        if (allSelectedGoods.size() > 0) {
                            selectedGoods.addAll(allSelectedGoods);
                        }
                    }
                }
                TabbedCardFragment inventoryGoodsFragment1 = contentFragment.serviceFragment;
                if (inventoryGoodsFragment1 != null) {
                    QuickAddFragment quickAddFragment = inventoryGoodsFragment1.commonFragment;
                    if (quickAddFragment != null) {
                        List<GoodsBillDetail> commonSelectedGoods = quickAddFragment.getSelectedGoods();
                        if (commonSelectedGoods.size() > 0) {
                            selectedGoods.addAll(commonSelectedGoods);
                        }
                    }
                }
            }
            // The string sum is parsed to a float. For example, picks of 1 and 2 give 3, and the
            // label becomes doneText followed by the formatted 3 in parentheses; a zero total
            // shows plain doneText.
            float sum = Float.parseFloat(sumNums());
            if (sum > 0) {
                doneButton.setText(doneText + "(" + DecimalUtils.formatFloat(sum) + ")");
            } else {
                doneButton.setText(doneText);
            }
        }
    }
}
