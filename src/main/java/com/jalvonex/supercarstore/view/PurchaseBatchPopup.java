/*
 * Shows a full-screen popup anchored at the bottom that lists the purchase batches of one material
 * good: a header with the goods name and code, then one row per PurchaseBatchDetail with supplier,
 * quantity, bill code and date. Tapping a row opens that purchase bill's detail screen and closes
 * the popup. The back key, or a touch that reaches the popup view, closes it at once with no exit
 * animation. The adapter reads list directly, both for its rows and to find the last one.
 */
package com.jalvonex.supercarstore.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.PurchaseBatchDetail;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.util3.DateUtils;

/**
 * 选择批次
 */
public class PurchaseBatchPopup {
	public static void show(final Activity activity, View parentView, MaterialGood good,
			final List<PurchaseBatchDetail> list) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popupView = inflater.inflate(com.jalvonex.supercarstore.R.layout.pop_purchase_batch_detail, null);
		// Created focusable, so the root view's key listener receives the back key.
		final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupWindow.setFocusable(true);
		popupView.setFocusableInTouchMode(true);

		// 监听返回事件
		popupView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes back only while the window is showing; otherwise the key is passed on.
				if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		// 监听点击事件
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Closes without animation and returns false so the touch continues to normal
				// handling.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});

		TextView dismiss = (TextView) popupView.findViewById(com.jalvonex.supercarstore.R.id.tv);
		TextView tvName = (TextView) popupView.findViewById(com.jalvonex.supercarstore.R.id.tv_name_2);
		TextView tvCode = (TextView) popupView.findViewById(com.jalvonex.supercarstore.R.id.tv_code_2);
		LinearLayout llPopupAnim = (LinearLayout) popupView.findViewById(com.jalvonex.supercarstore.R.id.container_2);
		// When good or good.goods is null, the header keeps whatever text the layout defines.
		if (good != null && good.goods != null) {
			tvName.setText(good.goods.goodsName);
			tvCode.setText(good.goods.goodsCode);
		}
		Animation translateAnimation = AnimationUtils.loadAnimation(activity, com.jalvonex.supercarstore.R.anim.popup_slide_in_from_bottom);
		Animation fadeAnimation = AnimationUtils.loadAnimation(activity, com.jalvonex.supercarstore.R.anim.popup_fade_in);
		// The slide-in starts when the container is first drawn after showAtLocation.
		llPopupAnim.setAnimation(translateAnimation);
		ListView lv = (ListView) popupView.findViewById(com.jalvonex.supercarstore.R.id.list_view_2);
		ViewHolderAdapter<PurchaseBatchDetail> adapter = new ViewHolderAdapter<PurchaseBatchDetail>(activity, list,
				com.jalvonex.supercarstore.R.layout.purchase_batch_detail_item) {

			@Override
			public void convert(ViewHolder holder, final PurchaseBatchDetail item, int position) {
				// ll_root and divider are looked up through the imported R class; the other row
				// ids come from the app's own R.
				LinearLayout root = (LinearLayout) holder.findView(R.id.ll_root);
				TextView tvSup = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.name_tv_2);
				TextView tvNum = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.tv_num_3);
				TextView tvCode = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.tv_code_3);
				TextView tvTime = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.tv_time_2);
				View divider = holder.findView(R.id.divider);
				// A null supplier sets empty text instead of passing null.
				if (item.supplierName != null) {
					tvSup.setText(item.supplierName);
				} else {
					tvSup.setText("");
				}
				tvNum.setText(item.purchaseNum);
				tvCode.setText(item.purchaseBillCode);
				// purchaseTime is formatted by DateUtils.formatDotDateFromDateTime before display.
				tvTime.setText(DateUtils.formatDotDateFromDateTime(item.purchaseTime));

				root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the bill detail for this batch's purchaseBillId with both flags
						// false, then closes the popup with no animation.
						ActivityNavigator.openInventoryPurchaseBillDetail(activity, false, item.purchaseBillId, false);
						popupWindow.dismiss();
					}
				});
				// Hides the divider under the last row only; with one batch its single row has no
				// divider.
				if (position == list.size() - 1) {
					divider.setVisibility(View.GONE);
				} else {
					divider.setVisibility(View.VISIBLE);
				}
			}
		};
		lv.setAdapter(adapter);
		// The window covers the screen; Gravity.BOTTOM sets where it is anchored against
		// parentView.
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}
}
