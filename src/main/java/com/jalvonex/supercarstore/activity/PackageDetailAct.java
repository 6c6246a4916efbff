/*
 * Shows one package's details and offers edit and delete actions through a title-bar action sheet.
 * The user's ACL codes decide which actions appear. The package starts as an intent extra and is
 * replaced whenever the detail fragment reports a newer copy. Deleting asks for confirmation, runs
 * PackageDeleteTask and posts refresh_package_detail_action on the EventBus before closing. This
 * screen listens for the same event and reloads its fragment, and it also reloads after a
 * successful edit result.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.PackageDetailFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PackageItemDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ActionSheetPopup;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import app.task2.PackageDeleteTask;
import permission.LocalStore;

public class PackageDetailAct extends TitleWithLeftIconFragAct {
    private static String title = "套餐详情";

    /**
     * When a result arrives with this request code and RESULT_OK, onActivityResult reloads the
     * fragment's detail.
     */
    public static int REQUEST_CODE_EDIT = 5555;

    private Activity activity;
    /**
     * Read from the PackageItemDetail extra in updateTitle. The fragment's update callback then
     * replaces it, and both edit and delete act on whatever it currently holds.
     */
    private PackageItemDetail packageDetail;
    private PackageDetailFragment detailFragment;
    private ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<>();

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        // Each call builds a new fragment. Its listener keeps packageDetail in step with what the
        // fragment loads.
        detailFragment = new PackageDetailFragment(new OnPackageUpdateListener() {
            @Override
            public void onPackageUpdated(PackageItemDetail packageItemDetail) {
                packageDetail = packageItemDetail;
            }
        });
        return detailFragment;
    }

    private void addMenuButton() {
        // The button is inflated without a parent and placed in title slot 0. A tap opens the
        // action sheet anchored on the button.
        ImageButton menuButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.even_title_add_button, null);
        menuButton.setImageResource(R.drawable.more_btn_selector);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        setSlotView(menuButton, 0, true);
    }

    private void deletePackage(){
        // A null package shows a toast and sends no request, so packageDetail.packageId is never
        // read on null.
        if (packageDetail == null) {
            Toast.makeText(activity, "套餐为空", Toast.LENGTH_SHORT).show();
            return;
        }
        new PackageDeleteTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onProgressUpdate(String... msg) {
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> voidResponseResult) {
                dismissProgressDialog();
                // Defaults to the generic failure text, which is shown when the task returns no
                // result. A non-null result swaps in its own msg, even on failure.
                String msg = activity.getString(R.string.common_request_failed);
                boolean success = false;
                if (voidResponseResult != null) {
                    msg = voidResponseResult.msg;
                    success = voidResponseResult.success;
                    if (success) {
                        success = true;
                        EventMessage message = new EventMessage();
                        message.setAction("refresh_package_detail_action");
                        // The event lets listening screens reload, such as the package list,
                        // before this screen closes.
                        EventBus.getDefault().post(message);
                        activity.finish();
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute(packageDetail.packageId);
    }

    private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
        // The shared list is cleared and refilled, so repeated calls never duplicate entries. ACL
        // code "192" adds edit (code 1) and "193" adds delete (code 2); with neither code the list
        // is empty.
        menuItems.clear();

        Set<String> aclSet = LocalStore.getAclSet();
        if (aclSet.contains("192")) {
            ActionSheetPopup.MenuItem edit = new ActionSheetPopup.MenuItem();
            edit.code = 1;
            edit.title = "编辑套餐";
            menuItems.add(edit);
        }
        if (aclSet.contains("193")) {
            ActionSheetPopup.MenuItem delete = new ActionSheetPopup.MenuItem();
            delete.code = 2;
            delete.title = "删除";
            menuItems.add(delete);
        }
        return menuItems;
    }

    private void showDeleteConfirm(){
        ConfirmDialog<Void> dialog = new ConfirmDialog<>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... model) {
                deletePackage();
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        dialog.setMessage("确定删除套餐?");
        if (!dialog.isShowing()){
            dialog.show();
        }
    }

    private void showMenu(View anchor) {
        ActionSheetPopup.show(activity, anchor, buildMenuItems(), new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                // These codes match the ones buildMenuItems assigns. Code 1 opens the editor with
                // the current package, and code 2 asks before deleting.
                switch (item.code) {
                    case 1:
                        ActivityNavigator.openEditMemberPackage(activity, packageDetail);
                        break;
                    case 2:
                        showDeleteConfirm();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration is undone in onDestroy, so the bus stops delivering events once the screen
        // is gone.
        super.onCreate(savedInstanceState);
        //注册
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        //解注册
        EventBus.getDefault().unregister(activity);
    }

    @Override
    protected void initView() {
        super.initView();
        // activity must be assigned before updateTitle, because updateTitle reads the intent
        // through it.
        activity = this;
        updateTitle();
    }

    private void updateTitle() {
        packageDetail = (PackageItemDetail) activity.getIntent().getSerializableExtra("PackageItemDetail");
        menuItems = buildMenuItems();
        // The menu button is added only when the ACL grants at least one action.
        if (menuItems.size() > 0) {
            addMenuButton();
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        String action = eventMessage.getAction();
        // Also triggered by this screen's own delete, just before it finishes.
        if ("refresh_package_detail_action".equals(action)) {
            detailFragment.loadDetail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with REQUEST_CODE_EDIT reloads the detail. Cancelled and other results
        // change nothing.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == REQUEST_CODE_EDIT) {
                    detailFragment.loadDetail();
                }
                break;

            case RESULT_CANCELED:

                break;

            default:

                break;
        }
    }

    /**
     * The detail fragment uses this callback to hand back the package it loaded.
     */
    public interface OnPackageUpdateListener{
        void onPackageUpdated(PackageItemDetail packageItemDetail);
    }
}
