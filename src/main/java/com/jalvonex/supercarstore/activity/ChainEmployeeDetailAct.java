/*
 * Shows one chain employee's details through EmployeeDetailFragment and lets the user disable or
 * re-enable that employee. The fragment reports the employee's state through StateChangeListener,
 * which stores it in userState and adds the edit button (state "0" with permission "13") and the
 * menu button (permission "329" or "330"). The menu offers one action chosen by userState. After a
 * confirm dialog, a chain central company picks target companies in another screen whose result
 * comes back through onActivityResult, while any other company sends just its current company.
 * Both paths end in a task whose success flips the fragment's state, reloads it and posts a list
 * refresh on EventBus.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.EmployeeDetailFragment;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.SelectCompanyListResult;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.UserInvalidOrActivateRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ActionSheetPopup;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import app.task2.ActivateUserTask;
import app.task2.UserInvalidateTask;
import permission.LocalStore;
import app.util3.CompanyUtils;

public class ChainEmployeeDetailAct extends TitleWithLeftIconFragAct {
    /**
     * Set to this activity in initView and used as the context for navigation, dialogs, popups and
     * tasks, so it is null until initView runs.
     */
    private Activity activity;
    private String accountUserId;
    /**
     * Seeded from the intent in initView and overwritten by each fragment callback; "0" selects
     * the disable path everywhere in this class, and any other value, null included, selects the
     * enable path.
     */
    private String userState;
    /**
     * Built in a field initializer, so it exists before onCreate; its callback reads permissions,
     * which is only assigned in initView.
     */
    private EmployeeDetailFragment employeeFragment = new EmployeeDetailFragment(new StateChangeListener() {

        @Override
        public void onStateChanged(final String userState) {
            ChainEmployeeDetailAct.this.userState = userState;
            // State "0" shows the edit button if the user holds permission "13"; any other state
            // hides a button added earlier.
            if ("0".equals(ChainEmployeeDetailAct.this.userState)) {
                if (permissions.contains("13")) {
                    addEditButton();
                }
            } else {
                // The edit button is only inflated by addEditButton, so it is null if the state
                // was never "0" with permission "13".
                if (editButton != null) {
                    editButton.setVisibility(View.GONE);
                }
            }
            // Either permission code leads to the same menu button, and each callback inflates a
            // fresh one and puts it in slot 0.
            if (permissions.contains("329")) {
                addMenuButton();
            } else if (permissions.contains("330")) {
                addMenuButton();
            }
        }
    });

    private LinearLayout editButton;

    /**
     * The companies sent with the disable or enable request; filled from the selection screen's
     * result or by initSelectedCompanies.
     */
    private SelectCompanyListResult selectedCompanies;

    /**
     * One list shared by both menu builders; each builder clears it first, so it holds only the
     * menu built last.
     */
    private ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<ActionSheetPopup.MenuItem>();
    private Set<String> permissions;

    private MessageDialog confirmDialog;

    @Override
    protected Fragment getContentFragment() {
        return employeeFragment;
    }

    @Override
    protected String getTitleText() {
        return "员工详情";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is dropped, so leaving the company selection without
        // confirming sends no request.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 22:
                if (data == null) {
                    return;
                }
                // Replaces any earlier selection with the companies returned in the
                // "SelectCompanyListResult" extra.
                selectedCompanies = (SelectCompanyListResult) data
                        .getSerializableExtra("SelectCompanyListResult");
                // The current state picks the action: state "0" disables the employee for the
                // selected companies, any other state enables.
                if ("0".equals(userState)) {
                    disableEmployee();
                } else {
                    enableEmployee();
                }
                break;
        }
    }

    /**
     * 添加编辑按钮
     */
    private void addEditButton() {
        editButton = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.even_title_add_text, null);
        TextView buttonText = (TextView) editButton
                .findViewById(R.id.title_text_button_text);
        buttonText.setText("编辑");
        buttonText.setVisibility(View.VISIBLE);
        buttonText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the edit screen for this account with the phone the fragment currently
                // shows and the current state.
                ActivityNavigator.openEditChainEmployee(activity,
                        accountUserId, true,
                        employeeFragment.getPhone(), userState);
            }
        });
        // The edit button goes into title slot 1; the menu button uses slot 0.
        setSlotView(editButton, 1, true);
    }

    /**
     * 选中当前公司
     */
    private void initSelectedCompanies() {
        // Replaces any earlier selection with a list holding only the logged-in user's current
        // company; the list stays empty when there is no stored user info or no current company.
        selectedCompanies = new SelectCompanyListResult();
        selectedCompanies.companyList = new ArrayList<Company>();
        UserInfo userInfo = LocalStore.getUserInfo();
        Company selectedCompany = null;
        if (userInfo != null) {
            selectedCompany = userInfo.curCompany;
        }
        if (selectedCompany != null) {
            selectedCompanies.companyList.add(selectedCompany);
        }
    }

    /**
     * 添加下拉菜单
     */
    private void addMenuButton() {
        ImageButton menuButton = (ImageButton) LayoutInflater.from(this)
                .inflate(R.layout.even_title_add_button, null);
        menuButton.setImageResource(R.drawable.title_add_icon);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(userState)) {
                    showDisableMenu(v);
                } else {
                    showEnableMenu(v);
                }
            }
        });
        setSlotView(menuButton, 0, true);
    }

    /**
     * Builds the single-item menu for an employee in state "0"; its item code 1 is what
     * showDisableMenu reacts to.
     */
    private ArrayList<ActionSheetPopup.MenuItem> buildDisableMenu() {
        menuItems.clear();
        ActionSheetPopup.MenuItem item = new ActionSheetPopup.MenuItem();
        item.code = 1;
        item.title = "禁用";
        menuItems.add(item);
        return menuItems;
    }

    /**
     * Builds the single-item menu for an employee in any other state, again with item code 1 for
     * showEnableMenu.
     */
    private ArrayList<ActionSheetPopup.MenuItem> buildEnableMenu() {
        menuItems.clear();
        ActionSheetPopup.MenuItem item = new ActionSheetPopup.MenuItem();
        item.code = 1;
        item.title = "解除禁用";
        menuItems.add(item);
        return menuItems;
    }

    /**
     * 禁用/解除禁用员工参数
     */
    private UserInvalidOrActivateRequest buildUserInvalidRequest() {
        // Both tasks use this request. companyIds is left unset when no companies are selected;
        // with two selected companies it becomes a list of their two ids in selection order.
        UserInvalidOrActivateRequest mInfo = new UserInvalidOrActivateRequest();
        mInfo.accountUserId = accountUserId;
        if (selectedCompanies != null) {
            if (selectedCompanies != null && selectedCompanies.companyList != null
                    && selectedCompanies.companyList.size() > 0) {
                mInfo.companyIds = new ArrayList<String>();
                for (int i = 0; i < selectedCompanies.companyList.size(); i++) {
                    Company company = selectedCompanies.companyList.get(i);
                    mInfo.companyIds.add(company.companyId);
                }
            }
        }
        return mInfo;
    }

    /**
     * 禁用员工
     */
    private void disableEmployee() {
        // Sends the disable request; onPreExecute shows the loading view and onPostExecute hides
        // it before handling the result.
        UserInvalidateTask invalidTask = new UserInvalidateTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onProgressUpdate(String... progresses) {

            }

            @Override
            public void onPreExecute() {
                showLoading();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                hideLoading();
                // The message starts as the generic failure text and is replaced by the server's
                // msg when a result arrives; a toast shows only when the call did not succeed.
                String message = activity.getString(R.string.common_request_failed);
                boolean success = false;
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        success = true;
                        // On success the fragment switches to state "1" and reloads, and the
                        // posted event asks the employee list to refresh.
                        employeeFragment.setUserState("1");
                        employeeFragment.init();
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("refresh_chain_employee_list");
                        EventBus.getDefault().post(eventMessage);
                    }
                }
                if (!success) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }

            }
        });
        invalidTask.setRequest(buildUserInvalidRequest());
        invalidTask.execute();
    }

    /**
     * 解除禁用员工
     */
    private void enableEmployee() {
        // Same flow as disableEmployee, but it activates the account and on success sets the
        // fragment's state back to "0".
        ActivateUserTask activateTask = new ActivateUserTask(activity,
                new TaskListener<ResponseResult<Void>>() {

                    @Override
                    public void onProgressUpdate(String... progresses) {

                    }

                    @Override
                    public void onPreExecute() {
                        showLoading();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<Void> result) {
                        hideLoading();
                        String message = activity.getString(R.string.common_request_failed);
                        boolean success = false;
                        if (result != null) {
                            message = result.msg;
                            if (result.success) {
                                success = true;
                                employeeFragment.setUserState("0");
                                employeeFragment.init();
                                EventMessage eventMessage = new EventMessage();
                                eventMessage.setAction("refresh_chain_employee_list");
                                EventBus.getDefault().post(eventMessage);
                            }
                        }
                        if (!success) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        activateTask.setRequest(buildUserInvalidRequest());
        activateTask.execute();
    }

    private void showDisableMenu(View anchor) {
        // The popup is anchored to the tapped menu button.
        ActionSheetPopup.show(activity, anchor, buildDisableMenu(),
                new ActionSheetPopup.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(ActionSheetPopup.MenuItem item) {
                        // Code 1 is the only item, so choosing it asks for confirmation with type
                        // 0, meaning disable.
                        if (item.code == 1) {
                            showConfirmDialog("点击确定禁用该员工", 0);
                        }
                    }

                });
    }

    private void showEnableMenu(View anchor) {
        ActionSheetPopup.show(activity, anchor, buildEnableMenu(),
                new ActionSheetPopup.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(ActionSheetPopup.MenuItem item) {
                        if (item.code == 1) {

                            // Type 1 means enable in showConfirmDialog.
                            showConfirmDialog("点击确定解除禁用该员工", 1);
                        }
                    }

                });
    }

    /**
     * type 0 runs the disable flow and any other value the enable flow once the user confirms.
     */
    private void showConfirmDialog(String msg, final int type) {
        (confirmDialog = new MessageDialog(activity,
                new MessageDialog.OnActionListener() {

                    @Override
                    public void onConfirmClick() {
                        if (type == 0) {
                            // A chain central company opens the company selection screen with the
                            // current selection and mode "0" or "1", and the request is sent later
                            // from onActivityResult; any other company sends it at once for its
                            // current company.
                            if (CompanyUtils.isChainCentralCompany()) {
                                ActivityNavigator.openSelectCompanyList(activity, selectedCompanies, accountUserId, "0");
                            } else {
                                initSelectedCompanies();
                                disableEmployee();
                            }
                        } else {
                            if (CompanyUtils.isChainCentralCompany()) {
                                ActivityNavigator.openSelectCompanyList(activity, selectedCompanies, accountUserId, "1");
                            } else {
                                initSelectedCompanies();
                                enableEmployee();
                            }
                        }
                        // The dialog is dismissed after either branch, including after the
                        // selection screen has been opened.
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onCancelClick() {
                        confirmDialog.dismiss();
                    }
                })).setFinishOnBack(true);
        // confirmDialog is assigned inside the constructor expression above, so the listener's
        // dismiss calls and these setters refer to this dialog.
        confirmDialog.setCancelVisible(true);
        confirmDialog.setTitleText("提示");
        confirmDialog.setMessage(msg);
        confirmDialog.setCancelText("取消");
        confirmDialog.setConfirmText("确定");
        confirmDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets onEventMainThread receive refresh events; onDestroy unregisters to
        // match.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        // Any event with this action reloads the fragment; events with other actions are ignored.
        if ("refresh_chain_employee_detail".equals(event
                .getAction())) {
            employeeFragment.init();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        Intent intent = getIntent();
        accountUserId = intent.getStringExtra("accountUserId");
        // Reads the same launch intent as the line above.
        userState = activity.getIntent().getStringExtra("userState");
        // The onStateChanged callback also checks this permission set.
        permissions = LocalStore.getAclSet();
        // Only the edit button can be added here; the menu button is added only by the fragment's
        // state callback.
        if ("0".equals(userState)) {
            if (permissions.contains("13")) {
                addEditButton();
            }
        }
    }

    /**
     * Lets EmployeeDetailFragment report the employee's state string to this activity.
     */
    public interface StateChangeListener {
        public void onStateChanged(String userState);
    }
}
