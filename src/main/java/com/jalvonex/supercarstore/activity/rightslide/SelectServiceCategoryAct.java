/*
 * Lets the user pick a service category and then one of its sub-categories from a side panel, and
 * returns both to the caller. initData reads the edit flag and starts loadCategories. That fills
 * the category list, and a tap on a category swaps in the sub-category list. The OK button sends
 * the selection back as result extras. A save request can come in over EventBus from the add
 * screens; it posts the new category through saveCategory, which reruns initData on success to
 * refresh the list.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.ServiceCategorySaveTask;
import app.task2.ServiceCategoryTask;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class SelectServiceCategoryAct extends BaseRightSlideWindowAct implements OnClickListener{
    public final static String TAG = SelectServiceCategoryAct.class.getSimpleName();

    private Activity activity;

    private LinearLayout progressLayout;
    private LinearLayout emptyLayout;

    private TextView titleView;// 标题
    private TextView hintView;// 提示语句
    private TextView addSubCategoryView;// 新增细类

    private ListView categoryListView;// 大类列表
    private ListView subCategoryListView;// 细类列表

    private Button resetButton;// 重选按钮
    private Button okButton;// 确定按钮

    private ViewHolderAdapter subCategoryAdapter;// 细类适配器

    private ServiceCategory selectedCategory;// 选择的大类
    private ServiceSubCategory selectedSubCategory;// 选择的细类
    /**
     * A value of -1 means no sub-category row is checked; it is compared against each row position
     * as the rows are drawn.
     */
    private int selectedSubIndex = -1;// 选择细类index
    /**
     * Set true on any category tap and false on reset. Only this flag, not selectedCategory,
     * decides which add screen the add-sub-category button opens.
     */
    private boolean categorySelected;// 是否已经选择大类

    /**
     * Read from the launching intent; it controls both the add button's visibility and whether OK
     * requires a full selection.
     */
    private boolean isEditService;// 是否编辑服务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the base class onCreate already has
        // the layout in place.
        setContentView(R.layout.act_select_service_category);
        super.onCreate(savedInstanceState);
        activity = this;

        // Registering here pairs with the unregister in onDestroy; onEventMainThread only receives
        // save requests between these two calls.
        EventBus.getDefault().register(activity);

        findViews();
        setListeners();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化View
     */
    private void findViews() {
        progressLayout=(LinearLayout)findViewById(R.id.layout_progress);
        emptyLayout=(LinearLayout)findViewById(R.id.layout_empty_view);

        titleView=(TextView) findViewById(R.id.partser_title_textView);
        hintView = (TextView) findViewById(R.id.empty_textView);
        addSubCategoryView=(TextView) findViewById(R.id.partser_right_search_textView);

        categoryListView =(ListView)findViewById(R.id.lv_category_list);
        subCategoryListView =(ListView)findViewById(R.id.lv_sub_category_list);

        resetButton=(Button)findViewById(R.id.resetBt);
        okButton=(Button)findViewById(R.id.okBt);
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        resetButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        addSubCategoryView.setOnClickListener(this);
    }

    /**
     * 获取数据
     */
    private void initData() {
        // initData can run again after a save or an OK result, so each run re-reads the intent
        // extra and reloads the whole category list.
        isEditService = activity.getIntent().getBooleanExtra("isEditService", false);

        titleView.setText("选择分类");

        if (isEditService) {
            addSubCategoryView.setVisibility(View.VISIBLE);
        } else {
            addSubCategoryView.setVisibility(View.GONE);
        }

        loadCategories();
    }

    private void loadCategories() {
        // The lists are hidden before the request and only the category list is shown again. A
        // successful reload therefore always returns the user to category choice, even if
        // sub-categories were showing.
        ServiceCategoryTask task = new ServiceCategoryTask(activity, new TaskListener<ResponseResult<ArrayList<ServiceCategory>>>() {

            @Override
            public void onPreExecute() {
                progressLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                categoryListView.setVisibility(View.GONE);
                subCategoryListView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<ServiceCategory>> result) {
                progressLayout.setVisibility(View.GONE);

                // The generic failure text is used only when result is null; otherwise the
                // server's msg replaces it even on failure.
                String msg = activity.getString(R.string.common_result_msg_fail);
                boolean success = false;
                if (result != null) {
                    msg = result.msg;
                    success = result.success;

                    if (success) {
                        ArrayList<ServiceCategory> categories = result.resultObject;
                        // A successful but empty list shows the empty view without a toast; only
                        // failure adds the toast below.
                        if (categories != null && categories.size() > 0) {
                            categoryListView.setVisibility(View.VISIBLE);
                            showCategories(categories);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (!success) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onProgressUpdate(String... process) { }

        });
        task.execute();
    }

    /**
     * A new adapter is built on every load. The item listener is attached here, so category taps
     * only work after the first successful load.
     */
    public void showCategories(List<ServiceCategory> categories) {
        ViewHolderAdapter adapter = new ViewHolderAdapter<ServiceCategory>(activity, categories, R.layout.lv_category_item) {
            @Override
            public void convert(ViewHolder holder, ServiceCategory category, int position) {
                TextView text = (TextView) holder.findView(R.id.tv_category);
                text.setText(category.name);
            }
        };
        categoryListView.setAdapter(adapter);
        categoryListView.setOnItemClickListener(categoryClickListener);
    }

    public void showSubCategories(List<ServiceSubCategory> subCategories) {
        // The adapter is kept in a field because the row click handlers call notifyDataSetChanged
        // on it to redraw the check marks.
        subCategoryAdapter = new ViewHolderAdapter<ServiceSubCategory>(activity, subCategories, R.layout.lv_sub_category_item) {
            @Override
            public void convert(ViewHolder holder, ServiceSubCategory category, final int position) {
                LinearLayout subLayout = (LinearLayout) holder.findView(R.id.layout_sub_category);
                TextView subText = (TextView) holder.findView(R.id.tv_category);
                subText.setText(category.name);
                ImageView checkImage = (ImageView) holder.findView(R.id.iv_checkbox);
                // selectedSubCategory is only assigned while the matching row is being drawn. A
                // tap sets the index, notifyDataSetChanged redraws, and this branch then stores
                // the item; without the redraw OK would see the old value.
                if (selectedSubIndex == position) {
                    selectedSubCategory = category;
                    checkImage.setVisibility(View.VISIBLE);
                } else {
                    checkImage.setVisibility(View.INVISIBLE);
                }

                subLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured per row when it is bound, so tapping row 2 sets
                        // selectedSubIndex to 2 and only that row shows its checkbox after the
                        // redraw.
                        selectedSubIndex = position;
                        subCategoryAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        subCategoryListView.setAdapter(subCategoryAdapter);
    }

    private OnItemClickListener categoryClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ServiceCategory category = (ServiceCategory) parent.getAdapter().getItem(position);
            if (category != null) {
                selectedCategory = category;
                categorySelected = true;
                // Choosing a new category clears any earlier sub-category choice, so a
                // sub-category from another category can never be returned.
                selectedSubIndex = -1;
                selectedSubCategory = null;

                if (category.subCategories != null && category.subCategories.size() > 0) {
                    showSubCategories(category.subCategories);

                    categoryListView.setVisibility(View.GONE);
                    subCategoryListView.setVisibility(View.VISIBLE);
                } else {
                    // For a category with no sub-categories, both lists are hidden and only the
                    // buttons remain. OK then returns the category with a null sub-category, which
                    // edit mode rejects.
                    subCategoryAdapter = null;
                    categoryListView.setVisibility(View.GONE);
                    subCategoryListView.setVisibility(View.GONE);
                }
            }
        }
    };

  	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  	    super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored. An OK result for request code 555 reloads the
        // categories through initData.
        if (resultCode != Activity.RESULT_OK) {
  			return;
  		}

        switch (requestCode) {
            case 555: {
                initData();
                break;
            }
            default:
                break;
        }
  	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resetBt: {
                // Reset clears every selection field and shows the category list again, but it
                // keeps the loaded categories and does not refetch them.
                categorySelected = false;
                selectedSubIndex = -1;
                selectedCategory = null;
                selectedSubCategory = null;

                categoryListView.setVisibility(View.VISIBLE);
                subCategoryListView.setVisibility(View.GONE);
                break;
            }
            case R.id.okBt: {
                // In edit mode both a category and a sub-category with non-null ids are required.
                // Outside edit mode OK returns whatever is selected, including nulls.
                if (isEditService) {
                    if (selectedCategory == null || selectedCategory.categoryId == null) {
                        ToastUtils.showSampleToast(activity,"请选择大类");
                        return;
                    }
                    if (selectedSubCategory == null || selectedSubCategory.categoryId == null) {
                        ToastUtils.showSampleToast(activity,"请选择细类");
                        return;
                    }
                }

                Intent intent = new Intent();
                // The selected model objects go into the result intent as extras under the keys
                // "category" and "subCategory".
                intent.putExtra("category", selectedCategory);
                intent.putExtra("subCategory", selectedSubCategory);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            }
            case R.id.partser_right_search_textView: {
                // With a category chosen, an edit-text screen titled for a new sub-category opens
                // for that category. Otherwise the add-category screen opens with both selections,
                // which are null after a reset or before any tap.
                if (categorySelected) {
                    CommonEditTextDetail detail = new CommonEditTextDetail();
                    detail.title = "新增细类";
                    detail.content = "";
                    ActivityNavigator.openCommonEditText(activity, detail, true, selectedCategory, selectedSubCategory, null, null);
                } else {
                    ActivityNavigator.openAddCloudServiceCategory(activity, selectedCategory, selectedSubCategory);
                }
                break;
            }
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage msg) {
        // Only events with the action "request_service_category_list" are handled; they carry the
        // category and sub-category ids and names that are passed to saveCategory.
        if (msg == null) return;

        if ("request_service_category_list".equals(msg.getAction())) {
            // 细类名称
            String subCategoryName = (String) msg.getObject("content");
            // 大类名称
            String categoryName = (String) msg.getObject("categoryName");

            // 大类
            String categoryId = (String) msg.getObject("id");
            // 细类
            String subCategoryId = (String) msg.getObject("subCategoryId");

            saveCategory(categoryId, categoryName, subCategoryName, subCategoryId);
        }
    }

    public void saveCategory(String categoryId, String categoryName, String subCategoryName, String subCategoryId){
        ServiceCategory category = new ServiceCategory();
        // With no ids at all, only the new sub-category's name is sent as the category name. With
        // only a category id, the category is sent holding one sub-category that has that name and
        // the empty sub-category id.
        if (TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(subCategoryId)) {
            category.name = subCategoryName;
        } else if (!TextUtils.isEmpty(categoryId) && TextUtils.isEmpty(subCategoryId)){
            category.categoryId = categoryId;
            category.name = categoryName;

            category.subCategories = new ArrayList<ServiceSubCategory>();
            ServiceSubCategory subCategory = new ServiceSubCategory();
            subCategory.categoryId = subCategoryId;
            subCategory.name = subCategoryName;
            category.subCategories.add(subCategory);
        }

        ServiceCategorySaveTask task = new ServiceCategorySaveTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                // The progress dialog shown in onPreExecute is dismissed before the result is
                // inspected, so it closes on both success and failure.
                dismissProgressDialog();

                String msg = activity.getString(R.string.common_result_msg_fail);
                boolean success = false;
                if (result != null) {
                    msg = result.msg;
                    success = result.success;
                    // On success initData reruns, which hides the lists and reloads categories, so
                    // the user must pick again.
                    if (success) {
                        // 刷新列表
                        initData();
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... process) { }

        });
        task.setRequest(category);
        task.execute();
    }

    @Override
    public float getWidthRatio() {
        // The fixed ratio 0.7 is what this screen gives the base class through getWidthRatio.
        return 0.7f;
    }
}
