/*
 * Edits or creates one service item, optionally seeded from a cloud service record, then saves it
 * and hands the saved item to whichever screen opened it. initView locates the views, wires the
 * click handlers and price formatter, then init reads the launch intent to pick edit mode, cloud
 * prefill or preset categories. The fields active, share, serviceCategory, serviceSubCategory and
 * cloudServiceInfo hold the form state between clicks, the async cloud load and the save.
 * saveService validates and submits a ServiceBillSaveTask, posts EventBus messages, and by the
 * type extra either finishes at once or calls queryAndAddService to route the full item before
 * finishing.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Category;
import com.jalvonex.supercarstore.model.CloudServiceDetailRequest;
import com.jalvonex.supercarstore.model.CloudServiceInfo;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceQueryResult;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import app.task2.CloudServiceDetailTask;
import app.task2.ServiceBillSaveTask;
import app.task2.ServiceQueryTask;
import app.util3.CompanyUtils;
import app.util3.DateUtils;
import app.util3.DiscountInputHelper;

public class ServiceItemEditFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = ServiceItemEditFragment.class.getSimpleName();
    private ScrollView scrollView;
    private Activity activity;
    private LinearLayout cloudServiceLayout;
    private TextView cloudNameView, cloudCodeView, cloudPriceView;
    private TextView resetButton;
    private TextView noteView;
    private View dividerView;
    private LinearLayout cloudInfoLayout;
    private EditText nameEdit;
    private LinearLayout categoryLayout;
    private TextView categoryText;
    private EditText priceEdit;
    private EditText codeEdit;
    private LinearLayout activeLayout;
    private ImageView activeIcon;
    private LinearLayout shareLayout;
    private ImageView shareIcon;
    private EditText remarkEdit;
    /**
     * Both flags start checked and flip in onClick together with their icons; an edited item can
     * overwrite them in init, and saveService sends them.
     */
    private boolean active=true,share=true;
    /**
     * Launch extra, default 0, that picks the route after saving: 0 finishes in the save callback,
     * while 1, 4, 5, 7 and 8 are routed in queryAndAddService.
     */
    private int type;
    private String cardId;
    /**
     * Item passed in for editing; null means a new item is being created, and saveService reuses
     * its id so the save targets the same record.
     */
    private ServiceBillDetail serviceBillDetail;
    private String cloudServiceItemId;
    /**
     * Set only by the cloud detail callback; it feeds the read-only cloud panel, the reset button
     * and the cloud ids sent on save.
     */
    private CloudServiceInfo cloudServiceInfo;
    /**
     * When true, the type 0 path finishes without setting an activity result.
     */
    private boolean isServiceCategoryList;
    /**
     * Passed through unchanged in the add_normal_service event.
     */
    private int position;
    private boolean isAddNormalService;
    /**
     * Current category choice; saveService refuses to save while both this and the sub category
     * are null.
     */
    private ServiceCategory serviceCategory;
    private ServiceSubCategory serviceSubCategory;

    @Override
    protected int getContentView() {
        return R.layout.service_item_edit_fragment;
    }

    @Override
    protected void initView(View contentView) {
        // Stored before the other steps run, because init, setListener and every task callback use
        // it for intent extras, resources and toasts.
        activity = getActivity();
        findViews(contentView);
        setListener();
        // Runs after findViews and setListener because it writes into the located views.
        init();
    }

    private void findViews(View contentView) {
        scrollView=(ScrollView)contentView.findViewById(R.id.scroll_view);
        cloudServiceLayout=(LinearLayout)contentView.findViewById(R.id.ll_cloud_service);
        cloudNameView=(TextView)contentView.findViewById(R.id.tv_cloud_name);
        cloudCodeView=(TextView)contentView.findViewById(R.id.tv_cloud_code);
        cloudPriceView=(TextView)contentView.findViewById(R.id.tv_cloud_price);
        resetButton = (TextView) contentView.findViewById(R.id.tv_reset);
        noteView = (TextView) contentView.findViewById(R.id.tv_note);
        dividerView=contentView.findViewById(R.id.divider2);
        cloudInfoLayout=(LinearLayout)contentView.findViewById(R.id.ll_cloud_info);
        nameEdit=(EditText)contentView.findViewById(R.id.et_item_name);
        categoryLayout=(LinearLayout)contentView.findViewById(R.id.ll_category);
        categoryText=(TextView)contentView.findViewById(R.id.tv_category);
        priceEdit=(EditText)contentView.findViewById(R.id.et_price);
        codeEdit=(EditText)contentView.findViewById(R.id.et_code);
        activeLayout=(LinearLayout)contentView.findViewById(R.id.ll_active);
        activeIcon=(ImageView)contentView.findViewById(R.id.iv_active_icon);
        shareLayout=(LinearLayout)contentView.findViewById(R.id.ll_share);
        shareIcon=(ImageView)contentView.findViewById(R.id.iv_share_icon);
        remarkEdit=(EditText)contentView.findViewById(R.id.et_remark);
    }

    private void init() {
        // Missing extras fall back to type 0, position 0 and both flags false.
        type = activity.getIntent().getIntExtra("type", 0);
        cardId = activity.getIntent().getStringExtra("cardId");
        cloudServiceItemId = activity.getIntent().getStringExtra("CloudServiceItemId");
        isServiceCategoryList = activity.getIntent().getBooleanExtra("isServiceCategoryList", false);
        position = activity.getIntent().getIntExtra("position", 0);
        isAddNormalService=activity.getIntent().getBooleanExtra("isAddNormalService", false);
        // The cloud panel, info block and divider appear only when a cloud item id was supplied,
        // and only then is the detail requested.
        if(!TextUtils.isEmpty(cloudServiceItemId)){
            cloudServiceLayout.setVisibility(View.VISIBLE);
            cloudInfoLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            loadCloudServiceDetail();
        }
        else{
            cloudServiceLayout.setVisibility(View.GONE);
            cloudInfoLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        
        // The share option shows only for a chain central company; saveService sends isShare under
        // the same check, so other companies never send it.
        if (CompanyUtils.isChainCentralCompany()) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }
        // Draws the reset label as blue underlined text through its Paint.
        resetButton.getPaint().setColor(activity.getResources().getColor(R.color.blue_bebdffc));
        resetButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        resetButton.getPaint().setAntiAlias(true);

        // An optional content extra prefills the name, but in edit mode the item's own name
        // replaces it a few lines later.
        String content = activity.getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(content)) {
            nameEdit.setText(content);
            nameEdit.setSelection(content.length());
        }
        serviceBillDetail = (ServiceBillDetail) activity.getIntent().getSerializableExtra("ServiceInfo");
        // Edit mode: the form is filled from the passed item.
        if (serviceBillDetail != null) {//修改
            nameEdit.setText(serviceBillDetail.name);
            nameEdit.setSelection(nameEdit.length());
            codeEdit.setText(serviceBillDetail.serviceItemCode);
            // The item's category objects are copied into the ServiceCategory and
            // ServiceSubCategory types that setCategory takes; if both are null, setCategory is
            // skipped and the selection fields stay null.
            ServiceCategory category1 = null;
            ServiceSubCategory category2 = null;
            if (serviceBillDetail.firstCategory != null) {
                category1 = new ServiceCategory();
                category1.categoryId = serviceBillDetail.firstCategory.categoryId;
                category1.name = serviceBillDetail.firstCategory.name;
            }
            if (serviceBillDetail.secondCategory != null) {
                category2 = new ServiceSubCategory();
                category2.categoryId = serviceBillDetail.secondCategory.categoryId;
                category2.name = serviceBillDetail.secondCategory.name;
            }
            if (category1 != null || category2 != null) {
                setCategory(category1, category2);
            }
            priceEdit.setText(serviceBillDetail.price);
            if(!TextUtils.isEmpty(serviceBillDetail.remark)){
                remarkEdit.setText(serviceBillDetail.remark) ;
            }
            // isShare is checked for null first; a null value keeps share at its default true and
            // leaves the icon as the layout draws it.
            if (serviceBillDetail.isShare != null) {
                if (serviceBillDetail.isShare) {
                    share=true;
                    shareIcon.setImageResource(R.drawable.checkbox_selected);
                } else {
                    share=false;
                    shareIcon.setImageResource(R.drawable.checkbox_unselected);
                }
            }
            if (serviceBillDetail.isActive) {
                active = true;
                activeIcon.setImageResource(R.drawable.checkbox_selected);
            } else {
                active = false;
                activeIcon.setImageResource(R.drawable.checkbox_unselected);
            }
        }
        else {//新建
            // New mode: fill from the cloud record if it has been loaded already, otherwise take
            // preset categories from the intent; if both of those are missing, setCategory just
            // clears the category text.
            if(cloudServiceInfo!=null){
                nameEdit.setText(cloudServiceInfo.name);
                nameEdit.setSelection(nameEdit.length());
                priceEdit.setText(cloudServiceInfo.price);
                remarkEdit.setText(cloudServiceInfo.remark);
            }
            else{
                ServiceSubCategory subCategory01= (ServiceSubCategory) activity.getIntent().getSerializableExtra("subCategory");
                ServiceCategory category01= (ServiceCategory) activity.getIntent().getSerializableExtra("serviceCategory");
                setCategory(category01,subCategory01);
            }
        }
    }

    /**
     * Shows the cloud record in the read-only panel, with a yuan sign before the price or "无" when
     * the price is empty, then copies it into the editable fields, replacing any text already
     * typed.
     */
    private void showCloudServiceInfo(){
        cloudNameView.setText(cloudServiceInfo.name);
        cloudCodeView.setText(cloudServiceInfo.cloudServiceItemCode);
        if (!TextUtils.isEmpty(cloudServiceInfo.price)) {
            cloudPriceView.setText("¥" + cloudServiceInfo.price);
        } else {
            cloudPriceView.setText("无");
        }
        fillFormFromCloudService();
    }



    /**
     * Requests the cloud service detail in the background with a progress dialog. On success with
     * a body it stores cloudServiceInfo and shows it. A success without a body does nothing and
     * shows no toast. Any failure toasts the server message, or system_busy when there is no
     * result at all.
     */
    private void loadCloudServiceDetail() {
        CloudServiceDetailRequest request = new CloudServiceDetailRequest();
        request.cloudServiceItemId = cloudServiceItemId;
        CloudServiceDetailTask task = new CloudServiceDetailTask(activity, new TaskListener<ResponseResult<CloudServiceInfo>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<CloudServiceInfo> result) {
                dismissProgressDialog();
                boolean ok = false;
                // The default tip covers a null result; a non-null result replaces it with its
                // msg.
                String tip = activity.getString(R.string.system_busy);
                if (result != null) {
                    tip = result.msg;
                    if (result.success) {
                        ok = true;
                        if (result.resultObject != null) {
                            cloudServiceInfo = result.resultObject;
                            showCloudServiceInfo();
                        }

                    }
                }
                if (!ok) {
                    Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void setListener() {
        resetButton.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        activeLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        // Formats the price field to two decimal places as the user types.
        DiscountInputHelper priceHelper=new DiscountInputHelper(activity,priceEdit);
        priceHelper.setFormatEnabled(true);
        priceHelper.setDecimalPlaces(2);
        priceHelper.attachWatcher();
    }

    /**
     * Public so a caller can push a category choice back in. The label joins the names with a
     * dash: main "Wash" and sub "Interior" show "Wash-Interior", main only shows "Wash", and sub
     * only shows "-Interior". Both fields are stored even when null.
     */
    public void setCategory(ServiceCategory serviceCategory, ServiceSubCategory subCategory) {
        this.serviceCategory=serviceCategory;
        this.serviceSubCategory=subCategory;
        if (serviceCategory == null && subCategory == null) {
            categoryText.setText("");
        } else {
            StringBuilder builder = new StringBuilder();
            if (serviceCategory != null) {
                builder.append(serviceCategory.name);
            }
            if (subCategory != null) {
                builder.append("-");
                builder.append(subCategory.name);
            }
            categoryText.setText(builder.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Restores the editable fields from the cloud record; it has no effect before the
            // record has loaded.
            case R.id.tv_reset: {
                fillFormFromCloudService();
            }
            break;
            case R.id.ll_category: {
                // Opens the category picker. This handler changes no selection itself; the shown
                // code sets the stored categories only through setCategory.
                ActivityNavigator.openSelectServiceCategory(activity, true);
            }
            break;
            case R.id.ll_active: {
                // Each tap flips the flag and swaps the icon in the same step, so what the user
                // sees always matches what saveService sends.
                if (active) {
                    active = false;
                    activeIcon.setImageResource(R.drawable.checkbox_unselected);
                } else {
                    active = true;
                    activeIcon.setImageResource(R.drawable.checkbox_selected);
                }
            }
            break;
            case R.id.ll_share: {
                if (share) {
                    share = false;
                    shareIcon.setImageResource(R.drawable.checkbox_unselected);
                } else {
                    share = true;
                    shareIcon.setImageResource(R.drawable.checkbox_selected);
                }
            }
            break;
        }
    }

    /**
     * Overwrites name, price, remark and code from the cloud record and puts the cursor at the end
     * of the name. Category, active and share are left as they are.
     */
    private void fillFormFromCloudService(){
        if(cloudServiceInfo!=null){
            nameEdit.setText(cloudServiceInfo.name);
            nameEdit.setSelection(nameEdit.length());
            priceEdit.setText(cloudServiceInfo.price);
            remarkEdit.setText(cloudServiceInfo.remark);
            codeEdit.setText(cloudServiceInfo.cloudServiceItemCode);
        }
    }


    /**
     * Checks name, then category, then price; the first one missing shows a toast and returns
     * before any request is built or sent.
     */
    public void saveService() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, "请输入名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (serviceCategory==null&&serviceSubCategory==null) {
            Toast.makeText(activity,"请选择分类",Toast.LENGTH_SHORT).show();
            return;
        }
        String price = priceEdit.getText().toString();
        if (TextUtils.isEmpty(price)) {
            Toast.makeText(activity, "请输入售价", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new object is built instead of changing the edited copy. This local shadows the field,
        // so the field is reached through this.
        final ServiceBillDetail serviceBillDetail = new ServiceBillDetail();
        // The id comes from the edited item's serviceItemId, else its serviceId, and both id
        // fields get that value. With neither, both stay unset and the save has no id for an
        // existing item.
        if (this.serviceBillDetail != null && !TextUtils.isEmpty(this.serviceBillDetail.serviceItemId)) {
            serviceBillDetail.serviceItemId = this.serviceBillDetail.serviceItemId;
            // This right side reads the local just assigned above, so serviceId equals
            // serviceItemId.
            serviceBillDetail.serviceId = serviceBillDetail.serviceItemId;
        } else if (this.serviceBillDetail != null && !TextUtils.isEmpty(this.serviceBillDetail.serviceId)) {
            serviceBillDetail.serviceId = serviceBillDetail.serviceItemId = this.serviceBillDetail.serviceId;
        }
        serviceBillDetail.name = name;
        if (CompanyUtils.isChainCentralCompany()) {
            serviceBillDetail.isShare = share;
        }
        serviceBillDetail.isActive = active;
        String code = codeEdit.getText().toString();
        // An empty code is left unset instead of being sent as an empty string.
        if (!TextUtils.isEmpty(code)) {
            serviceBillDetail.serviceItemCode = code;
        }

        // Links the item to its cloud record only when one was loaded.
        if(cloudServiceInfo!=null){
            serviceBillDetail.cloudServiceItemId=cloudServiceInfo.cloudServiceItemId;
            serviceBillDetail.cloudServiceItemCode=cloudServiceInfo.cloudServiceItemCode;
        }
        if(serviceCategory!=null){
            serviceBillDetail.firstCategoryId=serviceCategory.categoryId;
        }
        if(serviceSubCategory!=null){
            serviceBillDetail.secondCategoryId=serviceSubCategory.categoryId;
        }
        serviceBillDetail.price = price;
        // The remark box is sent as the description; the type 1-8 routes later carry that
        // description back as remark.
        serviceBillDetail.description = remarkEdit.getText().toString();
        ServiceBillSaveTask task = new ServiceBillSaveTask(activity, new TaskListener<ResponseResult<ServiceBillDetail>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<ServiceBillDetail> result) {
                dismissProgressDialog();
                boolean ok = false;
                String tip = activity.getString(R.string.system_busy);
                if (result != null) {
                    tip = result.msg;
                    if (result.success) {
                        ok = true;
                        // On any successful save, three events go out whatever the type: refresh
                        // the service categories, add the returned item as goods, and recalculate
                        // the reception total.
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("refresh_service_category_action");
                        EventBus.getDefault().post(eventMessage);
                        EventMessage eventMessage2 = new EventMessage();
                        eventMessage2.setAction("request_add_goods");
                        eventMessage2.putObject("ServiceBillDetail",result.resultObject);
                        EventBus.getDefault().post(eventMessage2);

                        EventMessage eventMessage3 = new EventMessage();
                        eventMessage3.setAction("reception_add_item_cal_total_action");
                        EventBus.getDefault().post(eventMessage3);
                        // The returned item may be null; type 0 then sends an empty detail with no
                        // copied fields.
                        final ServiceBillDetail serviceBillDetail=result.resultObject;
                        // Type 0 turns the saved item into a bill line with quantity 1 and the
                        // time span from DateUtils.nonForeverTimeSpan, copying its id, name, price
                        // and description.
                        if (type == 0) {
                            ServiceBillDetail serviceBillDetail1 = new ServiceBillDetail();
                            if (serviceBillDetail != null) {
                                serviceBillDetail1.serviceId = serviceBillDetail.serviceId;
                                serviceBillDetail1.num = 1;
                                serviceBillDetail1.name = serviceBillDetail.name;
                                serviceBillDetail1.price = serviceBillDetail.price;
                                serviceBillDetail1.description = serviceBillDetail.description;
                                serviceBillDetail1.timeSpan = DateUtils.nonForeverTimeSpan();
                            }
                            // Only when the caller asked for it, the line is also posted as
                            // add_normal_service together with the launch position.
                            if(isAddNormalService){
                                EventMessage eventMessage4 = new EventMessage();
                                eventMessage4.setAction("add_normal_service");
                                eventMessage4.putObject("ServiceBillDetail",serviceBillDetail1);
                                eventMessage4.putObject("position",position);
                                EventBus.getDefault().post(eventMessage4);
                            }

                            Intent intent = new Intent();
                            intent.putExtra("ServiceBillDetail", serviceBillDetail1);
                            // Opened from the category list, no result is set, but the activity
                            // finishes in both cases.
                            if (!isServiceCategoryList) {
                                activity.setResult(Activity.RESULT_OK, intent);
                            }
                            activity.finish();
                        } else {
                            // Other types fetch the full service record by its new id before
                            // routing; with no returned item nothing is queried, and the activity
                            // stays open with no toast.
                            if (serviceBillDetail != null) {
                                queryAndAddService(serviceBillDetail.serviceId, serviceBillDetail.description);
                            }
                        }
                    }
                }
                if (!ok) {
                    Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(serviceBillDetail);
        task.execute();
    }

    /**
     * Looks up the saved service by id, adding the card id when one came in the launch intent, and
     * routes the first row by type. On success the activity finishes even when no rows come back;
     * on failure a toast shows and the screen stays open.
     */
    private void queryAndAddService(final String serviceId, final String remark) {
        GoodsServiceRequest request = new GoodsServiceRequest();
        request.serviceId = serviceId;
        if (!TextUtils.isEmpty(cardId)) {
            request.cardId = cardId;
        }
        ServiceQueryTask task = new ServiceQueryTask(activity, new TaskListener<ResponseResult<ServiceQueryResult>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<ServiceQueryResult> result) {
                dismissProgressDialog();
                boolean ok = false;
                String tip = activity.getString(R.string.system_busy);
                if (result != null) {
                    tip = result.msg;
                    if (result.success) {
                        ok = true;
                        ArrayList<ServiceBillDetail> listService = result.resultObject.rows;
                        if (listService != null && listService.size() > 0) {
                            // Only the first row is used; it gets quantity 1, a non-forever time
                            // span and the remark passed in, which is the saved description.
                            ServiceBillDetail serviceBillDetail = listService.get(0);
                            serviceBillDetail.num = 1;
                            serviceBillDetail.timeSpan = DateUtils.nonForeverTimeSpan();
                            serviceBillDetail.remark = remark;
                            final EventMessage eventMessage = new EventMessage();
                            // Type 1 returns the row as an activity result. Types 7 and 8 post
                            // add_member_item_action with the type. Type 4 posts
                            // card_sort_add_item_action and type 5 posts add_package_item_action.
                            // Any other type routes nothing but still finishes.
                            if (type == 1) {
                                final ServiceBillDetail serviceBillDetail1 = serviceBillDetail;
                                Intent intent = new Intent();
                                intent.putExtra("ServiceBillDetail", serviceBillDetail1);
                                activity.setResult(Activity.RESULT_OK, intent);
                            } else if (type == 7 || type == 8) {
                                final ServiceBillDetail serviceBillDetail1 = serviceBillDetail;
                                eventMessage.setAction("add_member_item_action");
                                eventMessage.putObject("type", type);
                                eventMessage.putObject("ServiceBillDetail", serviceBillDetail1);
                                EventBus.getDefault().post(eventMessage);
                                Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
                            } else if (type == 4) {
                                final ServiceBillDetail serviceBillDetail1 = serviceBillDetail;
                                eventMessage.setAction("card_sort_add_item_action");
                                eventMessage.putObject("ServiceBillDetail", serviceBillDetail1);
                                EventBus.getDefault().post(eventMessage);
                                Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
                            } else if (type == 5) {
                                final ServiceBillDetail serviceBillDetail1 = serviceBillDetail;
                                eventMessage.setAction("add_package_item_action");
                                eventMessage.putObject("ServiceBillDetail", serviceBillDetail1);
                                EventBus.getDefault().post(eventMessage);
                                Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
                            }

                        }
                        // Reached on every successful query, even when the rows list is empty or
                        // null.
                        activity.finish();
                    }
                }
                // Only a failed or missing result reaches this toast, which shows the server
                // message or system_busy.
                if (!ok) {
                    Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }
}
