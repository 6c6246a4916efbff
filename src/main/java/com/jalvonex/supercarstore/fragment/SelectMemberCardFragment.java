/*
 * Shows the member cards from the static billQueryCarResult on ReceptionSelectMemberCardAct and
 * lets the user pick one available card. selectedIndex is shared between the list rows, which
 * toggle it and redraw, and the select button, which checks it before showing a confirm dialog.
 * Confirming returns the chosen MemberDetail under "MemberDetail" with RESULT_OK and finishes the
 * activity. With no cards, the button simply finishes.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ReceptionSelectMemberCardAct;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import java.util.ArrayList;

import org.android.tools.Toast.ToastUtils;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.util3.CarFeatureHelper;
import app.util3.DateUtils;

public class SelectMemberCardFragment extends BaseProgressFragment implements View.OnClickListener {

	public static final String TAG = MainFragment.class.getSimpleName();
	private Activity activity;
	private Button selectButton;
	private ArrayList<MemberDetail> memberCards;
	private ListView listView;
	private ViewHolderAdapter<MemberDetail> adapter;
	/**
	 * Position in memberCards of the chosen card; -1 means no card is chosen.
	 */
	private int selectedIndex = -1;

	private void findViews(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.listView);
		selectButton = (Button) rootView.findViewById(R.id.selectButton);
	}

	/**
	 * The list is built only when the result exists and has at least one card; otherwise
	 * memberCards stays null and no adapter is set.
	 */
	private void init() {
		ReceptionSelectMemberCardAct recepectionAct = (ReceptionSelectMemberCardAct) activity;
		BillQueryCarResult billQueryResult = ReceptionSelectMemberCardAct.billQueryCarResult;
		if (billQueryResult != null) {
			if (billQueryResult.memberCardInfo != null && billQueryResult.memberCardInfo.size() > 0) {
				this.memberCards = billQueryResult.memberCardInfo;
				setupList();
			}
		} else {
			return;
		}
	}

	/**
	 * Inflates one benefit row with no parent and appends it. num is printed as a float, so a
	 * count of 3 shows as "剩余3.0次".
	 */
	private void addCardRow(LinearLayout itemsLayout, String goodsName, boolean isValidForever, String validTime, boolean isNumCountless, float num) {
		View cardItemLayout = LayoutInflater.from(activity).inflate(R.layout.item_member_card_list, null);
		TextView cardTitleView = (TextView) cardItemLayout.findViewById(R.id.cardTitleView);
		TextView goodNumView = (TextView) cardItemLayout.findViewById(R.id.goodNumView);
		TextView goodValidView = (TextView) cardItemLayout.findViewById(R.id.goodValidView);
		cardTitleView.setText(goodsName);
		if (isNumCountless) {
			goodNumView.setText("不限次数");
		} else {
			goodNumView.setText("剩余" + num + "次");
		}
		if (isValidForever) {
			goodValidView.setText("永久有效");
			goodValidView.setTextColor(Color.parseColor("#888C90"));
		} else {
			// A validTime earlier than today gives red expired text. Otherwise the text is grey
			// with the valid-until date, and each branch uses a different DateUtils formatter. An
			// empty validTime leaves the text blank.
			String todayDate = DateUtils.todayDate();
			if (!TextUtils.isEmpty(validTime)) {
				if (DateUtils.isDateAfterWithTime(todayDate, validTime)) {
					goodValidView.setText(DateUtils.formatDotDateFromDateTime(validTime) + "已过期");
					goodValidView.setTextColor(Color.parseColor("#FF0000"));
				} else {
					goodValidView.setText("有效期至" + DateUtils.formatDotDateFromDateTimeValue(validTime));
					goodValidView.setTextColor(Color.parseColor("#888C90"));
				}
			} else {
				goodValidView.setText("");
			}
		}
		itemsLayout.addView(cardItemLayout);
	}

	private void setupList() {
		adapter = new ViewHolderAdapter<MemberDetail>(activity, memberCards, R.layout.item_select_card_list) {
			@Override
			public void convert(ViewHolder holder, final MemberDetail detail, final int position) {
				LinearLayout itemLayout = (LinearLayout) holder.findView(R.id.itemLayout);
				TextView carPlatenumView = (TextView) holder.findView(R.id.carPlatenumView);
				LinearLayout noteLayout = (LinearLayout) holder.findView(R.id.noteLayout);
				TextView surplusMoneyView = (TextView) holder.findView(R.id.surplusMoneyView);
				LinearLayout carItemsLayout = (LinearLayout) holder.findView(R.id.carItemsLayout);
				ImageView selectView = (ImageView) holder.findView(R.id.selectView);
				carPlatenumView.setText(detail.cardName);
				surplusMoneyView.setText("余额 ¥" + detail.balance);
				// The item view may be reused from an earlier row, so its old benefit rows are
				// removed before the new ones are added, otherwise they would pile up.
				carItemsLayout.removeAllViewsInLayout();
				boolean hasItems = false;
				// Counted goods are listed before gift goods, and any row in either list makes the
				// items layout visible.
				ArrayList<GoodsBillDetail> goodsLists = new ArrayList<GoodsBillDetail>();
				goodsLists.addAll(detail.cardCountGoodsList);
				goodsLists.addAll(detail.giftGoodsListWithFreeItems);
				if (goodsLists.size() > 0) {
					hasItems = true;
					for (int i = 0; i < goodsLists.size(); i++) {
						GoodsBillDetail goodsBillDetail = goodsLists.get(i);
						// The cast drops the fraction before the count widens back to float: 2.7
						// becomes 2 and displays as "2.0".
						addCardRow(carItemsLayout, goodsBillDetail.goodsName, goodsBillDetail.isValidForever, goodsBillDetail.validTime, goodsBillDetail.isNumCountless, (int) goodsBillDetail.num);
					}
				}
				ArrayList<ServiceBillDetail> serviceLists = new ArrayList<ServiceBillDetail>();
				serviceLists.addAll(detail.cardCountServiceList);
				serviceLists.addAll(detail.giftServiceListWithFreeItems);
				if (serviceLists.size() > 0) {
					hasItems = true;
					for (ServiceBillDetail serviceBillDetail : serviceLists) {
						addCardRow(carItemsLayout, serviceBillDetail.name, serviceBillDetail.isValidForever, serviceBillDetail.validTime, serviceBillDetail.isNumCountless, serviceBillDetail.num);
					}
				}
				if (hasItems) {
					carItemsLayout.setVisibility(View.VISIBLE);
				} else {
					carItemsLayout.setVisibility(View.GONE);
				}
				// Only the row whose position equals selectedIndex gets the "on" icon, which keeps
				// the choice single.
				if (position == selectedIndex) {
					selectView.setImageResource(R.drawable.select_service_on);
				} else {
					selectView.setImageResource(R.drawable.select_service_off);
				}
				if (detail.isAvailable) {
					selectView.setVisibility(View.VISIBLE);
					noteLayout.setVisibility(View.GONE);
					itemLayout.setEnabled(true);
					// Tapping the chosen row clears the choice to -1, tapping another row moves it
					// there, and notifyDataSetChanged redraws every icon.
					itemLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (selectedIndex == position) {
								selectedIndex = -1;
							} else {
								selectedIndex = position;
							}
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					// Unavailable cards show the note instead of the icon and get a disabled row.
					// Tapping the note looks up the cars for that cardId.
					selectView.setVisibility(View.GONE);
					noteLayout.setVisibility(View.VISIBLE);
					itemLayout.setEnabled(false);
					noteLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CarFeatureHelper.queryAvailableCars(activity, detail.cardId);
						}
					});
				}
			}
		};
		listView.setAdapter(adapter);
	}

	private void showConfirmDialog() {
		ConfirmDialog dialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {
			@Override
			public void onConfirm(Void... params) {
				// Reads selectedIndex at confirm time; onClick only opens the dialog when it is
				// not -1.
				MemberDetail useMemberDetail = memberCards.get(selectedIndex);
				Intent mIntent = new Intent();
				// putExtra needs MemberDetail to be Parcelable or Serializable for this overload
				// to compile.
				mIntent.putExtra("MemberDetail", useMemberDetail);
				activity.setResult(Activity.RESULT_OK, mIntent);
				activity.finish();
			}

			@Override
			public void onCancelClick() {

			}
		}, new Void[0]);
		dialog.setMessage("确认选择该会员卡？");
		// Guards against calling show on a dialog that is already showing.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void setListener() {
		selectButton.setOnClickListener(this);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_select_member_card;
	}

	@Override
	protected void initView(View rootView) {
		// Assigned before init, which casts it and uses it to inflate rows.
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.selectButton) {
			// With no cards, finishing without setResult gives the caller Android's default
			// RESULT_CANCELED.
			if (memberCards == null || memberCards.size() == 0) {
				activity.finish();
			} else {
				if (selectedIndex == -1) {
					ToastUtils.showSampleToast(activity, "请选择会员卡");
				} else {
					showConfirmDialog();
				}
			}
		}
	}

}
