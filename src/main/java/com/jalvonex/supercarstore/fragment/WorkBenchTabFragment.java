/*
 * Builds the workbench tab: a scrolling system notice bar, an ad carousel and a grid of function
 * entries that carry red count badges. initView binds the views and click handlers, then init
 * loads the notice (only while app.foreground is set), fills the grid from the app-wide cache or
 * the server, and loads ads. Each network task reports through TaskListener.onPostExecute, which
 * updates views and writes results to UserSession. Badge counts are kept in lastRedPointItems and
 * copied into the grid items' num fields, so the counts reach the grid whichever of the two
 * responses arrives first.
 */
package com.jalvonex.supercarstore.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.ScsApplication;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AdDetail;
import com.jalvonex.supercarstore.model.AdRequest;
import com.jalvonex.supercarstore.model.FunctionItem;
import com.jalvonex.supercarstore.model.FunctionResult;
import com.jalvonex.supercarstore.model.NotificationMessage;
import com.jalvonex.supercarstore.model.RedPointCombineItem;
import com.jalvonex.supercarstore.model.RedPointTime;
import com.jalvonex.supercarstore.model.SubFunctionItem;
import com.jalvonex.supercarstore.model.SystemNotificationInfo;
import com.jalvonex.supercarstore.model.Version;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.AdView;
import com.jalvonex.supercarstore.view.MyGridView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.ShadeRoundView;
import app.update.UpdatePromptDialog;
import permission.UserSession;
import app.task2.AdListTask;
import app.task2.SelectedFunctionListTask;
import app.task2.HomeFunctionTask;
import app.task2.RedPointListTask;
import app.task2.SystemNotificationTask;
import app.util3.CarFeatureHelper;
import app.util3.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * 工作台
 */
public class WorkBenchTabFragment extends AbstractFragment implements View.OnClickListener{
	private static final String TAG = WorkBenchTabFragment.class.getSimpleName();

	/**
	 * Host activity, captured in initView; every task, adapter, toast and navigation call uses it,
	 * so it must be set before any of them run.
	 */
	private FragmentActivity mFAC;
	private LinearLayout llNotification;
	private TextView tvNotification;
	private ImageView ivClose;
	private ScrollView scrollView;
	private AdView adView;
	private MyGridView gridView;
	private ScsApplication app;
	/**
	 * Starts empty, then is replaced by the list in app.subFunctionItems or by the server list,
	 * which is also stored there, so writing num on its items changes the app-wide cached items
	 * too.
	 */
	private List<SubFunctionItem> subFunctionItemList = new ArrayList<SubFunctionItem>();
	/**
	 * Null until setupFunctionGrid runs; refreshFunctionAdapter and updateRedPointNums check for
	 * null because badge counts can arrive before the grid exists.
	 */
	private ViewHolderAdapter<SubFunctionItem> subFunctionAdapter;
	/**
	 * Time of the last successful badge fetch, shared through UserSession; onStart compares it
	 * with the clock.
	 */
	private RedPointTime redPointTime;
	/**
	 * Latest non-empty badge list, reapplied in loadSubFunctions to items that arrive after the
	 * badges.
	 */
	private List<RedPointCombineItem> lastRedPointItems;
	private LinearLayout llError;
	private LinearLayout llLoading;
	//固定初始背景
	private int[] gradientEndIds = new int[]{com.jalvonex.supercarstore.R.color.color_70AFFF,com.jalvonex.supercarstore.R.color.color_F83B3B,com.jalvonex.supercarstore.R.color.color_FFBC75,
			com.jalvonex.supercarstore.R.color.color_5588FF,com.jalvonex.supercarstore.R.color.color_FF642E,com.jalvonex.supercarstore.R.color.color_5674FF,
			com.jalvonex.supercarstore.R.color.color_5FDFD7,com.jalvonex.supercarstore.R.color.color_FF5555};
	/**
	 * Paired by index with gradientEndIds: grid cell n blends gradientStartIds[n] into
	 * gradientEndIds[n]. convert bounds only by gradientEndIds.length, so both arrays must keep
	 * the same length.
	 */
	private int[] gradientStartIds = new int[]{com.jalvonex.supercarstore.R.color.color_A5E9FF,com.jalvonex.supercarstore.R.color.color_FF8585,com.jalvonex.supercarstore.R.color.color_FFE0A7,
			com.jalvonex.supercarstore.R.color.color_A7CBFF,com.jalvonex.supercarstore.R.color.color_FFA8A8,com.jalvonex.supercarstore.R.color.color_B085FF,
			com.jalvonex.supercarstore.R.color.color_E3EFBA,com.jalvonex.supercarstore.R.color.color_FFA7C2};
	
