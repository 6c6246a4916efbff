/*
 * Loads service categories from the server into a list, and shows an empty layout on failure or on
 * an empty result; tapping that layout reloads. Tapping a row opens that category's sub-category
 * list. A long press offers edit or delete: edit opens a shared text-edit screen, and delete asks
 * for confirmation and then runs the delete task. A successful save (add with no id, or edit with
 * an id) or delete reloads the list through init. It also posts "refresh_service_category_action"
 * on EventBus so other screens can refresh.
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
import com.jalvonex.supercarstore.model.CommonEditTextDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import app.task2.DeleteServiceCategoryTask;
import app.task2.ServiceCategorySaveTask;
import app.task2.ServiceCategoryTask;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class ServiceCategoryListFragment extends BaseFragment {
    private static final String TAG = ServiceCategoryListFragment.class.getSimpleName();
    private Activity activity;
    /**
     * Visible only when a load returned at least one category.
     */
    private LinearLayout listContainer;
    /**
     * Visible after a failed load or an empty result; a tap on it reruns init.
     */
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private TextView hintText;
    private ListView listView;
    /**
     * 选择编辑/删除的弹出对话框
     */
    private StateSelectDialog actionDialog;

    @Override
    protected int getContentView() {
        return R.layout.fragment_service_category2;
    }

    @Override
    protected void initView(View root) {
        activity = getActivity();
        bindViews(root);
        setListener();
        init();
    }

    /**
     * The single reload entry point, used at start, from the empty layout, and after each
     * successful save or delete.
     */
    public void init() {
        loadCategories();
    }

    private void bindViews(View root) {
        listContainer = (LinearLayout) root.findViewById(R.id.categoryLayout);
        loadingLayout = (LinearLayout) root.findViewById(R.id.loadingLayout);
        emptyLayout = (LinearLayout) root.findViewById(R.id.emptyLayout);
        listView = (ListView) root.findViewById(R.id.listView);
        hintText = (TextView) root.findViewById(R.id.txtHint);
    }

    /**
     * While the request runs, the list and the empty layout are hidden and the loading layout is
     * shown. Afterward exactly one of the list or the empty layout is visible.
     */
    private void loadCategories() {
        ServiceCategoryTask task = new ServiceCategoryTask(activity, new TaskListener<ResponseResult<ArrayList<ServiceCategory>>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                listContainer.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<ServiceCategory>> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean isSuccess = false;
                // This starts as the connection-error string and becomes result.msg once any reply
                // arrives.
                String errorMessage = activity.getString(R.string.text_connection_error);
                if (result != null) {
                    errorMessage = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        List<ServiceCategory> categories = result.resultObject;
                        // A successful reply with a null or empty list shows the empty layout,
                        // and shows no toast.
                        if (categories != null && categories.size() > 0) {
                            listContainer.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            showCategories(categories);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listContainer.setVisibility(View.GONE);
                        }
                    }
                }
                // Any failure, whether a null result or success false, toasts the error and falls
                // back to the empty layout so the user can tap to retry.
                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, errorMessage);
                    emptyLayout.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.GONE);
                }
            }

        });
        task.execute();
    }

    /**
     * The category is taken from the adapter at the tapped position, so it matches the row's own
     * data.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ServiceCategory category = (ServiceCategory) parent.getAdapter().getItem(position);
            ActivityNavigator.openServiceSubCategoryList(activity, category);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ServiceCategory category = (ServiceCategory) parent.getAdapter().getItem(position);
            showActionDialog(category);
            // Returning true marks the long press as handled, so no ordinary item click follows
            // it.
            return true;
        }
    };

    private void setListener() {
        emptyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                init();
            }

        });
    }

    /**
     * Each call sets a new adapter over the given list and attaches both item listeners again.
     */
    public void showCategories(List<ServiceCategory> categories) {
        listView.setAdapter(new ViewHolderAdapter<ServiceCategory>(activity, categories, R.layout.item_service_category2) {
            @Override
            public void convert(ViewHolder holder, final ServiceCategory category, int position) {
                ImageView iv = (ImageView) holder.findView(R.id.img);
                TextView tv = (TextView) holder.findView(R.id.txtName);
                // The icon shows only for a category whose cloudCategoryId is non-empty; the name
                // is always shown.
                if (!TextUtils.isEmpty(category.cloudCategoryId)) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
                tv.setText(category.name);

            }
        });
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
    }


    /**
     * Adding is a save with no id.
     */
    public void addCategory(String name) {
        saveCategory(null, name);
    }


    /**
     * With a null categoryId only the name is sent; with an id, the same save task sends both the
     * id and the name.
     */
    public void saveCategory(String categoryId, String name) {
        ServiceCategory category = new ServiceCategory();
        if (categoryId != null) {
            category.categoryId = categoryId;
        }
        category.name = name;
        ServiceCategorySaveTask task = new ServiceCategorySaveTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String errorMessage = activity.getString(R.string.text_connection_error);
                if (result != null) {
                    errorMessage = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // On success the list reloads here and other screens are told through
                        // EventBus. On failure nothing reloads and only the toast shows.
                        init();
                        postRefreshEvent();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

        });
        task.setRequest(category);
        task.execute();
    }

    /**
     * Only the id is filled in on the category sent for deletion.
     */
    private void deleteCategory(String categoryId) {
        ServiceCategory category = new ServiceCategory();
        category.categoryId = categoryId;
        DeleteServiceCategoryTask task = new DeleteServiceCategoryTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                String errorMessage = activity.getString(R.string.text_connection_error);
                if (result != null) {
                    errorMessage = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        init();
                        postRefreshEvent();
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

        });
        task.setCategory(category);
        task.execute();
    }

    /**
     * Subscribers must check for this exact action string to refresh.
     */
    private void postRefreshEvent() {
        EventMessage eventMessage = new EventMessage();
        eventMessage.setAction("refresh_service_category_action");
        EventBus.getDefault().post(eventMessage);

    }

    /**
     * Deletion runs only from onConfirm; the message built below includes the category's name.
     */
    private void showDeleteDialog(final ServiceCategory category) {
        ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(getActivity(), null
                , new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                deleteCategory(category.categoryId);
            }

            @Override
            public void onCancelClick() {

            }

        }, new Void[0]);
        dialog.setMessage("删除" + category.name + "?");
        dialog.show();
    }
    /**
     * Builds a two-option chooser: value "0" means edit and "1" means delete.
     */
    private void showActionDialog(final ServiceCategory category) {
        State editState = new State();
        editState.value = "0";
        editState.desc = "编辑";
        State deleteState = new State();
        deleteState.value = "1";
        deleteState.desc = "删除";
        final ArrayList<State> states = new ArrayList<State>();
        states.add(editState);
        states.add(deleteState);
        actionDialog = new StateSelectDialog(activity, states, new StateSelectListener() {

            @Override
            public void onStateSelected(State state) {
                // A null selection returns before the dismiss below, so the chooser stays open.
                if (state == null) {
                    return;
                }
                // The choice is matched by value against the list entries, with delete checked
                // first. A value matching neither skips both branches but still dismisses.
                if (state.getValue().equals(states.get(1).getValue())) {
                    showDeleteDialog(category);
                } else if (state.getValue().equals(states.get(0).getValue())) {
                    CommonEditTextDetail commonEditTextDetail = new CommonEditTextDetail();
                    commonEditTextDetail.title = "编辑大类";
                    commonEditTextDetail.content = category.name;
                    commonEditTextDetail.id = category.categoryId;
                    // Editing saves nothing here. It opens the shared text-edit screen pre-filled
                    // with the current name and with the category id as its id.
                    ActivityNavigator.openCommonEditText(activity, commonEditTextDetail, true, null, null, null, null);
                }
                // Dismissed after either branch; the delete confirmation is its own dialog and
                // stays up.
                actionDialog.dismiss();
            }
        });
        actionDialog.setTitle("请选择");
        actionDialog.show();
    }
}
