/*
 * Shows the car attached to the bill passed in the activity's intent, and drives the step from
 * that car to a maintenance work order. init reads the bill, loads the car's details in a
 * background task and shows its mileage; showCarInfo and showMileage fill the vinCode, mileage and
 * cloudCarModelId fields that validateAndSubmit checks later. The bottom button either checks the
 * bill's edit lock first or validates at once. Validation then submits maintenance with a known
 * cloud car model, or looks up models by VIN, binds a single match and then submits. Most network
 * steps share one listener shape: progress dialog before, dismiss after, and a toast with the
 * server message or a generic load-failure text when the step fails.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.CarBindRequest;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.CarModelDetailListResult;
import com.jalvonex.supercarstore.model.LockInfo;
import com.jalvonex.supercarstore.model.LockInfoRequest;
import com.jalvonex.supercarstore.model.MaintenanceDetail;
import com.jalvonex.supercarstore.model.MaintenanceRequest;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.QueryCarRequest;
import com.jalvonex.supercarstore.model.TotalModelDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

import app.task2.CarBindTask;
import app.task2.CarDetailTask;
import app.task2.CarModelDetailTask;
import app.task2.ForceLockTask;
import app.task2.GetLockInfoTask;
import app.task2.MainBoardTask;
import app.task2.MaintenanceDetailTask;
import app.util3.CarFeatureHelper;
import app.util3.DecimalUtils;
import app.util3.DialogHelper;
import chat.ChatSessionLauncher;

/**
 * 单据中的车辆信息
 */
@SuppressLint("ValidFragment")
public class BillCarFragment extends BaseProgressFragment implements View.OnClickListener {
    private final static String TAG = BillCarFragment.class.getSimpleName();
    private RoundedImageView iv_car;// 车辆图片
    private TextView tv_car_number;// 车牌
    private TextView tv_model;// 车型
    private TextView tv_vin;// 车架号
    private TextView tv_mileage;// 里程
    private TextView tv_vin_hint;
    private TextView tv_mileage_hint;
    private ImageView iv_car_info;// 车辆详情
    private ImageView iv_main_board;// 主板
    private Button btn_common_bottom;
    private MessageDialog permissionDialog;// 联系＋获取编辑权限
    private MessageDialog refreshDialog;// 刷新
    /**
     * Set only by showVinCode from the loaded car's uniqueId, so it stays null until car details
     * arrive; validateAndSubmit accepts only non-empty values of exactly 17 characters.
     */
    private String vinCode;// 车架号
    /**
     * Set by showMileage as a numeric string; validateAndSubmit and showMileage both parse it with
     * Float.parseFloat, so it must be a valid number when non-empty.
     */
    private String mileage;// 里程
    private Activity activity;
    /**
     * Holds the last lock record whose desc was non-empty; showRefreshDialog reads its realName to
     * build the warning text.
     */
    private LockInfo lockInfo;
    private BillDetailResult billDetail;
    /**
     * Copied from the lock record's desc. It is sent as the account id when forcing the lock
     * release, and it is the target of the chat session; when empty, neither action runs.
     */
    private String lockDesc;
    /**
     * Taken from the loaded car details; when non-empty, validation submits maintenance directly
     * and skips the VIN model lookup.
     */
    private String cloudCarModelId;

    /**
     * Only these three views react to clicks; onClick tells them apart by view id.
     */
    private void setListener() {
        iv_car_info.setOnClickListener(this);
        iv_main_board.setOnClickListener(this);
        btn_common_bottom.setOnClickListener(this);
    }

    /**
     * Must run before init, because the task callbacks that init starts write into these views.
     */
    private void bindViews(View view) {
        iv_car = (RoundedImageView) view.findViewById(R.id.iv_car);
        tv_car_number = (TextView) view.findViewById(R.id.tv_car_number);
        tv_model = (TextView) view.findViewById(R.id.tv_model);
        tv_vin = (TextView) view.findViewById(R.id.tv_vin);
        tv_mileage = (TextView) view.findViewById(R.id.tv_mileage);
        tv_vin_hint = (TextView) view.findViewById(R.id.tv_vin_hint);
        tv_mileage_hint = (TextView) view.findViewById(R.id.tv_mileage_hint);
        iv_car_info = (ImageView) view.findViewById(R.id.iv_car_info);
        iv_main_board = (ImageView) view.findViewById(R.id.iv_main_board);
        btn_common_bottom = (Button) view.findViewById(R.id.btn_common_bottom);
    }