	@Override
	protected int getContentView() {
		return com.jalvonex.supercarstore.R.layout.console_main_frag;
	}

	/**
	 * Order matters: mFAC must exist before the application is read, and findViews must run before
	 * setListener and init dereference the view fields.
	 */
	@Override
	protected void initView(View parent) {
		mFAC = getActivity();
		app = (ScsApplication) mFAC.getApplication();
		findViews(parent);
		setListener();
		init();
	}
	private void findViews(View parent) {
		llNotification = (LinearLayout) parent.findViewById(R.id.ll_notification);
		tvNotification = (TextView) parent.findViewById(R.id.tv_notification);
		ivClose = (ImageView) parent.findViewById(R.id.iv_close);
		scrollView = (ScrollView) parent.findViewById(R.id.scrollView);
		adView = (AdView) parent.findViewById(R.id.ads);
		gridView = (MyGridView) parent.findViewById(R.id.gridView);
		llError = (LinearLayout) parent.findViewById(R.id.ll_error);
		llLoading = (LinearLayout) parent.findViewById(R.id.ll_loading);
	}

	/**
	 * Selecting the notice TextView is what lets Android scroll marquee-ellipsized text.
	 */
	private void init(){
		//通知走马灯
		tvNotification.setSelected(true);
		//轮播图
		resetAdFocus();
		//系统公告
		if(app.foreground){
			loadSystemNotification();
		}
		//功能导航
		List<SubFunctionItem> subFunctionItems = app.subFunctionItems;
		// A non-empty cached list is reused with no request; a null or empty cache triggers
		// loadSubFunctions, which shows the loading view.
		if(subFunctionItems!=null && subFunctionItems.size()!=0){
			this.subFunctionItemList = app.subFunctionItems;
			setupFunctionGrid();
		}else{
			loadSubFunctions();
		}
		//广告
		loadAds();
	}
	/**
	 * For every badge item, each grid item with the same functionId gets its num copied. Example:
	 * badges [{A,"3"}] on items A and B set A.num to "3" and leave B unchanged. Unmatched items
	 * keep their old count. The adapter is redrawn even when the grid list is empty.
	 */
	private void updateRedPointNums(List<RedPointCombineItem> redPointCombineItems) {
		if(subFunctionItemList != null && subFunctionItemList.size() > 0) {
			for (int i = 0; i < redPointCombineItems.size(); i++) {
				RedPointCombineItem highLightItem = redPointCombineItems.get(i);
				for (int j = 0; j < subFunctionItemList.size(); j++) {
					SubFunctionItem temp = subFunctionItemList.get(j);
					if(temp.functionId.equals(highLightItem.functionId)){
						temp.num = highLightItem.num;
					}
				}
			}
		}
		if(subFunctionAdapter!=null) {
			subFunctionAdapter.notifyDataSetChanged();
		}
	}

	private void setListener(){
		ivClose.setOnClickListener(this);
		llNotification.setOnClickListener(this);
	}
	
	private void resetAdFocus(){
		adView.setFocusable(true);
		adView.setFocusableInTouchMode(true);
		adView.requestFocus();
	}
	
	/**
	 * Builds a local ad whose image URL comes from index; index 2 gives .../saas/2.jpg. adType "2"
	 * is the value loadAds treats as a carousel image.
	 */
	private AdDetail createAdDetail(int index) {
		AdDetail ad = new AdDetail();
		ad.imgURL = "http://www.ad-images.example/saas/"+index+".jpg";
		ad.adType = "2";
		return ad;
	}

