/*
 * Hosts the chat tab. It shows or hides the support entry and the messaging area from session and
 * purchased-feature flags, and when messaging is available it fetches the user's NIM account, logs
 * in through NimUIKit and, on success, embeds a RecentContactsFragment. Search text filters that
 * list, and clearing it rebuilds the list. The share entry fetches share content once, caches it
 * and offers it to WeChat friends or timeline through a ShareSheet. A handler reruns init every 30
 * minutes while the page is resumed, repeating the account fetch and login.
 */
package com.jalvonex.supercarstore.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import permission.AccountStore;
import callback.ActionCallback;
import chat.ChatSessionLauncher;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.recent.RecentContactsFragment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.IndexAct;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ImAccount;
import com.jalvonex.supercarstore.model.ShareResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import config.WeChatConfig;
import permission.UserSession;
import share.ShareSheet;
import app.task2.GetImAccountTask;
import app.task2.ShareTask;
import app.util3.CarFeatureHelper;
import app.util3.FloatBallHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentContactsPage extends BaseProgressFragment implements View.OnClickListener {

	private static final String TAG = RecentContactsPage.class.getSimpleName();
	private ClearEditTextForSearch searchEdit;
	private LinearLayout scanLayout, shareLayout,supportLayout,noImLayout,imLayout,recentLayout;
	/**
	 * Set by casting getActivity, so this page must be hosted by IndexAct or initView throws a
	 * ClassCastException.
	 */
	private IndexAct activity;

	// 网易云信
	private RecentContactsFragment recentFragment;

	// 定时刷新页面
	Handler refreshHandler = new Handler(){
		// Each message reruns init and queues the next one, so refreshes repeat until
		// stopRefreshTimer removes the pending message.
		@Override
		public void handleMessage(Message msg) {
			init();
			startRefreshTimer();
		}
	} ;

	@Override
	protected int getContentView() {
		return R.layout.im_chat_page;
	}

	private void findViews(View view) {
		searchEdit = (ClearEditTextForSearch) view.findViewById(R.id.search_edit);
		scanLayout = (LinearLayout) view.findViewById(R.id.scan_layout);
		shareLayout=(LinearLayout) view.findViewById(R.id.share_layout);
		supportLayout=(LinearLayout) view.findViewById(R.id.support_layout);
		imLayout = (LinearLayout) view.findViewById(R.id.im_layout);
		recentLayout = (LinearLayout) view.findViewById(R.id.recent_layout);
		noImLayout = (LinearLayout) view.findViewById(R.id.no_im_layout);
	}

	@Override
	protected void initView(View view) {
		// The activity is needed by init and the click handlers, and views must be bound before
		// listeners are set and init runs.
		activity = (IndexAct) getActivity();
		findViews(view);
		setListener();
		init();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.scan_layout:
				ActivityNavigator.openListMyImFriends(activity);
				break;
			case R.id.share_layout:
				// 直接分享给朋友
				if(shareResult!=null && !TextUtils.isEmpty(shareResult.content)){
					sendShareWebpage(shareResult);
				}else {
					fetchShareInfo();
				}

				break;
			case R.id.support_layout:
				FloatBallHelper.startFloatServiceType3(activity);
				break;

			default:
				break;
		}

	}
	/**
	 * Asks the server for the user's NIM account id and token. Only a successful result with a
	 * non-null account leads to login; a null or failed result shows a toast, and a successful one
	 * without an account does nothing.
	 */
	private void fetchImAccount() {
		GetImAccountTask task = new GetImAccountTask(activity, new TaskListener<ResponseResult<ImAccount>>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(String... values) {

			}


			@Override
			public void onPostExecute(ResponseResult<ImAccount> imAccountResponseResult) {
				String msg = activity.getString(R.string.net_error);
				boolean success = false;
				if (imAccountResponseResult != null) {
					msg = imAccountResponseResult.msg;
					success = imAccountResponseResult.success;
					if (success) {
						ImAccount imAccount = imAccountResponseResult.resultObject;
						if(imAccount!=null){
							loginNetEase(imAccount.netEasyAccountId,imAccount.netEasyToken);
						}
					}
				}
				if (!success) {
					Toast.makeText(activity, msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.execute();
	}
	/**
	 * Empty text rebuilds the whole recent-contacts fragment; any other text goes to the existing
	 * fragment's search.
	 */
	private void onSearchInput(){
		String search = searchEdit.getSearchText().toString();
		if(TextUtils.isEmpty(search)){
			initRecentContacts();
		}else {
			searchRecentContacts(search);
		}
	}
	private void searchRecentContacts(String search) {
		// Null until a successful login creates the fragment, so searches typed before that are
		// ignored.
		if (recentFragment != null) {
			recentFragment.search(search);
		}
	}
	private void setListener(){
		searchEdit.setOnClearListener(clearListener);
		searchEdit.setOnSearchTextChangedListener(textChangeListener);
		scanLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		supportLayout.setOnClickListener(this);
	}
	/**
	 * Removes any pending message with what 1 before posting, so at most one refresh is queued;
	 * 1,800,000 ms is 30 minutes.
	 */
	public void startRefreshTimer(){
		refreshHandler.removeMessages(1);
		refreshHandler.sendEmptyMessageDelayed(1, 1800000);
	}
	public void stopRefreshTimer(){
		refreshHandler.removeMessages(1);
	}
	/**
	 * The timer runs only between onResume and onPause, so a paused page never refreshes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		startRefreshTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopRefreshTimer();
	}

	/**
	 * Runs on view creation and on each timer tick, so the flags are reread and, when the feature
	 * is present, the account fetch and login repeat every time.
	 */
	public void init(){
		if(UserSession.getShowOnlineBall()){
			supportLayout.setVisibility(View.VISIBLE);
		}else{
			supportLayout.setVisibility(View.GONE);
		}
		if(CarFeatureHelper.hasBoughtFeature("NET_EASY_IM")){
			imLayout.setVisibility(View.VISIBLE);
			recentLayout.setVisibility(View.VISIBLE);
			noImLayout.setVisibility(View.GONE);
			fetchImAccount();
		}else {
			imLayout.setVisibility(View.GONE);
			recentLayout.setVisibility(View.GONE);
			noImLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Creates a new fragment on every call and replaces whatever is in recent_layout, so clearing
	 * the search drops any filter by rebuilding the list.
	 */
	private void initRecentContacts() {
		// 最近联系人列表
		recentFragment = new RecentContactsFragment();
		recentFragment.setCallback(new RecentContactsCallback() {

			@Override
			public void onRecentContactsLoaded() {

			}


			@Override
			public void onItemClick(RecentContact recent) {
				//判断是否是单聊（云信中有群聊，单聊，聊天室的概念）
				switch (recent.getSessionType()) {
					// P2P and team sessions open the matching chat screen with the contact id; any
					// other session type does nothing.
					case P2P:
						ChatSessionLauncher.startP2PChat(activity, recent.getContactId());
						break;
					case Team:
						ChatSessionLauncher.startTeamChat(activity, recent.getContactId());
						break;
					default:
						break;
				}
			}

			@Override
			public String getDigestOfAttachment(RecentContact recentContact, MsgAttachment attachment) {
				return null;
			}

			@Override
			public String getDigestOfTipMsg(RecentContact recent) {
				//判断是否是系统通知
				String msgId = recent.getRecentMessageId();
				List<String> uuids = new ArrayList<>(1);
				uuids.add(msgId);
				// Blocking lookup of the recent message by its uuid; the "content" entry of its
				// remote extension becomes the digest, and a missing message, extension or entry
				// yields null.
				List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
				if (msgs != null && !msgs.isEmpty()) {
					IMMessage msg = msgs.get(0);
					Map<String, Object> content = msg.getRemoteExtension();
					if (content != null && !content.isEmpty()) {
						//获取系统通知的内容
						return (String) content.get("content");
					}
				}

				return null;
			}

			@Override
			public void onUnreadCountChange(int unreadCount) {
				// Posts the count on EventBus under the action update_im_unread_count for other
				// components to show.
				EventMessage message = new EventMessage();
				message.setAction("update_im_unread_count");
				message.putObject("unreadCount",unreadCount);
				EventBus.getDefault().post(message);
			}
		});
		// Commits only while attached, and commitAllowingStateLoss lets the replace go through
		// even after state was saved, since the login callback can arrive at any time.
		if(isAdded()) {
			FragmentManager fm = getChildFragmentManager();
			if (fm != null) {
				fm.beginTransaction().replace(R.id.recent_layout, recentFragment).commitAllowingStateLoss();
			}
		}
	}
	/**
	 * On success the account is stored and the recent list is built; the failure and exception
	 * callbacks do nothing, so the contacts area stays empty until the next init.
	 */
	private void loginNetEase(final String account,final String token) {
		LoginInfo info = new LoginInfo(account, token);
		RequestCallback<LoginInfo> callback =
				new RequestCallback<LoginInfo>() {
					@Override
					public void onSuccess(LoginInfo param) {
						AccountStore.setAccount(account);
						initRecentContacts();
					}

					@Override
					public void onFailed(int code) {
					}

					@Override
					public void onException(Throwable exception) {
					}
				};
		NimUIKit.login(info, callback);
	}
	/**
	 * Set only by a successful fetch and reused by later share clicks.
	 */
	private ShareResult shareResult;
	private void fetchShareInfo() {
		ShareTask task = new ShareTask(activity, new TaskListener<ResponseResult<ShareResult>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<ShareResult> result) {
				dismissProgressDialog();
				String msg = activity.getString(R.string.net_error);
				// A null or failed result shows a toast; the server message replaces the network
				// error only when it is non-empty.
				if (result != null && result.success) {
					// A null result object is cached as null, sendShareWebpage returns at once,
					// and the next click fetches again.
					shareResult = result.resultObject;
					sendShareWebpage(shareResult);
				} else {
					if (result != null && !TextUtils.isEmpty(result.msg)) {
						msg = result.msg;
					}
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}

			}
		});
		task.execute();
	}
	/**
	 * Both are rebuilt on each share and read by the sheet's listeners when a choice is made.
	 */
	private IWXAPI wxApi;
	private SendMessageToWX.Req wxRequest;

	/**
	 * Builds a webpage message from the share url, title and content, then shows a sheet whose two
	 * actions send the same request and differ only in scene: session for a friend chat, timeline
	 * for the timeline.
	 */
	private void sendShareWebpage(ShareResult shareResult){
		if(shareResult==null) return;

        //初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareResult.url;
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareResult.title;
        msg.description = shareResult.content;

        //调用api接口发送数据到微信
		wxApi = WXAPIFactory.createWXAPI(activity, WeChatConfig.appId);
		wxRequest = new SendMessageToWX.Req();
		wxRequest.transaction = ShareSheet.buildTransaction("webpage");
		wxRequest.message = msg;
		ShareSheet shareSheet = new ShareSheet(activity);
		shareSheet.setSessionListener(new ActionCallback() {
			@Override
			public void onAction(Object... values) {
				wxRequest.scene = SendMessageToWX.Req.WXSceneSession;
				wxApi.sendReq(wxRequest);
			}
		});
		shareSheet.setTimelineListener(new ActionCallback() {
			@Override
			public void onAction(Object... values) {
				wxRequest.scene = SendMessageToWX.Req.WXSceneTimeline;
				wxApi.sendReq(wxRequest);
			}
		});
		// The sheet is anchored by the ll_root id from the NIM UI kit's resources.
		shareSheet.show(com.netease.nim.uikit.R.id.ll_root);
	}

	// 搜索文本改变的监听
	private ClearEditTextForSearch.OnSearchTextChangedListener textChangeListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

		@Override
		public void onTextChanged(Editable s) {
			onSearchInput();
		}
	};

	// 清空查询按钮
	private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

		@Override
		public void onClear() {
			// Clearing rebuilds the list rather than calling search with empty text.
			initRecentContacts();
		}
	};

}
