/*
 * Hosts an ItemSearchFragment where goods and service items are picked, and publishes the picked
 * set over EventBus. initView reads the "type" and "cardId" extras and adds two title-bar buttons:
 * a completion button that shows the running quantity total (left out when type is 9), and an add
 * button that opens a menu for creating a new goods or service entry from the current search text.
 * Each selection change recomputes the total and posts an update message built by buildResult.
 * Tapping completion posts the final "add_item_action" message, then a finish action, and closes
 * the page. Items created on the edit pages come back through onActivityResult and are handed to
 * the fragment.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ItemSearchFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util3.DecimalUtils;

public class AddItemSearchAct extends TitleWithLeftIconFragAct {
    /**
     * Callback handed to the ItemSearchFragment; the implementation in getContentFragment
     * refreshes the completion label and republishes the current result on every change.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * 搜索列表Fragment
     */
    private ItemSearchFragment fragment;
    /**
     * 所属Activity上下文
     */
    private Activity activity;
    /**
     * 页面标题
     */
    private static String TITLE = "添加项目";
    /**
     * 类型标识
     */
    private int type;
    /**
     * 卡片主键ID
     */
    private String cardId;
    /**
     * 提交标记
     */
    private boolean submitting;
    /**
     * 完成按钮文本
     */
    private TextView completeText;

    @Override
    protected String getPageTitle() {
        return TITLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    /**
     * 改变标题及按钮的显示状态或文字提示
     */
    private void updateTitle() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent; the value is sent with the final event and
        // forwarded to openServiceEdit.
        type = intent.getIntExtra("type", 0);
        cardId = intent.getStringExtra("cardId");
        if(type!=9){//类型为9时不显示完成按钮
            // When this is skipped, completeText stays null, which is why every later label update
            // checks it first.
            addCompleteButton();
        }
        // The add button is added for every type, including 9.
        addAddButton();

        // A result passed in by the caller seeds the label; e.g. goods quantities 2 and 1.5 plus
        // one service of 1 sum to 4.5, shown as "完成(" + formatted 4.5 + ")".
        SelectGoodsOrServicesResult model = (SelectGoodsOrServicesResult) getIntent().getSerializableExtra("SelectGoodsOrServicesResult");
        if (model != null) {
            float totalNum = sumResultNum(model);
            if (completeText != null) {
                completeText.setText("完成("+ DecimalUtils.formatFloat(totalNum)+")");
            }
        }
    }

    /**
     * 向头部标题栏的右侧区域叠加一个“完成”按钮
     */
    private void addCompleteButton() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.reception_bar_button, null);
        completeText = (TextView) layout.findViewById(R.id.button_text);
        completeText.setText("完成");
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitting is only ever set to true, never cleared, so any further tap before
                // the activity closes does nothing.
                if (!submitting) {
                    submitting = true;
                    // The selection message goes out before the finish action, so subscribers
                    // receive the items ahead of the finish signal.
                    submitSelection();
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setAction(ReceptionAddItemAct.RECEPTION_FINISH_ACTION);
                    EventBus.getDefault().post(eventMessage);
                    activity.finish();
                }
            }
        });
        // Slot 1 keeps this button apart from the add button placed in slot 0.
        setSlotView(layout, 1, true);
    }

    @Override
    public void onBackPressed() {
        // The back key and the title-bar back both use cancelAndExit, which posts no
        // add_item_action; update messages from earlier selection changes have already been sent.
        cancelAndExit();
    }

    @Override
    protected void goBack() {
        cancelAndExit();
    }

    /**
     * 隐藏输入键盘并结束当前页面
     */
    private void cancelAndExit() {
        // The keyboard is hidden before finish so it does not stay up over the previous page.
        fragment.hideKeyboard();
        activity.finish();
    }

    /**
     * 将已选结果通过EventBus回传
     */
    private void submitSelection() {
        fragment.hideKeyboard();
        EventMessage eventMessage = new EventMessage();
        eventMessage.setAction("add_item_action");
        // buildResult runs at tap time, so the message reflects the selection at that moment.
        eventMessage.putObject("SelectGoodsOrServicesResult", buildResult());
        eventMessage.putObject("type", type);
        EventBus.getDefault().post(eventMessage);
    }

    /**
     * 构建选中项的结果模型
     *
     * @return 选中结果
     */
    public SelectGoodsOrServicesResult buildResult() {
        // Splits the fragment's selectedItems by itemType: "0" becomes a GoodsBillDetail, "1" a
        // ServiceBillDetail, and null entries or any other type are dropped. A list is assigned to
        // the model only when it holds at least one entry; e.g. two goods and no services give
        // goods of size 2 and leave services unassigned here.
        List<GoodsBillDetail> resultGoodsDetailArray = new ArrayList<>();
        List<ServiceBillDetail> resultServiceDetailArray = new ArrayList<>();
        SelectGoodsOrServicesResult model = new SelectGoodsOrServicesResult();
        if (fragment.selectedItems != null && fragment.selectedItems.size() > 0) {
            for (Map.Entry<String, GoodServiceItem> entry : fragment.selectedItems.entrySet()) {
                GoodServiceItem item = entry.getValue();
                if (item != null) {
                    if ("0".equals(item.itemType)) {
                        GoodsBillDetail goodsDetail = new GoodsBillDetail();
                        goodsDetail.price = item.price;
                        goodsDetail.thumbnail = item.thumbnail;
                        goodsDetail.goodsId = item.itemId;
                        goodsDetail.goodsName = item.itemName;
                        goodsDetail.num = item.num;
                        goodsDetail.alias = item.alias;
                        goodsDetail.cardId = item.cardId;
                        goodsDetail.goodsFormat = item.itemFormat;
                        goodsDetail.memberPrice = item.memberPrice;
                        goodsDetail.discount = item.discount;
                        goodsDetail.type = item.type;
                        goodsDetail.inventoryNum = item.inventoryNum;
                        goodsDetail.lastBuyerPrice = item.lastBuyerPrice;
                        goodsDetail.isNumCountless = item.isNumCountless;
                        goodsDetail.timeSpan = item.timeSpan;
                        goodsDetail.remark = item.remark;
                        resultGoodsDetailArray.add(goodsDetail);
                    } else if ("1".equals(item.itemType)) {
                        // Service details copy the same values as goods except alias, itemFormat
                        // and inventoryNum, and the item name goes into name.
                        ServiceBillDetail serviceDetail = new ServiceBillDetail();
                        serviceDetail.price = item.price;
                        serviceDetail.thumbnail = item.thumbnail;
                        serviceDetail.serviceId = item.itemId;
                        serviceDetail.name = item.itemName;
                        serviceDetail.num = item.num;
                        serviceDetail.cardId = item.cardId;
                        serviceDetail.memberPrice = item.memberPrice;
                        serviceDetail.discount = item.discount;
                        serviceDetail.type = item.type;
                        serviceDetail.lastBuyerPrice = item.lastBuyerPrice;
                        serviceDetail.isNumCountless = item.isNumCountless;
                        serviceDetail.timeSpan = item.timeSpan;
                        serviceDetail.remark = item.remark;
                        resultServiceDetailArray.add(serviceDetail);
                    }
                }
            }
        }
        if (resultGoodsDetailArray.size() > 0) {
            model.goods = new ArrayList<>();
            model.goods.addAll(resultGoodsDetailArray);
        }
        if (resultServiceDetailArray.size() > 0) {
            model.services = new ArrayList<>();
            model.services.addAll(resultServiceDetailArray);
        }
        return model;
    }

    @Override
    protected Fragment getContentFragment() {
        // The fragment field is assigned only here, so cancelAndExit, submitSelection, buildResult
        // and the others that use it need the base class to have requested the content fragment
        // first.
        fragment = new ItemSearchFragment(new SelectionListener() {
            @Override
            public void onSelectionChanged() {
                float totalNum = calcTotalNum();
                if (completeText != null) {
                    completeText.setText("完成("+DecimalUtils.formatFloat(totalNum)+")");
                }

                EventMessage eventMessage = new EventMessage();
                // Posted on every change, so a listening page can mirror the selection before
                // completion is tapped.
                eventMessage.setAction(ReceptionAddItemAct.UPDATE_ADD_ITEM_ACTION);
                eventMessage.putObject("SelectGoodsOrServicesResult", buildResult());
                EventBus.getDefault().post(eventMessage);
            }
        });
        return fragment;
    }

    /**
     * 计算所有已选项的数量总和
     *
     * @return 数量总和
     */
    private float calcTotalNum() {
        // Sums num over every selected entry whatever its itemType, unlike buildResult, which
        // drops other types; e.g. 1, 2 and 0.5 give 3.5, and a null or empty map gives 0.
        float totalNum = 0;
        if (fragment.selectedItems != null && fragment.selectedItems.size() > 0) {
            for (Map.Entry<String, GoodServiceItem> entry : fragment.selectedItems.entrySet()) {
                totalNum += entry.getValue().num;
            }
        }
        return totalNum;
    }

    /**
     * 计算结果对象中所有商品和服务的数量总和
     *
     * @param model 选中结果
     * @return 数量总和
     */
    private float sumResultNum(SelectGoodsOrServicesResult model) {
        // Gives the same kind of total as calcTotalNum, but from a result model's goods and
        // services; it is used for the label's initial value.
        float totalNum = 0;
        if (model != null) {
            if (model.goods != null && model.goods.size() > 0) {
                for (GoodsBillDetail bill : model.goods) {
                    totalNum += bill.num;
                }
            }
            if (model.services != null && model.services.size() > 0) {
                for (ServiceBillDetail bill : model.services) {
                    totalNum += bill.num;
                }
            }
        }
        return totalNum;
    }

    /**
     * 构建添加操作的弹出菜单选项
     *
     * @return 菜单项列表
     */
    private ArrayList<ActionSheetPopup.MenuItem> buildAddMenuItems() {
        // Codes 1 and 2 are the values matched in showAddMenu's switch, so changing one means
        // changing both.
        ArrayList<ActionSheetPopup.MenuItem> items = new ArrayList<ActionSheetPopup.MenuItem>();
        ActionSheetPopup.MenuItem addGoodsItem = new ActionSheetPopup.MenuItem();
        addGoodsItem.code = 1;
        addGoodsItem.title = "快速加商品";
        items.add(addGoodsItem);

        ActionSheetPopup.MenuItem addServiceItem = new ActionSheetPopup.MenuItem();
        addServiceItem.code = 2;
        addServiceItem.title = "快速加服务";
        items.add(addServiceItem);
        return items;
    }

    /**
     * 在锚点视图上弹出选择菜单
     *
     * @param anchor 锚点视图
     */
    private void showAddMenu(View anchor) {
        ActionSheetPopup.show(activity, anchor, buildAddMenuItems(), new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                // Codes other than 1 and 2 are ignored.
                switch (item.code) {
                    case 1:
                        String searchText = fragment.getSearchText();
                        // The current search text and cardId are forwarded to the goods editor.
                        ActivityNavigator.openGoodsEditWithDetail(activity, null,null, null, searchText, true, cardId,null);
                        break;
                    case 2:
                        searchText = fragment.getSearchText();
                        ActivityNavigator.openServiceEdit(activity, type, searchText, cardId);
                        break;
                }
            }
        });
    }

    /**
     * 在标题栏上添加“添加”按钮
     */
    private void addAddButton() {
        ImageButton addButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.title_bar_image_button, null);
        addButton.setImageResource(R.drawable.img_title_add_new);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMenu(v);
            }
        });
        // Slot 0, beside the completion button in slot 1.
        setSlotView(addButton, 0, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is ignored, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request 1009 expects a "GoodsBillDetail" extra and 88 a "ServiceBillDetail"; if data or
        // the extra is missing, the selection stays unchanged.
        if (requestCode == 1009) {
            if (data == null) {
                return;
            }
            GoodsBillDetail billDetail = (GoodsBillDetail) data.getSerializableExtra("GoodsBillDetail");
            if (billDetail != null) {
                fragment.addGoodsDetail(billDetail);
            }
        } else if (requestCode == 88) {
            if (data == null) {
                return;
            }
            ServiceBillDetail billDetail = (ServiceBillDetail) data.getSerializableExtra("ServiceBillDetail");
            if (billDetail != null) {
                fragment.addServiceDetail(billDetail);
            }
        }
    }
}
