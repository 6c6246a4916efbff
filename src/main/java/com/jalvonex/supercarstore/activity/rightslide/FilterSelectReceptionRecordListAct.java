/*
 * Runs a right-slide filter panel for the reception record list. It reads an optional
 * FilterSelectReceptionRecordListInfo from the launching intent and restores it into the fields.
 * The user then edits states, text keys, dates, category, goods, services, employee, source type
 * and car model. On confirm it returns a newly built info object with RESULT_OK. Selections come
 * back by two routes: screens opened through ActivityNavigator answer through onActivityResult,
 * and car logo and series picks arrive as EventBus messages handled in onEventMainThread. Instance
 * fields hold each chosen object between these callbacks, and buildFilterInfo combines them with
 * the current view text.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarLogo;
import com.jalvonex.supercarstore.model.CarSeries;
import com.jalvonex.supercarstore.model.Category;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FilterSelectReceptionRecordListInfo;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.SelectGoodsServiceResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.SourceTypeInfo;
import com.jalvonex.supercarstore.view.ClearEditText;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util3.CameraPermissionHelper;
import app.util3.DateUtils;

/**
 * The activity is its own OnClickListener, so a single onClick switch on the view id handles every
 * view registered in setListeners.
 */
public class FilterSelectReceptionRecordListAct extends BaseRightSlideWindowAct implements android.view.View.OnClickListener{
    public static final String TAG = FilterSelectReceptionRecordListAct.class.getSimpleName();
    private Activity activity;
    private TextView allStateText;
    private TextView state0Text;
    private TextView state1Text;
    private TextView state2Text;
    private TextView state3Text;
    /**
     * Holds the state codes "0" to "3" chosen with the state buttons; an empty list is shown as
     * the all-state button selected. restoreFilter may replace it with the list from the incoming
     * info, which can be null, so every click path checks for null before adding.
     */
    private ArrayList<String> selectedStates=new ArrayList<>();
    
    private ClearEditText carNumberEdit,vinEdit,clientNameEdit,itemNameEdit,billCodeEdit;
    private LinearLayout sourceTypeLayout;
    private TextView sourceTypeText;
    private LinearLayout carLogoLayout;
    private TextView carModelText;
    // 车型
    private String carLogoId;
    // 车型
    private String seriesId;
    
    private LinearLayout customerLayout;
    private TextView categoryText;
    /**
     * Category chosen on the category screen. When serviceSubCategory is also set, buildFilterInfo
     * sends the sub-category's id and name instead of this one's.
     */
    private ServiceCategory serviceCategory;
    private ServiceSubCategory serviceSubCategory;
    
    private LinearLayout serviceLayout;
    private TextView serviceCountText;
    
    private LinearLayout goodsLayout;
    private TextView goodsCountText;
    
    private LinearLayout employeeLayout;
	private TextView employeeNameText;
    
    private LinearLayout createdStartLayout;
    private TextView createdStartText;
    private LinearLayout createdEndLayout;
    private TextView createdEndText;
    /**
     * Tags that tell showDatePicker which created-date text view to read and write. They and the
     * two check-date tags below only need to be distinct from one another.
     */
    public static final int START_DATE = 1;
    public static final int END_DATE = 2;
    
    private LinearLayout checkDateStartLayout;
    private TextView checkDateStartText;
    private LinearLayout checkDateEndLayout;
    private TextView checkDateEndText;
    public static final int CHECK_START_DATE = 3;
    public static final int CHECK_END_DATE = 4;
    
    
    private Button resetButton;
    private Button confirmButton;

    private ImageView scanImage;
    
