/*
 * Shows a form for creating or editing a goods record, fills it from server data, and saves it
 * back. After the views are bound and listeners attached, init reads Intent extras and starts
 * fetches. A cloud goods record prefills the basic fields. An existing goods record prefills the
 * whole form and then loads the picture rules with its stored images; a new record takes its
 * category from extras and loads the rules with no images. The public submit validates the form
 * and builds a GoodsBillDetail from the fields, the category and manufactory pickers and the two
 * toggles. It uploads pending images, saves, posts EventBus messages, then either returns the item
 * to the caller or re-queries it and hands it on by event before finishing.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.PictureUploadAdapter;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CloudGoodsDetailRequest;
import com.jalvonex.supercarstore.model.CloudGoodsInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.GoodsSubCategory;
import com.jalvonex.supercarstore.model.PicBean;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.editText.InventoryNumEditText;
import com.jalvonex.supercarstore.view.editText.PriceEditText;
import com.jalvonex.supercarstore.view.editText.ScrollEditText;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

import app.task2.CloudGoodsDetailTask;
import app.task2.GoodsDetailTask;
import app.task2.GoodsQueryTask;
import app.task2.ImageUploader;
import app.task2.PictureUploadInfoTask;
import app.task2.SaveGoodsTask;
import app.util3.CompanyUtils;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.DiscountInputHelper;
import app.util3.FileUtils;
import app.util3.ListUtils;

/**
 * The layout comes from getContentView. submit, setCategory and setManufactoryState are public
 * entry points. submit is not called anywhere in this class.
 */
