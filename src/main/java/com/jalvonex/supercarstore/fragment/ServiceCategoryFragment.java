/*
 * Shows the sub-categories of one service category taken from the activity's intent and lets the
 * user edit, delete or add them. A tap or long press opens an edit/delete menu. Delete asks for
 * confirmation and runs DeleteServiceCategoryTask, while edit opens a shared text-edit screen with
 * a copy of the row. addSubCategory and saveSubCategory send a one-item save request. After a
 * successful delete or save, loadCategories re-fetches every category, posts the list on EventBus
 * and re-renders the entry whose id matches the stored category.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.jalvonex.supercarstore.model.CommonEditTextDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;
import app.task2.DeleteServiceCategoryTask;
import app.task2.ServiceCategorySaveTask;
import app.task2.ServiceCategoryTask;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class ServiceCategoryFragment extends BaseProgressFragment {
    private final static String TAG = ServiceCategoryFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout contentLayout;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ListView listView;
    private TextView tipView;
    private StateSelectDialog actionDialog;
    /**
     * Last category passed to showCategory, possibly null. saveSubCategory and loadCategories read
     * its name and id, so they require it to be non-null.
     */
    private ServiceCategory category;

    /**
     * Click and long click both open the same action menu for the tapped sub-category.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ServiceSubCategory serviceSubCategory = (ServiceSubCategory) parent.getAdapter().getItem(position);
            showActionMenu(serviceSubCategory);
        }
    };
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ServiceSubCategory serviceSubCategory = (ServiceSubCategory) parent.getAdapter().getItem(position);
            showActionMenu(serviceSubCategory);
            // Returning true consumes the long press, so the ordinary item click does not also
            // fire.
            return true;
        }
    };

    private void init() {
        Intent intent = activity.getIntent();
        // This may be null when the intent carries no category, in which case showCategory shows
        // the empty view.
        ServiceCategory serviceCategory = (ServiceCategory) intent.getSerializableExtra("serviceCategory");
        showCategory(serviceCategory);
    }

    /**
     * Only the id is set on the request object, and the id passed in is a sub-category's own id.
     */
    private void deleteCategory(String categoryId) {
        ServiceCategory serviceCategory = new ServiceCategory();
        serviceCategory.categoryId = categoryId;
        DeleteServiceCategoryTask deleteServiceCategoryTask = new DeleteServiceCategoryTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String msg = activity.getString(R.string.service_failure);
                // A null result keeps the generic service-failure text, while a failed result
                // shows the server's msg instead.
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // On success the list is reloaded from the server rather than edited
                        // locally, so the deleted row disappears only once loadCategories
                        // completes.
                        loadCategories();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        deleteServiceCategoryTask.setCategory(serviceCategory);
        deleteServiceCategoryTask.execute();
    }

    private void showCategory(final ServiceCategory serviceCategory) {
        // The category is stored even when null, replacing the one shown before.
        this.category = serviceCategory;
        if (serviceCategory != null) {
            final ArrayList<ServiceSubCategory> serviceSubCategoryList = serviceCategory.subCategories;
            // A category whose sub-category list is null or empty gets the same empty view as a
            // missing category.
            if (serviceSubCategoryList != null && serviceSubCategoryList.size() > 0) {
                contentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                ViewHolderAdapter<ServiceSubCategory> adapter = new ViewHolderAdapter<ServiceSubCategory>(activity, serviceSubCategoryList, R.layout.common_list_item) {
                    @Override
                    public void convert(final ViewHolder holder, ServiceSubCategory t, int position) {
                        TextView name = holder.findView(R.id.content);
                        name.setText(t.name);
                        ImageView next = holder.findView(R.id.next);
                        next.setVisibility(View.GONE);
                    }
                };
                listView.setAdapter(adapter);
                // Listeners are attached only when a non-empty list is shown.
                listView.setOnItemClickListener(onItemClickListener);
                listView.setOnItemLongClickListener(onItemLongClickListener);

            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }

    }

    private void bindViews(View fragmentView) {
        contentLayout = (LinearLayout) fragmentView.findViewById(R.id.contentLayout);
        loadingLayout = (LinearLayout) fragmentView.findViewById(R.id.loadingLayout);
        emptyLayout = (LinearLayout) fragmentView.findViewById(R.id.emptyLayout);
        listView = (ListView) fragmentView.findViewById(R.id.listView);
        tipView = (TextView) fragmentView.findViewById(R.id.themeId);
    }

    /**
     * Re-fetches the full category list. The layouts switch to loading first, then to content or
     * empty.
     */
    private void loadCategories() {
        ServiceCategoryTask task = new ServiceCategoryTask(activity, new TaskListener<ResponseResult<ArrayList<ServiceCategory>>>() {
            @Override
            public void onPreExecute() {
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<ServiceCategory>> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean isSuccess = false;
                String msg = activity.getString(R.string.service_failure);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        EventMessage message = new EventMessage();
                        message.setAction("refresh_service_category_action");
                        message.putObject("serviceCategoryList", result.resultObject);
                        // The whole list is posted under this action before this fragment
                        // re-renders its own category.
                        EventBus.getDefault().post(message);
                        List<ServiceCategory> serviceCategories = result.resultObject;
                        ServiceCategory serviceCategory = null;
                        // Finds the entry whose categoryId equals the stored category's id. If
                        // nothing matches, or the list is null or empty, showCategory gets null
                        // and shows the empty view.
                        if (serviceCategories != null && serviceCategories.size() > 0) {
                            for (ServiceCategory temp : serviceCategories) {
                                if (category.categoryId.equals(temp.categoryId)) {
                                    serviceCategory = temp;
                                    break;
                                }
                            }
                        }
                        showCategory(serviceCategory);
                    }
                }
                if (!isSuccess) {
                    // A null or failed result shows a toast and forces the empty view.
                    ToastUtils.showSampleToast(activity, msg);
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);

                }
            }
        });
        task.execute();
    }

    private void setListener() {
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view reruns init, which re-reads the category from the intent
                // rather than calling the server.
                init();
            }
        });
    }

    /****************************
     * 展示删除细类对话框
     ****************************/
    private void showDeleteDialog(final ServiceSubCategory serviceSubCategory) {
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(getActivity(), null, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                // Deletes by the sub-category's own categoryId.
                deleteCategory(serviceSubCategory.categoryId);
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        confirmDialog.setMessage("删除" + serviceSubCategory.name + "?");
        confirmDialog.show();
    }

    private void showActionMenu(final ServiceSubCategory serviceSubCategory) {
        // Menu choices are matched back by value, where "0" edits and "1" deletes; the desc fields
        // are display text only.
        ArrayList<State> states = new ArrayList<>();
        State edit = new State();
        edit.value = "0";
        edit.desc = "编辑";
        State delete = new State();
        delete.value = "1";
        delete.desc = "删除";
        states.add(edit);
        states.add(delete);
        actionDialog = new StateSelectDialog(activity, states, new StateSelectListener() {
            @Override
            public void onSelected(State state) {
                // A null selection returns before dismiss, leaving the menu open.
                if (state == null) {
                    return;
                }
                if (state.getValue().equals("1")) {
                    showDeleteDialog(serviceSubCategory);
                } else if (state.getValue().equals("0")) {
                    CommonEditTextDetail detail = new CommonEditTextDetail();
                    detail.title = "编辑细类";
                    detail.content = serviceSubCategory.name;
                    // A new object holding only the id and name goes to the edit screen, so
                    // changes made there do not touch the displayed row.
                    ServiceSubCategory copy = new ServiceSubCategory();
                    copy.categoryId = serviceSubCategory.categoryId;
                    copy.name = serviceSubCategory.name;
                    ActivityNavigator.openCommonEditText(activity, detail, false, null, copy, null, null);
                }
                // The menu closes after either action; by then the delete confirmation has already
                // been shown.
                actionDialog.dismiss();
            }
        });
        actionDialog.setTitleText("请选择");
        actionDialog.show();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_service_category;
    }

    @Override
    protected void initView(View fragmentView) {
        activity = getActivity();
        bindViews(fragmentView);
        setListener();
        init();
    }

    /**
     * Passing a null id makes saveSubCategory send the sub-category without an id.
     */
    public void addSubCategory(String name) {
        saveSubCategory(null, name);
    }

    /**
     * Builds a request with the stored category's name and id plus a single sub-category. A
     * non-empty id is set on that entry, while a null or empty id leaves it unset. The category
     * field must be non-null. On success the list reloads, the same as after a delete.
     */
    public void saveSubCategory(String id, String name) {
        ServiceCategory serviceCategory = new ServiceCategory();
        serviceCategory.name = category.name;
        serviceCategory.categoryId = category.categoryId;
        ArrayList<ServiceSubCategory> serviceSubCategories = new ArrayList<>();
        ServiceSubCategory serviceSubCategory = new ServiceSubCategory();
        if (!TextUtils.isEmpty(id)) {
            serviceSubCategory.categoryId = id;
        }
        serviceSubCategory.name = name;
        serviceSubCategories.add(serviceSubCategory);
        serviceCategory.subCategories = serviceSubCategories;
        ServiceCategorySaveTask serviceCategorySaveTask = new ServiceCategorySaveTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String msg = activity.getString(R.string.service_failure);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        loadCategories();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        serviceCategorySaveTask.setRequest(serviceCategory);
        serviceCategorySaveTask.execute();
    }
}
