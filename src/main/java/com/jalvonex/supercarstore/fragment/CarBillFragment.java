/*
 * Shows a recognized car's bill summary and its camera-recognition records, and lets the user
 * start a reception or open a bill for that car. initView reads carId, carNumber and
 * identificationCarId from the hosting activity's intent. init then either fetches the car and
 * client summary (when carId is present) and chains into the recognition list, or shows only the
 * plate with an unbound state and loads the list directly. Recognition records are paged ten at a
 * time through pageIndex, which the load-more listener raises and failure paths lower; the first
 * page builds the adapter and later pages append to it. The two buttons run a chain of tasks: look
 * up the car by plate, read the bill setting, check open receptions, and then navigate or ask the
 * user through a dialog.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.CarDiscernRecordDetailItem;
import com.jalvonex.supercarstore.model.CarDiscernRecordDetailRequest;
import com.jalvonex.supercarstore.model.CarDiscernRecordDetailResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CarListItem;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.LineBean;
import com.jalvonex.supercarstore.model.QueryByKeyRequest;
import com.jalvonex.supercarstore.model.Reception;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.dictionaries.CameraDiscernRecordType;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

import recycleradapter.RecyclerAdapter;
import recyclerholder.RecyclerViewHolder;
import permission.LocalStore;
import app.task2.BillQueryCarTask;
import app.task2.CarDiscernRecordDetailTask;
import app.task2.CarListTask;
import app.task2.SettingDetailTask;
import app.util3.CharSequenceUtils;
import app.util3.DialogHelper;
import app.util3.ListUtils;

public class CarBillFragment extends BaseProgressFragment implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Car matched by plate in queryCarByNumber. It stays null when no returned row matches the
     * plate, and openCarOrBill uses that null to choose the create-owner screen.
     */
    private CarItem selectedCar;
    /**
     * Plate from the intent. It is used as the car search key, inside toast and dialog text, and
     * as a navigation argument.
     */
    private String carNumber;
    /**
     * Car id from the intent. When it is empty, init skips the bill summary query and shows the
     * unbound layout.
     */
    private String carId;
    private Activity activity;
    private LinearLayout emptyLayout;
    private LinearLayout contentLayout;
    private LinearLayout clientLayout;
    private LinearLayout unboundLayout;
    private LinearLayout carInfoLayout;
    private ImageView clientTypeIcon;
    private ImageView genderIcon;
    private ImageView clientLevelIcon;
    private LinearLayout carLayout;
    private RemoteImageView carImage;
    private ImageView carPhotoIcon;
    private TextView carNumberText;
    private TextView vehicleTypeText;
    private TextView modelText;
    private TextView clientNameText;
    private TextView vipText;
    private TextView clientPhoneText;
    private TextView billText;
    private TextView unboundText;
    private Button primaryButton;
    private Button secondaryButton;
    /**
     * Key for the recognition-record query. readIntentExtras finishes the activity when this is
     * empty.
     */
    private String identificationCarId;
    /**
     * Zero-based page of recognition history. The request start is pageIndex * 10, so pageIndex 2
     * asks for rows starting at 20.
     */
    private int pageIndex = 0;
    /**
     * Null means no page has been bound yet. bindDiscernRecords uses this to decide whether to add
     * the header rows and create the adapter, or only to append rows.
     */
    private RecyclerAdapter<Object> billAdapter;
    /**
     * Kept in a field so the dialog's own listener callbacks can dismiss it.
     */
    private com.jalvonex.supercarstore.view.dialog.MessageDialog confirmDialog;

    @Override
    protected int getContentView() {
        return R.layout.fragment_car_bill;
    }

    /**
     * bindViews must run first because setListener and init both use the bound views.
     * readIntentExtras must run before init because init branches on carId.
     */
    @Override
    protected void initView(View body) {
        activity = getActivity();
        bindViews(body);
        setListener();
        readIntentExtras();
        init();
    }

    /**
     * Resets paging and drops the adapter, so the next bound page rebuilds the list with its
     * headers. Calling it again reloads everything from the first page.
     */
    public void init() {
        pageIndex = 0;
        billAdapter = null;
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(carId)) {
            loadBillInfo();
        } else {
            carNumberText.setText(carNumber);
            clientLayout.setVisibility(View.GONE);
            unboundLayout.setVisibility(View.VISIBLE);
            carInfoLayout.setVisibility(View.GONE);
            carPhotoIcon.setVisibility(View.GONE);
            loadDiscernRecords();
        }
    }

    /**
     * Queries the car and client summary by carId. Recognition records load only after a
     * successful response, so a failure leaves the list unloaded and only shows a toast.
     */
    public void loadBillInfo() {
        BillRequest request = new BillRequest();
        request.carId = carId;
        BillQueryCarTask task = new BillQueryCarTask(activity, new TaskCallback<ResponseResult<BillQueryCarResult>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResponseResult<BillQueryCarResult> response) {
                boolean success = false;
                // This default message covers a null response. A non-null response replaces it
                // with its own msg, whatever that holds.
                String errorMessage = activity.getString(R.string.server_error);
                if (response != null) {
                    errorMessage = response.msg;
                    if (response.success) {
                        success = true;
                        bindCarInfo(response.resultObject);
                        loadDiscernRecords();
                    }
                }
                if (!success) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Fills the car section from result.car and the client section from result.client, each
     * handled independently. The unbound layout is hidden first and shown again only when the
     * client is missing or has an empty name. The car layout gets its click listener only here, so
     * tapping it does nothing until a car has been bound.
     */
    private void bindCarInfo(BillQueryCarResult billQueryCarResult) {
        CarInfo car = billQueryCarResult.car;
        Client client = billQueryCarResult.client;
        unboundLayout.setVisibility(View.GONE);
        if (car != null) {
            carLayout.setOnClickListener(this);
            carPhotoIcon.setVisibility(View.VISIBLE);
            carImage.loadUrl(car.imagePath);
            carNumberText.setText(car.carNumber);
            // An empty vehicle type hides the label instead of showing a blank.
            if (!TextUtils.isEmpty(car.vehicleType)) {
                vehicleTypeText.setText(car.vehicleType);
                vehicleTypeText.setVisibility(View.VISIBLE);
            } else {
                vehicleTypeText.setVisibility(View.GONE);
            }
            // The model text falls back in order: model description, then car.type, then a fixed
            // placeholder.
            if (car.modelDetail != null && !TextUtils.isEmpty(car.modelDetail.description)) {
                modelText.setText(car.modelDetail.description);
            } else if (!TextUtils.isEmpty(car.type)) {
                modelText.setText(car.type);
            } else {
                modelText.setText("未有车型");
            }
            carInfoLayout.setVisibility(View.VISIBLE);
            // For example, reachedTimes 3 and consumedTotal "120" give "到店3次，消费 ¥ 120". The
            // uncleared-debt part is appended only when unclearedDebt is non-empty.
            billText.setText(TextUtils.concat("到店", car.reachedTimes + "次", "，消费 ¥ ", car.consumedTotal));
            if (!TextUtils.isEmpty(car.unclearedDebt)) {
                billText.append("，未销账 ¥ " + car.unclearedDebt);
            }
        }
        if (client != null) {
            if (!TextUtils.isEmpty(client.clientName)) {
                clientLayout.setVisibility(View.VISIBLE);
                clientNameText.setText(client.clientName);
                // Type value "0" gets the business badge and any other value the person badge. A
                // null typeOption leaves the icon as it was.
                if (client.typeOption != null) {
                    if ("0".equals(client.typeOption.getValue())) {
                        clientTypeIcon.setImageResource(R.drawable.business_bg);
                    } else {
                        clientTypeIcon.setImageResource(R.drawable.person_bg);
                    }
                }
                // Level values "0", "1" and "2" map to badge03, badge02 and badge01 respectively.
                // Any other value, or a missing option, hides the icon.
                if (client.clientLevelOption != null && !TextUtils.isEmpty(client.clientLevelOption.value)) {
                    clientLevelIcon.setVisibility(View.VISIBLE);
                    if ("0".equals(client.clientLevelOption.value)) {
                        clientLevelIcon.setImageResource(R.drawable.badge03);
                    } else if ("1".equals(client.clientLevelOption.value)) {
                        clientLevelIcon.setImageResource(R.drawable.badge02);
                    } else if ("2".equals(client.clientLevelOption.value)) {
                        clientLevelIcon.setImageResource(R.drawable.badge01);
                    } else {
                        clientLevelIcon.setVisibility(View.GONE);
                    }
                } else {
                    clientLevelIcon.setVisibility(View.GONE);
                }
                // Gender "1" uses the sex1 image and any other value the sex0 image. A null option
                // hides the icon.
                if (client.genderOption != null) {
                    genderIcon.setVisibility(View.VISIBLE);
                    if ("1".equals(client.genderOption.getValue())) {
                        genderIcon.setImageResource(R.drawable.contact_sex1_img);
                    } else {
                        genderIcon.setImageResource(R.drawable.contact_sex0_img);
                    }
                } else {
                    genderIcon.setVisibility(View.GONE);
                }
                vipText.setVisibility(client.isVip ? View.VISIBLE : View.GONE);
                clientPhoneText.setText(client.clientPhone);
            } else {
                unboundLayout.setVisibility(View.VISIBLE);
                unboundText.setText("未绑定客户");
            }
        } else {
            unboundLayout.setVisibility(View.VISIBLE);
            unboundText.setText("未绑定客户");
        }
    }

    /**
     * On the first page (billAdapter null), the rows are: a today title with its count, today's
     * items, a LineBean divider, a history title with the total history count, then the history
     * items. Later pages only append history items through addData. For example, a first page with
     * 2 today items and 10 history items yields 1 + 2 + 1 + 1 + 10 = 15 rows.
     */
    private void bindDiscernRecords(CarDiscernRecordDetailResult carDiscernRecordDetailResult) {
        List<Object> datas = new ArrayList<>();
        if (null == billAdapter) {
            if (!ListUtils.isEmpty(carDiscernRecordDetailResult.getTodayIdentifications())) {
                datas.add("今日识别（" + carDiscernRecordDetailResult.getTodayIdentifications().size() + "）");
                datas.addAll(carDiscernRecordDetailResult.getTodayIdentifications());
            } else {
                datas.add("今日识别（0）");
            }
            datas.add(new LineBean());
            // The history title uses the server's total history count, not the size of this page.
            datas.add("历史识别（" + carDiscernRecordDetailResult.getIdentificationHistoryCount() + "）");
        }
        if (!ListUtils.isEmpty(carDiscernRecordDetailResult.getIdentificationHistory())) {
            datas.addAll(carDiscernRecordDetailResult.getIdentificationHistory());
        }
        if (null != billAdapter) {
            billAdapter.addData(datas);
        } else {
            // The layout array order must match getItemViewType: index 0 is the title, 1 the
            // divider and 2 a recognition record.
            billAdapter = new RecyclerAdapter<Object>(activity, new int[]{R.layout.item_car_record_title, R.layout.item_billing_line, R.layout.item_car_recognition_info}, datas) {
                @Override
                public void convert(RecyclerViewHolder holder, Object data) {
                    // Strings are titles and get their text set. LineBean rows need no binding.
                    // Record rows fill time, type, workstation and duration.
                    if (data instanceof String) {
                        ((TextView) holder.getView(R.id.tv_car_title_item)).setText((String) data);
                    } else if (data instanceof CarDiscernRecordDetailItem) {
                        CarDiscernRecordDetailItem carDiscernRecordDetailItem = (CarDiscernRecordDetailItem) data;
                        TextView tvTimeCarInfoItem = (TextView) holder.getView(R.id.tv_time_car_info_item);
                        TextView tvModeCarInfoItem = (TextView) holder.getView(R.id.tv_mode_car_info_item);
                        TextView tvWorkCarInfoItem = (TextView) holder.getView(R.id.tv_work_car_info_item);
                        TextView tvDiscernDurationCarInfoItem = (TextView) holder.getView(R.id.tv_discern_duration_car_info_item);
                        String date = carDiscernRecordDetailItem.getDateCreated();
                        if (!TextUtils.isEmpty(date)) {
                            // Each "-" in the created date is replaced with "." for display. An
                            // empty date leaves the view's text untouched.
                            tvTimeCarInfoItem.setText(date.replaceAll("-", "."));
                        }
                        if (carDiscernRecordDetailItem.getTypeOption() != null) {
                            tvModeCarInfoItem.setText(carDiscernRecordDetailItem.getTypeOption().desc);
                            tvModeCarInfoItem.setVisibility(View.VISIBLE);
                        } else {
                            tvModeCarInfoItem.setVisibility(View.GONE);
                        }
                        if (carDiscernRecordDetailItem.getWorkStationTypeOption() != null) {
                            // The workstation line joins the workstation type description, a slash
                            // and the workstation name.
                            tvWorkCarInfoItem.setText(TextUtils.concat("工位：" ,carDiscernRecordDetailItem.getWorkStationTypeOption().desc , "/" , carDiscernRecordDetailItem.getWorkStationName()));
                            tvWorkCarInfoItem.setVisibility(View.VISIBLE);
                        } else {
                            tvWorkCarInfoItem.setVisibility(View.GONE);
                        }
                        // A duration line is shown only for leave-shop and leave-workplace
                        // records, each with its own label. Other types, or a null type, hide it.
                        if (carDiscernRecordDetailItem.getTypeOption() != null && CharSequenceUtils.isContentEqual(carDiscernRecordDetailItem.getTypeOption().value, CameraDiscernRecordType.LEAVE_CAR_SHOP.getValue())) {
                            tvDiscernDurationCarInfoItem.setVisibility(View.VISIBLE);
                            tvDiscernDurationCarInfoItem.setText("在店时长：" + carDiscernRecordDetailItem.getDurationTime());
                        } else if (carDiscernRecordDetailItem.getTypeOption() != null && CharSequenceUtils.isContentEqual(carDiscernRecordDetailItem.getTypeOption().value, CameraDiscernRecordType.LEAVE_WORKPLACE.getValue())) {
                            tvDiscernDurationCarInfoItem.setVisibility(View.VISIBLE);
                            tvDiscernDurationCarInfoItem.setText("上工时长：" + carDiscernRecordDetailItem.getDurationTime());
                        } else {
                            tvDiscernDurationCarInfoItem.setVisibility(View.GONE);
                        }
                    }
                }

                // Returns 0 for String titles, 1 for LineBean dividers and 2 for everything else.
                // Any non-title, non-divider item is therefore bound with the record layout.
                @Override
                public int getItemViewType(int position) {
                    if (getItem(position) instanceof String) {
                        return 0;
                    } else if (getItem(position) instanceof LineBean) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            };
            // The layout manager and adapter are set only once, when the adapter is first created.
            // Later pages reuse them.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(billAdapter);
        }
    }

    /**
     * Looks up every view by id from the inflated body. It must run before any method that touches
     * these fields.
     */
    private void bindViews(View body) {
        emptyLayout = (LinearLayout) body.findViewById(R.id.layout_empty);
        contentLayout = (LinearLayout) body.findViewById(R.id.layout_content);
        refreshLayout = (SmartRefreshLayout) body.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) body.findViewById(R.id.recyclerView);
        //car info
        carNumberText = (TextView) body.findViewById(R.id.tv_car_plate);
        vehicleTypeText = (TextView) body.findViewById(R.id.tv_car_type);
        carImage = (RemoteImageView) body.findViewById(R.id.riv_phone_img);
        modelText = (TextView) body.findViewById(R.id.tv_model);
        vipText = (TextView) body.findViewById(R.id.tv_VIP);
        clientNameText = (TextView) body.findViewById(R.id.tv_name);
        clientPhoneText = (TextView) body.findViewById(R.id.tv_mobile);
        clientTypeIcon = (ImageView) body.findViewById(R.id.iv_client);
        clientLevelIcon = (ImageView) body.findViewById(R.id.iv_business_level);
        genderIcon = (ImageView) body.findViewById(R.id.iv_contact_sex);
        billText = (TextView) body.findViewById(R.id.tv_billing_info);
        primaryButton = (Button) body.findViewById(R.id.btn_receive_car);
        secondaryButton = (Button) body.findViewById(R.id.btn_open_order);
        clientLayout = (LinearLayout) body.findViewById(R.id.ll_client);
        unboundLayout = (LinearLayout) body.findViewById(R.id.ll_not_binding);
        carInfoLayout = (LinearLayout) body.findViewById(R.id.ll_car_info);
        carPhotoIcon = (ImageView) body.findViewById(R.id.iv_business_card);
        carLayout = (LinearLayout) body.findViewById(R.id.ll_car);
        unboundText = (TextView) body.findViewById(R.id.tv_mark);
    }

    /**
     * A missing identificationCarId shows a toast and finishes the activity. The method still
     * returns normally, so initView goes on to call init.
     */
    private void readIntentExtras() {
        identificationCarId = activity.getIntent().getStringExtra("identificationCarId");
        carId = activity.getIntent().getStringExtra("carId");
        carNumber = activity.getIntent().getStringExtra("carNumber");
        if (TextUtils.isEmpty(identificationCarId)) {
            showToast(R.string.clue_detail_invalid);
            activity.finish();
        }
    }

    /**
     * Pull-to-refresh is disabled and only load-more is enabled. The buttons and billing text
     * share this fragment's onClick.
     */
    private void setListener() {
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        billText.setOnClickListener(this);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page index is raised before the request. loadDiscernRecords lowers it again
                // on failure or on an empty later page.
                pageIndex++;
                loadDiscernRecords();
            }
        });
    }

    /**
     * Requests a fixed page of 10 records starting at pageIndex * 10 for identificationCarId.
     */
    private void loadDiscernRecords() {
        CarDiscernRecordDetailRequest request = new CarDiscernRecordDetailRequest();
        request.setStart(pageIndex * 10);
        request.setMax(10);
        request.setIdentificationCarId(identificationCarId);
        CarDiscernRecordDetailTask task = new CarDiscernRecordDetailTask(activity, new TaskCallback<ResponseResult<CarDiscernRecordDetailResult>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResponseResult<CarDiscernRecordDetailResult> response) {
                // finishLoadMore runs on every result, so the load-more indicator stops even on
                // failure.
                refreshLayout.finishLoadMore();
                contentLayout.setVisibility(View.VISIBLE);
                boolean success = false;
                String errorMessage = activity.getString(R.string.server_error);
                if (response != null) {
                        errorMessage = response.msg;
                        if (response.success) {
                            success = true;
                            if (response.resultObject != null) {
                                // Button visibility is updated only for the first page, and only
                                // when the stored user's current company id equals the result's
                                // companyId. Otherwise the buttons keep whatever visibility they
                                // already had.
                                if (pageIndex == 0) {
                                    UserInfo userInfo = LocalStore.getUserInfo();
                                    if (userInfo != null && userInfo.curCompany != null && CharSequenceUtils.isContentEqual(userInfo.curCompany.companyId, response.resultObject.getCompanyId())) {
                                        updateButtonVisibility();
                                    }
                                }
                                // An empty history on a later page means the end of the list, so
                                // the increment is undone and a "no more" toast is shown. When
                                // billAdapter is still null, an empty page is still bound so the
                                // headers appear.
                                if (null != billAdapter && ListUtils.isEmpty(response.resultObject.getIdentificationHistory())) {
                                    pageIndex--;
                                    Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                } else {
                                    bindDiscernRecords(response.resultObject);
                                }
                            }
                        }
                }
                // Undoing the increment on failure makes the next load-more retry the same page.
                if (!success) {
                    pageIndex--;
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Searches cars by plate only, with DialogHelper's progress dialog shown during the request.
     * Found rows lead to the bill-setting check. No rows, or a failed call, open the next screen
     * directly with selectedCar unchanged. A success with a null result object does nothing
     * further.
     */
    private void queryCarByNumber(final boolean isOpenOrder) {
        QueryByKeyRequest queryByKeyRequest = new QueryByKeyRequest();
        queryByKeyRequest.key = carNumber;
        queryByKeyRequest.isCarNumberOnly = true;
        CarListTask carListTask = new CarListTask(activity, new TaskCallback<ResponseResult<CarListItem>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                DialogHelper.showProgress(activity);
            }

            @Override
            public void onPostExecute(ResponseResult<CarListItem> result) {
                DialogHelper.dismissProgress(activity);
                boolean success = false;
                String errorMessage = activity.getString(R.string.server_error);
                if (result != null) {
                    errorMessage = result.msg;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null) {
                            if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                                List<CarItem> carItems = result.resultObject.rows;
                                // findCarByNumber can return null. checkBillSetting then proceeds
                                // with a null selectedCar.
                                selectedCar = findCarByNumber(carItems, carNumber);
                                checkBillSetting(isOpenOrder);
                            } else {
                                openCarOrBill(isOpenOrder);
                            }
                        }
                    }
                }
                if (!success) {
                    openCarOrBill(isOpenOrder);
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
        carListTask.setRequest(queryByKeyRequest);
        carListTask.execute();
    }


    /**
     * true opens the car-wash reception screen with selectedCar, which may be null. false opens
     * owner creation with the plate when no car is selected, or owner info for the selected car.
     */
    public void openCarOrBill(boolean isOpenOrder) {
        if (isOpenOrder) {
            ActivityNavigator.openCarWashReceptionCreate(activity, selectedCar, carNumber);
        } else if (selectedCar == null) {
            ActivityNavigator.openReceptionCreateCarOwner(activity, carNumber, "");
        } else {
            ActivityNavigator.openReceptionCarOwnerInfo(activity, selectedCar);
        }
    }

    /**
     * Shows the fragment's progress dialog. When a bill setting is returned, the dialog is left
     * open and checkReceptions dismisses it on its own result; every other path dismisses it here.
     */
    private void checkBillSetting(final boolean isOpenOrder) {
        SettingDetailTask task = new SettingDetailTask(activity, new TaskCallback<ResponseResult<SettingDetailResult>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<SettingDetailResult> responseResult) {
                String msg = activity.getString(R.string.server_error);
                boolean success = false;
                if (responseResult != null) {
                    msg = responseResult.msg;
                    if (responseResult.success) {
                        success = true;
                        if (responseResult.resultObject != null && responseResult.resultObject.billSettingModel != null) {
                            // multiBill decides in checkReceptions whether open receptions block a
                            // new one or only prompt the user.
                            boolean isMultiBill = responseResult.resultObject.billSettingModel.multiBill;
                            checkReceptions(isOpenOrder, isMultiBill);
                        } else {
                            dismissProgressDialog();
                            openCarOrBill(isOpenOrder);
                        }
                    }
                }
                if (!success) {
                    dismissProgressDialog();
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task.execute();
    }

    /**
     * Re-queries the bill summary by carId and looks at its open receptions. With none,
     * openCarOrBill runs. With some and multi-bill enabled, a dialog lets the user choose. With
     * some and multi-bill disabled, a toast is shown and the first reception's bill detail opens
     * instead of a new reception.
     */
    public void checkReceptions(final boolean isOpenOrder, final boolean isMultiBill) {
        BillRequest request = new BillRequest();
        request.carId = carId;
        BillQueryCarTask task = new BillQueryCarTask(activity, new TaskCallback<ResponseResult<BillQueryCarResult>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResponseResult<BillQueryCarResult> response) {
                // This dismisses the progress dialog left open by checkBillSetting, before any
                // branch runs.
                dismissProgressDialog();
                boolean success = false;
                String errorMessage = activity.getString(R.string.server_error);
                if (response != null) {
                    errorMessage = response.msg;
                    if (response.success) {
                        success = true;
                        BillQueryCarResult billQueryCarResult = response.resultObject;
                        if (billQueryCarResult != null) {
                            if (billQueryCarResult.receptions != null && billQueryCarResult.receptions.size() > 0) {
                                if (isMultiBill) {
                                    showUnfinishedDialog(isOpenOrder);
                                } else {
                                    // Only the first reception is opened. Its billId is wrapped in
                                    // a fresh BillDetailResult, which is the form the navigator
                                    // takes.
                                    Reception currentReception = response.resultObject.receptions.get(0);
                                    if (currentReception != null) {
                                        Toast.makeText(activity, "该车牌（" + carNumber + "）还有未完成的接待单", Toast.LENGTH_LONG).show();
                                        BillDetailResult billDetailResult = new BillDetailResult();
                                        billDetailResult.billId = currentReception.billId;
                                        ActivityNavigator.openReceptionRecordDetailDefault(activity, billDetailResult, true, true);
                                    }
                                }
                            } else {
                                openCarOrBill(isOpenOrder);
                            }
                        }
                    }
                }
                if (!success) {
                    showToast(errorMessage);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Confirm continues with openCarOrBill for the same button choice. Cancel opens the reception
     * search for this plate. Both paths dismiss the dialog through the field.
     */
    private void showUnfinishedDialog(final boolean isOpenOrder) {
        confirmDialog = new com.jalvonex.supercarstore.view.dialog.MessageDialog(activity, new com.jalvonex.supercarstore.view.dialog.MessageDialog.OnActionListener() {

            @Override
            public void onConfirmClick() {
                openCarOrBill(isOpenOrder);
                confirmDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                ActivityNavigator.openReceptionListSearch(activity, carNumber);
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setFinishOnBack(true);
        confirmDialog.setTitleText("提示");
        confirmDialog.setMessage("该车（" + carNumber + "）仍有未完成单据，点击接待进行新开单据");
        confirmDialog.setConfirmText("接待");
        confirmDialog.setCancelText("查看单据");
        confirmDialog.show();
    }

    /**
     * The receive-car button passes true and the open-order button false into the same lookup
     * chain. The car layout and billing text navigate directly with carId and carNumber.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_receive_car:
                queryCarByNumber(true);
                break;
            case R.id.btn_open_order:
                queryCarByNumber(false);
                break;
            case R.id.ll_car:
                ActivityNavigator.openCarDetailCheck(activity, carId, carNumber, false);
                break;
            case R.id.tv_billing_info:
                ActivityNavigator.openCarConsumptionHistory(activity, carNumber, carId);
                break;
        }
    }

    /**
     * Returns the first row whose upper-cased plate equals carNumber exactly as stored, or null
     * when none matches. The given carNumber itself is not upper-cased before comparing.
     */
    private CarItem findCarByNumber(List<CarItem> carItems, String carNumber) {
        for (CarItem car : carItems) {
            if (car.carNumber.toUpperCase().equals(carNumber)) {
                return car;
            }
        }
        return null;
    }

    /**
     * Each button is visible only when the permission set from LocalStore contains its code
     * string: "424" for the primary button and "179" for the secondary one.
     */
    private void updateButtonVisibility() {
        Set<String> aclSet = LocalStore.getAclSet();
        if (aclSet.contains("424")) {
            primaryButton.setVisibility(View.VISIBLE);
        } else {
            primaryButton.setVisibility(View.GONE);
        }
        if (aclSet.contains("179")) {
            secondaryButton.setVisibility(View.VISIBLE);
        } else {
            secondaryButton.setVisibility(View.GONE);
        }
    }
}
