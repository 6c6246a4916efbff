/*
 * Shows a right-hand drawer where the user picks at most one employee; the title and search hint
 * depend on an integer fromType taken from the launching intent. readIntent is the hub: it reads
 * the prior Employee and fromType, sets the texts, focuses the search box and starts a load
 * filtered by the current search text. It runs on create, on every search text change and on
 * clear. A successful non-empty load rebuilds the adapter and marks the prior employee's row by
 * userId, and tapping a row moves that single mark. Confirm returns the chosen Employee and
 * fromType with RESULT_OK; reset clears the choice and posts an EventBus action.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ListChainEmployeeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import org.android.tools.Toast.ToastUtils;

import app.task2.ChainEmployeeTask;

public class SelectUserListAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = SelectUserListAct.class.getSimpleName();

    private Activity activity;
    private TextView titleText;
    private ClearEditTextForSearch searchView;
    private PullToRefreshListView listView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private Button resetButton;
    private Button confirmButton;
    /**
     * Holds the most recent load; the text watcher cancels it while loading is true, before a new
     * load starts.
     */
    private ChainEmployeeTask loadTask;
    /**
     * Set in onPreExecute and cleared in onPostExecute or when the text watcher cancels the task.
     */
    private boolean loading = false;
    /**
     * Either the employee from the intent or the last tapped row; it is sent back as the extra
     * even when null, unless fromType is 8.
     */
    private Employee selectedEmployee;
    /**
     * Read from the "fromType" extra, with 0 as the default, and returned under the key "type".
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.select_users_act);
        super.onCreate(savedInstanceState);

        activity = this;

        // readIntent writes to titleText and searchView and also starts a load, so it must run
        // after findViews and bindListeners.
        findViews();
        bindListeners();
        readIntent();

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.confirm_button) {
            // Only fromType 8 requires a choice; every other type may return a null Employee.
            if(8 == fromType){//业务员,业务员是必选
                if (selectedEmployee == null) {
                    ToastUtils.showSampleToast(activity, "请选择业务员");
                    return;
                }
            }

            Intent data = new Intent();
            data.putExtra("Employee", selectedEmployee);
            data.putExtra("type", fromType);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (id == R.id.reset_button) {//重置
            selectedEmployee = null;
            // -1 means no row is marked, because convert compares each row's position against this
            // value.
            selectedPosition = -1;
            EventMessage message = new EventMessage();
            message.setAction("reset_user_action");
            EventBus.getDefault().post(message);

            // adapter stays null until the first non-empty load, so this redraw only happens once
            // rows exist.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 右侧抽屉的宽度百分比
     */
    @Override
    public float getWidthRatio() {
        return 0.8f;
    }

    private ViewHolderAdapter<Employee> adapter;
    /**
     * An index into the list held by the current adapter; locateSelected resets and recomputes it
     * whenever a new list is set, because positions change between searches.
     */
    private int selectedPosition = -1;//选中项的索引

    private ClearEditTextForSearch.OnSearchTextChangedListener textWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onTextChanged(Editable s) {
            // Cancels the running task if one is still loading, and clears the flag here before
            // readIntent starts the next load.
            if (loading) {
                loadTask.cancel(true);
                loading = false;
            }
            SelectUserListAct.this.onSearchTextChanged();
        }

    };

    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            // Reloads through readIntent, which sends the now-empty search text as the key.
            readIntent();
        }
    };

    private void setupAdapter(final List<Employee> list) {
        // Each load builds a new adapter over the list it receives; the list is not kept in a
        // field, so locateSelected is given it directly.
        adapter = new ViewHolderAdapter<Employee>(activity, list, R.layout.user_item) {
            @Override
            public void convert(ViewHolder holder, final Employee entity, final int position) {
                LinearLayout root = (LinearLayout) holder.findView(R.id.root);
                TextView nameText = (TextView) holder.findView(R.id.name_text);
                ImageView checkView = (ImageView) holder.findView(R.id.select_iv);
                TextView phoneText = (TextView) holder.findView(R.id.phone_text);

                nameText.setText(entity.realName);
                phoneText.setText(entity.phone);

                // Only the row at selectedPosition is orange with a visible check; INVISIBLE keeps
                // the check's space in the other rows.
                if (selectedPosition == position) {
                    nameText.setTextColor(activity.getResources().getColor(R.color.orange_ff6600));
                    phoneText.setTextColor(activity.getResources().getColor(R.color.orange_ff6600));
                    checkView.setVisibility(View.VISIBLE);
                } else {
                    nameText.setTextColor(activity.getResources().getColor(R.color.gray_404040));
                    phoneText.setTextColor(activity.getResources().getColor(R.color.gray_404040));
                    checkView.setVisibility(View.INVISIBLE);
                }


                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores both the index and the Employee, then redraws so the previous
                        // mark clears.
                        selectedPosition = position;
                        selectedEmployee = entity;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        locateSelected(list);
    }

    private void readIntent() {
        // Overwrites any row picked so far with the intent's Employee, because readIntent also
        // runs on every search change and on clear.
        selectedEmployee = (Employee) activity.getIntent().getSerializableExtra("Employee");
        fromType = activity.getIntent().getIntExtra("fromType", 0);
        // Values 0 to 8 choose the title and hint, with 3 and 6 using the same texts; any other
        // value leaves the layout's texts unchanged.
        if (0 == fromType) {//接车人
            titleText.setText("选择接车人");
            searchView.getEditText().setHint("搜索接车人名称、手机号");
        } else if (1 == fromType) {//负责人
            titleText.setText("选择负责人");
            searchView.getEditText().setHint("搜索负责人名称、手机号");
        } else if (2 == fromType) {//领料人
            titleText.setText("选择领料人");
            searchView.getEditText().setHint("搜索领料人名称、手机号");
        } else if (3 == fromType) {//操作人
            titleText.setText("选择操作人");
            searchView.getEditText().setHint("搜索操作人名称、手机号");
        } else if (4 == fromType) {//退料人
            titleText.setText("选择退料人");
            searchView.getEditText().setHint("搜索退料人名称、手机号");
        } else if (5 == fromType) {//提成员工
            titleText.setText("选择提成员工");
            searchView.getEditText().setHint("搜索提成员工名称、手机号");
        } else if (6 == fromType) {//操作人
            titleText.setText("选择操作人");
            searchView.getEditText().setHint("搜索操作人名称、手机号");
        } else if (7 == fromType) {//入库员
            titleText.setText("选择入库员");
            searchView.getEditText().setHint("搜索入库员名称、手机号");
        }else if(8 == fromType){//业务员
            titleText.setText("选择业务员");
            searchView.getEditText().setHint("搜索业务员名称、手机号");
        }

        searchView.getEditText().requestFocus();

        // Every call to readIntent ends in a fresh load.
        loadEmployees();
    }

    private void locateSelected(List<Employee> employees) {
        // Reset first, so a list that lacks the employee leaves nothing marked.
        selectedPosition = -1;
        if (selectedEmployee == null) return;
        for (int i = 0; i < employees.size(); i++) {
            Employee employee = employees.get(i);
            // Matched by userId, and only the first match is used. When there is no match,
            // selectedPosition stays -1.
            if (selectedEmployee.userId.equals(employee.userId)) {
                selectedPosition = i;
                break;
            }
        }
        // Called from setupAdapter after setAdapter, so the adapter exists and this redraw shows
        // the mark.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载人员列表
     */
    private void loadEmployees() {
        ListChainEmployeeRequest request = new ListChainEmployeeRequest();
        // The key is the box's current text, and is empty after a clear.
        request.key = searchView.getEditText().getText().toString();
        loadTask = new ChainEmployeeTask(activity, new TaskListener<ResponseResult<List<Employee>>>() {
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                // Both the empty view and the list are hidden during a load, so only onPostExecute
                // decides which one comes back.
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<Employee>> result) {
                loading = false;
                loadingLayout.setVisibility(View.GONE);

                String msg = activity.getString(R.string.request_failure_promt);
                boolean opSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        opSuccess = true;
                        // For example, a null result gives the default toast and the empty view;
                        // success with no rows gives the empty view only; success with three rows
                        // shows the list.
                        if (result.resultObject != null && result.resultObject != null && result.resultObject.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            setupAdapter(result.resultObject);
                        } else {//没有数据
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // When result is non-null but unsuccessful, the response's msg is the text of the
                // toast.
                if (!opSuccess) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

        });
        // The request must be attached before execute so the task sends the current key.
        loadTask.setRequest(request);
        loadTask.execute();
    }

    private void onSearchTextChanged() {
        // Both branches call readIntent, so any text change reloads with the new key.
        if (TextUtils.isEmpty(searchView.getSearchText().toString())) {
            readIntent();
        } else {
            readIntent();
        }
    }

    private void bindListeners() {
        // The clear and text listeners both lead back to readIntent, and confirm and reset go to
        // onClick.
        searchView.setOnClearListener(clearListener);
        searchView.setOnSearchTextChangedListener(textWatcher);
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }


    private void findViews() {
        titleText = (TextView) findViewById(R.id.title_text);

        searchView = (ClearEditTextForSearch) findViewById(R.id.search_view);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

        resetButton = (Button) findViewById(R.id.reset_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }
}
