/*
 * Shows a two-level picker of cloud goods categories in a right-side slide window and returns the
 * chosen pair to the caller. On creation it loads the top-level categories with a background task.
 * Tapping a category stores it and swaps the top-level list for that category's subcategory list;
 * tapping a subcategory row marks it. The fields selectedCategory, selectedSubCategory and
 * selectedIndex carry the choice between the listeners, and updateSelectedText echoes them into
 * the selected-text view. Confirm puts both objects into the result Intent and finishes, while
 * reset clears the choice and brings the top-level list back.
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

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AddCloudCategoryRequest;
import com.jalvonex.supercarstore.model.CloudCategory;
import com.jalvonex.supercarstore.model.SubCloudCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.CloudCategoryListTask;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class SelectCloudGoodsCategoryAct extends BaseRightSlideWindowAct
        implements View.OnClickListener {
    public static final String TAG = SelectCloudGoodsCategoryAct.class
            .getSimpleName();
    private Activity activity;
    private TextView titleView;
    private ListView categoryListView;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private ListView subCategoryListView;
    private Button resetButton;
    private Button confirmButton;
    /**
     * Set by the top-level item click and cleared by the reset button.
     */
    private CloudCategory selectedCategory;
    /**
     * Assigned inside the subcategory adapter's convert when the row at selectedIndex is bound,
     * not directly by the tap.
     */
    private SubCloudCategory selectedSubCategory;
    private ViewHolderAdapter subAdapter;
    /**
     * Handles taps on the top-level list. A category with no subcategories is still stored as the
     * selection and shown in the selected-text view, but the top-level list stays visible and a
     * toast is shown instead.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            CloudCategory category = (CloudCategory) parent.getAdapter().getItem(
                    position);
            if (category != null) {
                selectedCategory = category;
                updateSelectedText();
                List<SubCloudCategory> subCategories = category.subCloudCategories;
                if (subCategories != null && subCategories.size() > 0) {
                    showSubCategories(category.subCloudCategories);
                    categoryListView.setVisibility(View.GONE);
                    subCategoryListView.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.showSampleToast(activity, "无云商品细类");
                }
            }
        }
    };
    private boolean editMode;
    /**
     * Position of the marked row in the subcategory list; -1 means none, and reset puts it back to
     * -1.
     */
    private int selectedIndex = -1;
    private TextView actionText;
    private TextView selectedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_rightslidewindow_selectcloudgoodscategory);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        bindClickListeners();
        setupDefaults();
    }

    private void setupDefaults() {
        // isEditGoods decides whether confirm insists on a complete category and subcategory
        // choice.
        editMode = activity.getIntent().getBooleanExtra("isEditGoods", false);
        categoryListView.setVisibility(View.VISIBLE);
        subCategoryListView.setVisibility(View.GONE);
        actionText.setVisibility(View.GONE);
        titleView.setText("云商品分类");
        loadCategories();
    }

    /**
     * Builds the text from the current selection: category A with subcategory B gives the prefix
     * followed by A-B, a category alone gives the prefix and A, and with nothing selected only the
     * prefix is shown.
     */
    private void updateSelectedText() {
        StringBuilder builder = new StringBuilder();
        if (selectedCategory != null) {
            builder.append(selectedCategory.name);
        }
        if (selectedSubCategory != null) {
            builder.append("-");
            builder.append(selectedSubCategory.name);
        }
        String text = builder.toString();
        if (text != null && text.length() > 0) {
            selectedText.setText("已选：" + builder.toString());
        } else {
            selectedText.setText("已选：");
        }
    }

    /**
     * Fetches the top-level categories. onPreExecute hides every list and shows the loading view;
     * onPostExecute then shows either the category list or the empty view.
     */
    private void loadCategories() {
        AddCloudCategoryRequest request = new AddCloudCategoryRequest();
        request.cloudCategoryType = "0";
        CloudCategoryListTask task = new CloudCategoryListTask(
                activity,
                new TaskListener<ResponseResult<List<CloudCategory>>>() {
                    @Override
                    public void onPreExecute() {
                        loadingView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        categoryListView.setVisibility(View.GONE);
                        subCategoryListView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(
                            ResponseResult<List<CloudCategory>> result) {
                        loadingView.setVisibility(View.GONE);
                        // The resource error text is used only when no result arrived at all;
                        // otherwise the server's msg replaces it.
                        String errorMessage = activity
                                .getString(R.string.network_request_error);
                        boolean doRealWork = false;
                        if (result != null) {
                            errorMessage = result.msg;
                            doRealWork = result.success;
                        }
                        if (doRealWork) {
                            List<CloudCategory> categories = result.resultObject;
                            // A successful but empty answer shows the empty view without a toast.
                            if (categories != null && categories.size() > 0) {
                                categoryListView.setVisibility(View.VISIBLE);
                                showCategories(categories);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Any failure, including a null result, shows the empty view together with
                        // a toast.
                        if (!doRealWork) {
                            emptyView.setVisibility(View.VISIBLE);
                            ToastUtils.showSampleToast(activity, errorMessage);
                        }
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    private void bindClickListeners() {
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        actionText.setOnClickListener(this);
    }

    private void findViews() {
        loadingView = (LinearLayout) findViewById(R.id.ll_loading);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty);
        titleView = (TextView) findViewById(R.id.txt_title);
        actionText = (TextView) findViewById(R.id.txt_action);
        selectedText = (TextView) findViewById(R.id.txt_selected);
        categoryListView = (ListView) findViewById(R.id.lv_category);
        subCategoryListView = (ListView) findViewById(R.id.lv_subcategory);
        resetButton = (Button) findViewById(R.id.btn_reset);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * Binds the top-level list with the icon in every row hidden and only the name shown; taps go
     * to the shared itemClickListener.
     */
    public void showCategories(List<CloudCategory> list) {
        ViewHolderAdapter adapter = new ViewHolderAdapter<CloudCategory>(
                activity, list, R.layout.lv_item_selectcategory_category) {
            @Override
            public void convert(ViewHolder holder, CloudCategory item,
                                final int position) {
                final ImageView iconImageView = (ImageView) holder
                        .findView(R.id.img_icon);
                TextView nameTextView = (TextView) holder
                        .findView(R.id.tv_name);
                iconImageView.setVisibility(View.GONE);
                nameTextView.setText(item.name);
            }

        };
        categoryListView.setAdapter(adapter);
        categoryListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Replaces subAdapter on each call, so the row click listener, which reads the field, always
     * refreshes the list currently shown.
     */
    public void showSubCategories(List<SubCloudCategory> list) {
        subAdapter = new ViewHolderAdapter<SubCloudCategory>(
                activity, list, R.layout.lv_item_selectcategory_subcategory) {
            @Override
            public void convert(ViewHolder holder, final SubCloudCategory item,
                                final int position) {
                LinearLayout root = (LinearLayout) holder.findView(R.id.ll_item);
                TextView nameTextView = (TextView) holder
                        .findView(R.id.tv_name);
                nameTextView.setText(item.name);
                final ImageView markImageView = (ImageView) holder.findView(R.id.img_mark);
                // Binding the row at selectedIndex records selectedSubCategory and refreshes the
                // selected text; a tap only moves selectedIndex and asks the adapter to rebind.
                if (selectedIndex == position) {
                    selectedSubCategory = item;
                    updateSelectedText();
                    markImageView.setVisibility(View.VISIBLE);
                } else {
                    markImageView.setVisibility(View.INVISIBLE);
                }

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;
                        subAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        subCategoryListView.setAdapter(subAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears all three selection fields and returns to the top-level list; the old
            // subcategory adapter stays in place until the next category tap replaces it.
            case R.id.btn_reset:
                selectedIndex = -1;
                selectedCategory = null;
                selectedSubCategory = null;
                categoryListView.setVisibility(View.VISIBLE);
                subCategoryListView.setVisibility(View.GONE);
                updateSelectedText();
                break;
            case R.id.btn_confirm:
                // Only in edit mode does confirm require both levels with non-null ids; otherwise
                // it returns whatever is selected, including null objects.
                if (editMode) {
                    if (selectedCategory == null
                            || selectedCategory.cloudCategoryId == null) {
                        ToastUtils.showSampleToast(activity, "请选择大类");
                        return;
                    }
                    if (selectedSubCategory == null
                            || selectedSubCategory.cloudCategoryId == null) {
                        ToastUtils.showSampleToast(activity, "请选择细类");
                        return;
                    }
                }
                // The caller reads the choice from the category and subCategory extras with
                // RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("category", selectedCategory);
                intent.putExtra("subCategory", selectedSubCategory);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            case R.id.txt_action:
                // Opens the add-category screen with null arguments.
                ActivityNavigator.openAddCloudGoodsCategory(activity, null, null);
                break;
            default:
                break;
        }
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
    public float getWidthRatio() {
        return 0.7f;
    }
}
