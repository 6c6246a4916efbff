/*
 * Shows a catalogue of functions grouped by category in a vertical RecyclerView linked to a
 * TabLayout, above a draggable grid of the user's chosen functions, capped at 27 cells. Data comes
 * from the LocalStore cache when present; otherwise it is fetched with tasks whose results go to
 * the same FunctionResult cache. Two red-point requests fill the num counters of grid items and
 * catalogue items. The adapter's add/remove callbacks change the grid and set hasSelected in the
 * catalogue, and showEditMode/hideEditMode set every isEdit flag. saveFunctionSetting sends the
 * grid's ids, clears the caches, reopens the screen and then finishes this one.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.ScsApplication;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FunctionItem;
import com.jalvonex.supercarstore.model.FunctionResult;
import com.jalvonex.supercarstore.model.MoreFunctionRedPointTime;
import com.jalvonex.supercarstore.model.RedPointCombineItem;
import com.jalvonex.supercarstore.model.SubFunctionItem;
import com.jalvonex.supercarstore.model.UpdateFunctionSettingRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.draggridview.HandyGridView;

import de.greenrobot.event.EventBus;

import draglistener.OnDragItemListener;
import draglistener.OnGridDrawListener;

import function.adapter.FunctionAdapter;

import gridadapter.SelectedFunctionAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

import permission.LocalStore;

import app.task2.HomeFunctionTask;
import app.task2.RedPointListTask;
import app.task2.SelectedFunctionListTask;
import app.task2.UpdateFunctionSettingTask;

import app.util3.DensityUtils;

/**
 * 更多功能页面
 */
public class MoreFunctionFragment extends BaseProgressFragment implements View.OnClickListener {

	private static final String TAG = MoreFunctionFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout loadingView;
	private LinearLayout emptyView;
	private LinearLayout recyclerContainer;
	private RecyclerView functionRecycler;
	private TabLayout tabLayout;
	private LinearLayoutManager layoutManager;
	private FunctionAdapter functionAdapter;
	private SelectedFunctionAdapter selectedAdapter;
	private HandyGridView myFunctionGrid;
	private LinearLayout editBar;

	// 记录是否是用户拖动RecyclerView
	private boolean userDragging = false;
	// 记录当前选中的Tab索引
	private int selectedTab = 0;
	/**
	 * Set once the indicator has been moved for the current first visible position, and cleared
	 * when that position changes, so setScrollPosition runs once per position change rather than
	 * on every scroll event.
	 */
	private boolean tabPending = false;
	private LinearLayout tipLayout;
	/**
	 * Cache object that holds both the catalogue groups and the selected list; it is written back
	 * to LocalStore after each successful fetch.
	 */
	private FunctionResult functionResult;

	/**
	 * Lets onStart skip the red-point refresh on the first start, because init already triggers
	 * it.
	 */
	private boolean isFirstStart = true;
	/**
	 * Backing list for the grid; the same list is also stored as
	 * functionResult.subFunctionItemList.
	 */
	private List<SubFunctionItem> selectedFunctions = new ArrayList<>();

	/**
	 * Callback the FunctionAdapter uses to report add and remove taps on catalogue items;
	 * setupFunctionList supplies the implementation.
	 */
	public interface OnFunctionActionListener {
		void onItemAdd(SubFunctionItem item);
		void onItemRemove(SubFunctionItem item);
	}

	/**
	 * functionId that marks the empty placeholder cell in the grid; it is left out when saving and
	 * ignored on click.
	 */
	private final String placeholderId = "-1";

	@Override
	protected void initView(View contentView) {
		// The order matters: views must be bound before init, because init may build adapters on
		// them at once when cached data exists.
		activity = getActivity();
		getViewByID(contentView);
		init();
		setListener();
	}

	private void getViewByID(View contentView) {
		emptyView = contentView.findViewById(R.id.empty_view);
		loadingView = contentView.findViewById(R.id.loading_view);
		recyclerContainer = contentView.findViewById(R.id.recyclerContainer);
		functionRecycler = contentView.findViewById(R.id.function_recycler);
		tabLayout = contentView.findViewById(R.id.categoryTabLayout);
		editBar = contentView.findViewById(R.id.edit_bar);
		tipLayout = contentView.findViewById(R.id.tip_layout);
		myFunctionGrid = contentView.findViewById(R.id.my_function_grid);
	}

