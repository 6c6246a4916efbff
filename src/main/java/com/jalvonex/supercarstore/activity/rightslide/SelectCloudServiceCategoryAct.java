/*
 * Runs a right-slide picker for service categories of cloud category type "1". onCreate finds the
 * views and starts CloudCategoryListTask, whose result fills the top-level category list. Tapping
 * a category that has subcategories hides that list and shows its subcategories. Tapping a
 * subcategory row records its index and redraws the list, and drawing the matching row stores the
 * chosen SubCloudCategory. Confirm returns the chosen category and subcategory as RESULT_OK extras
 * and finishes; reset clears all three selection fields and switches back to the top-level list.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.AddCloudCategoryRequest;
import com.jalvonex.supercarstore.model.CloudCategory;
import com.jalvonex.supercarstore.model.SubCloudCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import org.android.tools.Toast.ToastUtils;

import app.task2.CloudCategoryListTask;

/**
 * 选择服务类别
 */
public class SelectCloudServiceCategoryAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = SelectServiceCategoryAct.class.getSimpleName();
    private Activity activity;
    private Button resetButton;
    private Button confirmButton;
    private TextView titleText;
    private ListView categoryListView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;

    private ListView subCategoryListView;
    private ViewHolderAdapter subAdapter;
    /**
     * Position of the ticked row in the subcategory list; -1 means no row is ticked, so convert
     * hides every tick.
     */
    private int selectedSubIndex = -1;
    private CloudCategory selectedCategory;
    /**
     * Assigned only inside the subcategory adapter's convert when it draws the row at
     * selectedSubIndex, so it follows a tap only after notifyDataSetChanged has redrawn that row.
     */
    private SubCloudCategory selectedSubCategory;
    private TextView subTitleText;

    private void init() {
        loadCloudCategories();
    }

    private void loadCloudCategories() {
        AddCloudCategoryRequest request = new AddCloudCategoryRequest();
        // This screen only ever requests cloud categories of type "1".
        request.cloudCategoryType = "1";
        CloudCategoryListTask task = new CloudCategoryListTask(activity, new TaskListener<ResponseResult<List<CloudCategory>>>() {
            @Override
            public void onPreExecute() {
                // The empty view is hidden before each load so an earlier empty state does not
                // show under the loading indicator.
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<CloudCategory>> result) {

                loadingLayout.setVisibility(View.GONE);

                // The defaults describe a missing response: with a null result, isSuccess stays
                // false and the toast shows the netException string; otherwise the server's
                // success flag and message are used.
                boolean isSuccess = false;
                String msg = activity.getString(R.string.netException);
                if (result != null) {
                    isSuccess = result.success;
                    msg = result.msg;
                }
                if (isSuccess) {
                    List<CloudCategory> list = result.resultObject;
                    // A successful but null or empty list shows the empty layout without a toast;
                    // only a failure toasts.
                    if (list != null && list.size() > 0) {
                        categoryListView.setVisibility(View.VISIBLE);
                        showCategories(result.resultObject);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        categoryListView.setVisibility(View.GONE);
                    }
                }

                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();//提示错误信息
                    emptyLayout.setVisibility(View.VISIBLE);
                    categoryListView.setVisibility(View.GONE);
                }

            }

        });
        task.setRequest(request);
        task.execute();
    }

    private void bindClickListeners() {
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void findViews() {
        loadingLayout = findViewById(R.id.loadingLayout);
        emptyLayout = findViewById(R.id.emptyLayout);
        titleText = findViewById(R.id.titleText);
        subTitleText = findViewById(R.id.subTitleText);

        categoryListView = findViewById(R.id.categoryListView);
        subCategoryListView = findViewById(R.id.subCategoryListView);

        resetButton = findViewById(R.id.resetButton);
        confirmButton = findViewById(R.id.confirmButton);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resetButton:
                // Reset returns the window to the top-level list; the subcategory adapter is left
                // as it is and only hidden.
                selectedSubIndex = -1;
                selectedCategory = null;
                selectedSubCategory = null;
                categoryListView.setVisibility(View.VISIBLE);
                subCategoryListView.setVisibility(View.GONE);
                break;
            case R.id.confirmButton:
                Intent intent = new Intent();
                // Either extra may be null when nothing was picked, for example after reset or
                // when confirm is pressed before tapping a category; a category whose
                // subcategories were never ticked returns a null subCategory.
                intent.putExtra("category", selectedCategory);
                intent.putExtra("subCategory", selectedSubCategory);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public float getWidthRatio() {
        // Width ratio reported to BaseRightSlideWindowAct; this picker uses 0.7.
        return 0.7f;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with this
        // content view already attached; activity is assigned before findViews and init because
        // the task and adapters take it as their context.
        setContentView(R.layout.activity_select_cloud_service_category);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        bindClickListeners();
        init();
    }

    /**
     * 展示一级类别
     */
    public void showCategories(List<CloudCategory> categories) {
        // Builds a fresh adapter over the server list on each call; every row gets the category
        // name and has its image hidden.
        ViewHolderAdapter categoryAdapter = new ViewHolderAdapter<CloudCategory>(activity,
                categories, R.layout.template_select_service_cloud_category_tv) {
            @Override
            public void convert(ViewHolder helper, final CloudCategory category, final int position) {
                ImageView categoryImg = (ImageView) helper.findView(R.id.categoryImg);
                TextView categoryName = (TextView) helper.findView(R.id.categoryName);
                categoryImg.setVisibility(View.GONE);
                categoryName.setText(category.name);
            }
        };
        categoryListView.setAdapter(categoryAdapter);
        // categoryItemClickListener is a field initialised when the activity is constructed, so it
        // is already set here although it is declared below.
        categoryListView.setOnItemClickListener(categoryItemClickListener);
    }

    private AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read back from the adapter at the tapped position rather than from a
            // stored list.
            CloudCategory category = (CloudCategory) parent.getAdapter().getItem(position);
            if (category != null) {
                // The tapped category becomes selectedCategory even when it has no subcategories;
                // in that case a toast is shown and the top-level list stays visible.
                selectedCategory = category;
                List<SubCloudCategory> list = category.subCloudCategories;
                if (list != null && list.size() > 0) {
                    showSubCategories(category.subCloudCategories);
                    categoryListView.setVisibility(View.GONE);
                    subCategoryListView.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.showSampleToast(activity, "无服务细类");
                }
            }
        }
    };

    public void showSubCategories(List<SubCloudCategory> categories) {
        // subAdapter is kept in a field because each row's click handler calls
        // notifyDataSetChanged on it.
        subAdapter = new ViewHolderAdapter<SubCloudCategory>(activity, categories,
                R.layout.template_select_service_cloud_category) {
            @Override
            public void convert(ViewHolder helper, final SubCloudCategory category, final int position) {
                LinearLayout layout = (LinearLayout) helper.findView(R.id.selectServiceCategoryLayout);
                TextView categoryName = (TextView) helper.findView(R.id.categoryName);
                categoryName.setText(category.name);
                ImageView yesImg = (ImageView) helper.findView(R.id.yesImg);
                // Example: after tapping the third row, selectedSubIndex is 2, so on the redraw
                // only position 2 shows its tick and writes its item into selectedSubCategory;
                // INVISIBLE rather than GONE keeps the tick's space in the other rows.
                if (selectedSubIndex == position) {
                    selectedSubCategory = category;
                    yesImg.setVisibility(View.VISIBLE);
                } else {
                    yesImg.setVisibility(View.INVISIBLE);
                }
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedSubIndex = position;
                        subAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        subCategoryListView.setAdapter(subAdapter);
    }
}
