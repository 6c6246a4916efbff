/*
 * Lists the active store rooms fetched by StoreRoomListTask and lets the user pick one. The room
 * that was selected before comes from the "StoreRoomDetail" intent extra, and after the fetch
 * findSelectedIndex finds its position by storeRoomId so that row shows a check mark. Tapping a
 * row records its position, posts an EventMessage with action "inventory_update_setting_room" and
 * that room on the default EventBus, and finishes the host activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.StoreRoomListTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ListStoreRoomRequest;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/***
 * 库房列表
 */
public class StoreRoomFragment extends BaseProgressFragment implements View.OnClickListener {
	public final static String TAG = StoreRoomFragment.class.getSimpleName();
	private Activity hostActivity;

	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private ListView listView;

	private ViewHolderAdapter<StoreRoomDetail> adapter;
	/**
	 * -1 means nothing is selected; it stays -1 when no room was passed in or the passed room is
	 * not in the fetched list.
	 */
	private int selectedIndex = -1;// 当前选择的索引

	private StoreRoomDetail selectedRoom;// 当前选择的库房

	private void findViews(View parentView) {
		loadingLayout = (LinearLayout) parentView.findViewById(R.id.query_loading_layout);
		emptyLayout = (LinearLayout) parentView.findViewById(R.id.empty_layout);
		listView = (ListView) parentView.findViewById(R.id.list_view);
	}

	private void init() {
		// Null when the caller passes no current room; findSelectedIndex then leaves the selection
		// empty.
		selectedRoom = (StoreRoomDetail) hostActivity.getIntent().getSerializableExtra("StoreRoomDetail");
		ListStoreRoomRequest request = new ListStoreRoomRequest();
		// Only active store rooms are requested.
		request.isActive = true;
		StoreRoomListTask listStoreRoomTask = new StoreRoomListTask(hostActivity, new TaskListener<ResponseResult<ArrayList<StoreRoomDetail>>>() {

			@Override
			public void onProgressUpdate(String... progress) {
			}

			@Override
			public void onPreExecute() {
				emptyLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPostExecute(ResponseResult<ArrayList<StoreRoomDetail>> result) {
				loadingLayout.setVisibility(View.GONE);
				boolean isSuccess = false;
				// This default message is used only when the result is null; a failed non-null
				// result shows its own msg.
				String errorMsg = hostActivity.getString(R.string.common_request_failed);
				if (result != null) {
					errorMsg = result.msg;
					if (result.success) {
						isSuccess = true;
						// A successful but null or empty list leaves the list with no adapter and
						// shows no toast, and emptyLayout stays hidden because onPreExecute hid
						// it.
						if (result.resultObject != null && result.resultObject.size() > 0) {
							// Must run before populateList so that selectedIndex is already set
							// when the rows are first bound.
							findSelectedIndex(result.resultObject);
							populateList(result.resultObject);
						}
					}
				}
				if (!isSuccess) {
					Toast.makeText(hostActivity, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}

		});
		listStoreRoomTask.setRequest(request);
		listStoreRoomTask.execute();
	}

	private void populateList(final List<StoreRoomDetail> stores) {
		adapter = new ViewHolderAdapter<StoreRoomDetail>(hostActivity, stores, R.layout.select_inventory_rooms_list_item) {
			@Override
			public void convert(ViewHolder holder,final StoreRoomDetail storeRoom, final int position) {
				TextView storeRoomNameText = (TextView) holder.findView(R.id.store_name);
				View seprateLineView = holder.findView(R.id.seprate_line);
				View bottomLineView = holder.findView(R.id.last_bottom_line);
				ImageView selectMark = (ImageView) holder.findView(R.id.select_mark);
				LinearLayout storeRoomLayout = (LinearLayout) holder.findView(R.id.store_layout);
				// 如果是最后一个
				if (position != stores.size() - 1) {
					seprateLineView.setVisibility(View.VISIBLE);
					bottomLineView.setVisibility(View.GONE);
				} else {
					seprateLineView.setVisibility(View.GONE);
					bottomLineView.setVisibility(View.VISIBLE);
				}

				storeRoomNameText.setText(storeRoom.storeRoomName);

				if (selectedIndex == position) {
					selectMark.setVisibility(View.VISIBLE);
				} else {
					selectMark.setVisibility(View.GONE);
				}
				storeRoomLayout.setOnClickListener( new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The adapter refresh moves the check mark to the tapped row just before
						// the event is posted and the activity finishes.
						selectedIndex = position;
						adapter.notifyDataSetChanged();
						//发送消息给上一页
						EventMessage eventMessage = new EventMessage();
						eventMessage.setAction("inventory_update_setting_room");
						eventMessage.putObject("StoreRoomDetail", storeRoom);
						EventBus.getDefault().post(eventMessage);
						//退回上一页
						hostActivity.finish();
					}
				});

			}

		};
		listView.setAdapter(adapter);
	}

	private void findSelectedIndex(List<StoreRoomDetail> storeRooms) {
		if(selectedRoom != null && storeRooms != null){
			for (int i = 0; i < storeRooms.size(); i++) {
				StoreRoomDetail store = storeRooms.get(i);
				// The first room with a matching storeRoomId wins; any later duplicates are
				// ignored.
				if(store.storeRoomId.equals(selectedRoom.storeRoomId)){
					selectedIndex = i;
					break;
				}
			}
		}

	}

	private void setListener() {
	}

	@Override
	protected int getContentView() {

		return R.layout.select_inventory_rooms_list_frag;
	}

	@Override
	protected void initView(View parentView) {
		hostActivity = getActivity();
		findViews(parentView);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {
	}

}
