/*
 * Dialog listener that, on confirm, removes the item through BillGoodsServiceDetailFragment using
 * the fragment and item held by its ConfirmClickListener; cancel does nothing.
 */
package com.jalvonex.supercarstore.fragment;

import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

class ConfirmDialogCallback implements ConfirmDialog.ConfirmListener<Void> {

    final ConfirmClickListener listener;

    ConfirmDialogCallback(ConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm(Void... args) {
        BillGoodsServiceDetailFragment.invokeRemoveMemberItem(listener.fragment, listener.item);
    }

    @Override
    public void onCancelClick() {
    }
}