	private void init() {
		functionResult = LocalStore.getFunctionResult();
		if (functionResult != null) {
			functionGroups = functionResult.functionItemList;
			if (functionGroups != null && functionGroups.size() > 0){
				setupFunctionList();
				fetchRedPointRemind();
				fetchMainBoardRedPoints();
			}else {
				fetchFunctionList();
			}
		} else {
			fetchFunctionList();
		}
		// When the list is empty, the selected functions are fetched from the server instead.
		if (selectedFunctions != null && selectedFunctions.size() > 0) {
			for (SubFunctionItem item : selectedFunctions) {
				if ("45".equals(item.functionId)) {
					// Removes only the first item with functionId "45". The break right after the
					// remove is required, because continuing a for-each after a structural change
					// throws ConcurrentModificationException.
					selectedFunctions.remove(item);
					break;
				}
			}
			setupGridView();
		} else {
			fetchSelectedFunctions();
		}
		refreshRedPointsIfStale();
		// Gives the grid the screen width minus 10 px.
		adjustGridWidth();
	}

	private void setListener() {
		tabLayout.addOnTabSelectedListener(tabSelectedListener);
		// ACTION_CANCEL clears the drag flag. Returning false lets TabLayout still handle the
		// touch.
		tabLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					userDragging = false;
				}
				return false;
			}
		});
		// Only a finger MOVE on the list sets userDragging, so only scrolls the user drives move
		// the tab indicator; scrolls started from a tab tap do not.
		functionRecycler.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					userDragging = true;
				}
				return false;
			}
		});
		functionRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// The first visible adapter position doubles as a tab index, because one tab is
				// added per group in setupFunctionList.
				super.onScrolled(recyclerView, dx, dy);
				int firstVisibleItemPosition = 0;
				if (layoutManager instanceof LinearLayoutManager) {
					firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
				}
				updateTabIndicator(firstVisibleItemPosition);
			}
		});
		// Tabs exist here only if setupFunctionList already ran from cached data in init. Tabs
		// added after a network fetch get their listeners from updateTabIndicatorTabs.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			final TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab == null) {
				return;
			}
			try {
				// Reads the "view" field of TabLayout.Tab to get the tab's view and
				// attach a click listener. A null tab or view returns and leaves every later tab
				// without a listener. A reflection failure is only logged, and the loop moves on
				// to the next tab.
				Field mViewField = TabLayout.Tab.class.getDeclaredField("view");
				mViewField.setAccessible(true);
				final View tabView = (View) mViewField.get(tab);
				if (tabView == null) {
					return;
				}
				tabView.setTag(i);
				tabView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (int) tabView.getTag();
						// Only the first tab is handled in this listener; taps on any other
						// position do nothing here.
						if (pos == 0) {
							userDragging = false;
							tabLayout.getTabAt(pos).select();
							scrollToPosition(pos);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示编辑模式
	 */
	public void showEditMode() {
		// Sets isEdit on every grid item and every catalogue sub-item, then redraws each adapter
		// once.
		editBar.setVisibility(View.VISIBLE);
		if (selectedAdapter != null) {
			// 更新网格中所有项目
			for (int i = 0; i < selectedAdapter.getCount(); i++) {
				SubFunctionItem item = selectedAdapter.getItem(i);
				item.isEdit = true;
			}
			selectedAdapter.notifyDataSetChanged();
		}
		if (functionAdapter != null) {
			// 更新功能列表中所有可编辑项目
			for (int i = 0; i < functionAdapter.getItemCount(); i++) {
				FunctionItem functionItem = functionAdapter.getItem(i);
				List<SubFunctionItem> functions = functionItem.function;
				if (functions != null && functions.size() > 0) {
					for (int j = 0; j < functionItem.function.size(); j++) {
						SubFunctionItem subFunctionItem = functionItem.function.get(j);
						subFunctionItem.isEdit = true;
					}
				}
			}
			functionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 隐藏编辑模式
	 */
	public void hideEditMode() {
		// Mirror of showEditMode: clears every isEdit flag and hides the edit bar.
		editBar.setVisibility(View.GONE);
		if (selectedAdapter != null) {
			// 更新网格中所有项目
			for (int i = 0; i < selectedAdapter.getCount(); i++) {
				SubFunctionItem item = selectedAdapter.getItem(i);
				item.isEdit = false;
			}
			selectedAdapter.notifyDataSetChanged();
		}
		if (functionAdapter != null) {
			// 更新功能列表中所有可编辑项目
			for (int i = 0; i < functionAdapter.getItemCount(); i++) {
				FunctionItem functionItem = functionAdapter.getItem(i);
				List<SubFunctionItem> functions = functionItem.function;
				if (functions != null && functions.size() > 0) {
					for (int j = 0; j < functionItem.function.size(); j++) {
						SubFunctionItem subFunctionItem = functionItem.function.get(j);
						subFunctionItem.isEdit = false;
					}
				}
			}
			functionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 保存修改功能
	 */
	public void saveFunctionSetting(){
		// The request sends functionIds in grid order, minus the placeholder; request.functions
		// stays unset when the grid was never built.
		UpdateFunctionSettingRequest request = new UpdateFunctionSettingRequest();
		if (selectedAdapter != null) {
			request.functions = new ArrayList<>();
			for (int i = 0; i < selectedAdapter.getCount(); i++) {
				if (!placeholderId.equals(selectedAdapter.getItem(i).functionId)){
					request.functions.add(selectedAdapter.getItem(i).functionId);
				}
			}
		}
		UpdateFunctionSettingTask updateFunctionSettingTask = new UpdateFunctionSettingTask(activity, new TaskListener<ResponseResult<List<SubFunctionItem>>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<List<SubFunctionItem>> result) {
				dismissProgressDialog();
				// Falls back to a generic failure text when the task returns no result; otherwise
				// the server's msg is shown on failure.
				String msg = activity.getString(R.string.server_request_fail);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						((ScsApplication) activity.getApplication()).subFunctionItems.clear();
						FunctionResult functionResult = LocalStore.getFunctionResult();
						functionResult.functionItemList = null;
						functionResult.subFunctionItemList = null;
						LocalStore.setFunctionResult(functionResult);
						EventMessage msg2 = new EventMessage();
						msg2.setAction("refresh_more_function_data");
						// 发送消息用于刷新数据
						EventBus.getDefault().post(msg2);
						// A new instance of this screen is opened first, and this activity
						// finishes 2000 ms later.
						ActivityNavigator.openMoreFunction(activity);
						// 延时关闭当前页面
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								activity.finish();
							}
						}, 2000);
					}
				}
				if (!success) {
					ToastUtils.showSampleToast(activity, msg);
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
			}
		});
		updateFunctionSettingTask.setRequest(request);
		updateFunctionSettingTask.execute();
	}

	private MoreFunctionRedPointTime redPointTime;

	/**
	 * Each counter is refetched when its last refresh time is more than 15000 ms old. For example,
	 * lastTime 20 s ago triggers fetchRedPointRemind, while lastTime2 10 s ago skips
	 * fetchMainBoardRedPoints. With no stored times, both are fetched.
	 */
	private void refreshRedPointsIfStale() {
		redPointTime = LocalStore.getRefreshMoreFunctionRedPointTime();
		long currentTime = System.currentTimeMillis();
		if (redPointTime != null) {
			if ((currentTime - redPointTime.lastTime) > 15*1000) {
				fetchRedPointRemind();
			}
			if ((currentTime - redPointTime.lastTime2) > 15*1000){
				fetchMainBoardRedPoints();
			}
		} else {
			fetchRedPointRemind();
			fetchMainBoardRedPoints();
		}
	}

	/**
	 * Despite the task's name, it loads the catalogue groups (List<FunctionItem>), caches them,
	 * builds the list and tabs, and then requests both red-point sets.
	 */
	private void fetchFunctionList() {
		SelectedFunctionListTask selectedFunctionListTask = new SelectedFunctionListTask(activity, new TaskListener<ResponseResult<List<FunctionItem>>>() {
			@Override
			public void onPreExecute() {
				loadingView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}

			@Override
			public void onPostExecute(ResponseResult<List<FunctionItem>> result) {
				loadingView.setVisibility(View.GONE);
				boolean success = false;
				String msg = activity.getString(R.string.server_request_fail);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						if (result.resultObject != null) {
							functionGroups = result.resultObject;
							// Creates the cache object on first use so the write to LocalStore has
							// something to store.
							if (functionResult == null) {
								functionResult = new FunctionResult();
							}
							functionResult.functionItemList = functionGroups;
							LocalStore.setFunctionResult(functionResult);
							setupFunctionList();
							fetchRedPointRemind();
							fetchMainBoardRedPoints();
						} else {
							// A successful reply with no data shows the empty view without a
							// toast; the toast below appears only when the request fails.
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				}
				if (!success) {
					emptyView.setVisibility(View.VISIBLE);
					ToastUtils.showSampleToast(activity, msg);
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
			}
		});
		selectedFunctionListTask.execute();
	}

	/**
	 * Groups shown in the catalogue; each group also becomes one tab.
	 */
	private List<FunctionItem> functionGroups = new ArrayList<FunctionItem>();

	/**
	 * 构建 RecyclerView + TabLayout 联动逻辑
	 */
	private void setupFunctionList() {
		// Builds the adapter and the vertical layout manager that scrollToPosition and onScrolled
		// query, wires the add/remove callbacks, and then adds the tabs.
		functionAdapter = new FunctionAdapter(activity, functionGroups);
		functionRecycler.setAdapter(functionAdapter);

		layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
		functionRecycler.setLayoutManager(layoutManager);
		functionAdapter.setEventListener(new OnFunctionActionListener() {
			@Override
			public void onItemAdd(SubFunctionItem item) {
				if (selectedAdapter != null) {
					// Count 27 with no placeholder means the grid is full. With a placeholder, 27
					// cells are 26 real items plus the placeholder, so adding is still allowed.
					if (selectedAdapter.getCount() == 27 && !gridHasPlaceholder()) {
						ToastUtils.showSampleToast(activity, "最多添加27个应用");
						return;
					}
					// Duplicates are detected by functionId, not by object identity.
					if (gridContains(item)) {
						ToastUtils.showSampleToast(activity, "该应用已经添加，不能重复添加");
						return;
					}
					selectedAdapter.addItem(item);
					setItemSelected(item, true);
					if (selectedAdapter != null) {
						myFunctionGrid.smoothScrollToPosition(selectedAdapter.getCount() - 1);
					}
				}
			}

			@Override
			public void onItemRemove(SubFunctionItem item) {
				if (selectedAdapter != null) {
					selectedAdapter.removeItem(item);
					// After a removal, the grid gets a placeholder again if it has none and holds
					// fewer than 27 cells.
					if (!gridHasPlaceholder() && selectedAdapter.getCount() < 27){
						selectedAdapter.addPlaceholder();
					}
				}
				setItemSelected(item, false);
				if (selectedAdapter != null) {
					myFunctionGrid.smoothScrollToPosition(selectedAdapter.getCount() - 1);
				}
			}
		});

		functionAdapter.setSelectListener(new FunctionAdapter.ItemSelectListener() {
		});

		// 动态添加 Tab
		for (FunctionItem group : functionGroups) {
			// Tab i stands for adapter position i; scrollToPosition and updateTabIndicator rely on
			// that match.
			tabLayout.addTab(tabLayout.newTab().setText(group.groupName));
		}

		// Required here because when the groups come from the network, these tabs are created
		// after setListener has already run.
		updateTabIndicatorTabs();
	}

	/**
	 * Same reflective lookup of each tab's view as in setListener, but a tap on the first tab
	 * moves the indicator with setScrollPosition instead of selecting the tab.
	 */
	private void updateTabIndicatorTabs() {
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			final TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab == null) {
				return;
			}
			try {
				Field mViewField = TabLayout.Tab.class.getDeclaredField("view");
				mViewField.setAccessible(true);
				final View tabView = (View) mViewField.get(tab);
				if (tabView == null) {
					return;
				}
				tabView.setTag(i);
				tabView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (int) tabView.getTag();
						if (pos == 0) {
							userDragging = false;
							tabLayout.setScrollPosition(pos, 0f, true);
							scrollToPosition(pos);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取最常用功能列表
	 */
	private void fetchSelectedFunctions(){
		// Loads the user's selected functions, drops the "45" entry, adds a placeholder when
		// needed, caches the list and builds the grid.
		HomeFunctionTask homeFunctionTask = new HomeFunctionTask(activity, new TaskListener<ResponseResult<List<SubFunctionItem>>>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(ResponseResult<List<SubFunctionItem>> result) {
				boolean success = false;
				String msg = activity.getString(R.string.server_request_fail);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						if (result.resultObject != null && result.resultObject.size() > 0) {
							selectedFunctions = result.resultObject;
							for (SubFunctionItem subFunctionItem : selectedFunctions){
								if ("45".equals(subFunctionItem.functionId)){
									selectedFunctions.remove(subFunctionItem);
									break;
								}
							}
							// On a first load selectedAdapter may still be null, so this adds
							// nothing; the check at the end of setupGridView adds the placeholder
							// instead.
							if (!containsPlaceholder() && selectedFunctions.size() < 27){
								addPlaceholderItem();
							}
						}else {
							if (!containsPlaceholder() && selectedFunctions.size() < 27){
								addPlaceholderItem();
							}
						}
						if (functionResult == null) {
							functionResult = new FunctionResult();
						}
						functionResult.subFunctionItemList = selectedFunctions;
						LocalStore.setFunctionResult(functionResult);
						setupGridView();
					}
				}
				if (!success) {
					ToastUtils.showSampleToast(activity, msg);
				}
			}

			@Override
			public void onProgressUpdate(String... values) {

			}
		});
		homeFunctionTask.execute();
	}

	/**
	 * 检查最常用功能列表中是否包含占位符
	 */
	private boolean containsPlaceholder(){
		boolean flag = false;
		if (selectedFunctions != null) {
			for (int i = 0; i < selectedFunctions.size(); i++) {
				if (placeholderId.equals(selectedFunctions.get(i).functionId)){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 检查当前最常用功能列表是否有占位
	 */
	private boolean gridHasPlaceholder(){
		boolean flag = false;
		if (selectedAdapter != null) {
			for (int i = 0; i < selectedAdapter.getCount(); i++) {
				if (placeholderId.equals(selectedAdapter.getItem(i).functionId)){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 检查最常用功能列表中是否包含对应的功能
	 */
	private boolean gridContains(SubFunctionItem item) {
		boolean flag = false;
		if (selectedAdapter != null) {
			for (int i = 0; i < selectedAdapter.getCount(); i++) {
				SubFunctionItem subFunctionItem = selectedAdapter.getItem(i);
				if (item.functionId.equals(subFunctionItem.functionId)){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 在功能列表中标记某个功能的选中状态
	 */
	private void setItemSelected(SubFunctionItem item, boolean isSelected) {
		if (functionAdapter != null && item != null) {
			for (int i = 0; i < functionAdapter.getItemCount(); i++) {
				FunctionItem functionItem = functionAdapter.getItem(i);
				List<SubFunctionItem> functions = functionItem.function;
				if (functions != null && functions.size() > 0) {
					for (int j = 0; j < functionItem.function.size(); j++) {
						SubFunctionItem subFunctionItem = functionItem.function.get(j);
						subFunctionItem.isEdit = editBar.getVisibility() == View.VISIBLE;
						if (item.functionId.equals(subFunctionItem.functionId)){
							subFunctionItem.hasSelected = isSelected;
						}
					}
				}
			}
			functionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 构建常用功能列表
	 */
	private void setupGridView(){
		// Builds a new adapter over selectedFunctions and sets up long-press dragging: a long
		// press switches to TOUCH mode, and release or completion switches back to LONG_PRESS.
		selectedAdapter = new SelectedFunctionAdapter(activity);
		selectedAdapter.setData(selectedFunctions);
		// 设置适配器
		myFunctionGrid.setAdapter(selectedAdapter);
		// 直接设置长按模式
		setDragMode(HandyGridView.Mode.LONG_PRESS);
		myFunctionGrid.setAutoOptimize(false);
		myFunctionGrid.setScrollSpeed(750);
		myFunctionGrid.setOnItemLongClickListener((parent, view, position, id) -> {
			// Refuses a long press when a drag mode is already active or the cell is fixed;
			// returning false leaves the event unconsumed.
			if (myFunctionGrid.isTouchMode() || myFunctionGrid.isNoneMode()
					|| selectedAdapter.isFixed(position)){
				return false;
			}
			setDragMode(HandyGridView.Mode.TOUCH);// 手动设置拖动模式

			return true;
		});
		// A tap on a grid cell removes it, unless it is the placeholder, and clears its
		// hasSelected mark in the catalogue.
		myFunctionGrid.setOnItemClickListener((parent, view, position, id) -> {
			if (selectedAdapter != null && selectedAdapter.getCount() > 0) {
				// 删除项目
				SubFunctionItem item = selectedAdapter.getItem(position);
				if (placeholderId.equals(item.functionId)) {
					return;
				}
				item.isEdit = false;
				selectedAdapter.removeItem(item);
				if (!gridHasPlaceholder() && selectedAdapter.getCount() < 27){
					selectedAdapter.addPlaceholder();
				}
				setItemSelected(item, false);
				if (selectedAdapter != null){
					// Scrolls only when the removed cell's position is now the last index.
					if (position == selectedAdapter.getCount() - 1){
						myFunctionGrid.smoothScrollToPosition(selectedAdapter.getCount() - 1);
					}
				}
			}
		});
		// 拖动项目时缩放显示
		myFunctionGrid.setOnItemCapturedListener(new OnDragItemListener() {
			@Override
			public void onItemReleased(View view, int startPosition) {
				// 设置动画
				myFunctionGrid.setMode(HandyGridView.Mode.LONG_PRESS);
				// Resets the 1.2x scale that was set on capture.
				view.setScaleX(1);
				view.setScaleY(1);
			}

			@Override
			public void onItemCaptured(View view, int startPosition) {
				// 设置动画
				view.setScaleX(1.2f);
				view.setScaleY(1.2f);
			}

		});
		myFunctionGrid.setDrawListener(new OnGridDrawListener() {
			@Override
			public void onDraw(Canvas canvas, int x, int y) {
			}
		}, false);

		selectedAdapter.setGridItemCallback(new GridItemCallback() {
		});
		selectedAdapter.setOnGridCompleteListener(new CompletionCallback() {
			@Override
			public void complete() {
				myFunctionGrid.setMode(HandyGridView.Mode.LONG_PRESS);
			}
		});
		// Adds a placeholder to an unfilled grid, for example 10 items giving 11 cells.
		if (selectedFunctions != null && selectedFunctions.size() < 27) {
			if (!containsPlaceholder()) {
				addPlaceholderItem();
			}
		}
	}

	/**
	 * Does nothing until setupGridView has created the adapter.
	 */
	private void addPlaceholderItem() {
		if (selectedAdapter != null) {
			selectedAdapter.addPlaceholder();
		}
	}

	/**
	 * 获取待办红点提示信息并更新最常用功能列表
	 */
	private void fetchRedPointRemind(){
		RedPointListTask redPointListTask = new RedPointListTask(activity, new TaskListener<ResponseResult<List<RedPointCombineItem>>>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(ResponseResult<List<RedPointCombineItem>> result) {
				boolean success = false;
				String msg = activity.getString(R.string.server_request_fail);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						if (result.resultObject != null && result.resultObject.size() > 0) {
							List<RedPointCombineItem> redPointCombineItems = result.resultObject;
							updateSelectedRedPoints(redPointCombineItems);
						}
					}
				}
				if (!success) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {

			}
		});
		redPointListTask.setUrl("/workBench/redPointRemindV7_2_0");
		redPointListTask.execute();
	}

	/**
	 * 更新功能列表中的待办数字并刷新常用功能列表
	 */
	private void updateSelectedRedPoints(List<RedPointCombineItem> redPointCombineItems) {
		// Matching is by functionId; a red-point entry with no grid item is skipped.
		if (selectedAdapter != null) {
			// For each red-point entry, the break stops at the first matching grid item.
			for (int i = 0; i < redPointCombineItems.size(); i++) {
				RedPointCombineItem redPointCombineItem = redPointCombineItems.get(i);
				for (int j = 0; j < selectedAdapter.getCount(); j++) {
					SubFunctionItem subFunctionItem = selectedAdapter.getItem(j);
					if (subFunctionItem.functionId.equals(redPointCombineItem.functionId)){
						subFunctionItem.num = redPointCombineItem.num;
						break;
					}
				}
			}
		}
		if (selectedAdapter != null) {
			selectedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取功能列表待办红点提示信息并更新功能列表
	 */
	private void fetchMainBoardRedPoints(){
		// Same flow as fetchRedPointRemind, but against a second endpoint, and the counts go into
		// the catalogue instead of the grid.
		RedPointListTask redPointListTask = new RedPointListTask(activity, new TaskListener<ResponseResult<List<RedPointCombineItem>>>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(ResponseResult<List<RedPointCombineItem>> result) {
				boolean success = false;
				String msg = activity.getString(R.string.server_request_fail);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						if (result.resultObject != null && result.resultObject.size() > 0) {
							List<RedPointCombineItem> redPointCombineItems = result.resultObject;
							updateFunctionRedPoints(redPointCombineItems);
						}
					}
				}
				if (!success) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {

			}
		});
		redPointListTask.setUrl("/workBench/mainBoardForAppV7_2_0");
		redPointListTask.execute();
	}

	/**
	 * 在功能列表附加待办数字
	 */
	private void updateFunctionRedPoints(List<RedPointCombineItem> redPointCombineItems) {
		// Within each group, the first sub-item matching the functionId gets num.
		if (functionAdapter != null) {
			// The first match per group receives num,
			// and the list is redrawn once at the end.
			for (int i = 0; i < redPointCombineItems.size(); i++) {
				RedPointCombineItem redPointCombineItem = redPointCombineItems.get(i);
				for (int j = 0; j < functionAdapter.getItemCount(); j++) {
					FunctionItem functionItem = functionAdapter.getItem(j);
					List<SubFunctionItem> functions = functionItem.function;
					if (functions != null && functions.size() > 0) {
						for (int k = 0; k < functionAdapter.getItem(j).function.size(); k++) {
							if (functionAdapter.getItem(j).function.get(k).functionId.equals(redPointCombineItem.functionId)){
								functionAdapter.getItem(j).function.get(k).num = redPointCombineItem.num;
								break;
							}
						}
					}
				}
			}
		}
		if (functionAdapter != null) {
			functionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.old_fragment_function;
	}

	// Tab 切换监听
	TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
		@Override
		public void onTabReselected(TabLayout.Tab tab) {
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
		}

		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			userDragging = false;  // 重置用户主动滑动标志
			int index = tab.getPosition();
			tabLayout.getTabAt(index).select();
			scrollToPosition(index);
		}
	};

	/**
	 * Worked case: while dragging, the first visible position goes from 0 to 1, so tabPending is
	 * cleared, then set, and the indicator moves to 1. Further scroll events at position 1 leave
	 * it unchanged.
	 */
	private void updateTabIndicator(int position) {
		if (userDragging) {
			if (selectedTab != position) {
				tabPending = false;
			}

			// 只有用户拖动时才更新Tab指示器
			if (!tabPending) {
				tabPending = true;
				if (userDragging) {
					tabLayout.setScrollPosition(position, 0f, true);
				}
			}
			selectedTab = position;
		}
	}

	private void setDragMode(HandyGridView.Mode trigger) {
		myFunctionGrid.setMode(trigger);
	}

	/**
	 * Requires layoutManager, which exists only after setupFunctionList. When the target is
	 * already on screen, its child view's top is scrolled to the list's top. For example,
	 * firstVisible 2, index 4 and child top 300 give smoothScrollBy(0, 300). Otherwise
	 * smoothScrollToPosition is used.
	 */
	private void scrollToPosition(int index) {
		int firstVisible = layoutManager.findFirstVisibleItemPosition();
		int lastVisible = layoutManager.findLastVisibleItemPosition();

		if (index <= firstVisible) {
			// 目标在可视范围前面,直接滚动
			functionRecycler.smoothScrollToPosition(index);
		} else if (index <= lastVisible) {
			// 目标在可视范围中,直接滚动
			int top = functionRecycler.getChildAt(index - firstVisible).getTop();
			functionRecycler.smoothScrollBy(0, top);
		} else {
			// 目标在下方,直接滚动
			functionRecycler.smoothScrollToPosition(index);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isFirstStart){
			isFirstStart = false;
		}else {
			refreshRedPointsIfStale();
		}
	}

	/**
	 * params.width is in pixels, so a screen width of 1080 gives a grid width of 1070.
	 */
	private void adjustGridWidth(){
		int screenWidth = DensityUtils.getScreenWidth(activity);
		ViewGroup.LayoutParams params = myFunctionGrid.getLayoutParams();
		params.width = (screenWidth - 10);
		myFunctionGrid.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {

	}

}
