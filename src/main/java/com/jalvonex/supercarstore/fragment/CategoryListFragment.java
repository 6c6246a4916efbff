/*
 * Shows the server's list of top-level goods categories and lets the user open, edit or delete
 * each one. `initView` binds the views, wires the retry layout and calls `init`, which runs
 * `GoodsCategoryListTask`. That task's callbacks switch among the loading, list and retry layouts
 * and pass a non-empty list to `showCategories`, which builds the adapter and the tap and
 * long-press listeners. A long press opens a menu whose delete choice leads through a confirm
 * dialog to `DeleteGoodsCategoryTask`. The public `addCategory` and `saveCategory` run
 * `SaveGoodsCategoryTask`, and a successful save or delete reloads the list and posts a refresh
 * event on EventBus.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.model.CommonEditTextDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsCategoryDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import app.task2.DeleteGoodsCategoryTask;
import app.task2.GoodsCategoryListTask;
import app.task2.SaveGoodsCategoryTask;

import de.greenrobot.event.EventBus;

import dialog.StateSelectDialog;
import dialog.StateSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class CategoryListFragment extends BaseProgressFragment {
    private static final String TAG = CategoryListFragment.class.getSimpleName();
    /**
     * Set in `initView` and read by every task, dialog and callback here, so none of them may run
     * before `initView`.
     */
    private Activity activity;
    private LinearLayout listLayout;
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private ListView listView;
    /**
     * Holds the menu shown by the latest long press so its selection listener can dismiss it; each
     * long press replaces it.
     */
    private StateSelectDialog menuDialog;
    private TextView emptyTextView;//显示没有数据的提示文字

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // The item comes from the list's own adapter, so the position maps to the category
            // that was actually tapped.
            GoodsCategory item = (GoodsCategory) arg0.getAdapter().getItem(position);
            ActivityNavigator.openGoodsSubCategoryList(activity, item);
        }
    };
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
            // Returning true below consumes the long press, so the tap listener does not also open
            // the subcategory list.
            final GoodsCategory goodsCategory = (GoodsCategory) arg0.getAdapter().getItem(position);
            showItemMenu(goodsCategory);
            return true;
        }
    };

    /**
     * 删除大类
     */
    private void deleteCategory(String categoryId) {
        // Only the id is filled in, so the delete request identifies the category by `categoryId`
        // alone.
        GoodsCategoryDetail category = new GoodsCategoryDetail();
        category.categoryId = categoryId;
        DeleteGoodsCategoryTask task = new DeleteGoodsCategoryTask(this.activity,
                new TaskListener<ResponseResult<Void>>() {

                    @Override
                    public void onProgressUpdate(String... progresses) {

                    }

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<Void> result) {
                        dismissProgressDialog();
                        boolean succeed = false;
                        // The connection-failure text is kept only when `result` is null;
                        // otherwise the server's `msg` replaces it, even when the server reports
                        // failure.
                        String msg = activity.getString(R.string.fail_to_connect_server);
                        if (result != null) {
                            msg = result.msg;
                            // On success no toast is shown; the list is reloaded from the server
                            // and other screens are told to refresh their categories.
                            if (result.success) {
                                succeed = true;

                                // 刷新大类列表
                                init();
                                // 通知刷新货品类别
                                postRefreshEvent();
                            }
                        }

                        // Reached both for a null result and for `success == false`, with the
                        // message chosen above.
                        if (!succeed) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        task.setCategory(category);
        task.execute();
    }

    /**
     * 找到Views
     */
    private void findViews(View v) {
        listLayout = (LinearLayout) v.findViewById(R.id.view_data);
        loadingLayout = (LinearLayout) v.findViewById(R.id.loading);
        retryLayout = (LinearLayout) v.findViewById(R.id.retry);
        listView = (ListView) v.findViewById(R.id.item_lv);
        emptyTextView= (TextView) v.findViewById(R.id.empty_text_view);
    }

    /**
     * 通知刷新货品类别
     */
    private void postRefreshEvent() {
        EventMessage eventMessage = new EventMessage();
        // The event carries nothing but this action string, so receivers can only tell it apart by
        // that string.
        eventMessage.setAction("refresh_goods_category_action");
        EventBus.getDefault().post(eventMessage);
    }

    @Override
    protected void initView(View v) {
        // Order matters: `setListener` needs `retryLayout` from `findViews`, and `init` starts a
        // task whose callbacks use the activity and all three layouts.
        this.activity = getActivity();
        findViews(v);
        setListener();
        init();
    }

    private void loadCategories() {
        GoodsCategoryListTask task = new GoodsCategoryListTask(this.activity,
                new TaskListener<ResponseResult<ArrayList<GoodsCategory>>>() {

                    @Override
                    public void onProgressUpdate(String... progresses) {

                    }

                    @Override
                    public void onPreExecute() {
                        // Hiding the list and the retry layout before each load means a retry tap
                        // shows the spinner in place of stale content.
                        listLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPostExecute(ResponseResult<ArrayList<GoodsCategory>> result) {
                        // The spinner is hidden in every outcome before the result is examined.
                        loadingLayout.setVisibility(View.GONE);
                        boolean succeed = false;
                        String msg = activity.getString(R.string.fail_to_connect_server);
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                succeed = true;

                                List<GoodsCategory> goodsCategories = result.resultObject;
                                // A successful reply with a null or empty list shows the retry
                                // layout, which holds the empty hint text, in place of the list.
                                if (goodsCategories != null && goodsCategories.size() > 0) {
                                    listLayout.setVisibility(View.VISIBLE);
                                    retryLayout.setVisibility(View.GONE);
                                    showCategories(goodsCategories);
                                } else {
                                    retryLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // On failure the old list is hidden and the retry layout is shown, so a
                        // tap on it starts a fresh load through `init`.
                        if (!succeed) {
                            ToastUtils.showSampleToast(activity, msg);
                            retryLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                        }
                    }
                });
        task.execute();
    }

    private void setListener() {

        // The retry layout is also shown for an empty successful reply, so tapping the empty hint
        // reloads as well.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
            }
        });
    }

    private void showDeleteDialog(final GoodsCategory category) {
        // Confirming deletes by the captured category's id; cancelling does nothing.
        ConfirmDialog<Void> deleteDialog = new ConfirmDialog<Void>(getActivity(),null,new ConfirmDialog.ConfirmListener<Void>() {

            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirm(Void... params) {
                deleteCategory(category.categoryId);
            }

        });
        // The prompt is the delete word followed by the name; a category named "Tires" gives
        // "删除Tires?".
        deleteDialog.setMessage("删除" + category.name + "?");
        deleteDialog.show();
    }

    private void showItemMenu(final GoodsCategory goodsCategory) {
        final List<State> states = new ArrayList<>();
        // The edit entry is added only when `cloudCategoryId` is null or "". A category with a
        // cloud id therefore gets a one-item menu holding only delete.
        if (TextUtils.isEmpty(goodsCategory.cloudCategoryId)) {
            State stateEdit = new State();
            // `value` is the code the selection listener compares against; `desc` is the label
            // shown in the menu.
            stateEdit.value = "0";
            stateEdit.desc = "编辑";
            states.add(stateEdit);
        }
        final State stateDelete = new State();
        stateDelete.value = "1";
        stateDelete.desc = "删除";
        states.add(stateDelete);

        StateSelectListener menuSelectListener= new StateSelectListener() {

            @Override
            public void onStateSelected(State selectedState) {
                // A null selection returns before `dismiss`, leaving the menu open.
                if (selectedState == null) {
                    return;
                }
                // "1" is the delete code and "0" the edit code, both set above.
                if (selectedState.getValue().equals("1")) {
                    showDeleteDialog(goodsCategory);
                } else if (selectedState.getValue().equals("0")) {
                    final CommonEditTextDetail detail = new CommonEditTextDetail();
                    detail.title = "编辑大类";
                    detail.content = goodsCategory.name;
                    detail.id=goodsCategory.categoryId;
                    // Opens the shared text editor with the current name and the category id
                    // filled in.
                    ActivityNavigator.openCommonEditText(activity, detail, true, null, null, null, null);
                }
                // The menu is closed after either choice, and also for any other code.
                menuDialog.dismiss();
            }
        };

        // A new dialog is built for each long press, with the menu list built above.
        menuDialog = new StateSelectDialog(this.activity, states, menuSelectListener);
        menuDialog.setTitle("请选择");
        menuDialog.show();
    }

    /**
     * Public so that outside callers can trigger a reload; every reload goes through
     * `loadCategories`.
     */
    public void init() {
        loadCategories();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_category_list;
    }

    /**
     * Each call builds a new adapter that replaces the old one and re-attaches both listeners; the
     * passed list is used as the adapter's data.
     */
    public void showCategories(List<GoodsCategory> goodsCategories) {
        ViewHolderAdapter<GoodsCategory> adapter = new ViewHolderAdapter<GoodsCategory>(this.activity, goodsCategories, R.layout.item_goods_category) {

            @Override
            public void convert(ViewHolder holder, GoodsCategory item, int position) {
                ImageView supplierIV = (ImageView) holder.findView(R.id.supplier_iv);
                TextView tvName = (TextView) holder.findView(R.id.name_tv);
                // The supplier icon uses the same test as the menu: a non-empty `cloudCategoryId`
                // shows the icon and also suppresses the edit entry.
                if (!TextUtils.isEmpty(item.cloudCategoryId)) {
                    supplierIV.setVisibility(View.VISIBLE);
                } else {
                    supplierIV.setVisibility(View.GONE);
                }
                tvName.setText(item.name);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * 添加大类
     */
    public void addCategory(String name) {
        // A null id leaves `categoryId` unset, so the save request has a name but no id.
        saveCategory(null, name);
    }

    /**
     * 保存修改大类
     */
    public void saveCategory(String id, String content) {
        GoodsCategoryDetail goodsCategoryDetail = new GoodsCategoryDetail();
        // When the id is given it is set on the request, so the same task carries edits; an empty
        // string is still set because only null is skipped.
        if (id != null) {
            goodsCategoryDetail.categoryId = id;
        }
        goodsCategoryDetail.name = content;

        SaveGoodsCategoryTask task = new SaveGoodsCategoryTask(this.activity,
                new TaskListener<ResponseResult<Void>>() {

                    @Override
                    public void onProgressUpdate(String... progresses) {

                    }

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<Void> result) {
                        dismissProgressDialog();
                        boolean succeed = false;
                        // Result handling matches `deleteCategory`: a server message replaces the
                        // default, and success reloads the list and posts the refresh event.
                        String msg = activity.getString(R.string.fail_to_connect_server);
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                succeed = true;

                                // 刷新大类列表
                                init();
                                // 通知刷新货品类别
                                postRefreshEvent();
                            }
                        }
                        if (!succeed) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        task.setRequest(goodsCategoryDetail);
        task.execute();
    }
}