    /**
     * Goods and services currently picked. setGoods and setServices rebuild them from each
     * picker's returned map, and onClick turns them back into an id-keyed selection when a picker
     * is reopened.
     */
    private List<GoodsBillDetail> selectedGoods=new ArrayList<GoodsBillDetail>();;
    private List<ServiceBillDetail> selectedServices=new ArrayList<ServiceBillDetail>();;
    /**
     * Employee and source type are kept as whole objects so they can be passed back to their
     * selection screens and copied into the returned filter.
     */
    private Employee employee;
    private SourceTypeInfo sourceType;
    /**
     * Registers this panel on the default EventBus so onEventMainThread receives car logo and
     * series picks. onDestroy unregisters it through activity, which is the same object as this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.filter_select_reception_record_list_act);
        super.onCreate(savedInstanceState);
        activity=this;
        EventBus.getDefault().register(this);
        findViews();
        setListeners();
        initFilterValues();
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	EventBus.getDefault().unregister(activity);
    }
    /**
     * Has to run before setListeners and initFilterValues, which use the views it assigns; the
     * date text views it finds are also read by showDatePicker and buildFilterInfo.
     */
    private void findViews(){
    	carNumberEdit=(ClearEditText) findViewById(R.id.carNumberEdit);
    	clientNameEdit=(ClearEditText) findViewById(R.id.clientNameEdit);
        vinEdit=(ClearEditText) findViewById(R.id.edit_carVin);
        itemNameEdit=(ClearEditText) findViewById(R.id.item_name_edit);
        billCodeEdit=(ClearEditText) findViewById(R.id.bill_code_edit);
        scanImage=(ImageView) findViewById(R.id.img_scan);
        sourceTypeLayout=(LinearLayout) findViewById(R.id.source_type_layout);
        sourceTypeText=(TextView) findViewById(R.id.source_type_text);
        carLogoLayout=(LinearLayout) findViewById(R.id.carLogo_layout);
        carModelText=(TextView) findViewById(R.id.carModelText);
        customerLayout=(LinearLayout) findViewById(R.id.customer_layout);
        categoryText=(TextView) findViewById(R.id.categoryText);
        serviceLayout=(LinearLayout) findViewById(R.id.service_layout);
        serviceCountText=(TextView) findViewById(R.id.serviceCountText);
        goodsLayout=(LinearLayout) findViewById(R.id.goods_layout);
        goodsCountText=(TextView) findViewById(R.id.goodsCountText);
        employeeLayout=(LinearLayout) findViewById(R.id.choose_user_layout);
        employeeNameText=(TextView) findViewById(R.id.choose_user_text);
        createdStartLayout=(LinearLayout) findViewById(R.id.created_start_layout);
        createdStartText=(TextView) findViewById(R.id.start_date_text);
        createdEndLayout=(LinearLayout) findViewById(R.id.created_end_layout);
        createdEndText=(TextView) findViewById(R.id.end_date_text);
        checkDateStartLayout=(LinearLayout) findViewById(R.id.check_date_start_layout);
        checkDateStartText=(TextView) findViewById(R.id.check_date_start_text);
        checkDateEndLayout=(LinearLayout) findViewById(R.id.check_date_end_layout);
        checkDateEndText=(TextView) findViewById(R.id.check_date_end_text);
        allStateText=(TextView) findViewById(R.id.allStateText);
        state0Text=(TextView) findViewById(R.id.state0Text);
        state1Text=(TextView) findViewById(R.id.state1Text);
        state2Text=(TextView) findViewById(R.id.state2Text);
        state3Text=(TextView) findViewById(R.id.state3Text);
        resetButton=(Button) findViewById(R.id.button_reset);
        confirmButton=(Button) findViewById(R.id.button_ok);
    }
    private void setListeners(){
        carLogoLayout.setOnClickListener(this);
        allStateText.setOnClickListener(this);
        state0Text.setOnClickListener(this);
        state1Text.setOnClickListener(this);
        state2Text.setOnClickListener(this);
        state3Text.setOnClickListener(this);
        createdStartLayout.setOnClickListener(this);
        createdEndLayout.setOnClickListener(this);
        checkDateStartLayout.setOnClickListener(this);
        checkDateEndLayout.setOnClickListener(this);
    	resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        goodsLayout.setOnClickListener(this);
        employeeLayout.setOnClickListener(this);
        scanImage.setOnClickListener(this);
        sourceTypeLayout.setOnClickListener(this);
    }
    /**
     * Highlights the all-state button first, so a filter with no stored states shows "all"
     * selected; restoreFilter then overrides that for any stored state codes. Hints go on the
     * inner EditText of each ClearEditText.
     */
    private void initFilterValues(){
    	allStateText.setTextColor(Color.parseColor("#ffffff"));
    	allStateText.setBackgroundResource(R.drawable.bottom_dialog_btn_confirm);
        Intent intent=activity.getIntent();
        FilterSelectReceptionRecordListInfo filterInfo = (FilterSelectReceptionRecordListInfo) intent.getSerializableExtra("FilterSelectReceptionRecordListInfo");
        carNumberEdit.getEditText().setHint("请输入车牌号");
        vinEdit.getEditText().setHint("请输入车架号");
        clientNameEdit.getEditText().setHint("请输入客户、手机号码");
        itemNameEdit.getEditText().setHint("请输入商品服务名字");
        billCodeEdit.getEditText().setHint("请输入接车单号");
        if(filterInfo!=null){
        	restoreFilter(filterInfo);
        }
    }    
    /**
     * Only turns the all-state button off; the specific state buttons keep their look until
     * highlightSelectedStates sets them.
     */
    private void setAllStateUnselected(){
    	allStateText.setTextColor(Color.parseColor("#157EFB"));
    	allStateText.setBackgroundResource(R.drawable.bottom_dialog_btn_upload_video);
    }
    /**
     * Shows the all-state button selected and each of the four specific state buttons unselected;
     * called whenever the state list has just been emptied.
     */
    private void highlightAllStateOnly(){
    	allStateText.setTextColor(Color.parseColor("#ffffff"));
    	allStateText.setBackgroundResource(R.drawable.bottom_dialog_btn_confirm);
    	state0Text.setTextColor(Color.parseColor("#157EFB"));
    	state0Text.setBackgroundResource(R.drawable.bottom_dialog_btn_upload_video);
    	state2Text.setTextColor(Color.parseColor("#157EFB"));
    	state2Text.setBackgroundResource(R.drawable.bottom_dialog_btn_upload_video);
    	state1Text.setTextColor(Color.parseColor("#157EFB"));
    	state1Text.setBackgroundResource(R.drawable.bottom_dialog_btn_upload_video);
    	state3Text.setTextColor(Color.parseColor("#157EFB"));
    	state3Text.setBackgroundResource(R.drawable.bottom_dialog_btn_upload_video);
    }
    /**
     * Copies a previously returned filter back into the fields, moving the cursor to the end of
     * restored text. The states list is adopted by reference, so later clicks change that same
     * list object. A restored category becomes a ServiceCategory with no sub-category, so
     * buildFilterInfo later rebuilds it through its first branch with the stored id and name.
     */
    private void restoreFilter(FilterSelectReceptionRecordListInfo info){
    	selectedStates=info.states;
    	highlightSelectedStates();
        carNumberEdit.getEditText().setText(info.carNumberKey);
        carNumberEdit.getEditText().setSelection(carNumberEdit.getEditText().length());
        clientNameEdit.getEditText().setText(info.clientNameOrPhoneKey);
        clientNameEdit.getEditText().setSelection(clientNameEdit.getEditText().length());
    	if (!TextUtils.isEmpty(info.createdStartTime))
    		createdStartText.setText(info.createdStartTime);
    	if (!TextUtils.isEmpty(info.createdEndTime))
    		createdEndText.setText(info.createdEndTime);
    	if (!TextUtils.isEmpty(info.checkDateStartTime))
    		checkDateStartText.setText(info.checkDateStartTime);
    	if (!TextUtils.isEmpty(info.checkDateEndTime))
    		checkDateEndText.setText(info.checkDateEndTime);
    	if (!TextUtils.isEmpty(info.billCode))
    		billCodeEdit.setText(info.billCode);
    	if(info.sourceType!=null){
    		this.sourceType=info.sourceType;
    		sourceTypeText.setText(info.sourceType.name);
    	}
        // Logo id, series id and model text are taken even when null; a null description leaves
        // the car model label empty.
        this.carLogoId=info.carLogoId;
        this.seriesId=info.seriesId;
        carModelText.setText(info.modelDetailDesc);
        if(info.employee!=null){
        	this.employee=info.employee;
        	employeeNameText.setText(info.employee.realName);
        }
        if (!TextUtils.isEmpty(info.uniqueId))
            this.vinEdit.setText(info.uniqueId);
        if(info.category!=null){
        	serviceCategory=new ServiceCategory();
        	serviceCategory.categoryId=info.category.categoryId;
        	serviceCategory.name=info.category.name;
        	categoryText.setText(info.category.name);
        }
        // Goods and services are adopted only when their lists are non-empty. For example, three
        // stored goods show "已选3个商品".
        if(info.goodsIds!=null&&info.goodsIds.size()>0){
        	selectedGoods=info.goodsIds;
            int goodsSize=selectedGoods.size();
            if(goodsSize>0){
            	goodsCountText.setText("已选"+goodsSize+"个商品");
            }else{
            	goodsCountText.setText("选择商品");
            }
        }
        if(info.serviceIds!=null&&info.serviceIds.size()>0){
        	selectedServices=info.serviceIds;
            int goodsSize=selectedServices.size();
            if(goodsSize>0){
            	serviceCountText.setText("已选"+goodsSize+"个服务");
            }else{
            	serviceCountText.setText("选择服务");
            }
        }
    }  
    /**
     * Only switches buttons on. For each code in the list it highlights that state's button and
     * turns the all-state button off. Buttons for codes not in the list keep their current look,
     * and codes other than "0" to "3" are skipped. For ["0","2"], state0 and state2 become
     * highlighted and all-state is unhighlighted.
     */
    private void highlightSelectedStates(){
    	if(selectedStates!=null&&selectedStates.size()>0){
    		for(String tmp:selectedStates){
    			if("0".equals(tmp)){
    		    	allStateText.setTextColor(Color.parseColor("#157EFB"));
    		    	allStateText.setBackgroundResource(R.drawable.bottom_dialog_btn_upload_video);
    				state0Text.setTextColor(Color.parseColor("#ffffff"));
    				state0Text.setBackgroundResource(R.drawable.bottom_dialog_btn_confirm);
    			}else if("1".equals(tmp)){
    		    	allStateText.setTextColor(Color.parseColor("#157EFB"));
    		    	allStateText.setBackgroundResource(R.drawable.bottom_dialog_btn_upload_video);
    				state1Text.setTextColor(Color.parseColor("#ffffff"));
    				state1Text.setBackgroundResource(R.drawable.bottom_dialog_btn_confirm);
    			}else if("2".equals(tmp)){
    		    	allStateText.setTextColor(Color.parseColor("#157EFB"));
    		    	allStateText.setBackgroundResource(R.drawable.bottom_dialog_btn_upload_video);
    				state2Text.setTextColor(Color.parseColor("#ffffff"));
    				state2Text.setBackgroundResource(R.drawable.bottom_dialog_btn_confirm);
    			}else if("3".equals(tmp)){
    		    	allStateText.setTextColor(Color.parseColor("#157EFB"));
    		    	allStateText.setBackgroundResource(R.drawable.bottom_dialog_btn_upload_video);
    				state3Text.setTextColor(Color.parseColor("#ffffff"));
    				state3Text.setBackgroundResource(R.drawable.bottom_dialog_btn_confirm);
    			}
    		}
    	}
    }
    /**
     * Builds a new filter from the current views and fields. An empty car number or client text
     * leaves that key unset, while dates, bill code and VIN are copied as they are and may be
     * empty. For the category, a sub-category takes precedence. With category "A" (id 5) and
     * sub-category "B" (id 9), the result has id 9, name "B" and itemType "1". If only a
     * sub-category is set and no category, no category is sent.
     */
    private FilterSelectReceptionRecordListInfo buildFilterInfo(){
    	FilterSelectReceptionRecordListInfo filterInfo=new FilterSelectReceptionRecordListInfo();
        String name=this.carNumberEdit.getEditText().getText().toString().trim();
        String clientName=this.clientNameEdit.getEditText().getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
        	filterInfo.carNumberKey=name;
        }
        if (!TextUtils.isEmpty(clientName)) {
        	filterInfo.clientNameOrPhoneKey=clientName;
        }
        if(this.sourceType!=null){
        	filterInfo.sourceType=this.sourceType;
        }
        if(this.serviceCategory!=null&&this.serviceSubCategory==null){
        	Category category=new Category();
        	filterInfo.category=category;
        	category.categoryId=this.serviceCategory.categoryId;
        	category.itemType="1";
        	category.name=this.serviceCategory.name;
        }else if(this.serviceCategory!=null&&this.serviceSubCategory!=null){
        	Category category=new Category();
        	filterInfo.category=category;
        	category.categoryId=this.serviceSubCategory.categoryId;
        	category.itemType="1";
        	category.name=this.serviceSubCategory.name;
        }
        // Lists are passed on only when non-empty, so an empty selection leaves goodsIds and
        // serviceIds unset.
        if(this.selectedGoods!=null&&this.selectedGoods.size()>0)
        	filterInfo.goodsIds=this.selectedGoods;
        if(this.selectedServices!=null&&this.selectedServices.size()>0)
        	filterInfo.serviceIds=this.selectedServices;
        filterInfo.carLogoId=this.carLogoId;
        filterInfo.seriesId=this.seriesId;
        filterInfo.modelDetailDesc=carModelText.getText().toString().trim();
        filterInfo.createdStartTime=createdStartText.getText().toString();
        filterInfo.createdEndTime=createdEndText.getText().toString();
        filterInfo.checkDateStartTime=checkDateStartText.getText().toString();
        filterInfo.checkDateEndTime=checkDateEndText.getText().toString();
        filterInfo.billCode=this.billCodeEdit.getEditText().getText().toString();
        // The returned info holds this same list object, not a copy.
        filterInfo.states=this.selectedStates;
        filterInfo.uniqueId=this.vinEdit.getText().toString();
        filterInfo.employee=this.employee;
        return filterInfo;
    }
	/**
	 * Clears the states, car number, VIN, client text, employee, all four dates, source type and
	 * car model, and shows the all-state button selected. Category, goods, services, item name and
	 * bill code keep their current values.
	 */
	private void resetFilter(){
		if(this.selectedStates!=null)
			this.selectedStates.clear();
		highlightAllStateOnly();
		carNumberEdit.setText("");
		vinEdit.setText("");
		clientNameEdit.setText("");
		employee=null;
		employeeNameText.setText("");
		createdStartText.setText("");
		createdEndText.setText("");
		checkDateStartText.setText("");
		checkDateEndText.setText("");
		sourceTypeText.setText("");
		sourceType=null;
		clearCarModel();
    }
    /**
     * Choosing a logo drops any earlier series, so a series picked under a different logo does not
     * stay paired with the new logo id.
     */
    public void setCarLogo(CarLogo carLogo) {
        this.carLogoId = carLogo.id;
        seriesId=null;
        carModelText.setText(carLogo.name);
    }
    /**
     * Leaves carLogoId as the preceding logo pick set it, and replaces only the series id and the
     * displayed name.
     */
    public void setCarSeries(CarSeries carSeries) {
        this.seriesId = carSeries.id;
        carModelText.setText(carSeries.name);
    }
    
    public void setEmployee(Employee employee){
    	this.employee=employee;
    	employeeNameText.setText(employee.realName);
    }
    public void setSourceType(SourceTypeInfo sourceType){
    	this.sourceType=sourceType;
    	sourceTypeText.setText(sourceType.name);
    }	
    /**
     * Each request code below is matched to the extra it reads. A result other than RESULT_OK is
     * ignored, and so is any code that arrives with null data.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 66:
			if(data==null)
				return;
			SelectGoodsServiceResult result=(SelectGoodsServiceResult) data.getSerializableExtra("SelectGoodsServiceResult");
			if(result!=null){
				setGoods(result);
			}
			break;
		case 88:
			if(data==null)
				return;
			SelectGoodsServiceResult result2=(SelectGoodsServiceResult) data.getSerializableExtra("SelectGoodsServiceResult");
			if(result2!=null){
				setServices(result2);
			}
			break;
		// A scanned VIN replaces the field only when it is non-empty; its length is checked later,
		// on confirm.
		case 1023:
			if(data==null)
				return;
            String vin = data.getStringExtra("vin");
            if (!TextUtils.isEmpty(vin))
                vinEdit.getEditText().setText(vin);
			break;
        case 11:
        	if(data==null)
        		return;
            ServiceCategory category = (ServiceCategory) data.getSerializableExtra("category");
            ServiceSubCategory subCategory=(ServiceSubCategory) data.getSerializableExtra("subCategory");
            // Null category and sub-category still reach setServiceCategory, which clears the
            // label when both are null.
            setServiceCategory(category,subCategory);
            break;
        case 6666: {
            if (data == null)
                return;
            Employee employee = (Employee) data.getSerializableExtra("Employee");
            if (employee != null)
            	setEmployee(employee);
            break;
        }
        case 99:{
            if (data == null)
                return;
            SourceTypeInfo sourceType = (SourceTypeInfo) data.getSerializableExtra("SourceTypeInfo");
            if (sourceType != null)
            	setSourceType(sourceType);
            break;
        }
		default:
			break;
		}
	}
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_reset:
        	this.resetFilter();
            break;
        // Tapping all-state empties the state list. Tapping a specific state only adds its code
        // when it is missing, so tapping it again leaves it selected and no code ever appears
        // twice.
        case R.id.allStateText:
        	if(this.selectedStates!=null&&this.selectedStates.size()>0)
        		this.selectedStates.clear();
        	highlightAllStateOnly();
        	break;
        case R.id.state0Text:
        	setAllStateUnselected();
        	if(this.selectedStates==null)
        		this.selectedStates=new ArrayList<String>();
        	if(!this.selectedStates.contains("0"))
        		this.selectedStates.add("0");
        	highlightSelectedStates();
        	break;
        case R.id.state1Text:
        	setAllStateUnselected();
        	if(this.selectedStates==null)
        		this.selectedStates=new ArrayList<String>();
        	if(!this.selectedStates.contains("1"))
        		this.selectedStates.add("1");
        	highlightSelectedStates();
            break;
        case R.id.state2Text:
        	setAllStateUnselected();
	    	if(this.selectedStates==null)
    			this.selectedStates=new ArrayList<String>();
	    	if(!this.selectedStates.contains("2"))
				this.selectedStates.add("2");
	    	highlightSelectedStates();
            break;
        case R.id.state3Text:
        	setAllStateUnselected();
	    	if(this.selectedStates==null)
        		this.selectedStates=new ArrayList<String>();
	    	if(!this.selectedStates.contains("3"))
	    		this.selectedStates.add("3");
	    	highlightSelectedStates();
            break;
        // The car model choice comes back as EventBus messages handled in onEventMainThread, not
        // through onActivityResult.
        case R.id.carLogo_layout:
        	ActivityNavigator.openSelectCarType(activity);
        	break;
        case R.id.created_start_layout:
        	showDatePicker(START_DATE);
        	break;
        case R.id.created_end_layout:
        	showDatePicker(END_DATE);
        	break;
        case R.id.check_date_start_layout:
        	showDatePicker(CHECK_START_DATE);
        	break;
        case R.id.check_date_end_layout:
        	showDatePicker(CHECK_END_DATE);
        	break;
        case R.id.source_type_layout:
        	ActivityNavigator.openSelectSourceType(activity,sourceType);
            break;
        case R.id.customer_layout:
        	ActivityNavigator.openSelectServiceCategory(activity, false);
        	break;
        // The current services are sent keyed by serviceId so the picker starts from the present
        // selection.
        case R.id.service_layout:{
        	 SelectGoodsServiceResult selectResult=new SelectGoodsServiceResult();
             if(selectedServices!=null&&selectedServices.size()>0){
                 for(ServiceBillDetail billDetail:selectedServices){
                 	selectResult.selectServices.put(billDetail.serviceId, billDetail);
                 }
             }
        	ActivityNavigator.openReceptionFilterSelectService(activity, selectResult);
        	}break;
        // Same hand-off for goods, keyed by goodsId.
        case R.id.goods_layout:{
       	 SelectGoodsServiceResult selectResult=new SelectGoodsServiceResult();
         if(selectedGoods!=null&&selectedGoods.size()>0){
             for(GoodsBillDetail billDetail:selectedGoods){
             	selectResult.selectGoods.put(billDetail.goodsId, billDetail);
             }
         }
       	ActivityNavigator.openReceptionFilterSelectGoods(activity, selectResult);
           }break;
           case R.id.choose_user_layout:
	           ActivityNavigator.openSelectUserList(activity,employee,0);
	           break;
           // Validation runs before the filter is built. A non-empty VIN of any length other than
           // 17, for example 16 characters, shows a toast and keeps the panel open; an empty VIN
           // passes. Otherwise the filter goes back under the same extra key that initFilterValues
           // reads.
           case R.id.button_ok:
	           	String vin = vinEdit.getText().toString();
	           	// a non-empty VIN must be 17 characters long
	               if(!TextUtils.isEmpty(vin)&&vin.length()!=17){
	           		Toast.makeText(activity, "请输入正确的车架号", Toast.LENGTH_SHORT).show();
	           		return;
	               }
	           	FilterSelectReceptionRecordListInfo filterInfo=this.buildFilterInfo();            	
	           	Intent intent=new Intent();
	           	intent.putExtra("FilterSelectReceptionRecordListInfo", filterInfo);
	           	activity.setResult(RESULT_OK, intent);
	           	activity.finish();
                   break;
           case R.id.img_scan:
               CameraPermissionHelper.startVinScan(activity,false);
            break;
        default:
            break;
        }
    }
    /**
     * Clears logo id, series id and the displayed model together. Called on reset and on the
     * reset_type_action event.
     */
    public void clearCarModel() {
        carLogoId = null;
        seriesId = null;
        carModelText.setText("");
    }
    
    /**
     * Stores both values as given, even when null. The label joins the names with a dash: category
     * "A" and sub-category "B" give "A-B", a sub-category alone gives "-B", and both null clear
     * the label.
     */
    public void setServiceCategory(ServiceCategory category,ServiceSubCategory subCategory) {
        this.serviceCategory = category;
        this.serviceSubCategory=subCategory;
        if(category==null&&subCategory==null){
        	categoryText.setText("");
        }else{
        	StringBuilder sb=new StringBuilder();
        	if(category!=null)
        		sb.append(category.name);
    		if(subCategory!=null)
    			sb.append("-").append(subCategory.name);
        	categoryText.setText(sb.toString());
        }
    }
    /**
     * Replaces the whole service list with the values of the returned map, so items deselected in
     * the picker drop out. An empty or null map leaves the list empty and the label back at
     * "选择服务".
     */
    private void setServices(SelectGoodsServiceResult result){
    	selectedServices.clear();
    	if(result.selectServices!=null&&result.selectServices.size()>0){
    		for (Map.Entry<String, ServiceBillDetail> entity : result.selectServices.entrySet()) {
    			ServiceBillDetail tmp=entity.getValue();
    			selectedServices.add(tmp);
			}
    	}
        int servicesSize=selectedServices.size();
        if(servicesSize>0){
        	serviceCountText.setText("已选"+servicesSize+"个服务");
        }else{
        	serviceCountText.setText("选择服务");
        }
    }
    /**
     * Same replacement for goods; for example, a map with two entries shows "已选2个商品".
     */
    private void setGoods(SelectGoodsServiceResult result){
    	selectedGoods.clear();
    	if(result.selectGoods!=null&&result.selectGoods.size()>0){
    		for (Map.Entry<String, GoodsBillDetail> entity : result.selectGoods.entrySet()) {
    			GoodsBillDetail tmp=entity.getValue();
    			selectedGoods.add(tmp);
			}
    	}
        int goodsSize=selectedGoods.size();
        if(goodsSize>0){
        	goodsCountText.setText("已选"+goodsSize+"个商品");
        }else{
        	goodsCountText.setText("选择商品");
        }
    }

	@Override
	public float getWidthRatio() {
		return (float) 0.7;
	}
    /**
     * Opens the picker preset to the current text of the target field, which is empty when nothing
     * has been chosen. The picked string goes through DateUtils.parseDateMinute and then
     * formatDashDate before being written back, so the text views hold that formatted form, and
     * buildFilterInfo copies it unchanged. An unknown target leaves the preset empty and writes
     * nothing. The dialog is dismissed on both pick and cancel.
     */
    private void showDatePicker(final int target) {
        String selectedDate = "";
        if (target == START_DATE) {
            selectedDate = createdStartText.getText().toString();
        } else if (target == END_DATE) {
            selectedDate = createdEndText.getText().toString();
        }else if (target == CHECK_START_DATE) {
            selectedDate =checkDateStartText.getText().toString();
        } else if (target == CHECK_END_DATE) {
            selectedDate =checkDateEndText.getText().toString();
        }

        final DatePickerDialog dialog = new DatePickerDialog(activity, selectedDate);
        dialog.setCyclic(true);
        dialog.setCancelable(true);
        dialog.setOnPickListener(new PickerListener() {

            @Override
            public void onPicked(String selectedDate) {
                String datetime = DateUtils.formatDashDate(DateUtils.parseDateMinute(selectedDate));
                if (target == START_DATE) {
                    createdStartText.setText(datetime);
                } else if (target == END_DATE) {
                    createdEndText.setText(datetime);
                }else if (target == CHECK_START_DATE) {
                	checkDateStartText.setText(datetime);
                } else if (target == CHECK_END_DATE) {
                	checkDateEndText.setText(datetime);
                }

                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Actions other than the three listed are ignored. A message without the expected CarLogo or
     * CarSeries object leaves the car model unchanged.
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMsg) {
		if (eventMsg == null)
			return;
		String action=eventMsg.getAction();
		if("reset_type_action".equals(action)){
			clearCarModel();
		}else if("set_logo_action".equals(action)){
			CarLogo carLogo = (CarLogo) eventMsg.getObject("CarLogo");
			if (carLogo != null) {
				setCarLogo(carLogo);
			}
		}else if("set_series_action".equals(action)){
			CarSeries carSeries = (CarSeries) eventMsg.getObject("CarSeries");
			if (carSeries != null) {
				setCarSeries(carSeries);
			}
		}
	}
}