public class GoodsEditFragment extends BaseProgressFragment implements
		View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = GoodsEditFragment.class.getSimpleName();
	/**
	 * Cached in initView. Every task, toast, Intent read and setResult goes through it, so nothing
	 * here may run before initView.
	 */
	private Activity activity;
	/**
	 * Starts as the Intent extra and is replaced by the server copy in loadCloudGoods. submit
	 * writes its cloudGoodsId into the saved record whenever it is non-null.
	 */
	private CloudGoodsInfo cloudGoodsInfo;
	/**
	 * Non-null means edit mode. Its goodsId is sent on save, and after a type-0 save its cloud,
	 * store-room, location, car and num fields are copied into the returned item.
	 */
	private GoodsBillDetail goodsInfo;
	/**
	 * Defaults to 0. It is echoed back in the result Intent and in the material-list event so the
	 * caller can locate the row.
	 */
	private int position;
	private ScrollView scrollView;
	private LinearLayout cloudGoodsLayout;
	private TextView cloudNameText;
	private TextView cloudCodeText;
	private TextView cloudPriceText;
	private TextView refreshButton, scanButton;
	private EditText nameEdit, aliasEdit, originEdit, goodsCodeEdit, brandEdit,
			unitEdit, matchCarTypeEdit;
	private ScrollEditText remarkEdit;
	private PriceEditText priceEdit;
	private InventoryNumEditText alarmNumEdit;
	private LinearLayout categoryLayout, manufactoryLayout, scanLayout;
	private TextView categoryText, manufactoryText, barCodeText;
	/**
	 * Selects the route after a save. 0 returns a line item directly. Any other value re-queries
	 * the goods, and only 1, 4, 5, 7 and 8 are dispatched.
	 */
	private int type;
	private GoodsCategory category;
	private GoodsSubCategory subCategory;
	private LinearLayout activeLayout;
	private ImageView activeImage;
	private State manufactoryState;
	/**
	 * Both start true. onClick toggles them and fillGoodsDetail overwrites them; isShare is only
	 * sent for a chain central company.
	 */
	private boolean isActive = true, isShare = true;
	private RecyclerView pictureList;
	private TextView pictureCountText;
	/**
	 * Stays null until picture rules load with a non-null result. submit refuses to save while it
	 * is null.
	 */
	private PictureUploadAdapter pictureAdapter;
	/**
	 * The server copy loaded in edit mode. submit reuses its images when it has to reopen the
	 * reload dialog.
	 */
	private GoodsBillDetail goodsDetail;

	/**
	 * Null or empty means the alias has not been fixed, and nameWatcher keeps copying the name
	 * into the alias.
	 */
	private String aliasText;

	private LinearLayout shareLayout;
	private ImageView shareImage;
	private String cardId;
	/**
	 * When true, the total-recalculation event is skipped and a type-0 save also posts
	 * material_edit_add_goods with the position.
	 */
	private boolean isFromEditMaterialList;
	/*
	 *
	 * 未设置别名时，别名跟随商品名称
	 */
	private TextWatcher nameWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: with aliasText null, typing "Oil filter" puts "Oil filter" in the alias
			// field. aliasText is only captured when the alias field gains focus with text, or
			// when details load, not on each keystroke.
			if (GoodsEditFragment.this.aliasText == null
					|| GoodsEditFragment.this.aliasText.length() == 0) {
				aliasEdit.setText(s.toString());
			}
		}
	};

	private View.OnFocusChangeListener aliasFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				/*
				 * 获取焦点时记录当前别名
				 */
				String alias = aliasEdit.getText().toString();
				// An empty alias at focus leaves aliasText as it was, so name mirroring continues.
				if (alias != null && alias.length() > 0) {
					GoodsEditFragment.this.aliasText = alias;
				}
			}
		}
	};

	@Override
	protected int getContentView() {
		return R.layout.fragment_goods_edit;
	}

	@Override
	protected void initView(View rootView) {
		activity = getActivity();
		// Views are bound first because both setListener and init dereference the fields.
		// Listeners are attached before init, so text that init sets also fires nameWatcher.
		bindViews(rootView);
		setListener();
		init();
	}

	private void init() {
		// A missing extra gives 0, which takes the direct-return path after saving.
		type = activity.getIntent().getIntExtra("type", 0);
		cardId = activity.getIntent().getStringExtra("cardId");
		cloudGoodsInfo = (CloudGoodsInfo) activity.getIntent()
				.getSerializableExtra("CloudGoodsInfo");
		goodsInfo = (GoodsBillDetail) activity.getIntent().getSerializableExtra(
				"GoodsInfo");
		position = activity.getIntent().getIntExtra("position", 0);
		isFromEditMaterialList = activity.getIntent().getBooleanExtra("isFromEditMaterialList",false);
		// The cloud id is looked for in order: the CloudGoodsInfo extra, then
		// goodsInfo.cloudGoods, then goodsInfo.cloudGoodsId. The first non-empty one is fetched,
		// and the cloud panel is hidden when none is found.
		if (cloudGoodsInfo != null
				&& !TextUtils.isEmpty(cloudGoodsInfo.cloudGoodsId)) {
			cloudGoodsLayout.setVisibility(View.VISIBLE);
			loadCloudGoods(cloudGoodsInfo.cloudGoodsId);
		} else if (goodsInfo != null && goodsInfo.cloudGoods != null
				&& !TextUtils.isEmpty(goodsInfo.cloudGoods.cloudGoodsId)) {
			cloudGoodsLayout.setVisibility(View.VISIBLE);
			loadCloudGoods(goodsInfo.cloudGoods.cloudGoodsId);
		} else if (goodsInfo != null
				&& !TextUtils.isEmpty(goodsInfo.cloudGoodsId)) {
			cloudGoodsLayout.setVisibility(View.VISIBLE);
			loadCloudGoods(goodsInfo.cloudGoodsId);
		} else {
			cloudGoodsLayout.setVisibility(View.GONE);
		}

		// In edit mode this detail fetch and the cloud fetch above can both run. Whichever
		// finishes last decides the name, price, code, brand, unit and car-type fields.
		if (goodsInfo != null) {
			loadGoodsDetail(goodsInfo.goodsId);
		} else {
			GoodsSubCategory subCategory = (GoodsSubCategory) activity
					.getIntent().getSerializableExtra("subCategory");
			GoodsCategory category = (GoodsCategory) activity.getIntent()
					.getSerializableExtra("goodsCategory");
			setCategory(category, subCategory);

			// New goods get picture rules right away with no existing images. In edit mode,
			// fillGoodsDetail starts this load instead.
			loadPictureUploadType(null);
		}
		// The same check in submit decides whether isShare is sent, so the toggle and the field
		// stay in step.
		if (CompanyUtils.isChainCentralCompany()) {
			shareLayout.setVisibility(View.VISIBLE);
		} else {
			shareLayout.setVisibility(View.GONE);
		}

		refreshButton.getPaint().setColor(
				activity.getResources().getColor(R.color.blue_color));
		refreshButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		refreshButton.getPaint().setAntiAlias(true);// 抗锯齿

		// A content extra prefills the name with the cursor at its end. Through nameWatcher it
		// also fills the alias while aliasText is empty.
		String content = activity.getIntent().getStringExtra("content");
		if (!TextUtils.isEmpty(content)) {
			nameEdit.setText(content);
			nameEdit.setSelection(content.length());
		}

		// Quick add hides the active toggle, so isActive keeps its default of true unless loaded
		// details change it.
		boolean isQuickAdd = activity.getIntent().getBooleanExtra("isQuickAdd", false);
		if(isQuickAdd) {
			activeLayout.setVisibility(View.GONE);
		} else {
			activeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs without a progress dialog. The result is applied only when success is set and
	 * resultObject is non-null. Otherwise a toast shows the server msg, or query_fail when no
	 * result came back.
	 */
	private void loadGoodsDetail(String goodsId) {
		GoodsServiceRequest request = new GoodsServiceRequest();
		request.goodsId = goodsId;
		GoodsDetailTask task = new GoodsDetailTask(activity,
				new TaskListener<ResponseResult<GoodsBillDetail>>() {
					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onPostExecute(ResponseResult<GoodsBillDetail> result) {
						String msg = activity.getString(R.string.query_fail);
						boolean isSuccess = false;
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								if (result.resultObject != null) {
									isSuccess = true;
									goodsDetail = result.resultObject;
									fillGoodsDetail();
								}
							}
						}

						if (!isSuccess) {
							ToastUtils.showSampleToast(
									activity, msg);
						}
					}
				});
		task.setRequest(request);
		task.execute();
	}

	// 填充商品详情
	private void fillGoodsDetail() {
		if (goodsDetail.goodsName != null) {
			nameEdit.setText(goodsDetail.goodsName);
			nameEdit.setSelection(goodsDetail.goodsName.length());
		}
		// Setting the name just above fired nameWatcher while aliasText was still unset, which
		// copied the name into the alias. The alias is set right after to overwrite that copy. A
		// non-empty stored alias also stops later mirroring.
		this.aliasText = goodsDetail.alias;
		aliasEdit.setText(goodsDetail.alias);
		priceEdit.setText(goodsDetail.price);
		originEdit.setText(goodsDetail.origin);
		goodsCodeEdit.setText(goodsDetail.goodsCode);
		brandEdit.setText(goodsDetail.brandName);
		unitEdit.setText(goodsDetail.unit);
		if (goodsDetail.alarmNum != null) {
			// An alarm number that does not parse, such as an empty string, is shown as it came.
			try {
				alarmNumEdit.setText(DecimalUtils.formatFloat(Float
						.parseFloat(goodsDetail.alarmNum)));
			} catch (NumberFormatException e) {
				alarmNumEdit.setText(goodsDetail.alarmNum);
			}
		} else {
			alarmNumEdit.setText("");
		}
		matchCarTypeEdit.setText(goodsDetail.matchCarType);
		remarkEdit.setText(goodsDetail.remark);

		// The flat id/name pairs are rebuilt into picker objects. A level with an empty id stays
		// null, so only a second level shows as "-name".
		GoodsCategory category = null;
		GoodsSubCategory subCategory = null;
		if (!TextUtils.isEmpty(goodsDetail.firstCategoryId)) {
			category = new GoodsCategory();
			category.categoryId = goodsDetail.firstCategoryId;
			category.name = goodsDetail.firstCategoryName;
		}
		if (!TextUtils.isEmpty(goodsDetail.secondCategoryId)) {
			subCategory = new GoodsSubCategory();
			subCategory.categoryId = goodsDetail.secondCategoryId;
			subCategory.name = goodsDetail.secondCategoryName;
		}
		setCategory(category, subCategory);
		State manufactoryState = new State();
		String temp = "";
		// The codes "0" to "5" each map to a fixed label. Any other code, or null, leaves an empty
		// desc but keeps the value, so submit sends the same code back.
		if ("0".equals(goodsDetail.manufactoryType)) {
			temp = "原厂原装";
		} else if ("1".equals(goodsDetail.manufactoryType)) {
			temp = "国内品牌";
		} else if ("2".equals(goodsDetail.manufactoryType)) {
			temp = "国外品牌";
		} else if ("3".equals(goodsDetail.manufactoryType)) {
			temp = "副厂";
		} else if ("4".equals(goodsDetail.manufactoryType)) {
			temp = "拆车";
		} else if ("5".equals(goodsDetail.manufactoryType)) {
			temp = "外包加工";
		}
		manufactoryState.desc = temp;
		manufactoryState.value = goodsDetail.manufactoryType;
		setManufactoryState(manufactoryState);
		barCodeText.setText(goodsDetail.barCode);

		// The stored image URLs are passed on so they appear in the grid as existing pictures.
		loadPictureUploadType(goodsDetail.images);

		if (goodsDetail.isActive) {
			isActive = true;
			activeImage.setImageResource(R.drawable.checkbox_selected);
		} else {
			isActive = false;
			activeImage.setImageResource(R.drawable.checkbox_unselected);
		}

		// A null isShare leaves the current toggle state untouched.
		if(goodsDetail.isShare != null) {
			if (goodsDetail.isShare) {
				isShare = true;
				shareImage.setImageResource(R.drawable.checkbox_selected);
			} else {
				isShare = false;
				shareImage.setImageResource(R.drawable.checkbox_unselected);
			}
		}
	}

	/**
	 * Shows the progress dialog while running. A successful result with a null object counts as
	 * success but builds no adapter. A failure opens the reload dialog, which retries with the
	 * same selectPaths.
	 */
	private void loadPictureUploadType(final ArrayList<String> selectPaths) {
		PictureUploadInfoTask task = new PictureUploadInfoTask(activity,
				new TaskListener<ResponseResult<PictureUploadTypeResult>>() {
					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onPostExecute(
							ResponseResult<PictureUploadTypeResult> result) {
						dismissProgressDialog();
						activity.getString(R.string.query_fail);
						boolean isSuccess = false;
						if (result != null && result.success) {
							isSuccess = true;
							if (result.resultObject != null) {
								setupPictures(selectPaths,
										result.resultObject);
							}
						}

						if (!isSuccess) {
							showReloadDialog(selectPaths);
						}
					}
				});
		QueryPictureUploadTypeRequest pictureUploadTypeRequest = new QueryPictureUploadTypeRequest();
		pictureUploadTypeRequest.pictureUploadType = 2;
		task.setRequest(pictureUploadTypeRequest);
		task.execute();
	}

	private void setupPictures(ArrayList<String> selectPaths,
							   PictureUploadTypeResult pictureUploadTypeResult) {
		List<Object> beans = new ArrayList<Object>();
		// Each given path becomes one PicBean, in order, ahead of the add-picture placeholder.
		if (!ListUtils.isEmpty(selectPaths)) {
			for (String path : selectPaths) {
				PicBean bean = new PicBean();
				bean.picture = path;
				beans.add(bean);
			}
		}

		int maxImageCount;
		// Paid slots count only when the VIP feature is present and unexpired. Example: freeNum 3
		// and payNum 6 give 9 with an active VIP, and 3 otherwise.
		if (pictureUploadTypeResult.hasVipFeature
				&& pictureUploadTypeResult.unExpired) {
			maxImageCount = pictureUploadTypeResult.freeNum + pictureUploadTypeResult.payNum;
		} else {
			maxImageCount = pictureUploadTypeResult.freeNum;
		}

		// 未达上限时追加“添加图片”项
		if (beans.size() < (pictureUploadTypeResult.freeNum + pictureUploadTypeResult.payNum)
				|| beans.size() == 0) {
			beans.add("str_item_add_pic");
		}
		// Two labels are possible. One is the free-with-VIP label with freeNum plus payNum, used
		// when VIP is absent and vipFeature is not -2, or when VIP is present but expired. The
		// other is the VIP label with maxImageCount.
		if ((pictureUploadTypeResult.hasVipFeature == false && pictureUploadTypeResult.vipFeature != -2)
				|| (pictureUploadTypeResult.hasVipFeature == true && pictureUploadTypeResult.unExpired == false)) {
			pictureCountText.setText(getResources().getString(
					R.string.item_pic_free_vip,
					(pictureUploadTypeResult.freeNum + pictureUploadTypeResult.payNum)));
		} else {
			pictureCountText.setText(getResources().getString(
					R.string.item_pic_vip, maxImageCount));
		}

		// A four-column grid. The same layout manager is handed to the adapter, and each
		// successful load replaces any earlier adapter.
		GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);

		pictureAdapter = new PictureUploadAdapter(beans, activity,
				pictureUploadTypeResult, layoutManager,
				2);
		pictureList.setLayoutManager(layoutManager);
		pictureList.setAdapter(pictureAdapter);
	}

	/**
	 * Confirm reruns loadPictureUploadType with the same paths. Cancel does nothing, so
	 * pictureAdapter can stay null and submit will open this dialog again.
	 */
	private void showReloadDialog(final ArrayList<String> selectPaths) {
		final MessageDialog dialog = new MessageDialog(activity,
				new MessageDialog.OnActionListener() {
					@Override
					public void onConfirmClick() {
						// 重新加载
						loadPictureUploadType(selectPaths);
					}

					@Override
					public void onCancelClick() {
					}
				});
		dialog.setTitleText("提示");
		dialog.setMessage(activity.getResources().getString(
				R.string.picenter_load_rule_retry));
		dialog.setConfirmText("重新加载");
		dialog.setCancelText("取消");
		dialog.show();
	}

	/**
	 * On success with a result object, the stored cloudGoodsInfo is replaced and the form is
	 * filled. Failures show the server msg, or query_fail when no result came back.
	 */
	private void loadCloudGoods(String cloudId) {
		CloudGoodsDetailRequest request = new CloudGoodsDetailRequest();
		request.cloudGoodsId = cloudId;
		CloudGoodsDetailTask task = new CloudGoodsDetailTask(activity,
				new TaskListener<ResponseResult<CloudGoodsInfo>>() {
					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onPostExecute(
							ResponseResult<CloudGoodsInfo> result) {
						dismissProgressDialog();
						String msg = activity.getString(
								R.string.query_fail);
						boolean isSuccess = false;
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								isSuccess = true;
								if (result.resultObject != null) {
									cloudGoodsInfo = result.resultObject;
									fillCloudInfo();
								}
							}
						}

						if (!isSuccess) {
							Toast.makeText(activity, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.setRequest(request);
		task.execute();
	}

	private void fillCloudInfo() {
		cloudNameText.setText(cloudGoodsInfo.name);
		cloudCodeText.setText(cloudGoodsInfo.cloudGoodsCode);
		if (!TextUtils.isEmpty(cloudGoodsInfo.price)) {
			// A non-empty price is shown with a ¥ prefix. An empty or null price shows a
			// placeholder text.
			cloudPriceText.setText("¥" + cloudGoodsInfo.price);
		} else {
			cloudPriceText.setText("无");
		}

		fillCloudGoodsFields();
	}

	/**
	 * Overwrites the user's edits to these fields with the current cloudGoodsInfo. It also runs
	 * from the tv_refresh link. Setting the name can copy it into the alias through nameWatcher.
	 */
	private void fillCloudGoodsFields() {
		nameEdit.setText(cloudGoodsInfo.name);
		if (cloudGoodsInfo.name != null) {
			nameEdit.setSelection(cloudGoodsInfo.name.length());
		}
		priceEdit.setText(cloudGoodsInfo.price);
		goodsCodeEdit.setText(cloudGoodsInfo.cloudGoodsCode);
		brandEdit.setText(cloudGoodsInfo.brand);
		unitEdit.setText(cloudGoodsInfo.unit);
		matchCarTypeEdit.setText(cloudGoodsInfo.matchCarType);
	}

	private void setListener() {
		// Every registered click goes to onClick, which dispatches on the view id.
		refreshButton.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);
		manufactoryLayout.setOnClickListener(this);
		scanLayout.setOnClickListener(this);
		activeLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);

		nameEdit.addTextChangedListener(nameWatcher);
		aliasEdit.setOnFocusChangeListener(aliasFocusListener);

		// Formats the price input to two decimal places as it is typed.
		DiscountInputHelper priceHelper = new DiscountInputHelper(activity,
				priceEdit);
		priceHelper.setFormatEnabled(true);
		priceHelper.setDecimalPlaces(2);
		priceHelper.attachWatcher();
	}

	private void bindViews(View rootView) {
		// Each cast must match the view type declared in fragment_goods_edit for the same id.
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
		cloudGoodsLayout = (LinearLayout) rootView
				.findViewById(R.id.cloud_goods_layout);
		cloudNameText = (TextView) rootView.findViewById(R.id.cloud_name_text);
		cloudCodeText = (TextView) rootView.findViewById(R.id.cloud_code_text);
		cloudPriceText = (TextView) rootView
				.findViewById(R.id.cloud_price_text);
		refreshButton = (TextView) rootView.findViewById(R.id.tv_refresh);
		scanButton = (TextView) rootView.findViewById(R.id.scan_btn);
		nameEdit = (EditText) rootView.findViewById(R.id.name_edit);
		aliasEdit = (EditText) rootView.findViewById(R.id.alias_edit);
		priceEdit = (PriceEditText) rootView.findViewById(R.id.price_edit);
		originEdit = (EditText) rootView.findViewById(R.id.origin_edit);
		goodsCodeEdit = (EditText) rootView.findViewById(R.id.goods_code_edit);
		brandEdit = (EditText) rootView.findViewById(R.id.brand_edit);
		unitEdit = (EditText) rootView.findViewById(R.id.unit_edit);
		alarmNumEdit = (InventoryNumEditText) rootView
				.findViewById(R.id.alarm_num_edit);
		matchCarTypeEdit = (EditText) rootView
				.findViewById(R.id.match_car_type_edit);
		remarkEdit = (ScrollEditText) rootView.findViewById(R.id.remark_edit);
		categoryLayout = (LinearLayout) rootView
				.findViewById(R.id.category_layout);
		categoryText = (TextView) rootView.findViewById(R.id.category_text);
		manufactoryLayout = (LinearLayout) rootView
				.findViewById(R.id.manufactory_layout);
		manufactoryText = (TextView) rootView
				.findViewById(R.id.manufactory_text);
		scanLayout = (LinearLayout) rootView.findViewById(R.id.barcode_layout);
		barCodeText = (TextView) rootView.findViewById(R.id.barcode_text);
		pictureCountText = (TextView) rootView
				.findViewById(R.id.pic_count_text);
		activeLayout = (LinearLayout) rootView
				.findViewById(R.id.active_layout);
		activeImage = (ImageView) rootView.findViewById(R.id.active_image);
		pictureList = (RecyclerView) rootView.findViewById(R.id.pic_list);
		shareLayout = (LinearLayout) rootView
				.findViewById(R.id.layout_share);
		shareImage = (ImageView) rootView.findViewById(R.id.image_share);
	}

	public void restoreState(Bundle savedInstanceState) {
		savedInstanceState.getStringArrayList("selectImages");
	}

	/**
	 * The checks run in order: name, category, then price. The first one that fails shows a toast
	 * and returns. Either category level is enough. The name is sent untrimmed, while the other
	 * text fields are trimmed.
	 */
	public void submit() {
		String name = nameEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(activity, "请输入商品名称", Toast.LENGTH_SHORT).show();
			return;
		}

		if (category == null && subCategory == null) {
			Toast.makeText(activity, "请选择分类", Toast.LENGTH_SHORT).show();
			return;
		}

		String price = priceEdit.getText().toString();
		if (TextUtils.isEmpty(price)) {
			Toast.makeText(activity, "请输入商品售价", Toast.LENGTH_SHORT).show();
			return;
		}

		String goodsCode = goodsCodeEdit.getText().toString();

		GoodsBillDetail goods = new GoodsBillDetail();
		if (cloudGoodsInfo != null) {
			goods.cloudGoodsId = cloudGoodsInfo.cloudGoodsId;
		}
		if (this.goodsInfo != null
				&& !TextUtils.isEmpty(this.goodsInfo.goodsId)) {
			goods.goodsId = goodsInfo.goodsId;
		}
		goods.goodsName = name;
		goods.alias = aliasEdit.getText().toString().trim();
		if (category != null) {
			goods.firstCategoryId = category.categoryId;
		}
		if (subCategory != null) {
			goods.secondCategoryId = subCategory.categoryId;
		}
		goods.price = price;
		if (manufactoryState != null) {
			goods.manufactoryType = manufactoryState.value;
		}
		goods.origin = originEdit.getText().toString().trim();
		// The goods code is sent only when non-empty. The other text fields are sent even when
		// blank.
		if (!TextUtils.isEmpty(goodsCode)) {
			goods.goodsCode = goodsCode;
		}
		goods.barCode = barCodeText.getText().toString().trim();
		goods.brandName = brandEdit.getText().toString().trim();
		goods.unit = unitEdit.getText().toString().trim();
		goods.alarmNum = alarmNumEdit.getText().toString().trim();
		goods.matchCarType = matchCarTypeEdit.getText().toString().trim();
		goods.remark = remarkEdit.getText().toString().trim();
		goods.isActive = isActive;
		
		if (CompanyUtils.isChainCentralCompany()) {
			goods.isShare = isShare;
		}
		
		if (cloudGoodsInfo != null) {
			goods.cloudGoodsId = cloudGoodsInfo.cloudGoodsId;
		}

		// Without picture rules nothing is saved. The built record is dropped, so the user must
		// submit again after the reload succeeds.
		if (pictureAdapter == null) {
			showReloadDialog(goodsDetail != null ? goodsDetail.images : null);
			return;
		}
		final ArrayList<String> unuploadImages = pictureAdapter
				.getUnuploadedPaths();
		// When every picture already has a URL, the save goes ahead directly. Otherwise the upload
		// must finish first.
		if (ListUtils.isEmpty(unuploadImages)) {
			goods.images = pictureAdapter.getUploadedUrls();
			saveGoods(goods);
		} else {
			uploadImagesAndSave(goods, unuploadImages);
		}
	}

	/**
	 * On success, the adapter's already uploaded URLs come first and the newly uploaded ones
	 * follow, and that list is saved. The adapter then records the new URLs so a later submit does
	 * not upload them again. On failure only a toast appears and nothing is saved.
	 */
	private void uploadImagesAndSave(final GoodsBillDetail billDetail,
									 final ArrayList<String> unuploadImages) {
		final ImageUploader uploader = new ImageUploader(activity,
				unuploadImages, new ImageUploader.UploadCallback() {
			@Override
			public void onSuccess(ArrayList<String> uploadedImages) {
				ArrayList<String> selectedPaths = pictureAdapter.getUploadedUrls();
				selectedPaths.addAll(uploadedImages);
				billDetail.images = selectedPaths;
				saveGoods(billDetail);
				pictureAdapter.setUploadedUrls(uploadedImages);
			}

			@Override
			public void onFail() {
				Toast.makeText(activity, "图片上传失败",
						Toast.LENGTH_SHORT).show();
			}
		});
		uploader.start();
	}

	/**
	 * Any success posts the category-refresh event and request_add_goods with the server result.
	 * Unless the screen came from the material list, it also posts the total-recalculation event,
	 * then routes by type.
	 */
	private void saveGoods(final GoodsBillDetail goodsBillDetail) {
		SaveGoodsTask getTask = new SaveGoodsTask(activity,
				new TaskListener<ResponseResult<GoodsBillDetail>>() {
					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onPostExecute(
							ResponseResult<GoodsBillDetail> result) {
						dismissProgressDialog();
						String msg = activity.getString(R.string.query_fail);
						boolean isSuccess = false;
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								isSuccess = true;

								EventMessage refreshCategoryMessage = new EventMessage();
								refreshCategoryMessage.setAction("refresh_goods_category_action");
								EventBus.getDefault().post(
										refreshCategoryMessage);

								// 更新开单商品
								EventMessage eventMessage = new EventMessage();
								eventMessage
										.setAction("request_add_goods");
								eventMessage.putObject("GoodsBillDetail",
										result.resultObject);
								EventBus.getDefault().post(eventMessage);

								if(!isFromEditMaterialList) {
									EventMessage eventMessage2 = new EventMessage();
									eventMessage2
											.setAction("reception_add_item_cal_total_action");
									EventBus.getDefault().post(eventMessage2);
								}

								GoodsBillDetail goods = result.resultObject;
								// For type 0, an active saved goods becomes a line item with num 1
								// and a non-forever time span. In edit mode, num and the cloud and
								// store fields come from goodsInfo instead. An inactive or null
								// result returns RESULT_OK with no data. Either way the activity
								// finishes.
								if (type == 0) {
									if (goods != null && goods.isActive) {
										GoodsBillDetail goodsInfo = new GoodsBillDetail();
										goodsInfo.goodsId = goods.goodsId;
										goodsInfo.goodsCode = goods.goodsCode;
										if (!TextUtils
												.isEmpty(goods.alarmNum)) {
											goodsInfo.alarmNum = goods.alarmNum;
										}
										goodsInfo.inventoryNum = goods.inventoryTotalNum;
										goodsInfo.alias = goods.alias;
										goodsInfo.num = 1;
										goodsInfo.goodsName = goods.goodsName;
										goodsInfo.price = goods.price;
										goodsInfo.lastPurchasePrice = goods.lastPurchasePrice;
										goodsInfo.timeSpan = DateUtils
												.nonForeverTimeSpan();
										goodsInfo.isActive = goods.isActive;
										goodsInfo.remark = goods.remark;
										if (GoodsEditFragment.this.goodsInfo != null) {
											goodsInfo.cloudGoods = GoodsEditFragment.this.goodsInfo.cloudGoods;
											goodsInfo.cloudGoodsId = GoodsEditFragment.this.goodsInfo.cloudGoodsId;
											goodsInfo.cloudTagId = GoodsEditFragment.this.goodsInfo.cloudTagId;
											goodsInfo.num = GoodsEditFragment.this.goodsInfo.num;
											goodsInfo.storeRoom = GoodsEditFragment.this.goodsInfo.storeRoom;
											goodsInfo.location = GoodsEditFragment.this.goodsInfo.location;
											goodsInfo.carItem = GoodsEditFragment.this.goodsInfo.carItem;
											goodsInfo.cloudGoods = GoodsEditFragment.this.goodsInfo.cloudGoods;
										}

										if(isFromEditMaterialList) {
											EventMessage eventMessage3 = new EventMessage();
											eventMessage3
													.setAction("material_edit_add_goods");
											eventMessage3.putObject("GoodsBillDetail",
													goodsInfo);
											eventMessage3.putObject("position",
													position);
											EventBus.getDefault().post(eventMessage3);
										}

										Intent data = new Intent();
										data.putExtra("GoodsBillDetail", goodsInfo);
										data.putExtra("position", position);
										activity.setResult(
												Activity.RESULT_OK, data);
									} else {
										activity.setResult(
												Activity.RESULT_OK);
									}
									activity.finish();
								} else {
									// Any type other than 0 re-queries the saved goods before the
									// activity finishes.
									if (goods != null) {
										addGoodsToBill(
												goods.goodsId,
												goods.remark);
									}
								}
								// Runs on every successful save, even while addGoodsToBill is
								// still in flight.
								FileUtils.clearDirectory(FileUtils.picTempDir);
							}
						}

						if (!isSuccess) {
							Toast.makeText(activity, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		getTask.setRequest(goodsBillDetail);
		getTask.execute();
	}

	/**
	 * Queries the goods by id, adding cardId when present. The first row is taken and given num 1,
	 * a forever time span and the saved remark. It is then returned or posted according to type;
	 * types other than 1, 4, 5, 7 and 8 dispatch nothing. The activity finishes on any success,
	 * even with no rows.
	 */
	private void addGoodsToBill(String goodsId, final String remark) {
		GoodsServiceRequest getRequest = new GoodsServiceRequest();
		getRequest.goodsId = goodsId;
		if (!TextUtils.isEmpty(cardId)) {
			getRequest.cardId = cardId;
		}
		GoodsQueryTask getTask = new GoodsQueryTask(activity,
				new TaskListener<ResponseResult<CommonRowsResult<GoodsBillDetail>>>() {

					@Override
					public void onProgressUpdate(String... values) {

					}

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onPostExecute(
							ResponseResult<CommonRowsResult<GoodsBillDetail>> result) {
						dismissProgressDialog();
						String msg = activity.getString(
								R.string.query_fail);
						boolean isSuccess = false;
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								isSuccess = true;
								if (result.resultObject.rows != null
										&& result.resultObject.rows.size() > 0) {
									GoodsBillDetail goods = result.resultObject.rows
											.get(0);
									goods.num = Integer.valueOf(1);
									goods.timeSpan = DateUtils
											.foreverTimeSpan();
									goods.remark = remark;

									EventMessage eventMessage = new EventMessage();
									if (type == 1) {
										Intent data = new Intent();
										data.putExtra("GoodsBillDetail", goods);
										activity.setResult(
												Activity.RESULT_OK, data);
									} else if (type == 7
											|| type == 8) {
										eventMessage
												.setAction("add_member_item_action");
										eventMessage.putObject("type", type);
										eventMessage.putObject(
												"GoodsBillDetail", goods);
										EventBus.getDefault().post(
												eventMessage);
										Toast.makeText(activity, "添加成功",Toast.LENGTH_SHORT).show();
									} else if (type == 4) {
										eventMessage
												.setAction("card_sort_add_item_action");
										eventMessage.putObject(
												"GoodsBillDetail", goods);
										EventBus.getDefault().post(
												eventMessage);
										Toast.makeText(activity, "添加成功",Toast.LENGTH_SHORT).show();
									} else if (type == 5) {
										eventMessage
												.setAction("add_package_item_action");
										eventMessage.putObject(
												"GoodsBillDetail", goods);
										EventBus.getDefault().post(
												eventMessage);
										Toast.makeText(activity, "添加成功",Toast.LENGTH_SHORT).show();
									}
								}

								activity.finish();
							}
						}

						if (!isSuccess) {
							Toast.makeText(activity, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		getTask.setRequest(getRequest);
		getTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The adapter sees every result first, so picture-picking results reach it whatever the
		// request code.
		if (pictureAdapter != null) {
			pictureAdapter.onActivityResult(requestCode, resultCode, data);
		}

		switch (requestCode) {
			// 选择分类
			case 10:
				if (resultCode == Activity.RESULT_OK) {
					if (data == null) {
						return;
					}
					GoodsCategory category = (GoodsCategory) data
							.getSerializableExtra("category");
					GoodsSubCategory subCategory = (GoodsSubCategory) data
							.getSerializableExtra("subCategory");
					setCategory(category, subCategory);
				}
				break;
			// 扫码结果
			case 1001:
				if (resultCode == Activity.RESULT_OK) {
					if (data == null) {
						return;
					}
					Bundle bundle = data.getExtras();
					barCodeText.setText(bundle
							.getString("result"));
				}
				break;
		}
	}

	@Override
	public void onClick(View arg0) {
		// Each toggle flips its flag and its checkbox icon together, so the icon always matches
		// the value that submit sends.
		switch (arg0.getId()) {
			case R.id.tv_refresh:
				fillCloudGoodsFields();
				break;
			case R.id.refresh_btn:
				init();
				break;
			case R.id.scan_btn:
				ActivityNavigator.openGoodsSaleDetails(activity);
				break;
			case R.id.category_layout:
				ActivityNavigator.openSelectGoodsCategory(activity, true);
				break;
			case R.id.manufactory_layout:
				ActivityNavigator.openSelectManufactoryType(activity,
						manufactoryState);
				break;
			case R.id.barcode_layout:
				ActivityNavigator
						.openScanBarcode(activity);
				break;
			case R.id.layout_share:
				if (isShare) {
					isShare = false;
					shareImage.setImageResource(R.drawable.checkbox_unselected);
				} else {
					isShare = true;
					shareImage.setImageResource(R.drawable.checkbox_selected);
				}
				break;
			case R.id.active_layout:
				if (isActive) {
					isActive = false;
					activeImage.setImageResource(R.drawable.checkbox_unselected);
				} else {
					isActive = true;
					activeImage.setImageResource(R.drawable.checkbox_selected);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Only the uploaded picture URLs are stored, under selectImages. Nothing is stored when the
	 * picture rules never loaded.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (pictureAdapter != null) {
			ArrayList<String> selectPaths = pictureAdapter.getUploadedUrls();
			outState.putStringArrayList("selectImages", selectPaths);
		}
	}

	/**
	 * Both levels are stored even when null. Example: "Engine" and "Filter" show as
	 * "Engine-Filter", and only a subcategory shows as "-Filter". Both null clears the text, and
	 * submit then rejects the form.
	 */
	public void setCategory(GoodsCategory category,
							GoodsSubCategory subCategory) {
		this.category = category;
		this.subCategory = subCategory;
		if (category != null || subCategory != null) {
			StringBuilder sb = new StringBuilder();
			if (category != null) {
				sb.append(category.name);
			}

			if (subCategory != null) {
				sb.append("-");
				sb.append(subCategory.name);
			}
			categoryText.setText(sb.toString());
		} else {
			categoryText.setText("");
		}
	}

	/**
	 * The state must be non-null because its desc is read at once. Its value is what submit sends
	 * as manufactoryType.
	 */
	public void setManufactoryState(State state) {
		manufactoryState = state;
		manufactoryText.setText(state.desc);
	}
}