	/**
	 * Creates a new adapter over the current subFunctionItemList reference and attaches it. It is
	 * called again after each successful load, so the previous adapter is dropped.
	 */
	private void setupFunctionGrid(){
		subFunctionAdapter = new ViewHolderAdapter<SubFunctionItem>(mFAC, subFunctionItemList, com.jalvonex.supercarstore.R.layout.console_function_item) {
			@Override
			public void convert(ViewHolder holder, final SubFunctionItem item, int position) {
				LinearLayout llContainer = (LinearLayout) holder.findView(R.id.ll_root);
				//图标
				RemoteImageView rivImage = (RemoteImageView) holder.findView(R.id.iv_icon);
				ImageView ivPayLogo = (ImageView) holder.findView(R.id.iv_pay_logo);
				//名称
				TextView tvName = (TextView) holder.findView(R.id.tv_name);
				//红色提醒背景
				ImageView ivRedPoint = (ImageView) holder.findView(R.id.iv_red_point);
				LinearLayout llRedPoing = (LinearLayout) holder.findView(R.id.ll_red_point_logo);
				TextView tvRedPoint = (TextView) holder.findView(R.id.tv_red_point);
				ShadeRoundView shadeRoundView = (ShadeRoundView) holder.findView(R.id.shade_round_view);
				ivRedPoint.setVisibility(View.GONE);
				tvName.setText(item.name);
				// Sets the default image before loadUrl, so a reused cell does not keep the
				// previous item's icon while the new one loads.
				rivImage.showResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
				// The first eight positions get the white icon on a gradient circle and the head
				// selector. Example: position 0 blends color_A5E9FF into color_70AFFF. Position 8
				// and beyond use the plain icon, the plain selector and no gradient.
				if(position < gradientEndIds.length){
					rivImage.loadUrl(item.whiteIcon);
					shadeRoundView.setVisibility(View.VISIBLE);
					shadeRoundView.setColors(new int[] { WorkBenchTabFragment.this.getResources().getColor(gradientStartIds[position]),
							WorkBenchTabFragment.this.getResources().getColor(gradientEndIds[position])});
					llContainer.setBackground(WorkBenchTabFragment.this.getResources().getDrawable(com.jalvonex.supercarstore.R.drawable.console_function_head_item_selector));
				}else{
					rivImage.loadUrl(item.icon);
					llContainer.setBackground(WorkBenchTabFragment.this.getResources().getDrawable(com.jalvonex.supercarstore.R.drawable.console_function_item_selector));
					shadeRoundView.setVisibility(View.GONE);
				}
				// The item is captured as final, so each cell opens its own entry through
				// ActivityNavigator.
				llContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityNavigator.openFunctionItem(mFAC, item);
					}
				});
				ivPayLogo.setVisibility(item.showPayIcon ? View.VISIBLE : View.GONE);
				// Three routing classes show a badge only when the matching feature (REMINDING,
				// BOOKING, RESCUE) has been bought. Without it the badge stays hidden whatever the
				// count. All other items check only the count.
				if("com.jalvonex.supercarstore.activity.RemindingMainBoardAct".equals(item.routingClass)) {//提醒
					if(CarFeatureHelper.hasBoughtFeature("REMINDING")) {
						// The badge shows when num is non-empty, parses above zero and UserSession
						// allows red points. num must be decimal integer text, because
						// Integer.valueOf throws on anything else. Counts of 99 or more read
						// "99+": "99" becomes "99+", "98" stays "98".
						if(!TextUtils.isEmpty(item.num) && Integer.valueOf(item.num) > 0 && UserSession.getShowRedPoint()){
							llRedPoing.setVisibility(View.VISIBLE);
							if(Integer.valueOf(item.num) >= 99){
								tvRedPoint.setText("99+");
							}else{
								tvRedPoint.setText(item.num);
							}
						} else {
							llRedPoing.setVisibility(View.GONE);
						}
					} else {
						llRedPoing.setVisibility(View.GONE);
					}
				} else if("com.jalvonex.supercarstore.activity.BookingManagerAct".equals(item.routingClass)) {//预约管理
					if(CarFeatureHelper.hasBoughtFeature("BOOKING")) {
						if(!TextUtils.isEmpty(item.num) && Integer.valueOf(item.num) > 0 && UserSession.getShowRedPoint()){
							llRedPoing.setVisibility(View.VISIBLE);
							if(Integer.valueOf(item.num) >= 99){
								tvRedPoint.setText("99+");
							}else{
								tvRedPoint.setText(item.num);
							}
						} else {
							llRedPoing.setVisibility(View.GONE);
						}
					} else {
						llRedPoing.setVisibility(View.GONE);
					}
				} else if("com.jalvonex.supercarstore.activity.RescueManagerListAct".equals(item.routingClass)) {//紧急救援
					if(CarFeatureHelper.hasBoughtFeature("RESCUE")) {
						if(!TextUtils.isEmpty(item.num) && Integer.valueOf(item.num) > 0 && UserSession.getShowRedPoint()){
							llRedPoing.setVisibility(View.VISIBLE);
							if(Integer.valueOf(item.num) >= 99){
								tvRedPoint.setText("99+");
							}else{
								tvRedPoint.setText(item.num);
							}
						} else {
							llRedPoing.setVisibility(View.GONE);
						}
					} else {
						llRedPoing.setVisibility(View.GONE);
					}
				} else {
					if(!TextUtils.isEmpty(item.num) && Integer.valueOf(item.num) > 0 && UserSession.getShowRedPoint()){
						llRedPoing.setVisibility(View.VISIBLE);
						if(Integer.valueOf(item.num) >= 99){
							tvRedPoint.setText("99+");
						}else{
							tvRedPoint.setText(item.num);
						}
					} else {
						llRedPoing.setVisibility(View.GONE);
					}
				}
			}
		};
		gridView.setAdapter(subFunctionAdapter);
	}
	/**
	 * Fetches the selected function list and, on success with a non-null body, stores it as
	 * functionItemList in the saved FunctionResult. It creates one if none is saved and leaves
	 * subFunctionItemList untouched. It changes no views and stays silent on failure.
	 */
	private void loadFunctionList() {
		SelectedFunctionListTask task = new SelectedFunctionListTask(mFAC, new TaskListener<ResponseResult<List<FunctionItem>>>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<List<FunctionItem>> result) {
				if (result != null && result.success) {
					if (result.resultObject != null) {
						List<FunctionItem> functions = result.resultObject;
						FunctionResult last = UserSession.getFunctionResult();
						if(last==null){
							last = new FunctionResult();
						}
						last.functionItemList = functions;
						UserSession.setFunctionResult(last);
					}
				}
			}
		});
		task.execute();
	}
	private void loadSystemNotification() {
		SystemNotificationTask task = new SystemNotificationTask(mFAC, new TaskListener<ResponseResult<SystemNotificationInfo>>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<SystemNotificationInfo> result) {
				// The default message is used only when there is no result; any non-null result
				// replaces it with the server msg, even on failure.
				String msg = mFAC.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				boolean requestSuccess = false;
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						requestSuccess = true;
						if(result.resultObject != null) {
							// A successful response with a null body leaves the bar's visibility
							// unchanged and shows no toast.
							llNotification.setVisibility(View.VISIBLE);
							SystemNotificationInfo resultObject = result.resultObject;
							tvNotification.setText(resultObject.content);
						}
					}
				}
				if (!requestSuccess) {
					llNotification.setVisibility(View.GONE);
					ToastUtils.showSampleToast(mFAC, msg);
				}
			}
		});
		task.execute();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Closing also clears app.foreground, so a later init skips loading the notice.
		if (id == R.id.iv_close) {//关闭
			llNotification.setVisibility(View.GONE);
			app.foreground = false;
		} else if (id == R.id.ll_notification) {//系统通知
			ActivityNavigator.openListMoreSystemNotification(mFAC);
		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// The carousel auto-plays only between onResume and onPause.
		adView.startAutoPlay();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		adView.stopAutoPlay();
	}
	@Override
	public void onStart() {
		super.onStart();
		redPointTime = UserSession.getRefreshConsoleRedPointTime();
		long nowTime = System.currentTimeMillis();
		boolean refreshRedPointData = false;
		if(redPointTime != null){
			//大于十五秒钟
			if(nowTime - redPointTime.lastTime > 15000){
				refreshRedPointData = true;
			}
		} else {
			refreshRedPointData = true;
		}
		if(refreshRedPointData) {
			requestRedPointCombine();
		}
		// Redraws the grid on every start, whether or not badges were requested.
		refreshFunctionAdapter();
	}


	/**
	 * 处理收到的通知
	 */
	public void handleBroadcast(NotificationMessage notificationMessage) {
		// Shows or hides the bar from a pushed message and sets app.foreground to match, which
		// decides whether init loads the notice. notificationMessage itself must not be null.
		if (notificationMessage.broadcastContent != null && notificationMessage.broadcastContent.isShowNotification) {
			llNotification.setVisibility(View.VISIBLE);
			tvNotification.setText(notificationMessage.broadcastContent.content);
			app.foreground = true;
		} else {
			llNotification.setVisibility(View.GONE);
			app.foreground = false;
		}
	}
	/**
	 * 显示升级提示
	 *
	 * @param version
	 */
	public void showVersionUpdate(Version version) {
		// Records the reminder time before the dialog is built and shown.
		UserSession.setLastRemindUpdateTime(System.currentTimeMillis());
		UpdatePromptDialog updateDialog = new UpdatePromptDialog(mFAC);
		updateDialog.showInstallState();
		updateDialog.setVersion(version);
		updateDialog.show();
	}

	public void refreshFunctionAdapter() {
		if (subFunctionAdapter != null) {
			subFunctionAdapter.notifyDataSetChanged();
		}
	}

	public void loadSubFunctions() {
		HomeFunctionTask task = new HomeFunctionTask(mFAC, new TaskListener<ResponseResult<List<SubFunctionItem>>>() {

			@Override
			public void onPreExecute() {
				// While the request runs the loading view is shown and any earlier error view is
				// hidden.
				llLoading.setVisibility(View.VISIBLE);
				llError.setVisibility(View.GONE);
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<List<SubFunctionItem>> result) {
				llLoading.setVisibility(View.GONE);
				boolean requestSuccess = false;
				String msg = mFAC.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						requestSuccess = true;
						if (result.resultObject != null && result.resultObject.size() > 0) {
							// A non-empty success replaces the list and shares it through
							// app.subFunctionItems, so the next init uses this cache instead of
							// requesting again.
							subFunctionItemList = result.resultObject;
							app.subFunctionItems = subFunctionItemList;
							setupFunctionGrid();
							// Runs after setupFunctionGrid so that notifyDataSetChanged reaches
							// the new adapter. Fresh server items carry their own num, so counts
							// fetched earlier are copied onto them again.
							if(lastRedPointItems != null){
								updateRedPointNums(lastRedPointItems);
							}
							List<SubFunctionItem> subFunctionItems = result.resultObject;
							FunctionResult last = UserSession.getFunctionResult();
							if(last==null){
								last = new FunctionResult();
							}
							last.subFunctionItemList = subFunctionItems;
							UserSession.setFunctionResult(last);
						}else{
							llError.setVisibility(View.GONE);
						}
					}
				}
				// Failure or a null result shows the error view and a toast with the server
				// message, or the default message when there is no result.
				if (!requestSuccess) {
					llError.setVisibility(View.VISIBLE);
					ToastUtils.showSampleToast(mFAC, msg);
				}
			}
		});
		task.execute();
	}

	public void reloadAll(){
		// Clears both cached lists in the saved FunctionResult if one exists, then saves it back
		// (null when none was saved). The four loads that follow run independently, and
		// lastRedPointItems lets badge counts that arrive first still reach the new grid.
		FunctionResult functionResult = UserSession.getFunctionResult();
		if(functionResult!=null){
			functionResult.subFunctionItemList = null;
			functionResult.functionItemList = null;
		}
		UserSession.setFunctionResult(functionResult);
		loadSubFunctions();
		loadFunctionList();
		requestRedPointCombine();
		loadAds();
	}

	public void loadAds(){
		// When DensityUtils.useDefaultAds is true, three local ads numbered 1 to 3 are shown and
		// no request is made.
		if (DensityUtils.useDefaultAds(mFAC)) {
			ArrayList<AdDetail> ads = new ArrayList<>();
			ads.add(createAdDetail(1));
			ads.add(createAdDetail(2));
			ads.add(createAdDetail(3));
			adView.setAdList(mFAC, ads);
		}else{
			AdRequest adRequest = new AdRequest();
			adRequest.sourceType = "0";
			AdListTask task = new AdListTask(mFAC, new TaskListener<ResponseResult<ArrayList<AdDetail>>>() {
				@Override
				public void onPreExecute() {
					adView.showLoading();
				}
				@Override
				public void onProgressUpdate(String... values) {
				}
				@Override
				public void onPostExecute(ResponseResult<ArrayList<AdDetail>> result) {
					String msg = mFAC.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
					boolean requestSuccess = false;
					if (result != null) {
						msg = result.msg;
						if (result.success) {
							requestSuccess = true;
							if(result.resultObject != null && result.resultObject.size() > 0) {
								AdDetail flashAdDetail = null;
								ArrayList<AdDetail> imageAdList = new ArrayList<AdDetail>();
								// adType "1" is kept as the flash ad, and the last one in the list
								// wins. "2" goes to the carousel, and every other type is ignored.
								for (int i = 0; i < result.resultObject.size(); i++) {
									AdDetail adDetail = result.resultObject.get(i);
									// 闪屏广告
									if ("1".equals(adDetail.adType)) {
										flashAdDetail = adDetail;
									} else if ("2".equals(adDetail.adType)) {
										imageAdList.add(adDetail);
									}
								}
								// Saved even when null, so a non-empty response with no "1" ad
								// clears any stored flash ad.
								UserSession.setFlashAdDetail(flashAdDetail);
								// The carousel is replaced only when at least one image ad
								// arrived; otherwise the previous list stays.
								if(imageAdList.size() > 0) {
									adView.setAdList(mFAC, imageAdList);
								}
							}
						}
					}
					if (!requestSuccess) {
						Toast.makeText(mFAC, msg, Toast.LENGTH_SHORT).show();
					}
				}
			});
			task.setAdRequest(adRequest);
			task.execute();
		}
	}

	/**
	 * 角标信息
	 */
	private void requestRedPointCombine(){
		// Badge requests go to the path set below before execute. A non-empty success stores the
		// list, merges it into the grid and saves the fetch time, creating the RedPointTime if
		// none exists. An empty success changes nothing and shows no toast. A failure shows a
		// toast.
		RedPointListTask redPointListTask = new RedPointListTask(mFAC, new TaskListener<ResponseResult<List<RedPointCombineItem>>>() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<List<RedPointCombineItem>> result) {
				String msg = mFAC.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				boolean requestSuccess = false;
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						requestSuccess = true;
						if(result.resultObject != null && result.resultObject.size() > 0) {
							List<RedPointCombineItem> redPointAppItems = result.resultObject;
							lastRedPointItems = redPointAppItems;
							//更新红色角标数字
							updateRedPointNums(redPointAppItems);
							if(redPointTime == null){
								redPointTime = new RedPointTime();
							}
							redPointTime.lastTime = System.currentTimeMillis();
							UserSession.setRefreshConsoleRedPointTime(redPointTime);
						}
					}
				}
				if (!requestSuccess) {
					Toast.makeText(mFAC, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		redPointListTask.setUrl("/workBench/redPointCombine");
		redPointListTask.execute();
	}
}
