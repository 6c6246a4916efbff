/*
 * Shows one discount value per goods or service category and collects the edited discounts for a
 * member discount setting. The intent's type extra picks the kind (0 for goods, anything else for
 * services), and isEdit picks between editable fields and plain text. Rows come from a category
 * list passed in the intent, or, if that is missing or empty, from a top-level category query.
 * Each row view carries a DiscountRow tag that the discount watcher updates in place;
 * submitDiscounts later reads those tags back in display order and posts the result on the default
 * EventBus. showDiscountDialog applies one value to every row at once.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsDiscountCategory;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceDiscountCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.DiscountDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.task2.GoodsCategoryListTask;
import app.task2.ServiceCategoryTask;
import app.util3.DiscountInputHelper;
import app.util3.TextFormatUtils;

/**
 * @Description:设置折扣
 */

public class DiscountCategoryFragment extends BaseProgressFragment {
	private final static String TAG = DiscountCategoryFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout progressView;
	private LinearLayout emptyView;
	private ScrollView scrollView;
	private LinearLayout categoryContainer;
	/**
	 * Source lists used by rebuildRows; set from the intent's preset list or from a successful
	 * query, and left null if neither happened.
	 */
	private List<GoodsCategory> goodsCategories;
	private List<ServiceCategory> serviceCategories;
	/**
	 * True shows an EditText per row; false shows the discount as read-only text.
	 */
	private boolean isEdit;
	private DiscountDialog discountDialog;

	@Override
	protected int getContentView() {
		return R.layout.fragment_discount_category;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		bindViews(view);
		setListener();
		init();
	}

	private void init() {
		// getExtras() is dereferenced without a check, so the hosting activity must be started
		// with extras.
		isEdit = activity.getIntent().getExtras().getBoolean("isEdit", false);
		
		if (activity.getIntent().getExtras().getInt("type") == 0) {
			GoodsDiscountCategory goodsDiscountCategory = (GoodsDiscountCategory) activity.getIntent()
					.getSerializableExtra("GoodsDiscountCategory");

			// A non-empty preset list is shown straight away with no network request; an absent or
			// empty one falls back to loading categories.
			if (goodsDiscountCategory != null && goodsDiscountCategory.goodsDiscountCategoryList != null
					&& goodsDiscountCategory.goodsDiscountCategoryList.size() > 0) {
				goodsCategories = goodsDiscountCategory.goodsDiscountCategoryList;
				scrollView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				showGoodsCategories(goodsDiscountCategory.goodsDiscountCategoryList);
			} else {
				loadGoodsCategories();
			}
		} else {
			ServiceDiscountCategory serviceDiscountCategory = (ServiceDiscountCategory) activity.getIntent()
					.getSerializableExtra("ServiceDiscountCategory");

			if (serviceDiscountCategory != null && serviceDiscountCategory.serviceDiscountCategoryList != null
					&& serviceDiscountCategory.serviceDiscountCategoryList.size() > 0) {
				serviceCategories = serviceDiscountCategory.serviceDiscountCategoryList;
				scrollView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				showServiceCategories(serviceDiscountCategory.serviceDiscountCategoryList);
			} else {
				loadServiceCategories();
			}
		}
	}
	
	private void addCategoryRow(DiscountRow row) {
		// Passing false makes the row's text come from its own discount value.
		bindCategoryRow(row, false, null);
	}
	
