/*
 * Shows a material bill in a MaterialPickFragment and guards editing with a server-side lock on
 * the bill. initView calls updateTitle, which reads the bill from the launching intent, works out
 * billId, materialBillId and carNumber, and adds the title-bar buttons. Tapping edit asks the
 * server who holds the lock. If another employee holds it, a dialog offers a chat or a forced
 * takeover, and a takeover then opens the editor with a bill rebuilt from the fragment. EventBus
 * messages refresh or close the screen while it exists, and onDestroy asks the server to release
 * the lock on billId.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.MaterialPickFragment;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.LockInfo;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.MaterialBill;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.WaitPickingBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ActionSheetPopup;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

import org.android.tools.Toast.ToastUtils;

import app.task2.ForceLockTask;
import app.task2.GetLockInfoTask;
import app.task2.UnlockTask;
import chat.ChatSessionLauncher;

/**
 * 出入库操作
 */
public class InventoryMaterialListAct extends TitleWithLeftIconFragAct {
    private String title = "材料单";
    /**
     * Set from the intent in updateTitle, replaced by EventBus updates, and replaced again by the
     * fragment's rebuilt copy just before the editor opens. A stateOption value of "0" gates both
     * the edit button and the purchase menu item.
     */
    private BillDetailResult billDetail;
    /**
     * Second possible intent source. When it is present, its ids take priority over billDetail's
     * for billId and materialBillId.
     */
    private WaitPickingBillDetail waitPickingBillDetail;
    /**
     * Assigned in initView. Event handlers, tasks and dialogs all go through it, so none of them
     * may run before initView.
     */
    private Activity activity;
    private MaterialPickFragment materialListFragment = new MaterialPickFragment();

    /**
     * Both dialogs are kept in fields so that their own listeners can dismiss them.
     */
    private MessageDialog refreshDialog;
    private MessageDialog permissionDialog;


    private String billId;// 单据id
    /**
     * Set only when the lock query returns a holder with a non-empty desc. showRefreshDialog reads
     * realName from it.
     */
    private LockInfo lockInfo;// 锁定人信息
    /**
     * Chat account of the lock holder. When it is empty, the contact button shows a toast instead
     * of starting a chat.
     */
    private String netEasyAccountId;
    private String carNumber;
    private String materialBillId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy, so bill events reach this screen
        // only while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Runs on every destroy, even when the editor was never opened. It unlocks whatever billId
        // updateTitle derived, and a failed unlock shows a toast.
        releaseEditPermission();
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        String action = event.getAction();
        // 重新加载适配器和刷新数据
        if ("update_materials_list_action".equals(action)) {
            // The field is overwritten even when the payload is missing. The fragment is updated
            // only for a non-null bill, so it keeps its previous data in that case.
            billDetail = (BillDetailResult) event.getObject("BillDetailResult");
            if (billDetail != null) {
                materialListFragment.setBillDetail(billDetail);
            }
        } else if ("picking_finish_action".equals(action)) {// 领料完
            // The picking-finished event closes the screen, which goes through onDestroy and
            // releases the lock.
            activity.finish();
        } else if ("update_material_goods_list_action".equals(action)) {
            // 编辑退出刷新
            materialListFragment.reloadMaterialBill(true);
        } else if ("inventory_invalid_bill".equals(action)) {
            // 作废刷新数据
            materialListFragment.reloadMaterialBill(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Always added, in slot 0. The edit button, when present, goes in slot 1.
     */
    private void addMoreButton() {
        ImageButton moreButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.image_button, null);
        moreButton.setImageResource(R.drawable.ic_ab_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });
        setSlotView(moreButton, 0, true);
    }

