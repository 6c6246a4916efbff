/*
 * Lets the user choose which vehicle safety-check items are shown, using a two-level list of
 * categories (groups) and their check items (children) read from the host activity's intent. Each
 * child's isShow flag and each group's isSelected flag are the shared state. Tapping a group icon
 * sets all of its children, and tapping a child icon recomputes its group; after either, the
 * overall state is reported to the select-all listener. Submitting sends every item with its flag
 * to a background task, then refreshes listeners and closes the activity on success. initView must
 * run first, because it sets the activity, the views and the listener that everything else reads.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.CarCheckItemListEditAct;
import com.jalvonex.supercarstore.model.CarCheckItem;
import com.jalvonex.supercarstore.model.CarCheckRequest;
import com.jalvonex.supercarstore.model.DetectionCategoryItem;
import com.jalvonex.supercarstore.model.DetectionCategoryItemList;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.CarCheckItemTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆安检自定义检测项
 */
@SuppressLint("ValidFragment")
public class CarCheckDetectionFragment extends BaseProgressFragment implements View.OnClickListener{

		public static final String TAG = CarCheckDetectionFragment.class.getSimpleName();
		/**
		 * Host activity, captured in initView; it is used to read the intent, inflate rows, run
		 * the task and finish on success.
		 */
		private Activity activity;
		private ExpandableListView expandableListView;
		/** 检测项列表 */
		private List<DetectionCategoryItem> detectionCategoryItems = new ArrayList<DetectionCategoryItem>();
		/**
		 * Stays null until init finds a category list in the intent, which is why the other
		 * methods check it before calling notifyDataSetChanged.
		 */
		private DetectionExpandableAdapter adapter;
		/** 所有选中的内容 */
		private List<CarCheckItem> selectedCarCheckItems = new ArrayList<CarCheckItem>();
		/** 提交按钮 */
		private Button submitButton;
		/** 当前被选中的组 */
		private int selectedGroupPosition = -1;
		private CarCheckItemListEditAct.SelectAllListener selectAllListener;//用以监听全选父界面的全选框
		
		/**
		 * The system uses this constructor when it recreates the fragment. The select-all listener
		 * is then taken from the host activity in initView(), if the activity provides one.
		 */
		public CarCheckDetectionFragment() {
		}
		
		/**
		 * The select-all listener arrives through this constructor when the fragment is first created.
		 */
		public CarCheckDetectionFragment(CarCheckItemListEditAct.SelectAllListener selectAllListener) {
			this.selectAllListener = selectAllListener;
		}
		
		/**
		 * Layout resource id handed to the base fragment; it must contain the expandableListView
		 * and submitButton ids used in findViews.
		 */
		@Override
		protected int getContentView() {
			return R.layout.fragment_car_check_detection;
		}

		/**
		 * Needs the inflated content view; setListener and init dereference both fields, so this
		 * runs before them.
		 */
		private void findViews(View view) {
			expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
			submitButton = (Button) view.findViewById(R.id.submitButton);
		}

		private void init() {
			// Removes the default expand arrow; the group row draws its own arrowIcon instead.
			expandableListView.setGroupIndicator(null);
			// If the extra or its inner list is missing, the adapter is never created and the list
			// stays empty with the initial empty category list.
			DetectionCategoryItemList detectionCategoryItemlist = (DetectionCategoryItemList) activity.getIntent().getSerializableExtra("DetectionCategoryItemList");
			if (detectionCategoryItemlist != null
					&& detectionCategoryItemlist.detectionCategoryItemList != null) {
				detectionCategoryItems = detectionCategoryItemlist.detectionCategoryItemList;
				// Group flags are derived from the children before the adapter exists, so
				// updateGroupSelection skips its redraw here.
				initGroupSelection();//初始化组选中状态
				checkAllItemsShown();
				adapter = new DetectionExpandableAdapter();
				expandableListView.setAdapter(adapter);
			}
		}
		
		
		/**
		 * 判断是否全选，如果全选，则将顶部全选框置为选中
		 */
		private void checkAllItemsShown() {
			// This only ever reports true, never false. With no categories, or only categories
			// without items, the flag stays true and select-all is reported checked.
			boolean isAllChecked = true;
			for (int j = 0; j < detectionCategoryItems.size(); j++) {
				final DetectionCategoryItem detectionCategoryItem = detectionCategoryItems.get(j);
				for (int k = 0; k < detectionCategoryItem.defaultDetectionCategories.size(); k++) {						
					if(!detectionCategoryItem.defaultDetectionCategories.get(k).isShow) {
						isAllChecked = false;
						// Leaves only the inner loop; the outer loop keeps running, but
						// isAllChecked cannot become true again.
						break;
					}
				}
			}
			if(isAllChecked && selectAllListener != null)
					selectAllListener.onSelectionChanged(true);	
		}
		