	/**
	 * Inflates one category row, fills it from row and appends it to categoryContainer. With
	 * rebindAllRows false the text is row.discount formatted by floatToText; with true the given
	 * discount string is used instead and the row's old value is discarded.
	 */
	private void bindCategoryRow(DiscountRow row, boolean rebindAllRows, String discount) {
		View content = LayoutInflater.from(activity).inflate(R.layout.item_discount, null);
		
		TextView categoryNameText = (TextView) content.findViewById(R.id.tv_category_name);
		EditText discountValueEdit = (EditText) content.findViewById(R.id.et_discount_value);
		TextView discountTv = (TextView) content.findViewById(R.id.tv_discount);

		if (!rebindAllRows) {
			discount = TextFormatUtils.floatToText(row.discount);
		}
		// The shown text is parsed back into row.discount, so the value submitted matches what the
		// row displays, e.g. dialog text "8.5" sets the row to 8.5 whatever the category held
		// before.
		row.discount = TextFormatUtils.parseFloatOrZero(discount);
		
		// The tag ties this view to its row object; submitDiscounts finds rows only through these
		// tags, so a child added without one is skipped on submit.
		content.setTag(row);
		categoryNameText.setText(row.name);
		discountValueEdit.setText(discount);
		// Puts the cursor after the existing text so typing continues from its end.
		discountValueEdit.setSelection(discountValueEdit.length());
		discountValueEdit.setHint("请输入折扣数");
		// The watcher is attached in both modes, including read-only mode where the EditText is
		// hidden.
		setupDiscountWatcher(discountValueEdit, row);
		
		if (isEdit) {
			discountValueEdit.setVisibility(View.VISIBLE);
			discountTv.setVisibility(View.GONE);
		} else {
			discountTv.setText(discount);
			discountValueEdit.setVisibility(View.GONE);
			discountTv.setVisibility(View.VISIBLE);
		}
		
		categoryContainer.addView(content);
	}
	
	private void showGoodsCategories(List<GoodsCategory> goodsCategories) {
		// Clearing first means repeated calls replace the rows instead of stacking duplicates.
		categoryContainer.removeAllViews();
		
		for (GoodsCategory goodsCategory : goodsCategories) {
			DiscountRow row = new DiscountRow();
			row.name = goodsCategory.name;
			row.categoryId = goodsCategory.categoryId;
			row.discount = goodsCategory.discount;
			row.goodsDiscountCategoryId = goodsCategory.goodsDiscountCategoryId;
			addCategoryRow(row);
		}
	}
	
	private void showServiceCategories(List<ServiceCategory> serviceCategories) {
		categoryContainer.removeAllViews();
		
		for (ServiceCategory serviceCategory : serviceCategories) {
			DiscountRow row = new DiscountRow();
			row.name = serviceCategory.name;
			row.categoryId = serviceCategory.categoryId;
			row.discount = serviceCategory.discount;
			row.serviceDiscountCategoryId = serviceCategory.serviceDiscountCategoryId;
			addCategoryRow(row);
		}
	}

	private void bindViews(View rootView) {
		progressView = (LinearLayout) rootView.findViewById(R.id.progressView);
		emptyView = (LinearLayout) rootView.findViewById(R.id.ll_empty);
		scrollView = (ScrollView) rootView.findViewById(R.id.sv_config);
		categoryContainer = (LinearLayout) rootView.findViewById(R.id.ll_category_container);
	}

	private void setListener() {
	}

