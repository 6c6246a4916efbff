/*
 * Shows one material bill and lets the user edit which goods it lists before sending it back to
 * the server. The bill header comes from the activity intent. The fragment then locks the bill on
 * the server and loads the bill's goods. It splits those goods into picked and unpicked rows and
 * lists only the unpicked ones, whose quantities can be edited or deleted. Both buttons first run
 * a lost-lock check and then either submit or open goods selection. Selections return through
 * addGoodsFromMap. Submitting merges the edited rows with the bill's already-picked goods, posts
 * an EventBus update and closes the activity, and onDestroy releases the lock.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.MaterialBill;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.QueryMaterialDetailRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.StoreRoomInventory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog.ConfirmListener;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

import app.task2.LockTask;
import app.task2.LostLockCheckTask;
import app.task2.MainBoardTask;
import app.task2.MaterialBillTask;
import app.task2.MaterialDetailTask;
import app.task2.UnlockTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.Logger;
import app.util3.TextFormatUtils;

/**
 * Most work runs in background tasks whose TaskListener callbacks update the shared fields below.
 * billDetail holds the bill header, and materialGoods is the list shown on screen.
 */
public class MaterialBillDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = MaterialBillDetailFragment.class.getSimpleName();
    private MyListView listView;
    private TextView carNumberView;
    private TextView modelView;
    private TextView uniqueIdView;
    private TextView dateView;
    private Button leftButton;
    private Button rightButton;//提交
    private Activity activity;
    private ViewHolderAdapter<MaterialGood> adapter;
    private BillDetailResult billDetail;
    private MaterialBill materialBill;
    /**
     * Rows still to be picked, including the remainder of partly picked rows, filled by
     * splitPickedGoods.
     */
    private List<MaterialGood> unpickedGoods = new ArrayList<MaterialGood>(); // 未领料
    /**
     * Picked rows from splitPickedGoods, including detached copies made by copyAsPicked; this list
     * is only filled, never displayed by this class.
     */
    private List<MaterialGood> pickedGoods = new ArrayList<MaterialGood>();// 已领料
    /**
     * The same list instance backs the adapter, so every edit here followed by
     * notifyDataSetChanged updates the screen; buildSubmitGoods reads it as the user's edited
     * goods.
     */
    private List<MaterialGood> materialGoods = new ArrayList<MaterialGood>();// 列表中显示的商品
    /**
     * Kept in a field so the dialog's own callbacks can dismiss it.
     */
    private QuantityInputDialog quantityDialog;


    /**
     * 释放本单据的锁
     */
    private void releaseBillLock() {
        // Without billDetail the request goes out with no id set.
        LockInfoRequest request = new LockInfoRequest();
        if (billDetail != null) {
            request.id = billDetail.billId;
        }
        UnlockTask unlockTask = new UnlockTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                // The fallback message is replaced by result.msg whenever any result arrives, even
                // a failed one; only failures are shown, success is silent.
                boolean success = false;
                String message = activity.getString(R.string.operate_failure);
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        success = true;
                    }
                }
                if (!success) {
                    ToastUtils.showSampleToast(activity, message);
                }
            }
        });
        unlockTask.setRequest(request);
        unlockTask.execute();
    }


    @Override
    protected int getContentView() {
        return R.layout.ui_material_bill_detail;
    }

    @Override
    protected void initView(View view) {
        // The activity is cached first because init reads its intent and every task needs it.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    private void findViews(View view) {
        carNumberView = (TextView) view.findViewById(R.id.carNumberText);
        dateView = (TextView) view.findViewById(R.id.dateText);
        modelView = (TextView) view.findViewById(R.id.modelText);
        uniqueIdView = (TextView) view.findViewById(R.id.uniqueIdText);
        leftButton = (Button) view.findViewById(R.id.left_btn);
        rightButton = (Button) view.findViewById(R.id.right_btn);
        listView = (MyListView) view.findViewById(R.id.listview);
    }

    private void init() {
        // The key must match the extra set by whoever starts this screen; a missing extra leaves
        // billDetail null, which skips the header and the lock but still loads the detail.
        billDetail = (BillDetailResult) activity.getIntent().getSerializableExtra("BillDetailResult");
        refreshBillInfo();
    }

    /**
     * Also called after reloadBill replaces billDetail, so every call locks the bill again and
     * reloads its goods.
     */
    private void refreshBillInfo() {
        if (billDetail != null) {
            // The model text is hidden rather than left blank when no model detail exists.
            if (billDetail.car != null) {
                carNumberView.setText(billDetail.car.carNumber);
                if (billDetail.car.modelDetail != null) {
                    modelView.setVisibility(View.VISIBLE);
                    modelView.setText(billDetail.car.modelDetail.description);
                } else {
                    modelView.setVisibility(View.GONE);
                }
                uniqueIdView.setText(billDetail.car.uniqueId);
            }
            if (!TextUtils.isEmpty(billDetail.dateCreated)) {
                String dateText = DateUtils.formatDotFromDash(billDetail.dateCreated);
                dateView.setText(dateText);
            } else {
                // Cleared explicitly so a refresh after reloadBill does not keep an older date.
                dateView.setText("");
            }
            // Locking only happens when a bill is known, because the lock request needs its id.
            lockBill();
        }
        // Runs even with no billDetail; the request then carries no materialBillId.
        loadMaterialDetail();
    }

    private void setListener() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Builds a fresh adapter over materialGoods each time; splitPickedGoods calls it after every
     * successful load, and addGoodsFromMap calls it when no adapter exists yet.
     */
    private void initAdapter() {
        adapter = new ViewHolderAdapter<MaterialGood>(activity,
                materialGoods, R.layout.ui_choose_goods_list_item) {

            @SuppressWarnings("deprecation")
            @Override
            public void convert(ViewHolder holder, final MaterialGood good, final int position) {
                RemoteImageView icon = (RemoteImageView) holder.findView(R.id.icon);
                TextView name = (TextView) holder.findView(R.id.name);
                TextView code = (TextView) holder.findView(R.id.code);
                TextView num = (TextView) holder.findView(R.id.num);

                ImageView deleteImageView = (ImageView) holder.findView(R.id.delete);
                ImageView editImageView = (ImageView) holder.findView(R.id.edit);
                if (good.goods != null) {
                    // Image reset and URL loading are skipped while the list reports it is
                    // measuring; the default image is set before the URL so rows without a
                    // thumbnail never show another row's picture.
                    if (!listView.isMeasuring()) {
                        icon.showResource(R.drawable.default_goods_img);
                        if (!TextUtils.isEmpty(good.goods.thumbnail)) {
                            icon.loadUrl(good.goods.thumbnail);
                        }
                    }
                    if (!TextUtils.isEmpty(good.goods.goodsName)) {
                        // Text containing a font closing tag is passed to highlightRedText for
                        // styled display; a null result leaves the view's current text untouched.
                        if (good.goods.goodsName.contains("</font>")) {
                            SpannableString ss = TextFormatUtils.highlightRedText(good.goods.goodsName);
                            if (ss != null)
                                name.setText(ss);
                        } else {
                            name.setText(good.goods.goodsName);
                        }
                    } else {
                        name.setText("");
                    }
                    if (!TextUtils.isEmpty(good.goods.goodsCode)) {
                        // The same highlight path applies to the code, with the plain label
                        // prefixed through TextUtils.concat so the styling is kept.
                        if (good.goods.goodsCode.contains("</font>")) {
                            SpannableString ss = TextFormatUtils.highlightRedText(good.goods.goodsCode);
                            if (ss != null)
                                code.setText(TextUtils.concat("编码：", ss));
                        } else {
                            code.setText("编码：" + good.goods.goodsCode);
                        }
                    } else {
                        code.setText("编码：");
                    }

                }
                // The quantity is shown for every row, even when good.goods is null and the other
                // fields are skipped.
                num.setText("×" + DecimalUtils.formatFloat(good.num));
                editImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The edit icon opens the quantity dialog for this row's index.
                        showQuantityDialog(position);
                    }
                });
                deleteImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Rows whose state value is "3" must be confirmed through a dialog before
                        // removal; every other state, including a null state, is removed at once.
                        if (good.materialGoodsStateOption != null && "3".equals(good.materialGoodsStateOption.getValue())) {
                            confirmDeleteGood(position);
                        } else {
                            removeGoodAt(position);
                        }
                    }

                });
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Builds a detached picked row from a partly picked good: its quantity is the picked quantity
     * and its state is set to value "4" with the picked description. Goods fields are copied one
     * by one, so good.goods must be non-null here.
     */
    private MaterialGood copyAsPicked(MaterialGood good) {
        MaterialGood pickedGood = new MaterialGood();
        pickedGood.pickedNum = good.pickedNum;
        State state = new State();
        pickedGood.materialGoodsStateOption = state;
        state.value = "4";
        state.desc = "已领料";
        // num is set from pickedNum so the copy reports only the picked amount.
        pickedGood.num = pickedGood.pickedNum;
        pickedGood.totalCostPrice = good.totalCostPrice;
        pickedGood.materialGoodsId = good.materialGoodsId;
        GoodsBillDetail goodsBillDetail = new GoodsBillDetail();
        pickedGood.goods = goodsBillDetail;
        goodsBillDetail.goodsId = good.goods.goodsId;
        goodsBillDetail.goodsName = good.goods.goodsName;
        goodsBillDetail.goodsCode = good.goods.goodsCode;
        goodsBillDetail.alarmNum = good.goods.alarmNum;
        goodsBillDetail.thumbnail = good.goods.thumbnail;
        goodsBillDetail.images = good.goods.images;
        pickedGood.inventoryTotalNum = good.inventoryTotalNum;
        pickedGood.purchaseBillGoods = good.purchaseBillGoods;
        pickedGood.inventoryInGoods = good.inventoryInGoods;
        return pickedGood;
    }

    /**
     * 提交数据给服务端前重新组装材料单数据
     */
    private List<MaterialGood> buildSubmitGoods() {
        // 列表中编辑后的商品
        List<MaterialGood> righEditList = new ArrayList<MaterialGood>();
        // 已领料的商品
        List<MaterialGood> leftList = new ArrayList<MaterialGood>();
        // 最终合并后的数据
        List<MaterialGood> totalList = new ArrayList<MaterialGood>();
        // Each on-screen row becomes a new MaterialGood carrying only ids and quantity, taking ids
        // from the nested goods when present and otherwise from the row's own goodsId.
        if (materialGoods != null && materialGoods.size() > 0) {
            for (MaterialGood materialGood : materialGoods) {
                MaterialGood good = new MaterialGood();
                if (materialGood.goods != null) {
                    good.goodsId = materialGood.goods.goodsId;
                    good.inventoryInDetailId = materialGood.goods.inventoryInDetailId;
                    good.inventoryInDetailCode = materialGood.goods.inventoryInDetailCode;
                } else {
                    if (!TextUtils.isEmpty(materialGood.goodsId))
                        good.goodsId = materialGood.goodsId;
                }
                good.num = materialGood.num;
                good.materialGoodsId = materialGood.materialGoodsId;
                righEditList.add(good);
            }
        }
        // Picked goods come from billDetail.hasPickedMaterialGood, not from the pickedGoods field.
        if (billDetail != null) {
            if (billDetail.hasPickedMaterialGood != null && billDetail.hasPickedMaterialGood.size() > 0) {
                for (MaterialGood hasPickedGood : billDetail.hasPickedMaterialGood) {
                    MaterialGood good = new MaterialGood();
                    if (hasPickedGood.goods != null) {
                        good.goodsId = hasPickedGood.goods.goodsId;
                        good.inventoryInDetailId = hasPickedGood.goods.inventoryInDetailId;
                        good.inventoryInBillCode = hasPickedGood.goods.inventoryInBillCode;
                    } else {
                        if (!TextUtils.isEmpty(hasPickedGood.goodsId))
                            good.goodsId = hasPickedGood.goodsId;
                    }
                    good.num = hasPickedGood.num;
                    good.pickedNum = hasPickedGood.pickedNum;
                    good.materialGoodsId = hasPickedGood.materialGoodsId;
                    leftList.add(good);
                }
            }
        }
        // Merges by goodsId: each picked entry with the same goodsId as an edited row adds its num
        // to that row and is removed. Example: edited A×2 and picked A×3, B×1 give A×5 from the
        // edited side and B×1 left over. Edited rows need a non-null goodsId for equals.
        for (MaterialGood goods : righEditList) {
            Iterator<MaterialGood> iterator = leftList.iterator();
            while (iterator.hasNext()) {
                MaterialGood leftGoods = iterator.next();
                if (goods.goodsId.equals(leftGoods.goodsId)) {
                    goods.num += leftGoods.num;
                    iterator.remove();
                }
            }
        }
        // Edited rows come first, then picked goods that matched no edited row.
        if (righEditList.size() > 0) {
            totalList.addAll(righEditList);
        }
        if (leftList.size() > 0) {
            totalList.addAll(leftList);
        }
        return totalList;
    }

    /**
     * 对于已领料的商品，其数量是领料数量
     * 对于未领料的商品，其数量是材料单的数量 - 领料数量
     */
    private void splitPickedGoods() {
        // Example for a partly picked row with num 5 and pickedNum 2: a picked copy with num 2
        // goes to pickedGoods and the row itself drops to 3 and stays unpicked. The lists are
        // cleared only when the loaded bill actually has goods.
        if (materialBill != null && materialBill.materialGoods != null) {
            unpickedGoods.clear();
            pickedGoods.clear();
            materialGoods.clear();
            for (MaterialGood good : materialBill.materialGoods) {
                if (good.materialGoodsStateOption != null && "4".equals(good.materialGoodsStateOption.getValue())) {
                    good.num = good.pickedNum;
                    pickedGoods.add(good);
                } else {
                    if (good.pickedNum > 0) {
                        MaterialGood pickedGood = copyAsPicked(good);
                        pickedGoods.add(pickedGood);
                        // The subtraction runs through DecimalUtils.subtract2 on the string forms
                        // and is parsed back to float.
                        good.num = Float.valueOf(DecimalUtils.subtract2(String.valueOf(good.num), String.valueOf(good.pickedNum)));
                    }
                    unpickedGoods.add(good);
                }
            }
            // Only unpicked rows are displayed, and the adapter is rebuilt over the refilled list.
            materialGoods.addAll(unpickedGoods);
            initAdapter();
        }
    }

    /**
     * 重新加载单据并刷新界面
     */
    private void reloadBill() {
        // Without billDetail the request carries no billId.
        BillMainBoardRequest request = new BillMainBoardRequest();
        if (billDetail != null) {
            request.billId = billDetail.billId;
        }

        MainBoardTask task = new MainBoardTask(activity, new TaskListener<ResponseResult<BillDetailResult>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {
                dismissProgressDialog();
                boolean success = false;
                String message = activity.getString(R.string.operate_failure);
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        success = true;
                    }
                }
                // A successful reload replaces billDetail and calls refreshBillInfo, which locks
                // again and reloads the goods; a success without a result object changes nothing.
                if (success) {
                    if (result.resultObject != null) {
                        // 刷新界面
                        billDetail = result.resultObject;
                        refreshBillInfo();
                    }
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void submitMaterialBill() {
        // origin carries only the bill ids plus the merged goods; materialGoods stays unset when
        // the merged list is empty.
        MaterialBill origin = new MaterialBill();
        if (billDetail != null) {
            origin.billId = billDetail.billId;
            if (billDetail.materialBill != null) {
                origin.materialBillId = billDetail.materialBill.materialBillId;
            }
        }
        List<MaterialGood> goods = buildSubmitGoods();
        if (goods != null && goods.size() > 0) {
            origin.materialGoods = new ArrayList<MaterialGood>();
            origin.materialGoods.addAll(goods);
        }
        MaterialBillTask task = new MaterialBillTask(activity, new TaskListener<ResponseResult<MaterialBill>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<MaterialBill> result) {
                dismissProgressDialog();
                boolean success = false;
                String message = MaterialBillDetailFragment.this.getString(R.string.operate_failure);
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        success = true;
                    }
                }
                // On success the server's bill replaces billDetail.materialBill and is posted
                // under the update action before the activity closes. billDetail is dereferenced
                // here, so it must be non-null.
                if (success) {
                    EventMessage msg = new EventMessage();
                    msg.setAction("update_materials_list_action");
                    billDetail.materialBill = result.resultObject;
                    msg.putObject("BillDetailResult", billDetail);
                    EventBus.getDefault().post(msg);
                    activity.finish();

                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    if (result != null) {
                        // For this one result code the bill is reloaded, and the same update event
                        // is posted with whatever resultObject came back; other failures only show
                        // the toast.
                        if ("MATERIAL.ESM00003".equals(result.code)) {
                            reloadBill();
                            EventMessage msg = new EventMessage();
                            msg.setAction("update_materials_list_action");
                            billDetail.materialBill = result.resultObject;
                            msg.putObject("BillDetailResult", billDetail);
                            EventBus.getDefault().post(msg);
                        }
                    }
                }
            }
        });
        task.setMaterialBill(origin);
        task.execute();
    }

    /**
     * 填写数量的对话框
     */
    private void showQuantityDialog(final int position) {
        // The callback writes into the row at the position captured when the dialog opened, so the
        // list must not change while it is open.
        quantityDialog = new QuantityInputDialog(activity, new QuantityInputDialog.InventoryNumCallback() {

            @Override
            public void onCancelClick() {
                quantityDialog.dismiss();
            }

            @Override
            public void onConfirm(float count) {
                quantityDialog.dismiss();
                materialGoods.get(position).num = count;
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            }
        });
        // The dialog opens prefilled with the row's current quantity.
        quantityDialog.setCount(materialGoods.get(position).num);
        quantityDialog.show();
    }

    private void removeGoodAt(int position) {
        // Removing from the backing list also drops the row from the next submission, since
        // buildSubmitGoods reads materialGoods.
        materialGoods.remove(position);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The left button maps to type 2 (add goods) and the right button to type 1 (submit),
        // matching confirmBill's doc.
        switch (v.getId()) {
            case R.id.left_btn:
                confirmBill(2);
                break;
            case R.id.right_btn:
                confirmBill(1);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lock is released whenever the fragment is destroyed, using the cached activity.
        releaseBillLock();
    }

    /**
     * confirmType:1 提交单据；2 添加商品
     */
    private void confirmBill(int confirmType) {
        LockInfoRequest request = new LockInfoRequest();
        if (billDetail != null) {
            request.id = billDetail.billId;
        }
        // Both actions first ask the server whether this bill's lock is still held; on failure
        // only a toast is shown and neither action runs.
        LostLockCheckTask task = new LostLockCheckTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean success = false;
                String message = activity.getString(R.string.operate_failure);
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        success = true;
                    }
                }
                if (!success) {
                    ToastUtils.showSampleToast(activity, message);
                } else {
                    if (1 == confirmType) {
                        submitMaterialBill();
                    } else {
                        CarInfo carInfo = null;
                        if (billDetail != null) {
                            carInfo = billDetail.car;
                        }
                        // Opens the shared goods selection screen with two true flags and the
                        // bill's car, which may be null; addGoodsFromMap is the public entry that
                        // merges such a selection back into the list.
                        ActivityNavigator.openInventoryCommonSelectGoodsList(activity, true, true, carInfo);
                    }
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }


    private void loadMaterialDetail() {
        QueryMaterialDetailRequest request = new QueryMaterialDetailRequest();
        if (billDetail != null) {
            if (billDetail.materialBill != null) {
                request.materialBillId = billDetail.materialBill.materialBillId;
            }
        }

        // This task shows no progress itself but dismisses the dialog when done, which also covers
        // a dialog still open from an earlier step.
        MaterialDetailTask task = new MaterialDetailTask(activity, new TaskListener<ResponseResult<MaterialBill>>() {

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResponseResult<MaterialBill> result) {
                dismissProgressDialog();
                boolean success = false;
                String message = activity.getString(R.string.operate_failure);
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        success = true;
                    }
                }
                if (!success) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                } else {
                    // A successful load with a bill replaces materialBill and re-splits it, which
                    // rebuilds the adapter.
                    if (result.resultObject != null) {
                        materialBill = result.resultObject;
                        splitPickedGoods();
                    }
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 加锁
     */
    private void lockBill() {
        LockInfoRequest request = new LockInfoRequest();
        if (billDetail != null) {
            request.id = billDetail.billId;
        }
        // The lock result is not reported to the user; a lost lock surfaces later in confirmBill
        // through LostLockCheckTask.
        LockTask lockTask = new LockTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                activity.getString(R.string.operate_failure);
            }
        });
        lockTask.setRequest(request);
        lockTask.execute();
    }

    /**
     * For each selected entry, a listed row whose nested goods has the same goodsId gets the
     * selected num added. Otherwise a new row is appended, built from the selection with an empty
     * StoreRoomInventory. Example: list A×2 with selection A×1, B×3 gives A×3 and a new B×3. Rows
     * with null goods are never matched.
     */
    public void addGoodsFromMap(Map<String, GoodsBillDetail> selectGoodMap) {
        for (Map.Entry<String, GoodsBillDetail> entry : selectGoodMap.entrySet()) {
            boolean isSameGood = false;
            GoodsBillDetail selectGoodsBillDetail = entry.getValue();
            if (materialGoods != null && materialGoods.size() > 0) {
                for (int position = 0; position < materialGoods.size(); position++) {
                    GoodsBillDetail localGoodsBillDetail = materialGoods.get(position).goods;
                    if (localGoodsBillDetail != null) {
                        // Matching stops at the first row with the same goodsId, so at most one
                        // row grows per selected entry.
                        if (localGoodsBillDetail.goodsId.equals(selectGoodsBillDetail.goodsId)) {//同一种商品时，原数量加上新添加的数量
                            materialGoods.get(position).num += selectGoodsBillDetail.num;
                            isSameGood = true;
                            Logger.verbose(TAG, "materialGoods333333");
                            break;
                        }
                    }
                }
                if (!isSameGood) {
                    MaterialGood good = new MaterialGood();
                    GoodsBillDetail goodsBillDetail = new GoodsBillDetail();
                    good.goods = goodsBillDetail;
                    goodsBillDetail.goodsName = selectGoodsBillDetail.goodsName;
                    goodsBillDetail.goodsCode = selectGoodsBillDetail.goodsCode;
                    goodsBillDetail.goodsId = selectGoodsBillDetail.goodsId;
                    goodsBillDetail.alarmNum = selectGoodsBillDetail.alarmNum;
                    goodsBillDetail.thumbnail = selectGoodsBillDetail.thumbnail;
                    good.goodsId = selectGoodsBillDetail.goodsId;
                    good.num = selectGoodsBillDetail.num;
                    // A new, empty StoreRoomInventory is attached to every added row.
                    good.storeRoomInventory = new StoreRoomInventory();
                    good.inventoryInDetailId = selectGoodsBillDetail.inventoryInDetailId;
                    good.inventoryInBillCode = selectGoodsBillDetail.inventoryInBillCode;
                    goodsBillDetail.inventoryInDetailId = selectGoodsBillDetail.inventoryInDetailId;
                    materialGoods.add(good);
                    Logger.verbose(TAG, "materialGoods111111");
                }
            } else {
                //材料单为空时，直接添加对应商品
                MaterialGood good = new MaterialGood();
                GoodsBillDetail goodsBillDetail = new GoodsBillDetail();
                good.goods = goodsBillDetail;
                goodsBillDetail.goodsName = selectGoodsBillDetail.goodsName;
                goodsBillDetail.goodsCode = selectGoodsBillDetail.goodsCode;
                goodsBillDetail.goodsId = selectGoodsBillDetail.goodsId;
                goodsBillDetail.alarmNum = selectGoodsBillDetail.alarmNum;
                goodsBillDetail.thumbnail = selectGoodsBillDetail.thumbnail;
                good.goodsId = selectGoodsBillDetail.goodsId;
                good.num = selectGoodsBillDetail.num;
                good.storeRoomInventory = new StoreRoomInventory();
                good.inventoryInDetailId = selectGoodsBillDetail.inventoryInDetailId;
                good.inventoryInBillCode = selectGoodsBillDetail.inventoryInBillCode;
                goodsBillDetail.inventoryInDetailId = selectGoodsBillDetail.inventoryInDetailId;
                materialGoods.add(good);
                Logger.verbose(TAG, "materialGoods222222");
            }

        }
        // The adapter is still null when no bill detail has loaded yet, so one is created over the
        // list just filled.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        else {
            initAdapter();
        }
    }

    /**
     * Removal happens only on confirm; cancelling leaves the row in place.
     */
    public void confirmDeleteGood(final int position) {
        ConfirmDialog confirmDialog = new ConfirmDialog<Void>(activity, new ConfirmListener<Void>() {

            @Override
            public void onConfirm(Void... t) {
                removeGoodAt(position);
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        confirmDialog.setMessage("本商品已操作采购且还未入库，确定要从材料单删除此商品？");
        // The dialog was just created, so this check only guards against show being called on an
        // already visible dialog.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }
}
