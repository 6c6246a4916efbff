/*
 * Shows and edits the inventory base settings: automatic deduction, whether stock may go negative,
 * the default outbound store room and the overstock period. initView finds the views, wires clicks
 * and starts a SettingDetailTask. bindSettings copies that task's result into the widgets and into
 * the autoDeduction, allowMinusInventory and storeRoom fields. Clicks flip those fields and their
 * icons, and updateStatusText rewrites the summary line from them. setStoreRoom replaces the room
 * from outside the fragment. saveSettings sends the fields plus the typed period in an
 * InventoryBaseSettingSaveTask and closes the activity once the server accepts it.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.InventoryBaseSettingRequest;
import com.jalvonex.supercarstore.model.InventorySettingModel;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import org.android.tools.Toast.ToastUtils;
import org.android.tools.screen.ScreenUtils;

import app.task2.InventoryBaseSettingSaveTask;
import app.task2.SettingDetailTask;

/**
 * 基本设置
 */
public class InventorySettingFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = InventorySettingFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout headerLayout;
    private ImageView autoDeductionSwitch;
    private TextView statusText;
    private ImageView tipIcon;
    private LinearLayout storeRoomLayout;
    private TextView storeRoomNameText;
    private LinearLayout autoDeductionLayout;
    private ImageView allowMinusSwitch;
    private EditText overstockPeriodInput;
    /**
     * Mirrors the auto-deduction switch icon; it is sent as isAutoDeduction on save and read by
     * updateStatusText.
     */
    private boolean autoDeduction;
    /**
     * Mirrors the negative-stock checkbox icon; onClick forces it to false whenever auto deduction
     * is switched off.
     */
    private boolean allowMinusInventory;
    /**
     * Default outbound room, set by bindSettings or setStoreRoom; saveSettings refuses to save
     * while it is null or its id is empty.
     */
    private StoreRoomDetail storeRoom;

    /**
     * A null model returns early and leaves the current widget state as it is. The room is rebuilt
     * as a new StoreRoomDetail holding only the id and name, so a model without a room id still
     * yields a non-null storeRoom whose empty id saveSettings rejects.
     */
    private void bindSettings(InventorySettingModel inventorySettingModel) {
        if (inventorySettingModel == null) {
            return;
        }
        if (inventorySettingModel.isAutoDeduction) {
            autoDeductionSwitch.setImageResource(R.drawable.on);
            // The extra options panel is visible only while auto deduction is on.
            autoDeductionLayout.setVisibility(View.VISIBLE);
            autoDeduction = true;
        } else {
            autoDeductionSwitch.setImageResource(R.drawable.off);
            autoDeductionLayout.setVisibility(View.GONE);
            autoDeduction = false;
        }

        if (inventorySettingModel.isAllowMinusInventory) {
            allowMinusInventory = true;
            allowMinusSwitch.setImageResource(R.drawable.checked);
        } else {
            allowMinusSwitch.setImageResource(R.drawable.uncheck);
            allowMinusInventory = false;
        }

        // Runs only after both flags are set, because the summary text depends on both of them.
        updateStatusText();

        storeRoomNameText.setText(inventorySettingModel.storeRoomName);
        storeRoom = new StoreRoomDetail();
        storeRoom.storeRoomId = inventorySettingModel.storeRoomId;
        storeRoom.storeRoomName = inventorySettingModel.storeRoomName;

        String overstockPeriod = inventorySettingModel.overstockPeriod;
        // An empty or null period leaves the input holding whatever it had before.
        if (!TextUtils.isEmpty(overstockPeriod)) {
            overstockPeriodInput.setText(overstockPeriod);
            Editable etext = overstockPeriodInput.getText();
            // Puts the cursor at the end of the loaded value, so typing continues after the
            // existing digits.
            Selection.setSelection(etext, overstockPeriodInput.length());
        }
    }


    private void findViews(View view) {
        headerLayout = (LinearLayout) view.findViewById(R.id.header);
        autoDeductionSwitch = (ImageView) view.findViewById(R.id.auto_deduction_switch);
        tipIcon = (ImageView) view.findViewById(R.id.tip_iv);
        statusText = (TextView) view.findViewById(R.id.status);
        storeRoomLayout = (LinearLayout) view.findViewById(R.id.layout_default_store_room);
        autoDeductionLayout = (LinearLayout) view.findViewById(R.id.layout_auto_deduction_settings);
        allowMinusSwitch = (ImageView) view.findViewById(R.id.allow_minus_inventory_switch);
        storeRoomNameText = (TextView) view.findViewById(R.id.store_room_name);
        overstockPeriodInput = (EditText) view.findViewById(R.id.overstock_period_input);
    }


    /**
     * Picks one of three summaries: auto on with negative stock allowed, auto on without it, or
     * manual picking. When auto deduction is off, the negative-stock flag is not consulted.
     */
    private void updateStatusText(){
        if(autoDeduction){
            if(allowMinusInventory){
                statusText.setText("已开启自动扣减，并允许负库存出库，接车单结账后将自动扣减库存");
            }else{
                statusText.setText("已开启自动扣减，但不允许负库存出库，材料无库存时，接车单将无法结账");
            }
        }else{
            statusText.setText("需手动领料，不允许负库存出库");
        }
    }

    /**
     * Loads the current settings once, when the view is built. A null result shows the generic
     * loading-failure text, and an unsuccessful one shows the server's msg. A successful result
     * with no body binds nothing and shows no message.
     */
    private void init() {
        new SettingDetailTask(activity, new TaskListener<ResponseResult<SettingDetailResult>>() {
            @Override
            public void onProgressUpdate(String... values) {
                // The progress dialog is shown from the progress callback, not from onPreExecute,
                // which is left empty.
                showProgressDialog();
            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResponseResult<SettingDetailResult> result) {
                dismissProgressDialog();
                String msgTip = activity.getString(R.string.tip_loading_failure);
                boolean success = false;
                if (result != null) {
                    msgTip = result.msg;
                    if (result.success) {
                        success = true;
                        SettingDetailResult settingDetailResult = result.resultObject;
                        if (settingDetailResult != null) {
                            InventorySettingModel inventorySettingModel = settingDetailResult.inventorySettingModel;
                            bindSettings(inventorySettingModel);
                        }
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msgTip, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    /**
     * Builds a focusable 200dp-wide popup holding the auto-deduction explanation. It is anchored
     * below allowMinusSwitch rather than below the view passed in. Pressing Back or touching
     * anywhere inside it dismisses it.
     */
    private void showAutoDeductionTip(View view){
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.tip_text, null);
        int popupWidth = ScreenUtils.getInstance().dip2px(200);  // 200dp
        final PopupWindow popupWindow = new PopupWindow(popupView, popupWidth, WindowManager.LayoutParams.WRAP_CONTENT, true);

        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 测量View的宽高
        popupView.measure(0, 0);
        int popupHeight = popupView.getMeasuredHeight();

        int[] location = new int[2];

        popupWindow.setFocusable(true);

        // 设置监听
        popupView.setFocusableInTouchMode(true);
        // The popup content was made focusable in touch mode just above so that this key listener
        // receives Back.
        popupView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss(); // 按返回键时关闭PopupWindow并消费该事件
                        return true;
                    }
                }
                return false;
            }
        }); // 监听返回事件
        // 点击弹窗内容时关闭popupWindow
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Returning false lets the touch event continue after the popup has been
                // dismissed.
                return false;
            }
        });
        TextView contentTextView = (TextView) popupView.findViewById(R.id.content);
        String content=
                "自动扣减逻辑：\n" +
                        "库存商品的需求车牌与结账车牌相同，将优先扣减，再按先进先出顺序扣减库存。";
        contentTextView.setText(content);
        view.getLocationOnScreen(location);
        popupWindow.showAsDropDown(allowMinusSwitch);
    }
    /**
     * The header row and the switch icon share one toggle branch in onClick, and the tip icon
     * opens the explanation popup.
     */
    private void setListener() {
        storeRoomLayout.setOnClickListener(this);
        autoDeductionSwitch.setOnClickListener(this);
        tipIcon.setOnClickListener(this);
        headerLayout.setOnClickListener(this);
        allowMinusSwitch.setOnClickListener(this);
    }

    /**
     * 保存库存设置
     */
    public void saveSettings() {
        // A room with a non-empty id is required before any request is built, and the toast asks
        // for a default outbound room.
        if (storeRoom == null || TextUtils.isEmpty(storeRoom.storeRoomId)) {
            ToastUtils.showSampleToast(activity, "请设置默认出货仓库");
            return;
        }
        InventoryBaseSettingRequest inventoryBaseSettingRequest = new InventoryBaseSettingRequest();
        inventoryBaseSettingRequest.isAutoDeduction = autoDeduction;
        inventoryBaseSettingRequest.isAllowMinusInventory = allowMinusInventory;
        if (storeRoom != null) {
            inventoryBaseSettingRequest.storeRoomId = storeRoom.storeRoomId;
        }
        // The period unit is always sent as "0".
        String overstockPeriodUnit="0";
        String overstockPeriod= overstockPeriodInput.getText().toString().trim();
        inventoryBaseSettingRequest.overstockPeriodUnit=overstockPeriodUnit;
        // A blank period falls back to "30". For example, an input of "  " trims to "", so the
        // request carries "30"; any other trimmed text is sent unchanged.
        if(!TextUtils.isEmpty(overstockPeriod)){
            inventoryBaseSettingRequest.overstockPeriod=overstockPeriod;
        }else{
            inventoryBaseSettingRequest.overstockPeriod= "30";
        }
        InventoryBaseSettingSaveTask inventoryBaseSettingSaveTask = new InventoryBaseSettingSaveTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                String msgTip = activity.getString(R.string.tip_loading_failure);
                boolean success = false;
                if (result != null) {
                    msgTip = result.msg;
                    if (result.success) {
                        success = true;
                        // The activity closes only after the server reports success, so a failed
                        // save keeps the user on the screen with a toast.
                        activity.finish();
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msgTip, Toast.LENGTH_SHORT).show();
                }
            }
        });
        inventoryBaseSettingSaveTask.setInventoryBaseSettingRequest(inventoryBaseSettingRequest);
        inventoryBaseSettingSaveTask.execute();

    }


    /**
     * The room's name is read directly, so the room must be non-null.
     */
    public void setStoreRoom(StoreRoomDetail room) {
        this.storeRoom = room;
        storeRoomNameText.setText(room.storeRoomName);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_inventory_setting;
    }

    @Override
    protected void initView(View view) {
        this.activity = getActivity();
        findViews(view);
        setListener();
        // Runs after findViews because its result callback writes into the views that findViews
        // looks up.
        init();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header:
            case R.id.auto_deduction_switch:
                // Switching auto deduction off also unchecks negative stock. Switching it back on
                // therefore starts with negative stock unchecked.
                if(autoDeduction){
                    autoDeductionSwitch.setImageResource(R.drawable.off);
                    autoDeduction=false;
                    autoDeductionLayout.setVisibility(View.GONE);
                    allowMinusInventory = false;
                    allowMinusSwitch.setImageResource(R.drawable.uncheck);
                } else{
                    autoDeductionSwitch.setImageResource(R.drawable.on);
                    autoDeduction=true;
                    // Turning it on only shows the panel again; the negative-stock flag keeps its
                    // current value.
                    autoDeductionLayout.setVisibility(View.VISIBLE);
                }
                updateStatusText();
                break;
            case R.id.tip_iv:
                showAutoDeductionTip(tipIcon);
                break;
            case R.id.layout_default_store_room:
                // Passes the current room to the picker, and that room may still be null before
                // the settings have loaded.
                ActivityNavigator.openSelectInventoryRoomsList(activity, storeRoom);
                break;
            case R.id.allow_minus_inventory_switch:
            case R.id.layout_auto_deduction_settings:
                // Flips only the negative-stock flag and icon; auto deduction is left as it is.
                if(allowMinusInventory){
                    allowMinusSwitch.setImageResource(R.drawable.uncheck);
                    allowMinusInventory=false;
                }else{
                    allowMinusSwitch.setImageResource(R.drawable.checked);
                    allowMinusInventory=true;
                }
                updateStatusText();
                break;
        }
    }
}