	/**
	 * 加载商品类型
	 */
	private void loadGoodsCategories() {
		GoodsCategoryListTask goodsCategoryListTask = new GoodsCategoryListTask(activity,
				new TaskListener<ResponseResult<ArrayList<GoodsCategory>>>() {
			@Override
			public void onPreExecute() {
				scrollView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onProgressUpdate(String... values) {}

			@Override
			public void onPostExecute(ResponseResult<ArrayList<GoodsCategory>> result) {
				boolean isSuccess = false;
				// The toast always shows this local network-error string; result.msg is not read
				// here.
				String msg = activity.getString(R.string.network_exception);
				
				// Only a non-empty list counts as success; an empty list shows the empty view
				// without a toast, since the toast is limited to a null or failed result.
				if (result != null && result.success) {
					goodsCategories = result.resultObject;

					if (goodsCategories != null && goodsCategories.size() > 0) {
						isSuccess = true;
						scrollView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						progressView.setVisibility(View.GONE);
						showGoodsCategories(goodsCategories);
					}
				}
				if (!isSuccess) {
					scrollView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.GONE);
					if (result == null || !result.success) {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		goodsCategoryListTask.setTopDirectory(true);
		goodsCategoryListTask.execute();
	}

	/**
	 * 加载服务类型
	 */
	private void loadServiceCategories() {
		ServiceCategoryTask serviceCategoryTask = new ServiceCategoryTask(activity,
				new TaskListener<ResponseResult<ArrayList<ServiceCategory>>>() {
			@Override
			public void onPreExecute() {
				scrollView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onProgressUpdate(String... values) {}

			@Override
			public void onPostExecute(ResponseResult<ArrayList<ServiceCategory>> result) {
				boolean isSuccess = false;
				String msg = activity.getString(R.string.network_exception);
				
				if (result != null && result.success) {
					// The field is overwritten before the size check, so a successful empty reply
					// leaves serviceCategories empty, and rebuildRows will then clear the rows and
					// add none.
					serviceCategories = result.resultObject;

					if (serviceCategories != null && serviceCategories.size() > 0) {
						isSuccess = true;
						scrollView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						progressView.setVisibility(View.GONE);
						showServiceCategories(serviceCategories);
					}
				}
				
				if (!isSuccess) {
					scrollView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.GONE);
					if (result == null || !result.success) {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		serviceCategoryTask.setTopDirectoryOnly(true);
		serviceCategoryTask.execute();
	}
	
	/**
	 * Applies one discount text to every category by rebuilding all rows. If the list for the current
	 * type is not loaded, the rows are only cleared. Only the rows change; the category objects
	 * keep their old discounts.
	 */
	private void rebuildRows(String discount) {
		DiscountRow row;
		categoryContainer.removeAllViews();
		
		// The type extra is read again here rather than cached, so it must still be present in the
		// intent.
		if (activity.getIntent().getExtras().getInt("type") == 0) {
			
			if (goodsCategories == null) {
				return;
			}
			for (GoodsCategory category : goodsCategories) {
				row = new DiscountRow();
				row.name = category.name;
				row.categoryId = category.categoryId;
				// This value is overwritten inside bindCategoryRow because rebindAllRows is true;
				// it only serves as the row's initial state.
				row.discount = category.discount;
				row.goodsDiscountCategoryId = category.goodsDiscountCategoryId;
				bindCategoryRow(row, true, discount);
			}
		} else {
			
			if (serviceCategories == null) {
				return;
			}
			for (ServiceCategory serviceCategory : serviceCategories) {
				row = new DiscountRow();
				row.name = serviceCategory.name;
				row.categoryId = serviceCategory.categoryId;
				row.discount = serviceCategory.discount;
				row.serviceDiscountCategoryId = serviceCategory.serviceDiscountCategoryId;
				bindCategoryRow(row, true, discount);
			}
		}
	}

	/**
	 * Wires a DiscountInputHelper to one row's EditText with discount checking, two decimal places
	 * and formatting enabled; each reported change parses fullValue, not the formatted text, into
	 * row.discount. The row is the same object tagged on the row's root view, so edits reach
	 * submitDiscounts without the EditText being read again.
	 */
	public void setupDiscountWatcher(final EditText editText, final DiscountRow row) {
		DiscountInputHelper discountInputHelper = new DiscountInputHelper(activity, editText);
		discountInputHelper.setDiscountCheck(true);
		discountInputHelper.setDecimalPlaces(2);
		discountInputHelper.setFormatEnabled(true);
		discountInputHelper.setListener(new DiscountInputHelper.OnInputListener() {
			@Override
			public void onValueChanged(String fullValue, String formatText) {
				row.discount = TextFormatUtils.parseFloatOrZero(fullValue);
				editText.setTag(row);
			}
		});
		discountInputHelper.attachWatcher();
	}

	/**
	 * Builds category objects from the rows currently on screen, in display order, and posts them
	 * in an EventMessage on the default EventBus. isModify is true when any row's discount is
	 * above zero, e.g. discounts 0, 8.5, 0 give true and all zeros give false. With no rows the
	 * event still posts, carrying an empty list and false.
	 */
	public void submitDiscounts() {
		if (activity.getIntent().getExtras().getInt("type") == 0) {
			boolean isModify = false;
			ArrayList<GoodsCategory> goodsCategoryList = new ArrayList<GoodsCategory>();

			for (int i = 0; i < categoryContainer.getChildCount(); i++) {
				View row = categoryContainer.getChildAt(i);
				Object tag = row.getTag();
				
				// Only children tagged with a DiscountRow are collected.
				if (tag instanceof DiscountRow) {
					DiscountRow discountRow = (DiscountRow) tag;
					if (discountRow.discount > 0) {
						isModify = true;
					}
					GoodsCategory goodsCategory = new GoodsCategory();
					goodsCategory.name = discountRow.name;
					goodsCategory.categoryId = discountRow.categoryId;
					goodsCategory.discount = discountRow.discount;
					goodsCategory.goodsDiscountCategoryId = discountRow.goodsDiscountCategoryId;
					goodsCategoryList.add(goodsCategory);
				}
			}
			
			final GoodsDiscountCategory goodsDiscountCategory = new GoodsDiscountCategory();
			goodsDiscountCategory.goodsDiscountCategoryList = goodsCategoryList;
			goodsDiscountCategory.isModify = isModify;
			EventMessage event = new EventMessage();
			// The action string and object key tell subscribers which kind of list the event
			// carries; goods and services use different pairs.
			event.setAction("member_normal_goods_discount");
			event.putObject("GoodsDiscountCategory", goodsDiscountCategory);
			EventBus.getDefault().post(event);
		} else {
			boolean isModify = false;
			ArrayList<ServiceCategory> serviceCategoryList = new ArrayList<ServiceCategory>();

			for (int i = 0; i < categoryContainer.getChildCount(); i++) {
				View row = categoryContainer.getChildAt(i);
				Object tag = row.getTag();
				if (tag instanceof DiscountRow) {
					DiscountRow discountRow = (DiscountRow) tag;
					if (discountRow.discount > 0) {
						isModify = true;
					}

					ServiceCategory serviceCategory = new ServiceCategory();
					serviceCategory.name = discountRow.name;
					serviceCategory.categoryId = discountRow.categoryId;
					serviceCategory.discount = discountRow.discount;
					serviceCategory.serviceDiscountCategoryId = discountRow.serviceDiscountCategoryId;
					serviceCategoryList.add(serviceCategory);
				}
			}
			
			final ServiceDiscountCategory serviceDiscountCategory = new ServiceDiscountCategory();
			serviceDiscountCategory.serviceDiscountCategoryList = serviceCategoryList;
			serviceDiscountCategory.isModify = isModify;
			EventMessage event2 = new EventMessage();
			event2.setAction("member_normal_service_discount");
			event2.putObject("ServiceDiscountCategory", serviceDiscountCategory);
			EventBus.getDefault().post(event2);
		}
	}

	/**
	 * Opens a DiscountDialog titled 折扣; confirming applies the entered text to every row through
	 * rebuildRows, and either button dismisses the dialog.
	 */
	public void showDiscountDialog() {
		// The field is assigned before show(), so both callbacks can reach the dialog through
		// discountDialog to dismiss it.
		discountDialog = new DiscountDialog(activity, new DiscountDialog.OnActionListener() {
			@Override
			public void onConfirm(String discount) {
				rebuildRows(discount);
				discountDialog.dismiss();
			}

			@Override
			public void onCancelClick() {
				discountDialog.dismiss();
			}
		});
		
		discountDialog.setTitleText("折扣");
		discountDialog.show();
	}

	/**
	 * Mutable state of one displayed row. goodsDiscountCategoryId is filled only for goods rows
	 * and serviceDiscountCategoryId only for service rows; discount holds the value that
	 * submitDiscounts sends.
	 */
	class DiscountRow {
		public String name;
		public String categoryId;
		public float discount;
		public String goodsDiscountCategoryId;
		public String serviceDiscountCategoryId;
	}
}
