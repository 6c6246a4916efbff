/*
 * Shows a confirmation dialog when a MemberItem's delete control is clicked, with wording chosen
 * by the item's operation type. Removal is handed to ConfirmDialogCallback, which reads the
 * fragment and item fields back when the user confirms.
 */
package com.jalvonex.supercarstore.fragment;

import android.view.View;

import com.jalvonex.supercarstore.model.MemberItem;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

/**
 * Asks before removing a MemberItem from BillGoodsServiceDetailFragment. The fragment and item are kept for
 * ConfirmDialogCallback.
 */
class ConfirmClickListener implements android.view.View.OnClickListener {

    final BillGoodsServiceDetailFragment fragment;
    final MemberItem item;

    ConfirmClickListener(BillGoodsServiceDetailFragment fragment,MemberItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Generic prompt, kept when item or its operation type option is null or the value is
        // neither "0" nor "7".
        String msg = "确定要删除？";
        if(item != null) {
            if(item.operationTypeOption!= null) {
                if("0".equals(item.operationTypeOption.value)) {
                    msg = "点击确定将注销本次开卡，若已使用该卡项目，将更新为普通项目";
                } else if("7".equals(item.operationTypeOption.value)) {
                    msg = "点击确定将注销本次充值，若已使用本次充值项目，将更新为普通项目";
                }
            }
        }

        final ConfirmDialog<Void> dialog = new ConfirmDialog<>(BillGoodsServiceDetailFragment.getActivity44(fragment), msg, new ConfirmDialogCallback(this), new Void[0]);
        dialog.setMessage(msg);
        dialog.show();
    }
}