    private void addEditButton() {
        LinearLayout addLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_text_button, null);
        TextView editTv = (TextView) addLayout.findViewById(R.id.tv_title);
        editTv.setText("编辑");
        editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkEditPermission();
            }
        });
        setSlotView(addLayout, 1, true);
    }

    /**
     * Code 1 opens the wait-purchase list filtered by carNumber. Code 2 opens the log for
     * materialBillId, which stays null if neither intent object supplied one.
     */
    private void showMoreMenu(View anchorView) {
        ArrayList<ActionSheetPopup.MenuItem> menuItems = buildMenuItems();
        ActionSheetPopup.show(activity, anchorView, menuItems, new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                int code = item.code;
                if (code == 1) {
                    // 去采购
                    ActivityNavigator.openInventoryListWaitPurchaseBill(activity, 0, false, carNumber);
                } else if (code == 2) {
                    // 操作记录
                    ActivityNavigator.openListLogByMaterialBill(activity, materialBillId);
                }
            }
        });
    }

    private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
        ArrayList<ActionSheetPopup.MenuItem> items = new ArrayList<>();
        
        // 去采购
        if (null != billDetail && null != billDetail.stateOption && "0".equals(billDetail.stateOption.getValue()) || null != waitPickingBillDetail) {
            ActionSheetPopup.MenuItem pickingItem = new ActionSheetPopup.MenuItem();
            pickingItem.code = 1;
            pickingItem.title = "去采购";
            items.add(pickingItem);
        }
        
        // 操作记录
        ActionSheetPopup.MenuItem logItem = new ActionSheetPopup.MenuItem();
        logItem.code = 2;
        logItem.title = "操作记录";
        items.add(logItem);
        
        return items;
    }

    /**
     * 获取单据的编辑锁
     */
    private void acquireEditPermission() {
        LockInfoRequest request = new LockInfoRequest();
        request.id = billId;
        ForceLockTask task = new ForceLockTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                // The progress dialog is shown before the request and dismissed first in
                // onPostExecute, whatever the outcome.
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean serverException = true;
                String message = activity.getString(R.string.action_error_with_tip);
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        serverException = false;
                        // 从内存中获取工单信息
                        billDetail = materialListFragment.buildDetailResult();
                        // 跳转到编辑页面
                        ActivityNavigator.openEditInventoryMaterial(activity, billDetail);
                    }
                }
                if (serverException) {
                    // 服务器异常
                    ToastUtils.showSampleToast(activity, message);
                }

            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 判断是否可以编辑单据的业务逻辑
     */
    private void checkEditPermission() {
        LockInfoRequest request = new LockInfoRequest();
        request.id = billId;
        GetLockInfoTask task = new GetLockInfoTask(activity, new TaskListener<ResponseResult<LockInfo>>() {

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<LockInfo> result) {
                boolean serverException = true;
                String message = activity.getString(R.string.action_error_with_tip);
                if (result != null) {
                    if (result.success) {
                        serverException = false;
                        if (result.resultObject != null && !TextUtils.isEmpty(result.resultObject.desc)) {
                            lockInfo = result.resultObject;
                            // Builds a message that names the holder three times along with their
                            // platform. For example, realName "Li" and platform "PC" give
                            // "员工Li正在PC编辑报价单…".
                            String msg = "员工" + lockInfo.realName + "正在" + lockInfo.platform + "编辑报价单，本次无法编辑，点击联系" + lockInfo.realName + "或已确认" + lockInfo.realName + "未在编辑时，点击获取编辑权";
                            netEasyAccountId = result.resultObject.netEasyAccountId;
                            showEditPermissionDialog(msg, lockInfo.realName);
                        } else {
                            // 从内存中获取工单信息
                            billDetail = materialListFragment.buildDetailResult();
                            // 跳转到编辑页面
                            ActivityNavigator.openEditInventoryMaterial(activity, billDetail);
                        }
                    }
                    if (serverException) {
                        // 从内存中获取工单信息
                        billDetail = materialListFragment.buildDetailResult();
                        // 跳转到编辑页面
                        ActivityNavigator.openEditInventoryMaterial(activity, billDetail);
                    }

                } else {
                    // 服务器异常
                    ToastUtils.showSampleToast(activity, message);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 展示是否有编辑权
     */
    private void showEditPermissionDialog(String msg, String realName) {
        permissionDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                // 确认是否强制获取编辑权
                showRefreshDialog();
                permissionDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                // 及时聊天,取点对点联系网易云信账号
                if (TextUtils.isEmpty(netEasyAccountId)) {
                    String text = "当前功能（实时聊天工具）为付费功能 ，如需开通，请联系：000-00000000";
                    ToastUtils.showSampleToast(activity, text);
                } else {
                    ChatSessionLauncher.startChat(activity, netEasyAccountId);
                    permissionDialog.dismiss();
                }
            }
        });
        permissionDialog.setTitleText("提示");
        permissionDialog.setMessage(msg);
        permissionDialog.setConfirmText("获取编辑权");
        permissionDialog.setCancelText("联系" + realName);
        permissionDialog.setCancelVisible(true);
        permissionDialog.show();
    }

    /**
     * Last step before a takeover: only its confirm button calls acquireEditPermission. The
     * warning text is set only when lockInfo is known; otherwise the dialog shows just the title
     * and buttons.
     */
    private void showRefreshDialog() {
        refreshDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                // 获取锁定和加锁
                acquireEditPermission();
                refreshDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                refreshDialog.dismiss();
            }
        });
        refreshDialog.setFinishOnBack(true);
        refreshDialog.setTitleText("提示");
        if (lockInfo != null) {
            refreshDialog.setMessage("继续操作有可能造成员工" + lockInfo.realName + "的操作内容丢失，点击确定，将刷新页面获得本单编辑权限");
        }
        refreshDialog.setConfirmText("确定");
        refreshDialog.setCancelText("取消");
        refreshDialog.show();
    }

    /**
     * 退出页面释放锁权限
     */
    private void releaseEditPermission() {
        LockInfoRequest request = new LockInfoRequest();
        request.id = billId;
        UnlockTask task = new UnlockTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                boolean serverException = true;
                String message = activity.getString(R.string.action_error_with_tip);
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        serverException = false;
                    }
                }
                if (serverException) {
                    // 服务器异常
                    ToastUtils.showSampleToast(activity, message);
                }

            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Reads both possible bill objects from the intent. waitPickingBillDetail decides
     * materialBillId and billId, while billDetail, when present, decides carNumber and the
     * edit-button rule.
     */
    private void updateTitle() {
        billDetail = (BillDetailResult) activity.getIntent().getSerializableExtra("BillDetailResult");
        waitPickingBillDetail = (WaitPickingBillDetail) activity.getIntent().getSerializableExtra("WaitPickingBillDetail");
        if (waitPickingBillDetail != null) {
            materialBillId = waitPickingBillDetail.materialBillId;
        } else if (billDetail != null) {
            MaterialBill materialBill=billDetail.materialBill;
            if (materialBill!=null){
                materialBillId = materialBill.materialBillId;
            }
        }

        // 有编辑权限才展示编辑的按钮
        Set<String> aclSet = LocalStore.getAclSet();
        if (billDetail != null) {
            CarInfo car = billDetail.car;
            if (car != null) {
                carNumber = car.carNumber;
            }
            // 状态为"0"时才展示编辑按钮
            State stateOption = billDetail.stateOption;
            // From a full bill, the edit button needs both state "0" and "125" in the ACL set.
            // From a waiting-pick bill, only the ACL entry is checked.
            if (stateOption != null && "0".equals(stateOption.getValue()) && aclSet.contains("125")) {
                addEditButton();
            }
        } else if (waitPickingBillDetail != null) {
            carNumber = waitPickingBillDetail.carNumber;
            if (aclSet.contains("125")) {
                addEditButton();
            }
        }
        // 操作记录
        addMoreButton();
        // With both objects in the intent, billId comes from waitPickingBillDetail. With neither,
        // it stays null, and the lock calls send a null id.
        if (null != waitPickingBillDetail) {
            billId = waitPickingBillDetail.billId;
        } else if (billDetail != null) {
            billId = billDetail.billId;
        }
    }

    @Override
    protected Fragment getContentFragment() {
        return materialListFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return title;
    }

    @Override
    protected void initView() {
        super.initView();
        // Must come before updateTitle, which reads the intent through this field.
        this.activity = this;
        updateTitle();
    }
}