    // 强制释放编辑权限
    private void releaseLock() {
        // Forces the bill's edit lock free. The bill id is left unset when there is no bill.
        LockInfoRequest request = new LockInfoRequest();
        if (billDetail != null) {
            request.id = billDetail.billId;
        }
        request.netEasyAccountId = lockDesc;// 网易云账号
        ForceLockTask task = new ForceLockTask(activity,
                new TaskListener<ResponseResult<Void>>() {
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
                        // If the server answers but reports failure, the toast shows the server's
                        // own msg instead of the generic load-failure text.
                        boolean isSuccess = false;
                        String msg = activity.getString(R.string.common_load_fail);
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                isSuccess = true;
                                // Once the lock is released, validation runs again so the submit
                                // that the lock held up carries on without another button press.
                                validateAndSubmit();
                            }
                        }
                        if (!isSuccess) {
                            ToastUtils.showSampleToast(activity, msg);
                        }
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    // 主板
    private void openMainBoard() {
        // Asks the server for the bill's main-board data and opens the reception edit screen with
        // the returned bill. A successful response with a null object opens nothing and shows no
        // toast.
        BillMainBoardRequest request = new BillMainBoardRequest();
        if (billDetail != null) {
            request.billId = billDetail.billId;
        }
        MainBoardTask task = new MainBoardTask(activity,
                new TaskListener<ResponseResult<BillDetailResult>>() {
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
                        boolean isSuccess = false;
                        String msg = activity.getString(R.string.common_load_fail);
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                isSuccess = true;
                                if (result.resultObject != null) {
                                    ActivityNavigator.openReceptionEditInfo(activity, result.resultObject);
                                }
                            }
                        }
                        if (!isSuccess) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    // 加载车辆信息
    private void loadCarInfo() {
        // With no bill or no car, the detail task still runs, with an empty car id.
        String carId;
        if (billDetail != null && billDetail.car != null) {
            carId = billDetail.car.carId;
        } else {
            carId = "";
        }
        new CarDetailTask(activity,
                new TaskListener<ResponseResult<CarInfoDetailResult>>() {
                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<CarInfoDetailResult> result) {
                        dismissProgressDialog();
                        boolean isSuccess = false;
                        String msg = activity.getString(R.string.common_load_fail);
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                isSuccess = true;
                                // The result object may be null here; showCarInfo then shows
                                // placeholder texts and leaves vinCode unset, so validation stops
                                // at the VIN check.
                                showCarInfo(result.resultObject);
                            }
                        }
                        if (!isSuccess) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute(carId);
    }

    /**
     * Dereferences billDetail directly. It is reached only after validation has passed, and that
     * needs a vinCode, which is set only when init found a bill and loaded its car.
     */
    private void submitMaintenance(String cloudCarModelId) {
        MaintenanceRequest request = new MaintenanceRequest();
        if (billDetail.car != null) {
            request.carId = billDetail.car.carId;
        }
        request.cloudCarModelId = cloudCarModelId;
        // The mileage shown by showMileage, already checked as non-empty and non-zero by
        // validateAndSubmit.
        request.mileage = mileage;// 当前里程
        if (billDetail.memberCard != null) {
            request.cardId = billDetail.memberCard.cardId;
        }
        MaintenanceDetailTask task = new MaintenanceDetailTask(activity,
                new TaskListener<ResponseResult<MaintenanceDetail>>() {
                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<MaintenanceDetail> result) {
                        dismissProgressDialog();
                        boolean isSuccess = false;
                        String msg = activity.getString(R.string.common_load_fail);
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                isSuccess = true;
                                if (result.resultObject != null) {
                                    ActivityNavigator.openMaintenanceDetail(activity, billDetail, result.resultObject);
                                    // The host activity is finished after the maintenance detail
                                    // screen opens, so going back does not return to this bill
                                    // step.
                                    activity.finish();
                                }
                            }
                        }
                        if (!isSuccess) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    public void init() {
        // The bill comes from the serialized intent extra with key "BillDetailResult". Without it
        // nothing loads, every field stays null and the views keep their layout defaults.
        billDetail = (BillDetailResult) activity.getIntent().getSerializableExtra("BillDetailResult");
        if (billDetail != null) {
            loadCarInfo();
            // Mileage comes from the bill's own car record, not from the detail task, so it shows
            // at once, before the car details arrive.
            if (billDetail.car != null) {
                showMileage(billDetail.car.mileage);
            }
        }
    }

    @Override
    protected void initView(View view) {
        // The activity is captured first because bindViews' listeners and init's tasks all use it;
        // then the order is views, listeners, data.
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_bill_car;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_car_info:
                if (billDetail != null) {
                    // Opens car editing with the bill's car, which may be null; nothing opens when
                    // there is no bill.
                    ActivityNavigator.openEditCarInfo(activity, null, billDetail.car);
                }
                break;
            case R.id.iv_main_board:
                openMainBoard();
                break;
            case R.id.btn_common_bottom:
                if (billDetail != null && billDetail.stateOption != null) {
                    // A state value of "0" sends the flow through the lock check. The break skips
                    // the direct validation below, because checkEditLock calls validateAndSubmit
                    // itself on its own paths.
                    if ("0".equals(billDetail.stateOption.getValue())) {// 需检查编辑锁
                        checkEditLock();
                        break;
                    }
                }
                validateAndSubmit();
                break;
            default:
                break;
        }
    }

    // 验证并提交
    private void validateAndSubmit() {
        // 验证车辆信息
        if (TextUtils.isEmpty(vinCode)) {
            // Checks run in a fixed order and stop at the first failure: VIN present, VIN exactly
            // 17 characters, mileage present, mileage non-zero. For example, a 16-character VIN
            // stops here at the length toast, whatever the mileage.
            Toast.makeText(activity, "请先输入车架号", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(vinCode) && vinCode.length() != 17) {
            Toast.makeText(activity, "非17位的车架号，请确认", Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(mileage)) {
                Toast.makeText(activity, "请先填写当前进店里程", Toast.LENGTH_SHORT).show();
            } else {
                // Compares the parsed value with zero, so "0" and "0.0" are both rejected and
                // "12.5" passes.
                if (!TextUtils.isEmpty(mileage) && Float.parseFloat(mileage) == 0) {
                    Toast.makeText(activity, "请填写正确的当前进店里程", Toast.LENGTH_SHORT).show();
                } else {
                    // 验证通过
                    if (!TextUtils.isEmpty(cloudCarModelId)) {
                        // 进入保养施工单
                        submitMaintenance(cloudCarModelId);
                    } else if (!CarFeatureHelper.hasValidFeature("CAR_INFORMATION")) {
                        // Without the car-information feature, only a confirm dialog appears and
                        // nothing is submitted; the VIN lookup needs that feature.
                        DialogHelper.showConfirmDialog(activity);
                    } else {
                        // 分两种情况处理：查询到1个车型or多个车型
                        queryCarModel();
                    }
                }
            }
        }
    }

    /**
     * 绑定车型
     *
     * @param model
     */
    private void bindCarModel(final TotalModelDetail model) {
        // Binds the bill's car to the chosen model's levelId. The car id stays unset when the bill
        // has no car.
        CarBindRequest request = new CarBindRequest();
        if (billDetail.car != null) {
            request.carId = billDetail.car.carId;
        }
        request.levelId = model.levelId;
        CarBindTask task = new CarBindTask(activity,
                new TaskListener<ResponseResult<Void>>() {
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
                        String msg = activity.getString(R.string.common_load_fail);
                        boolean isSuccess = false;
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                isSuccess = true;
                                // Uses the bound model's cloudCarModelId rather than the field,
                                // which is still empty on this path because that emptiness is what
                                // led to the lookup.
                                submitMaintenance(model.cloudCarModelId);
                            }
                        }
                        if (!isSuccess)
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    // 车辆信息未配置，按车架号查询车型
    private void queryCarModel() {
        // The VIN sent here has already passed the 17-character check in validateAndSubmit.
        QueryCarRequest request = new QueryCarRequest();
        request.vinCode = vinCode;
        CarModelDetailTask task = new CarModelDetailTask(activity,
                new TaskListener<ResponseResult<CarModelDetailListResult>>() {
                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<CarModelDetailListResult> result) {
                        dismissProgressDialog();
                        String msg = activity.getString(R.string.common_load_fail);
                        boolean isSuccess = false;
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                isSuccess = true;
                                msg = activity.getString(R.string.common_delete_success);
                                if (result.resultObject != null) {
                                    List<TotalModelDetail> datas = result.resultObject.vehicleList;
                                    if (datas != null && datas.size() > 0) {

                                        // The number of matches picks the path. One model is bound
                                        // at once and the hint is cleared; two or more only show a
                                        // hint asking the user to choose in the configuration
                                        // details; an empty list or a null result object shows the
                                        // no-result hint. Nothing is submitted unless there is
                                        // exactly one match.
                                        if (datas.size() == 1) {
                                            tv_vin_hint.setText("");
                                            TotalModelDetail model = datas.get(0);
                                            // 只有1个车型，直接绑定
                                            bindCarModel(model);
                                        } else {
                                            tv_vin_hint
                                                    .setText("当前车架号含多种车型信息，请点击配置详情进行选择");
                                            Toast.makeText(activity,
                                                    "当前车架号含多种车型信息，请点击配置详情进行选择",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        tv_vin_hint.setText("该车架号暂无查询结果，请确认车架号是否正确");
                                        Toast.makeText(activity,
                                                "该车架号暂无查询结果，请确认车架号是否正确",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    tv_vin_hint.setText("该车架号暂无查询结果，请确认车架号是否正确");
                                    Toast.makeText(activity, "该车架号暂无查询结果，请确认车架号是否正确",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        if (!isSuccess)
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    // 检查车辆工单锁
    private void checkEditLock() {
        // Asks whether someone else is editing this bill. No progress dialog is shown for this
        // query.
        LockInfoRequest request = new LockInfoRequest();
        if (billDetail != null) {
            request.id = billDetail.billId;
        }
        GetLockInfoTask task = new GetLockInfoTask(activity,
                new TaskListener<ResponseResult<LockInfo>>() {
                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(ResponseResult<LockInfo> result) {
                        activity.getString(R.string.common_load_fail);
                        // A null response ends the flow here, with no submit and no message.
                        if (result != null) {
                            boolean isSuccess = false;
                            if (result.success) {
                                isSuccess = true;
                                // The bill counts as locked only when the lock record has a
                                // non-empty desc; a missing record or an empty desc goes straight
                                // on to validation.
                                if (result.resultObject != null
                                        && !TextUtils.isEmpty(result.resultObject.desc)) {
                                    lockInfo = result.resultObject;
                                    // The message names the current editor and the platform they
                                    // are editing on, and offers both dialog actions: contact
                                    // them, or take the edit right.
                                    String content = "员工" + lockInfo.realName + "正在" + lockInfo.platform
                                            + "编辑报价单，本次无法编辑，点击联系" + lockInfo.realName
                                            + "或已确认" + lockInfo.realName + "未在编辑时，点击获取编辑权";
                                    // 联系xx+获取编辑权
                                    lockDesc = result.resultObject.desc;
                                    showPermissionDialog(content, lockInfo.realName);
                                } else {
                                    validateAndSubmit();
                                }
                            }
                            // A failed lock query does not block the user; validation and submit
                            // go on as if the bill were unlocked.
                            if (!isSuccess) {
                                validateAndSubmit();// 查询失败也继续提交
                            }
                        }
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Fills every car view and stores the VIN and cloud model id that validation depends on. A
     * null argument shows placeholders and leaves those stored fields unchanged.
     */
    public void showCarInfo(CarInfoDetailResult carInfo) {
        if (carInfo != null) {
            loadCarImage(carInfo.imagePath);
            showCarNumber(carInfo.carNumber);
            showCarModel(carInfo.type, carInfo.modelDetail);
            showVinCode(carInfo.uniqueId);
            cloudCarModelId = carInfo.cloudCarModelId;
        } else {
            iv_car.setPlaceholderResource(R.drawable.empty_drawable);
            tv_car_number.setText("");
            tv_model.setText("未有车型");
            tv_vin.setText("请先输入车架号");
            // Makes the VIN hint visible, here and for every later hint text.
            tv_vin_hint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the raw string for validation and shows it formatted with a "KM" suffix. For example,
     * "0" shows formatted with "KM" plus the correct-mileage hint, and an empty value clears the
     * view and shows the fill-in-mileage hint.
     */
    public void showMileage(String mileage) {
        this.mileage = mileage;
        if (!TextUtils.isEmpty(mileage)) {
            tv_mileage.setText(DecimalUtils.format(this.mileage) + "KM");
            // Parses the raw string, not the formatted one, so a non-numeric mileage would throw
            // here.
            if (Float.parseFloat(this.mileage) == 0) {
                tv_mileage_hint.setText("请填写正确的当前进店里程");
            } else {
                tv_mileage_hint.setText("");
            }
        } else {
            tv_mileage.setText("");
            tv_mileage_hint.setText("请先填写当前进店里程");
        }
    }

    private void loadCarImage(String imagePath) {
        // The placeholder is set first and stays in place when the path is empty.
        iv_car.setPlaceholderResource(R.drawable.empty_drawable);
        if (!TextUtils.isEmpty(imagePath)) {
            iv_car.setImageUrl(imagePath);
        }
    }

    private void showCarNumber(String carNumber) {
        if (!TextUtils.isEmpty(carNumber)) {
            tv_car_number.setText(carNumber);
        } else {
            tv_car_number.setText("");
        }
    }

    /**
     * Picks the first non-empty text in this order: the car's type string, then the model detail's
     * description, then the "no model" text.
     */
    private void showCarModel(String model, ModelDetail modelDetail) {
        if (!TextUtils.isEmpty(model)) {
            tv_model.setText(model);
        } else {
            if (modelDetail != null && !TextUtils.isEmpty(modelDetail.description)) {
                tv_model.setText(modelDetail.description);
            } else {
                tv_model.setText("未有车型");
            }
        }
    }

    private void showVinCode(String vinCode) {
        // Stored even when its length is wrong, so validateAndSubmit sees the same value and
        // repeats the 17-character check before any request is sent.
        this.vinCode = vinCode;
        if (!TextUtils.isEmpty(this.vinCode)) {
            tv_vin.setText(this.vinCode);
            if (this.vinCode.length() != 17) {
                // For example, a 16-character VIN is shown as it is, with the non-17-digit hint
                // below it.
                tv_vin_hint.setText("非17位的车架号，请确认");
            } else {
                tv_vin_hint.setText("");
            }
        } else {
            tv_vin.setText("");
            tv_vin_hint.setText("请先输入车架号");
        }
    }

    /**
     * 显示「联系＋获取编辑权」弹框
     */
    private void showPermissionDialog(String content, final String realName) {
        // The confirm action opens the refresh warning. The cancel action opens a chat with
        // lockDesc when it is set and closes this dialog; otherwise it shows a paid-feature toast
        // and the dialog stays open.
        permissionDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                showRefreshDialog();
                // The field is assigned before show(), so this listener always closes the current
                // dialog instance.
                permissionDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                if (TextUtils.isEmpty(lockDesc)) {
                    ToastUtils.showSampleToast(activity, "当前功能（实时聊天工具）为付费功能 ，如需开通，请联系：020-12345678");
                } else {
                    ChatSessionLauncher.launch(activity, lockDesc);
                    permissionDialog.dismiss();
                }
            }
        });
        permissionDialog.setTitleText("提示");
        permissionDialog.setMessage(content);
        permissionDialog.setConfirmText("获取编辑权");
        permissionDialog.setCancelText("联系" + realName);
        permissionDialog.setCancelVisible(true);
        permissionDialog.show();
    }

    private void showRefreshDialog() {
        // Confirming releases the lock only when lockDesc is non-empty; a successful release then
        // runs validation again through releaseLock. Both buttons close the dialog.
        refreshDialog = new MessageDialog(activity,
                new MessageDialog.OnActionListener() {
                    @Override
                    public void onConfirmClick() {
                        if (!TextUtils.isEmpty(lockDesc)) {
                            releaseLock();
                        }
                        refreshDialog.dismiss();
                    }

                    @Override
                    public void onCancelClick() {
                        refreshDialog.dismiss();
                    }
                });
        refreshDialog.setFinishOnBack(true);
        refreshDialog.setTitleText("提示");
        // Without a lock record, the dialog shows no message text, only its buttons.
        if (lockInfo != null) {
            refreshDialog.setMessage("继续操作有可能造成员工" + lockInfo.realName + "的操作内容丢失，点击确定，将刷新页面获得本单编辑权限");
        }
        refreshDialog.setConfirmText("确定");
        refreshDialog.setCancelText("取消");
        refreshDialog.show();
    }
}