		/**
		 * 根据子项选中情况初始化组的选中状态
		 */
		private void initGroupSelection(){
			for (int i = 0; i < detectionCategoryItems.size(); i++) {
				boolean selected = updateGroupSelection(i);//更新组
				if(selected)
					detectionCategoryItems.get(i).isSelected = true;
			}	
		}
		
		//更新组的选中状态，当组下面所有子项都被选中时，将组置为选中状态，否则置为未选中
		private boolean updateGroupSelection(int position){
			// A group with no items counts as selected, because nothing can clear this flag.
			boolean selected = true;
			final DetectionCategoryItem detectionCategoryItem = detectionCategoryItems.get(position);
			for (int j = 0; j < detectionCategoryItem.defaultDetectionCategories.size(); j++) {						
				if(!detectionCategoryItem.defaultDetectionCategories.get(j).isShow) {
					selected = false;
					break;
				}
			}
			if(selected){
				// The group flag is overwritten either way, so it always mirrors its children
				// after this call. Example: children isShow [true, false, true] give false.
				detectionCategoryItem.isSelected = true;
			}else{
				detectionCategoryItem.isSelected = false;
			}
			if(adapter!=null)
				adapter.notifyDataSetChanged();
			return selected;
		}
		
		/**
		 * 提交
		 */
		private void submitSelection() {
			// Every item of every group is added, shown or not; the request carries each item's
			// isShow flag, not just the chosen subset.
			CarCheckRequest request = new CarCheckRequest();
			request.carDetectionCategories = new ArrayList<CarCheckItem>();
			for (int i = 0; i < detectionCategoryItems.size(); i++) {
				DetectionCategoryItem detectionCategoryItem = detectionCategoryItems.get(i);
				for (int j = 0; j < detectionCategoryItem.defaultDetectionCategories.size(); j++) {
					CarCheckItem ci = detectionCategoryItem.defaultDetectionCategories.get(j);
					request.carDetectionCategories.add(ci);
				}
				
			}
			CarCheckItemTask task = new CarCheckItemTask(activity, new TaskListener<ResponseResult<List<CarCheckItem>>>() {

				@Override
				public void onPreExecute() {
					showProgressDialog();
				}

				@Override
				public void onPostExecute(ResponseResult<List<CarCheckItem>> result) {
					dismissProgressDialog();
					// Used when no result comes back; a non-null result replaces it with the
					// result's own message.
					String msg = activity.getString(R.string.operation_fail);
					boolean success = false;
					if (result != null) {
						msg = result.msg;  
						success = result.success;
						if(success){
							// On success an EventBus message with this action is posted, so
							// subscribers can reload check items before this activity finishes
							// with RESULT_OK.
							EventMessage message = new EventMessage();
							message.setAction("refresh_car_check_item_action");
							EventBus.getDefault().post(message);
							activity.setResult(Activity.RESULT_OK);
							activity.finish();
						}
					}
					if(!success){
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onProgressUpdate(String... values) {
					
				}
			});
			task.setRequest(request);
			task.execute();
		}
		
		
		/**
		 * 绑定事件监听
		 */
		private void setListener() {
			submitButton.setOnClickListener(this);
			// Only one group is open at a time, and selectedGroupPosition records it (-1 means
			// none).
			expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					if(selectedGroupPosition == -1){
						//之前未选中任何的组
						expandableListView.expandGroup(groupPosition);
						selectedGroupPosition = groupPosition;
						expandableListView.setSelectedGroup(groupPosition);
					}else{
						//之前选中了某个组
						if(selectedGroupPosition == groupPosition){
							// Tapping the open group again closes it. Example: group 2 open, tap 2
							// → collapse, position -1. Tapping 4 instead collapses 2 and opens 4.
							expandableListView.collapseGroup(selectedGroupPosition);
							selectedGroupPosition = -1;
						}else{
							expandableListView.collapseGroup(selectedGroupPosition);
							expandableListView.expandGroup(groupPosition);
							expandableListView.setSelectedGroup(groupPosition);
							selectedGroupPosition = groupPosition;
						}
					}
					// Returning true consumes the click so the list's own expand/collapse does not
					// run and undo the toggling above.
					return true;
				}
			});
		}
		
		

		/**
		 * Reads detectionCategoryItems directly; ids are plain positions, and changes to the model
		 * show up only after notifyDataSetChanged.
		 */
		private class DetectionExpandableAdapter extends BaseExpandableListAdapter{

			final class GroupViewHolder {
				LinearLayout container;
				TextView headText;
				ImageView arrowIcon;
				ImageView checkIcon;
			}
			
			final class ChildViewHolder {
				LinearLayout container;
				TextView nameText;
				TextView standardText;
				ImageView checkIcon;
			}
			
			@Override
			public CarCheckItem getChild(int groupPosition, int childPosition) {
				if(detectionCategoryItems != null&&detectionCategoryItems.get(groupPosition)!=null 
						&&detectionCategoryItems.get(groupPosition).defaultDetectionCategories!=null){
					return detectionCategoryItems.get(groupPosition).defaultDetectionCategories.get(childPosition);
				}
				return null;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public View getChildView(final int groupPosition, final int childPosition,
					boolean isLastChild, View view, ViewGroup parent) {
				final ChildViewHolder holder;
				if(view == null){
					holder = new ChildViewHolder();
					// Rows are inflated without a parent and reused through the view holder in the
					// tag.
					view = LayoutInflater.from(activity).inflate(R.layout.lv_sub_car_check_detection,null);
					holder.container = (LinearLayout) view.findViewById(R.id.container);
					holder.nameText = (TextView) view.findViewById(R.id.nameText);
					holder.standardText=(TextView) view.findViewById(R.id.standardText);
					holder.checkIcon = (ImageView) view.findViewById(R.id.checkIcon);
					view.setTag(holder);
				}else{
					holder = (ChildViewHolder) view.getTag();
				}
				
				final CarCheckItem item = detectionCategoryItems.get(groupPosition).defaultDetectionCategories.get(childPosition);
				holder.nameText.setText(item.itemName);
				holder.standardText.setText(item.standard);
				if(item.isShow)
					holder.checkIcon.setImageResource(R.drawable.part_icon_selected);
				else
					holder.checkIcon.setImageResource(R.drawable.part_icon_unselected);
				
				// The listener is replaced on every bind because a recycled row may now stand for
				// a different group and child position.
				holder.checkIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The loops find exactly the item at (groupPosition, childPosition) and
						// invert its isShow; every other item is left unchanged.
						for (int i = 0; i < detectionCategoryItems.size(); i++) {
							if(i == groupPosition){
								//从这个组取出数据
								for (int j = 0; j < detectionCategoryItems.get(i).defaultDetectionCategories.size(); j++) {
									if(j == childPosition){
										//选中就选中，取消选中就取消选中
										if(detectionCategoryItems.get(i).defaultDetectionCategories.get(j).isShow){
											//取消选中
											detectionCategoryItems.get(i).defaultDetectionCategories.get(j).isShow =false;
											break;
										}else{
											detectionCategoryItems.get(i).defaultDetectionCategories.get(j).isShow =true;
											break;
										}
									}
								}
							}
						}
						// Recompute the group flag from its children, redraw, then report the
						// overall state. Example: unticking the last ticked child clears the group
						// and select-all.
						updateGroupSelection(groupPosition);
						DetectionExpandableAdapter.this.notifyDataSetChanged();
						syncSelectAllState();
					}
				});
				return view;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				if(detectionCategoryItems != null&&detectionCategoryItems.get(groupPosition)!=null 
						&&detectionCategoryItems.get(groupPosition).defaultDetectionCategories!=null){
					return detectionCategoryItems.get(groupPosition).defaultDetectionCategories.size();
				}
				return 0;
			}

			@Override
			public DetectionCategoryItem getGroup(int groupPosition) {
				if(detectionCategoryItems != null){
					return detectionCategoryItems.get(groupPosition);
				}
				return null;
			}

			@Override
			public int getGroupCount() {
				if(detectionCategoryItems != null){
					return detectionCategoryItems.size();
				}
				return 0;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public View getGroupView(final int groupPosition, boolean isExpanded, View view,
					ViewGroup parent) {
				final GroupViewHolder holder;
				if(view == null){
					holder = new GroupViewHolder();
					view = LayoutInflater.from(activity).inflate(R.layout.lv_parent_car_check_detection,null);
					holder.container = (LinearLayout) view.findViewById(R.id.container);
					holder.headText = (TextView) view.findViewById(R.id.headText);
					holder.arrowIcon = (ImageView) view.findViewById(R.id.arrowIcon);
					holder.checkIcon = (ImageView) view.findViewById(R.id.checkIcon);
					view.setTag(holder);
				}else{
					holder = (GroupViewHolder) view.getTag();
				}
				
				// If there is no group, the row is returned with whatever a recycled view last
				// showed.
				final DetectionCategoryItem group = getGroup(groupPosition);
				if(group == null){
					return view;
				}
				holder.headText.setText(group.headName);
				if(isExpanded)
					holder.arrowIcon.setImageResource(R.drawable.arrow_expand_icon);
				else
					holder.arrowIcon.setImageResource(R.drawable.arrow_collapse_icon);
				if(group.isSelected)
					holder.checkIcon.setImageResource(R.drawable.part_icon_selected);
				else
					holder.checkIcon.setImageResource(R.drawable.part_icon_unselected);
				
				// Ticking a group sets all its children to the new state. Example: a selected
				// group with three items becomes unselected with all three isShow false.
				holder.checkIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < detectionCategoryItems.size(); i++) {
							if(i == groupPosition){
								//选中就选中，取消选中就取消选中
								if(detectionCategoryItems.get(i).isSelected){
									//取消选中
									detectionCategoryItems.get(i).isSelected = false;
									//将所有子项都设置为isShow为false
									for (int j = 0; j < detectionCategoryItems.get(i).defaultDetectionCategories.size(); j++) {
										detectionCategoryItems.get(i).defaultDetectionCategories.get(j).isShow =false;
									}
								}else{
									detectionCategoryItems.get(i).isSelected = true;
									for (int j = 0; j < detectionCategoryItems.get(i).defaultDetectionCategories.size(); j++) {
										detectionCategoryItems.get(i).defaultDetectionCategories.get(j).isShow =true;
									}
								}
								DetectionExpandableAdapter.this.notifyDataSetChanged();
							}
						}
						syncSelectAllState();
					}
				});
				
				return view;
			}


			@Override
			public boolean hasStableIds() {
				// Ids are positions, not item identities, so they are declared unstable.
				return false;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				// Child rows are not selectable; items change only through their checkIcon
				// listener.
				return false;
			}
			
		}

		@Override
		protected void initView(View view) {
			// The activity is taken before findViews, setListener and init because init reads its
			// intent.
			activity = getActivity();
			// A listener passed to the constructor wins; after a system re-creation it falls back
			// to the activity when it implements the interface.
			if (selectAllListener == null && activity instanceof CarCheckItemListEditAct.SelectAllListener) {
				selectAllListener = (CarCheckItemListEditAct.SelectAllListener) activity;
			}
			findViews(view);
			setListener();
			init();
		}
		
		/**
		 * 根据各组的选中状态同步顶部的全选框的状态
		 */
		public void syncSelectAllState() {
			if (selectAllListener == null) {
				return;
			}
			// Select-all is reported true only when every group is selected, and false when there
			// are no groups at all.
			boolean allSelect=true;
			for (int i = 0; i < detectionCategoryItems.size(); i++) {
				if(!detectionCategoryItems.get(i).isSelected){
					//任意一个未全选，则不全选
					allSelect = false;
					break;
				}
			}
			if (detectionCategoryItems.size() > 0) {
				selectAllListener.onSelectionChanged(allSelect);						
			} else {
				selectAllListener.onSelectionChanged(false);
			}
		}
		
		/**
		 * 重置所有状态，取消所有选中
		 */
		public void clearAllSelections() {
			// Only the model is reset and redrawn; the select-all listener is not called here.
			selectedCarCheckItems.clear();
			for (int i = 0; i < detectionCategoryItems.size(); i++) {
				detectionCategoryItems.get(i).isSelected = false;
				for (int j = 0; j < detectionCategoryItems.get(i).defaultDetectionCategories.size(); j++) {
					detectionCategoryItems.get(i).defaultDetectionCategories.get(j).isShow = false;
				}
			}
			if(adapter!=null)
				adapter.notifyDataSetChanged();
		}
	

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The submit button is the only view registered with this fragment as its click
			// listener.
			if(id == R.id.submitButton){
				submitSelection();
			}
		}
		
		/**
		 * 选中所有组和子项
		 */
		public void selectAllItems() {
			// Marks every group and item selected and rebuilds selectedCarCheckItems with all
			// items; like clearAllSelections it does not notify the select-all listener.
			selectedCarCheckItems.clear();
			for (int i = 0; i < detectionCategoryItems.size(); i++) {
				detectionCategoryItems.get(i).isSelected = true;
				for (int j = 0; j < detectionCategoryItems.get(i).defaultDetectionCategories.size(); j++) {
					detectionCategoryItems.get(i).defaultDetectionCategories.get(j).isShow = true;
					selectedCarCheckItems.add(detectionCategoryItems.get(i).defaultDetectionCategories.get(j));
				}
			}
			if(adapter!=null)
				adapter.notifyDataSetChanged();
		}
		

	}
