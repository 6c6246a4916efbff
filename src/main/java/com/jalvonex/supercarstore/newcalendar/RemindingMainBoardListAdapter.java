/*
 * Adapter that feeds a list of reminders to a RecyclerView and fills one row layout per item.
 * Callers append items with addRemindingList and may set a selected date with
 * setCurrentSelectDate. onCreateViewHolder inflates the row, and onBindViewHolder hands the
 * position to ViewHolder.bind, which sets every view's visibility, text and image from that item.
 * bind also attaches click handlers that open other screens through ActivityNavigator. All holders
 * share the adapter's list and currentSelectDate, and the date is read when a click happens, not
 * when the row is bound.
 */
package com.jalvonex.supercarstore.newcalendar;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.RemindingDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import permission.LocalStore;

import app.util3.DateUtils;

public class RemindingMainBoardListAdapter extends RecyclerView.Adapter<RemindingMainBoardListAdapter.ViewHolder> {
	public static final String TAG = "RemindingMainBoardListAdapter";
	private List<RemindingDetail> remindingDetailList;
	private final LayoutInflater layoutInflater;
	private Activity context;
	/**
	 * Stays null until setCurrentSelectDate is called and is passed unchanged to the "more
	 * reminders" screen; setting it after rows are bound still affects later clicks.
	 */
	private String currentSelectDate;

