/*
 * A right-side sliding window where the user picks a goods category and then one of its
 * sub-categories, and the chosen pair is returned to the calling screen. On creation it registers
 * with EventBus, binds its views and click handlers, and loads the categories with an async task.
 * Tapping a category swaps the category list for that category's sub-category list, and tapping a
 * sub-category marks it. The add link opens an editor whose input comes back as an EventMessage
 * and starts a save task. A successful save, or a refresh event, reloads the list, and the
 * selection fields are shared between the click handlers and the adapter callbacks.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonEditTextDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsCategoryDetail;
import com.jalvonex.supercarstore.model.GoodsSubCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import org.android.tools.Toast.ToastUtils;

import app.task2.GoodsCategoryListTask;
import app.task2.SaveGoodsCategoryTask;

/**
 * 选择服务、商品类别
 * 
 */
public class SelectGoodsCategoryAct extends BaseRightSlideWindowAct implements View.OnClickListener {
	public static final String TAG = SelectGoodsCategoryAct.class.getSimpleName();
	private Activity activity;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private TextView hintView;
	private TextView addSubCategoryView;
	private TextView selectedText;
	private ListView categoryList;// 商品大类
	private ListView subCategoryList;// 商品细类
	private Button resetButton;
	private Button confirmButton;
	// 是否是修改商品
	private boolean editMode = false;
	// 是否新增细类
	private boolean addSubMode = false;
	// 细类适配器
	private ViewHolderAdapter subAdapter;
	// 被选中的大类
	private GoodsCategory selectedCategory;
	// 被选中的细类
	private GoodsSubCategory selectedSubCategory;
	/**
	 * Position of the checked sub-category row, or -1 when none is checked. Picking a category or
	 * pressing reset sets it back to -1, and the sub-category adapter compares each row's position
	 * against it.
	 */
	private int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.loyalty_cloud_shop_goods_category);
		super.onCreate(savedInstanceState);
		activity = this;
		// 注册消息
		EventBus.getDefault().register(activity);
		// findViews must run before bindClickListeners and restoreState, because both use the view
		// fields that findViews fills.
		findViews();

		bindClickListeners();
		restoreState();

	}

	/**
	 * Reads the edit flag from the launching intent and starts a fresh load. The selection fields
	 * are left unchanged, because only the reset button clears them.
	 */
	private void restoreState() {
		editMode = activity.getIntent().getBooleanExtra("isEditGoods", false);
		categoryList.setVisibility(View.VISIBLE);
		subCategoryList.setVisibility(View.GONE);
		loadCategories();
	}

	/**
	 * Builds the summary as the prefix, then the category name, then "-" and the sub-category name
	 * when one is chosen. For example, category "A" with sub-category "B" gives the prefix
	 * followed by "A-B". With nothing chosen, only the prefix shows.
	 */
	private void updateSelectedText() {
		StringBuilder sb = new StringBuilder();
		if (selectedCategory != null) {
			sb.append(selectedCategory.name);
		}
		if (selectedSubCategory != null) {
			sb.append("-");
			sb.append(selectedSubCategory.name);
		}
		String text = sb.toString();
		if (text != null && text.length() > 0) {
			selectedText.setText("已选：" + sb.toString());
		} else {
			selectedText.setText("已选：");
		}
	}

	/**
	 * onPreExecute hides everything except the loading layout. onPostExecute then reveals either
	 * the category list or the empty layout.
	 */
	private void loadCategories() {
		new GoodsCategoryListTask(activity, new TaskListener<ResponseResult<ArrayList<GoodsCategory>>>() {

			@Override
			public void onPreExecute() {
				loadingLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				categoryList.setVisibility(View.GONE);
				subCategoryList.setVisibility(View.GONE);
			}

			@Override
			public void onProgressUpdate(String... progresses) {
			}

			@Override
			public void onPostExecute(ResponseResult<ArrayList<GoodsCategory>> result) {
				loadingLayout.setVisibility(View.GONE);
				boolean bSuc = false;
				// errMsg starts as the generic tip and is replaced by result.msg once a result
				// exists. A null result therefore toasts the generic tip, while a failed result
				// toasts the server's message.
				String errMsg = activity.getString(R.string.tip_return_exception);
				if (null != result) {
					errMsg = result.msg;
					bSuc = result.success;
					if (bSuc) {
						List<GoodsCategory> categories = result.resultObject;
						// A successful reply with a null or empty list shows the empty layout
						// without a toast. Only a failed or missing result toasts.
						if (categories != null && categories.size() > 0) {
							categoryList.setVisibility(View.VISIBLE);
							showCategories(categories);
						} else {
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				if (!bSuc) {
					emptyLayout.setVisibility(View.VISIBLE);
					ToastUtils.showSampleToast(activity, errMsg);
				}
			}

		}).execute();
	}

	private void bindClickListeners() {
		resetButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		addSubCategoryView.setOnClickListener(this);
	}

	private void findViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.ll_progress_wrapper);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		hintView = (TextView) findViewById(R.id.tv_hint);
		addSubCategoryView = (TextView) findViewById(R.id.tv_add_sub_category);
		selectedText = (TextView) findViewById(R.id.tv_selected_category);
		categoryList = (ListView) findViewById(R.id.lv_category);
		subCategoryList = (ListView) findViewById(R.id.lv_sub_category);
		resetButton = (Button) findViewById(R.id.btn_reset);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
	}

	/**
	 * 显示类别列表
	 * 
	 * @param list
	 */
	public void showCategories(List<GoodsCategory> list) {
		// Category rows never show their icon. A tap records the category, clears any earlier
		// sub-category choice, and sets addSubMode, so the add link then adds a sub-category under
		// this category.
		ViewHolderAdapter adapter = new ViewHolderAdapter<GoodsCategory>(activity, list, R.layout.goods_category_listview_item) {
			@Override
			public void convert(ViewHolder holder, final GoodsCategory item, final int position) {
				LinearLayout layout = (LinearLayout) holder.findView(R.id.ll_wrapper);
				ImageView ivSelected = (ImageView) holder.findView(R.id.iv_icon);
				TextView tvCategory = (TextView) holder.findView(R.id.tv_category);
				ivSelected.setVisibility(View.GONE);
				tvCategory.setText(item.name);
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {// 点击大类触发
						selectedCategory = item;
						selectedPosition = -1;
						selectedSubCategory = null;
						updateSelectedText();
						addSubMode = true;
						ArrayList<GoodsSubCategory> subCategories = item.subCategories;
						// With sub-categories present, a fresh adapter replaces the list.
						// Otherwise both lists are hidden, so the user can still add a first
						// sub-category through the add link.
						if (subCategories != null && subCategories.size() > 0) {
							subAdapter = null;
							showSubCategories(item.subCategories);
							categoryList.setVisibility(View.GONE);
							subCategoryList.setVisibility(View.VISIBLE);
						} else {
							subCategoryList.setVisibility(View.GONE);
							categoryList.setVisibility(View.GONE);
						}
					}
				});
			}
		};
		categoryList.setAdapter(adapter);
	}

	/**
	 * 显示二级列表
	 * 
	 * @param list
	 */
	public void showSubCategories(List<GoodsSubCategory> list) {
		// Rows are rebound after notifyDataSetChanged. The row whose position equals
		// selectedPosition becomes selectedSubCategory during binding, so a tap takes effect only
		// on rebind. For example, tapping row 2 sets selectedPosition to 2, the adapter rebinds,
		// and row 2 shows its check and updates the summary.
		subAdapter = new ViewHolderAdapter<GoodsSubCategory>(activity, list, R.layout.loyal_goods_category_sub_item) {
			@Override
			public void convert(ViewHolder holder, final GoodsSubCategory item, final int position) {
				LinearLayout layout = (LinearLayout) holder.findView(R.id.ll_wrapper);
				TextView tvCategory = (TextView) holder.findView(R.id.tv_category);
				tvCategory.setText(item.name);
				final ImageView ivSelected = (ImageView) holder.findView(R.id.iv_selected);
				if (selectedPosition == position) {
					selectedSubCategory = item;
					updateSelectedText();
					ivSelected.setVisibility(View.VISIBLE);
				} else {
					ivSelected.setVisibility(View.INVISIBLE);
				}
				layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {// 点击细类触发
						selectedPosition = position;
						subAdapter.notifyDataSetChanged();
					}
				});
			}
		};
		subCategoryList.setAdapter(subAdapter);
	}

	@Override
	public float getWidthRatio() {
		return 0.7f;
	}

	// 保存服务或商品类别
	public void saveCategory(String categoryId, String categoryName, String subCategoryName, String subCategoryId) {

		// 设置商品类别
		final GoodsCategoryDetail cgd = new GoodsCategoryDetail();
		// Both ids empty means the entered name becomes a new top-level category. A category id
		// with no sub id wraps a new sub-category inside its parent. When a sub id is given, the
		// request carries a detail with no fields set.
		if (TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(subCategoryId)) {// 新增大类
			cgd.name = subCategoryName;
		} else if (!TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(subCategoryId)) {// 大类下新增细类
			// 设置大类类别
			cgd.categoryId = categoryId;
			cgd.name = categoryName;
			// 设置细类再设置进大类
			cgd.subCategories = new ArrayList<GoodsSubCategory>();
			GoodsSubCategory gsc = new GoodsSubCategory();
			// In this branch subCategoryId is empty, so the new sub-category goes out without an
			// id of its own.
			gsc.categoryId = subCategoryId;
			gsc.name = subCategoryName;
			cgd.subCategories.add(gsc);
		}
		SaveGoodsCategoryTask task = new SaveGoodsCategoryTask(activity, new TaskListener<ResponseResult<Void>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... progresses) {
			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean bSuc = false;
				String errMsg = activity.getString(R.string.tip_return_exception);
				// On success the category list reloads. On failure a short toast shows the server
				// message, or the generic tip when the result is null.
				if (null != result) {
					errMsg = result.msg;
					bSuc = result.success;
					if (bSuc) {
						// 重置界面状态
						restoreState();
					}
				}
				if (!bSuc) {
					Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The request must be attached before execute, because the task is started right after.
		task.setRequest(cgd);
		task.execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_reset:// 重置
			// 重置界面状态
			addSubMode = false;
			selectedPosition = -1;
			selectedCategory = null;
			selectedSubCategory = null;
			subAdapter = null;
			categoryList.setVisibility(View.VISIBLE);
			subCategoryList.setVisibility(View.GONE);
			updateSelectedText();
			break;
		case R.id.btn_confirm:// 确定
			// Only edit mode demands both a category and a sub-category with non-null ids. Outside
			// edit mode, whatever is selected is returned, including nulls.
			if (editMode) {
				// 修改商品页面，判断类别是否正确
				if (selectedCategory == null || selectedCategory.categoryId == null) {
					ToastUtils.showSampleToast(activity, "请选择大类");
					return;
				}
				if (selectedSubCategory == null || selectedSubCategory.categoryId == null) {
					ToastUtils.showSampleToast(activity, "请选择细类");
					return;
				}
			}
			Intent intent = new Intent();
			intent.putExtra("category", selectedCategory);
			intent.putExtra("subCategory", selectedSubCategory);
			activity.setResult(Activity.RESULT_OK, intent);
			// Finishing hands the result intent back to the screen that started this one for a
			// result.
			activity.finish();
			break;
		case R.id.tv_add_sub_category:
			// addSubMode is set only by tapping a category. When it is set, the generic text
			// editor opens with an empty field for the new sub-category's name, along with the
			// current selections.
			if (addSubMode) {
				CommonEditTextDetail editTextDetail = new CommonEditTextDetail();
				editTextDetail.title = "新增细类";
				editTextDetail.content = "";
				ActivityNavigator.openCommonEditText(activity, editTextDetail, true, null, null, selectedCategory, selectedSubCategory);
			} else {// 直接添加大类
				ActivityNavigator.openAddCloudGoodsCategory(activity, selectedCategory, selectedSubCategory);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering pairs with the register call in onCreate, so a destroyed activity no
		// longer receives events.
		super.onDestroy();
		// 解绑消息
		EventBus.getDefault().unregister(activity);
	}

	/**
	 * @所需参数 categoryid 根据传参的不同，可以判断添加的是大类还是二级分类
	 *       如果categoryid有值就是大类（也就是说在某个大类下面添加二级分类）
	 *       如果categoryid没有值就是二级分类（也就是说新增一个大类）
	 * */
	@Subscribe
	public void onEventMainThread(EventMessage event) {
		// "request_service_category_list" carries the entered name under "content" and the parent
		// id under "id". As the comment above describes, an empty id adds a top-level category.
		// "refresh_goods_category_action" only reloads the list.
		if (null == event) {
			return;
		}
		String action = event.getAction();
		if (null != action) {
			if (action.equals("request_service_category_list")) {
				String subCategoryName = (String) event.getObject("content");
				String categoryId = (String) event.getObject("id");
				String categoryName = (String) event.getObject("categoryName");
				String subCategoryId = (String) event.getObject("subCategoryId");

				saveCategory(categoryId, categoryName, subCategoryName, subCategoryId);

			} else if (action.equals("refresh_goods_category_action")) {
				// 重置界面状态
				restoreState();
			}
		}
	}

	@Override
	public void onPause() {
		// onPause and onResume only pass through to the base class.
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
