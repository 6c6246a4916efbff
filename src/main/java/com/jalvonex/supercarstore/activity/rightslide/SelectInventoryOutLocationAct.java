/*
 * Lets the user choose which inventory batches, keyed by inventoryInDetailId, a material is taken
 * out of, and how much comes from each. onCreate finds the views, binds the confirm button and
 * reads the intent, which loads permissions and starts an inventory query. On success the list
 * adapter is built and selections already carried by the material are restored. Row buttons, the
 * quantity dialog and selectDetail all edit the shared selectedDetails map and mirror quantities
 * into inventoryDetails for display. Confirm posts the selections and list position on EventBus
 * and closes the window.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryResult;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.Location;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;

import app.task2.GoodsInventoryQueryTask;

import app.util3.DecimalUtils;

public class SelectInventoryOutLocationAct extends BaseRightSlideWindowAct
        implements OnClickListener {
    public final static String TAG = SelectInventoryOutLocationAct.class
            .getSimpleName();
    private Activity activity;
    private TextView numText;
    private LinearLayout pickLayout, loadingLayout, emptyLayout;
    private ListView listView;
    private ViewHolderAdapter<GoodsInventoryDetail> adapter;
    private List<GoodsInventoryDetail> inventoryDetails = new ArrayList<GoodsInventoryDetail>();
    private MaterialGood material;
    private MessageDialog confirmDialog;
    private QuantityInputDialog numberDialog;
    /**
     * Lower bound for the minus button; decreaseNum refuses any step that would go below it.
     */
    private int minNum = 0;
    /**
     * Upper bound for the plus button; increaseNum refuses any step that would go above it, before
     * any demand or stock check.
     */
    private int maxNum = 10000;
    private Button confirmButton;
    /**
     * Current selections keyed by inventoryInDetailId. Values are copies made by copyDetail, or
     * entries taken from the material's existing list by restoreSelected. These objects are what
     * buildResult returns.
     */
    private Map<String, GoodsInventoryDetail> selectedDetails = new HashMap<String, GoodsInventoryDetail>();
    /**
     * Caller's list position from the intent, posted back unchanged as "pos" on confirm.
     */
    private int position;
    /**
     * When true, the pick layout is hidden and no check against the material's required quantity
     * is made.
     */
    private boolean otherPicking;
    /**
     * Car id from the intent; sent with the inventory query and compared with each batch's carId
     * before it is selected.
     */
    private String carId;
    private Set<String> permissionCodes;

    /**
     * Adds 1 to the quantity shown in the row, so "2.5" becomes 3.5. It then checks the per-batch
     * result against maxNum, the demand and the batch stock, and only writes the text and the
     * selection when all pass. The total across batches is checked by the caller.
     */
    private void increaseNum(final TextView numberText, float inventoryNum,
                             final String inventoryInDetailId) {
        float number = Float.parseFloat(numberText.getText().toString());
        number = number + 1;
        if (number > maxNum) {
            Toast.makeText(activity, "不能再添加了", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checkExceedsLimit(inventoryNum, number)) {
            numberText.setText(DecimalUtils.formatFloat(number));
            updateNum(inventoryInDetailId, number);
        }
    }

    /**
     * Builds the object stored in selectedDetails, so later quantity edits change the copy and not
     * the loaded row. num starts from the batch stock and price from the cost price; selectDetail
     * then overwrites num. Fields such as goods, carId and carNumber are not copied.
     */
    private GoodsInventoryDetail copyDetail(GoodsInventoryDetail source) {
        GoodsInventoryDetail target = new GoodsInventoryDetail();
        target.costPrice = source.costPrice;
        target.inventoryId = source.inventoryId;
        target.inventoryInBillCode = source.inventoryInBillCode;
        target.inventoryNum = source.inventoryNum;
        target.isChecked = source.isChecked;
        target.location = source.location;
        target.storeRoom = source.storeRoom;
        target.isSelected = source.isSelected;
        target.supplier = source.supplier;
        target.num = source.inventoryNum;
        target.price = source.costPrice;
        target.inventoryInDetailId = source.inventoryInDetailId;
        return target;
    }

    /**
     * Creates a new adapter over the current inventoryDetails list each time a load succeeds,
     * since loadInventory replaces the list reference. Each row binds its labels and its add,
     * minus, plus and quantity-text handlers.
     */
    private void setupAdapter() {
        adapter = new ViewHolderAdapter<GoodsInventoryDetail>(activity,
                inventoryDetails, R.layout.item_location2) {
            @Override
            public void convert(ViewHolder holder,
                                final GoodsInventoryDetail detail, int position) {
                TextView storeRoomName = (TextView) holder
                        .findView(R.id.storeRoomName);
                ImageView addImage = (ImageView) holder.findView(R.id.addImg);
                TextView locationBillCode = (TextView) holder
                        .findView(R.id.locationBillCode);
                TextView supplierName = (TextView) holder
                        .findView(R.id.supplierName);
                TextView costPrice = (TextView) holder
                        .findView(R.id.costPirce);
                TextView carNumber = (TextView) holder
                        .findView(R.id.carNumber);
                LinearLayout numberLayout = (LinearLayout) holder
                        .findView(R.id.numberLayout);
                final TextView numText = (TextView) holder.findView(R.id.pos_text_Num3);
                ImageView minusImg = (ImageView) holder.findView(R.id.minusImageView);
                ImageView addImg2 = (ImageView) holder.findView(R.id.addImg2);
                locationBillCode.setText(detail.inventoryInBillCode);
                // When the permission set is missing or lacks "169", the cost price is masked
                // instead of shown.
                if (permissionCodes != null && permissionCodes.contains("169")) {
                    //有成本价查看权限
                    if (!TextUtils.isEmpty(detail.costPrice)) {
                        costPrice.setText("¥" + detail.costPrice);
                    } else {
                        costPrice.setText("¥0");
                    }
                } else {
                    costPrice.setText("¥***");
                }
                SupplierDetail supplier = detail.supplier;
                if (supplier != null) {
                    supplierName.setText(supplier.supplierName);
                } else {
                    supplierName.setText("");
                }
                if (!TextUtils.isEmpty(detail.carNumber)) {
                    carNumber.setText(detail.carNumber);
                } else {
                    carNumber.setText("");
                }
                // Label is "storeRoom-location (stock)", for example "A-03 (12)". A missing store
                // room gives "-03 (12)", and a missing location gives "A (12)".
                StringBuffer sb = new StringBuffer();
                StoreRoomDetail storeRoomDetail = detail.storeRoom;
                if (storeRoomDetail != null && !TextUtils.isEmpty(storeRoomDetail.storeRoomName)) {
                    sb.append(detail.storeRoom.storeRoomName);
                } else {
                    sb.append("");
                }
                Location location = detail.location;
                if (location != null && !TextUtils.isEmpty(location.locationName)) {
                    sb.append("-");
                    sb.append(detail.location.locationName);
                } else {
                    sb.append("");
                }
                sb.append(" (" + DecimalUtils.formatFloat(detail.inventoryNum) + ")");
                storeRoomName.setText(sb.toString());
                // Selected rows show the number controls with the quantity read from
                // selectedDetails. Unselected rows show the add image and reset the text to "1",
                // because recycled views could still hold another row's value.
                if (selectedDetails != null && selectedDetails.containsKey(detail.inventoryInDetailId)) {
                    addImage.setVisibility(View.GONE);
                    numberLayout.setVisibility(View.VISIBLE);
                    Iterator<Map.Entry<String, GoodsInventoryDetail>> iterator = selectedDetails.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, GoodsInventoryDetail> next = iterator.next();
                        GoodsInventoryDetail goodsInventoryDetail = next.getValue();
                        if (detail.inventoryInDetailId.equals(goodsInventoryDetail.inventoryInDetailId)) {
                            numText.setText(DecimalUtils.formatFloat(goodsInventoryDetail.num) + "");
                        }
                    }
                } else {
                    addImage.setVisibility(View.VISIBLE);
                    numberLayout.setVisibility(View.GONE);
                    numText.setText("1");
                }
                addImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A batch reserved for a different car, meaning both car ids are non-empty
                        // and differ, needs a confirm dialog first. Otherwise it is selected at
                        // once.
                        if (!TextUtils.isEmpty(carId) &&
                                !TextUtils.isEmpty(detail.carId) && !carId.equals(detail.carId)) {
                            StringBuffer sb = new StringBuffer();
                            GoodsBillDetail good = detail.goods;
                            if (good != null) {
                                sb.append(good.goodsName);
                            }
                            sb.append("（入库批次" + detail.inventoryInDetailId + "）").append("专为" + detail.carNumber + "预留，").append("是否确定领料");
                            showConfirmDialog(sb.toString(), detail);
                        } else {
                            selectDetail(detail);
                        }
                    }
                });
                minusImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        decreaseNum(numText, detail.inventoryInDetailId);
                    }
                });
                addImg2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The plus button is blocked once the total across all batches already
                        // meets the demand. increaseNum then checks only this batch's new value.
                        if (!otherPicking) {
                            float num = sumSelected();
                            if (num >= material.num) {
                                ToastUtils.showSampleToast(activity, "出库数量大于领料需求");
                                return;
                            }
                        }
                        increaseNum(numText, detail.inventoryNum, detail.inventoryInDetailId);
                    }
                });
                numText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the dialog at the row's mirrored quantity, which updateNum and
                        // selectDetail keep in step with the selection.
                        showNumberDialog(detail.num, detail.inventoryNum, detail.inventoryInDetailId);
                    }
                });
            }
        };
        // restoreSelected runs only after inventoryDetails is loaded, because it matches saved
        // selections against the loaded rows, and it refreshes the new adapter itself.
        listView.setAdapter(adapter);
        //恢复已选中状态
        restoreSelected();
    }

    /**
     * Views must already be found, because this reads extras, hides the pick layout for other
     * picking and shows the demand in numText. Permissions load before the query so rows bind with
     * them. A missing material starts no query.
     */
    private void readIntent() {
        material = (MaterialGood) activity.getIntent().getSerializableExtra(
                "MaterialGood");
        position = activity.getIntent().getIntExtra("position", 0);
        otherPicking = activity.getIntent().getBooleanExtra("isOtherPicking", false);
        carId = activity.getIntent().getStringExtra("carId");
        loadPermissions();
        if (otherPicking) {
            pickLayout.setVisibility(View.GONE);
        }
        if (material != null) {
            numText.setText(DecimalUtils.formatFloat(material.num));
            loadInventory();
        }
    }

    /**
     * 加载用户权限信息
     */
    private void loadPermissions() {
        permissionCodes = LocalStore.getAclSet();
    }

    /**
     * For each batch already on the material, finds the loaded row with the same non-empty id and
     * sets that row's quantity to inventoryOutNum. It then puts the material's object, not a copy,
     * into the map. Ids already in the map are skipped, so running this again does not overwrite
     * edits.
     */
    private void restoreSelected() {
        if (material.goodsInventoryDetailList != null && material.goodsInventoryDetailList.size() > 0) {
            for (GoodsInventoryDetail goodsInventoryDetail : material.goodsInventoryDetailList) {
                for (GoodsInventoryDetail inventoryDetail : inventoryDetails) {
                    if (!TextUtils.isEmpty(goodsInventoryDetail.inventoryInDetailId) &&
                            !TextUtils.isEmpty(inventoryDetail.inventoryInDetailId) &&
                            goodsInventoryDetail.inventoryInDetailId.equals(inventoryDetail.inventoryInDetailId)
                            && !selectedDetails.containsKey(goodsInventoryDetail.inventoryInDetailId)) {
                        //满足条件恢复已选中项
                        inventoryDetail.num = goodsInventoryDetail.inventoryOutNum;
                        selectedDetails.put(goodsInventoryDetail.inventoryInDetailId, goodsInventoryDetail);
                        break;
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A value below 1, such as 0.5, is sent to updateNum as 0, which drops the selection, and the
     * text is left as it is. Otherwise it subtracts 1: 3 becomes 2, and 1 becomes 0, which passes
     * minNum, shows "0" and removes the selection, so the next bind shows the add image again.
     */
    private void decreaseNum(TextView numText, String inventoryInDetailId) {
        float number = Float.parseFloat(numText.getText().toString());
        if (number < 1) {
            updateNum(inventoryInDetailId, 0);
        } else {
            number = number - 1;
            if (number < minNum) {
                Toast.makeText(activity, "不能再减少了", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            numText.setText(DecimalUtils.formatFloat(number));
            updateNum(inventoryInDetailId, number);
        }
    }

    /**
     * Rejects batches with no positive stock, and rejects any new batch once the selected total
     * meets the demand, unless this is other picking. It then picks a starting quantity, stores a
     * copy in the map and mirrors that quantity into the loaded row.
     */
    private void selectDetail(GoodsInventoryDetail detail) {
        if (detail.inventoryNum <= 0) {
            ToastUtils.showSampleToast(activity, "不允许负库存出库");
            return;
        }
        GoodsInventoryDetail copy = copyDetail(detail);
        //校验总数
        float num = sumSelected();
        if (!otherPicking) {
            if (num >= material.num) {
                ToastUtils.showSampleToast(activity, "出库数量大于领料需求");
                return;
            }
        }
        // For a demand below 1, such as 0.5: stock of 0.3 takes 0.3; otherwise it takes the
        // remaining demand, so 0.5 minus 0.2 already selected gives 0.3.
        if (material.num < 1) {
            //需求数量小于1
            if ((detail.inventoryNum < material.num)) {
                //库存小于需求量，取全部库存
                copy.num = detail.inventoryNum;
            } else {
                float tmp_num = DecimalUtils.subtractFloats(material.num, num);
                if (tmp_num > 0) {
                    //取剩余需求量
                    copy.num = tmp_num;
                } else {
                    // Reached only when the selections already meet the demand, which the earlier
                    // check lets through only for other picking. It takes 1, or the whole stock if
                    // that is at most 1.
                    if (detail.inventoryNum > 1) {
                        copy.num = 1;
                    } else {
                        copy.num = detail.inventoryNum;
                    }
                }
            }
        } else {
            // For a demand of 1 or more with some already selected, it takes the remainder capped
            // by stock. With demand 5, 3.5 selected and stock 10 it takes min(1.5, 10) = 1.5. A
            // remainder below 1, such as 0.4, gives 1.
            if (detail.inventoryNum >= 1 && num > 0) {
                //判断剩余量
                float tmp_num = DecimalUtils.subtractFloats(material.num, num);
                if (tmp_num < 1) {
                    copy.num = 1;
                } else {
                    copy.num = Math.min(tmp_num, detail.inventoryNum);
                }
            } else if (detail.inventoryNum >= 1 && num == 0) {
                //直接取1
                copy.num = 1;
            } else {
                //小于1直接取扣除库存
                copy.num = detail.inventoryNum;
            }
        }
        // The put replaces any earlier selection for the same batch. The row loop stops at the
        // first id match.
        selectedDetails.put(copy.inventoryInDetailId, copy);
        for (GoodsInventoryDetail item : inventoryDetails) {
            if (item.inventoryInDetailId.equals(copy.inventoryInDetailId)) {
                item.num = copy.num;
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true and shows a toast when a single batch's quantity exceeds the demand or that
     * batch's stock, with the demand checked first. With demand 4, stock 10 and number 5, the
     * demand message is shown. Other picking always returns false.
     */
    private boolean checkExceedsLimit(float inventoryNum, float number) {
        if (otherPicking) {
            return false; //其他领料入口不校验
        }
        if (number > material.num) {
            ToastUtils.showSampleToast(activity, "添加数量 (" + DecimalUtils.formatFloat(number) + ")" +
                    " 大于领料需求 (" + DecimalUtils.formatFloat(material.num) + ")" + " ");
            return true; // 超出限制
        }
        if (number > inventoryNum) {
            ToastUtils.showSampleToast(activity, "添加数量 (" + DecimalUtils.formatFloat(number) + ")" +
                    " 大于库存数量 (" + DecimalUtils.formatFloat(inventoryNum) + ")" + " ");
            return true;
        }
        return false; // 未超出限制
    }

    /**
     * Queries stock for the material's goods id, preferring material.goods and falling back to
     * material.goodsId. The car id, when present, is sent as request.cardId.
     */
    private void loadInventory() {
        GoodsServiceRequest request = new GoodsServiceRequest();
        if (material != null && material.goods != null) {
            request.goodsId = material.goods.goodsId;
        } else {
            if (!TextUtils.isEmpty(material.goodsId)) {
                request.goodsId = material.goodsId;
            }
        }
        if (!TextUtils.isEmpty(carId)) {
            request.cardId = carId;
        }
        GoodsInventoryQueryTask task = new GoodsInventoryQueryTask(activity, new TaskListener<ResponseResult<List<GoodsInventoryDetail>>>() {
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<List<GoodsInventoryDetail>> result) {
                // Success with rows swaps in the new list and rebuilds the adapter. Success with
                // no rows shows the empty panel without a toast. A failure or a null result shows
                // the empty panel and a toast, using the default failure string when the result is
                // null.
                loadingLayout.setVisibility(View.GONE);
                boolean success = false;
                String msg = activity.getString(R.string.exec_failed2);
                if (result != null) {
                    msg = result.msg;
                    success = result.success;
                    if (success) {
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            inventoryDetails = result.resultObject;
                            setupAdapter();
                        } else {//显示空面板
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!success) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
    }

    /**
     * Takes the starting count, the batch stock and the batch id. The dialog stays open while
     * checkExceedsLimit rejects the number.
     */
    private void showNumberDialog(float num, final float stock, final String detailId) {
        numberDialog = new QuantityInputDialog(activity, new QuantityInputDialog.InventoryNumCallback() {
            @Override
            public void onConfirm(float number) {
                if (!checkExceedsLimit(stock, number)) {
                    // Only an existing selection's quantity is changed; no new entry is created
                    // and the loaded row's num is not touched. Selected rows read their display
                    // value from this map.
                    Iterator<Map.Entry<String, GoodsInventoryDetail>> iterator = selectedDetails.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, GoodsInventoryDetail> next = iterator.next();
                        GoodsInventoryDetail goodsInventoryDetail = next.getValue();
                        if (detailId.equals(goodsInventoryDetail.inventoryInDetailId)) {
                            goodsInventoryDetail.num = number;
                            selectedDetails.put(goodsInventoryDetail.inventoryInDetailId, goodsInventoryDetail);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }

                    }
                    numberDialog.dismiss();
                }
            }

            @Override
            public void onCancelClick() {
                numberDialog.dismiss();
            }
        });
        numberDialog.setCount(num);
        numberDialog.show();
    }

    /**
     * Zero removes the batch from the selections, and any other value updates the stored quantity.
     * The value is then mirrored into every loaded row with that id. Callers are row handlers, so
     * the adapter already exists here.
     */
    private void updateNum(String inventoryInDetailId, float num) {
        if (selectedDetails != null && selectedDetails.containsKey(inventoryInDetailId)) {
            if (num == 0) {
                selectedDetails.remove(inventoryInDetailId);
            } else {
                GoodsInventoryDetail goodsInventoryDetail = selectedDetails.get(inventoryInDetailId);
                goodsInventoryDetail.num = num;
            }
        }
        for (GoodsInventoryDetail detail : inventoryDetails) {
            if (inventoryInDetailId.equals(detail.inventoryInDetailId)) {
                detail.num = num;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void findViews() {
        pickLayout = (LinearLayout) findViewById(R.id.pickLayout);
        numText = (TextView) findViewById(R.id.pos_text_Num);
        listView = (ListView) findViewById(R.id.listView);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
        confirmButton = (Button) findViewById(R.id.confirmButton);
    }

    /**
     * Collects the selected objects into a new list for the result. The order follows HashMap
     * iteration, not the on-screen order.
     */
    public GoodsInventoryResult buildResult() {
        List<GoodsInventoryDetail> goodsInventoryDetailList = new ArrayList<GoodsInventoryDetail>();
        Iterator<Map.Entry<String, GoodsInventoryDetail>> iterator = selectedDetails.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, GoodsInventoryDetail> next = iterator.next();
            GoodsInventoryDetail goodsInventoryDetail = next.getValue();
            goodsInventoryDetailList.add(goodsInventoryDetail);
        }
        GoodsInventoryResult goodsInventoryResult = new GoodsInventoryResult();
        goodsInventoryResult.goodsInventoryDetailList = goodsInventoryDetailList;
        return goodsInventoryResult;
    }

    /**
     * Adds the quantities through DecimalUtils.add2 on their string forms, starting from "0", and
     * parses the sum back to a float. An empty map gives 0.
     */
    public float sumSelected() {
        String sumNum = "0";
        if (selectedDetails != null && selectedDetails.size() > 0) {
            Iterator<Map.Entry<String, GoodsInventoryDetail>> iterator = selectedDetails.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, GoodsInventoryDetail> next = iterator.next();
                GoodsInventoryDetail goodsInventoryDetail = next.getValue();
                sumNum = DecimalUtils.add2(sumNum, String.valueOf(goodsInventoryDetail.num));
            }

        }
        return Float.valueOf(sumNum);
    }

    /**
     * Confirming still runs selectDetail, so the stock and demand checks apply after the
     * reservation warning.
     */
    public void showConfirmDialog(String message, GoodsInventoryDetail goodsInventoryDetail) {
        confirmDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                selectDetail(goodsInventoryDetail);
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setFinishOnBack(true);
        confirmDialog.setCancelVisible(true);
        confirmDialog.setTitleText("");
        confirmDialog.setMessage(message);
        confirmDialog.setCancelText("取消");
        confirmDialog.setConfirmText("确定");
        confirmDialog.show();
    }

    /**
     * Posts the action "set_goods_inventory_out_location_action" with the built result and the
     * intent position to the default EventBus, then closes the window.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirmButton:
                EventMessage eventMessage = new EventMessage();
                eventMessage.setAction("set_goods_inventory_out_location_action");
                eventMessage.putObject("GoodsInventoryResult", buildResult());
                eventMessage.putObject("pos", position);
                EventBus.getDefault().post(eventMessage);
                activity.finish();
                break;
            default:
                break;

        }
    }

    /**
     * findViews must run before bindListeners and readIntent, because both use the found views,
     * and the query callbacks toggle the loading, empty and list views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_inventory_out_location);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        bindListeners();
        readIntent();
    }

    @Override
    public float getWidthRatio() {
        return 0.85f;
    }
}