	public RemindingMainBoardListAdapter(Activity context) {
		this.remindingDetailList = new ArrayList<>();
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Appends rather than replaces, so passing the same items twice shows them twice. The full
	 * notifyDataSetChanged rebinds every row, which matters because the first-row header and
	 * last-row divider depend on position and list size.
	 */
	public void addRemindingList(List<RemindingDetail> remindingList){
		this.remindingDetailList.addAll(remindingList);
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemCount() {
		return remindingDetailList == null ? 0 : remindingDetailList.size();
	}

	/**
	 * Returns the backing list itself; changes made through it show on screen only after a notify
	 * call.
	 */
	public List<RemindingDetail> getRemindingList(){
		return remindingDetailList;
	}
	
	public void setCurrentSelectDate(String date){
		this.currentSelectDate = date;
	}
	
	@Override
	public void onBindViewHolder(com.jalvonex.supercarstore.newcalendar.RemindingMainBoardListAdapter.ViewHolder holder, int position) {
		holder.bind(position);
	}

	@Override
	public com.jalvonex.supercarstore.newcalendar.RemindingMainBoardListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = layoutInflater.inflate(R.layout.reminding_main_board_item,parent, false);
		com.jalvonex.supercarstore.newcalendar.RemindingMainBoardListAdapter.ViewHolder holder = new com.jalvonex.supercarstore.newcalendar.RemindingMainBoardListAdapter.ViewHolder(view);
		return holder;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		LinearLayout ll_add;
		LinearLayout ll_top_divider1;
		LinearLayout ll_top_divider2;
		TextView tv_title;
		TextView tv_endTime;
		RoundedImageView iv_logo;
		ImageView iv_level;
		TextView tv_car_number;
		TextView tv_name;
		LinearLayout ll_more_reminder;
		TextView tv_multiNum;
		LinearLayout ll_no_data;
		LinearLayout ll_item_detail;
		LinearLayout ll_divider;

		ViewHolder(View view) {
			super(view);
			this.ll_add = (LinearLayout) view.findViewById(R.id.ll_add);
			this.ll_top_divider1 = (LinearLayout) view.findViewById(R.id.ll_top_divider1);
			this.ll_top_divider2 = (LinearLayout) view.findViewById(R.id.ll_top_divider2);
			this.tv_title = (TextView) view.findViewById(R.id.tv_title);
			this.tv_endTime = (TextView) view.findViewById(R.id.tv_endTime);
			this.iv_logo = (RoundedImageView) view.findViewById(R.id.iv_logo);
			this.iv_level = (ImageView) view.findViewById(R.id.iv_level);
			this.tv_car_number = (TextView) view.findViewById(R.id.tv_car_number);
			this.tv_name = (TextView) view.findViewById(R.id.tv_name);
			this.ll_more_reminder = (LinearLayout) view.findViewById(R.id.ll_more_reminder);
			this.tv_multiNum = (TextView) view.findViewById(R.id.tv_multiNum);
			this.ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
			this.ll_item_detail = (LinearLayout) view.findViewById(R.id.ll_item_detail);
			this.ll_divider = (LinearLayout) view.findViewById(R.id.ll_divider);
		}

		public void bind(final int position) {
			// Every branch below sets each view explicitly because holders are recycled; a branch
			// that left a view untouched would keep the previous row's state.
			final RemindingDetail remindingDetail = remindingDetailList.get(position);
			// Only the final row shows the bottom divider; with 3 items, only position 2 does, and
			// appending more items moves it on the next rebind.
			if (position == remindingDetailList.size() - 1) {
				this.ll_divider.setVisibility(View.VISIBLE);
			} else {
				this.ll_divider.setVisibility(View.GONE);
			}
			// viewType "1" replaces the detail area with the empty placeholder; any other value,
			// including null, shows the detail area.
			if ("1".equals(remindingDetail.viewType)) {
				ll_no_data.setVisibility(View.VISIBLE);
				ll_item_detail.setVisibility(View.GONE);
			} else {
				ll_no_data.setVisibility(View.GONE);
				ll_item_detail.setVisibility(View.VISIBLE);
			}
			// Only the first row carries the add button, which also needs "80" in the access set
			// from LocalStore. The two top dividers swap so the first row uses the second divider
			// and every other row uses the first.
			if (position == 0) {
				// 有新增权限
				if (LocalStore.getAclSet().contains("80")){
					ll_add.setVisibility(View.VISIBLE);
				} else {
					ll_add.setVisibility(View.GONE);
				}
				ll_top_divider1.setVisibility(View.GONE);
				ll_top_divider2.setVisibility(View.VISIBLE);
			} else {
				ll_add.setVisibility(View.GONE);
				ll_top_divider1.setVisibility(View.VISIBLE);
				ll_top_divider2.setVisibility(View.GONE);
			}
			// A type value of "5" shows the item's own title, any other type shows the option's
			// description, and a missing type clears the title.
			if (remindingDetail.typeOption != null){
				if (remindingDetail.typeOption.getValue().equals("5")){
					tv_title.setText(remindingDetail.title);
				} else {
					tv_title.setText(remindingDetail.typeOption.getDesc());
				}
			} else {
				tv_title.setText("");
			}
			if (remindingDetail.car != null) {
				// 车牌号车主
				if (!TextUtils.isEmpty(remindingDetail.car.carNumber)) {
					tv_car_number.setText(remindingDetail.car.carNumber);
				} else {
					tv_car_number.setText("无关联车辆");
				}
				// The default image is set before the URL so the placeholder covers loading or an
				// empty path.
				iv_logo.setDefaultImageResource(R.drawable.test_car_logo);
				// 客户等级、名称
				iv_logo.setImageUrl(remindingDetail.car.imagePath);
				Client client = remindingDetail.car.client;
				if (client != null) {
					tv_name.setText(client.clientName);
					if (client.clientLevelOption != null) {
						iv_level.setVisibility(View.VISIBLE);
						State clientLevelOption = client.clientLevelOption;// 客户等级
						// Level values "0", "1" and "2" pick three different icons; any other
						// value hides the icon.
						if ("0".equals(clientLevelOption.getValue())) {
							iv_level.setImageResource(R.drawable.ic_level_common);
						} else if ("1".equals(clientLevelOption.getValue())) {
							iv_level.setImageResource(R.drawable.ic_level_silver);
						} else if ("2".equals(clientLevelOption.getValue())) {
							iv_level.setImageResource(R.drawable.ic_level_gold);
						} else {
							iv_level.setVisibility(View.GONE);
						}
					} else {
						iv_level.setVisibility(View.GONE);
					}
				} else {
					tv_name.setText("");
					iv_level.setVisibility(View.GONE);
				}
			} else {
				tv_car_number.setText("无关联车辆");
				tv_name.setText("");
				iv_logo.setDefaultImageResource(R.drawable.test_car_logo);
				iv_logo.setImageUrl(null);
				iv_level.setVisibility(View.GONE);
			}
			if (remindingDetail.typeOption != null){
				// The end-time label is visible only for type values "0", "1", "2" and "4". It
				// shows the expired text in red when daysUntil returns a negative number for
				// endTime, and stays empty otherwise or when endTime is empty.
				if (remindingDetail.typeOption.getValue().equals("0") || remindingDetail.typeOption.getValue().equals("1") ||
						remindingDetail.typeOption.getValue().equals("2") || remindingDetail.typeOption.getValue().equals("4")){
					tv_endTime.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(remindingDetail.endTime)){
						if (DateUtils.daysUntil(remindingDetail.endTime) < 0) {
							tv_endTime.setTextColor(context.getResources().getColor(R.color.text_red));
							tv_endTime.setText("已到期");
						} else {
							tv_endTime.setText("");
						}
					} else {
						tv_endTime.setText("");
					}
				} else {
					tv_endTime.setText("");
					tv_endTime.setVisibility(View.GONE);
				}
			} else {
				tv_endTime.setText("");
				tv_endTime.setVisibility(View.GONE);
			}
			// 超过一条提醒则显示更多提醒
			if (remindingDetail.isMulti) {
				ll_more_reminder.setVisibility(View.VISIBLE);
				tv_multiNum.setText("(" +remindingDetail.multiNum+ ")");
			} else {
				ll_more_reminder.setVisibility(View.GONE);
				tv_multiNum.setText("");
			}
			// 更多提醒
			ll_more_reminder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Client stays null when the item has no car, and status stays an empty string
					// when there is no state option, so the navigator gets these defaults rather
					// than a missing field.
					Client client = null;
					CarInfo carInfo = remindingDetail.car;
					if (carInfo != null){
						client = remindingDetail.car.client;
					}
					String status = "";
					if (remindingDetail.stateOption != null){
						status = remindingDetail.stateOption.getValue();
					}
					ActivityNavigator.openShowMoreReminding(context, client, status, currentSelectDate);
				}
			});
			// 点击进入提醒详情
			ll_item_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the reminder id is passed; the detail screen receives nothing else from
					// this row.
					ActivityNavigator.openRemindingDetail(context, remindingDetail.remindingId);
				}
			});
			ll_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the add screen with null as its second argument, so the new reminder
					// is not tied to this row's item.
					ActivityNavigator.openRemindingAdd(context, null);
				}
			});
		}
	}
}
