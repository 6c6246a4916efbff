/*
 * Hosts a ServiceBillDetailFragment for editing a reception bill's selected items and controls how
 * the screen is left. goBack reads the fragment's hasChanges flag. With no changes it disconnects
 * all printers and finishes at once; otherwise a confirm dialog asks whether to abandon editing
 * and runs the same disconnect and finish only on confirm. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ServiceBillDetailFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.printer.PrinterManager;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 接车单编辑已选项目  Act
 */
public class ReceptionRecordDetailEditSelectedItemsAct extends TitleWithLeftIconFragAct {
    private static String title = "编辑项目";
    /**
     * Kept in a field so goBack can read hasChanges; goBack assumes getContentFragment has already
     * created it.
     */
    private ServiceBillDetailFragment editFragment;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected Fragment getContentFragment() {
        editFragment = new ServiceBillDetailFragment();
        return editFragment;
    }

    @Override
    protected String getActivityTitle() {
        return title;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateTitle() {
    }

    @Override
    protected void goBack() {
        if (!editFragment.hasChanges) {
            PrinterManager.disconnectAll();
            activity.finish();
        } else {
            // The dialog gets an empty Void array as data, since confirming needs nothing beyond
            // closing the screen.
            ConfirmDialog<Void> dialog = new ConfirmDialog<>(this, "", confirmCallback, new Void[0]);
            dialog.setMessage("确定放弃编辑？");
            dialog.show();
        }
    }

    /**
     * Cancel leaves the user on the screen with the edits kept; confirm repeats the no-changes
     * exit path.
     */
    private ConfirmDialog.ConfirmListener<Void> confirmCallback = new ConfirmDialog.ConfirmListener<Void>() {
        @Override
        public void onConfirm(Void... datas) {
            PrinterManager.disconnectAll();
            activity.finish();
        }

        @Override
        public void onCancelClick() {

        }
    };
}
