/*
 * Builds a WeChat push-preview request from the serialized param in the host activity's intent,
 * loads the preview in the background, and shows one checkable row per returned template message.
 * Selection state lives in checkedMessages: initMessageList seeds it from the open type and
 * earlier choices, each row's checkbox listener updates it, and toggleSelectAll fills or empties
 * it, with the host's toggle label kept in step. A hint bar explains why pushing is blocked and
 * sends taps to customer service, client binding or a QR code. The confirm button returns the
 * checked messages and a check state to the caller and finishes the activity, and a successful
 * client bind reloads the preview.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.WXPushPreviewAct;
import com.jalvonex.supercarstore.model.BindOrUnbindClientRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GetWXPushPreviewRequest;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.WXPushContent;
import com.jalvonex.supercarstore.model.WXPushPreviewResult;
import com.jalvonex.supercarstore.model.WXPushPreviewResult.Message;
import com.jalvonex.supercarstore.model.WXPushPreviewsPagerParam;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import permission.LocalStore;
import app.task2.BindOrUnbindClientTask;
import app.task2.WxPushPreviewTask;
import app.util3.CollectionUtils;
import app.util3.DateUtils;
import app.util3.FloatBallHelper;
import app.util3.HtmlUtils;

public class WXPushPreviewFragment extends BaseProgressFragment implements OnClickListener{
	/**
	 * Host activity, cached in initView. It is later cast to WXPushPreviewAct for the toggle
	 * label, so the fragment expects that host.
	 */
	private Activity activity;
	/**
	 * message列表预览
	 */
	private LinearLayout messageList;
	/**
	 * 预览提示
	 */
	private LinearLayout hintLayout;
	/**
	 * 有预览结果的layout
	 */
	private LinearLayout contentLayout;
	/**
	 * 加载数据显示的layout
	 */
	private LinearLayout loadingLayout;
	/**
	 * 没有数据显示的layout
	 */
	private LinearLayout emptyLayout;
	/**
	 * 预览提示
	 */
	private TextView hintText;
	/**
	 * 提示操作
	 */
	private TextView actionText;
	private Button confirmButton;
	/**
	 * 启动方式，还是真正操作的页面
	 */
	private int openType;
	/**
	 * Latest successful preview response. It stays null until the first load succeeds and is
	 * replaced on each reload. The car-wash message is prepended to its message list, and that
	 * list is the reference size for every all-checked comparison.
	 */
	private WXPushPreviewResult previewResult;
	/**
	 * checkedMessageFlag 控制又默认的选中情况
	 */
	private boolean checkedMessageFlag;
	/**
	 * 洗车的消息
	 */
	private Message carWashOrderMessage;

	/**
	 * Card service lines for the car wash. The first entry's cardId is sent with the car-wash
	 * param, and that param is only built when this list is non-empty.
	 */
	private ArrayList<ServiceBillDetail> carWashCarServices;
	/**
	 * 消费金额
	 */
	private String paidPrice = "";
	/**
	 * billId, carId and checkDate are copied from the intent param into every preview request,
	 * whatever the open type.
	 */
	private String billId;
	/**
	 * 支付记账
	 */
	private String onAccount;
	/**
	 * 支付免单
	 */
	private String freeAmount;
	/**
	 * 会员卡消费金额
	 */
	private String vipAmount;
	private String vipCardId;
	/**
	 * 分红
	 */
	private String bonusAmount;
	/**
	 * 股本
	 */
	private String capitalAmount;
	private String carId;
	private String checkDate;
	/**
	 * 所有消息的checkbox
	 */
	private HashSet<CheckBox> checkBoxes = new HashSet<>();
	/**
	 * 选中的message
	 */
	private HashSet<Message> checkedMessages = new HashSet<>();
	private final String oneValue="1";
	private final String zeroValue="0";
	/**
	 * 洗车操作operationType
	 */
	private final String cardServiceOperation = "5";
	/**
	 * 会员消费，分红 股本 operationType
	 */
	private final String balanceOperation = "8";
	@Override
	protected void initView(View view) {
		activity = getActivity();
		// Registered here and unregistered in onDestroy, so onEventMainThread receives the
		// bind-success action while the fragment lives.
		EventBus.getDefault().register(this);
		// Views must be bound before init, because init ends in loadPreview, whose onPreExecute
		// toggles the loading, empty and content layouts.
		findViews(view);
		init();
	}

	@Override
	protected int getContentView() {
		return R.layout.layout_wx_push_preview_fragment;
	}

	private void findViews(View view){
		messageList = (LinearLayout)view.findViewById(R.id.messageList);
		hintLayout = (LinearLayout)view.findViewById(R.id.hintLayout);
		contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);

		hintText = (TextView)view.findViewById(R.id.hintText);
		actionText = (TextView)view.findViewById(R.id.actionText);

		confirmButton = (Button) view.findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirmButton:
				finishWithCheckedMessages();
                break;
		}
	}

	/**
	 * 把选中的消息通知调用页面
	 */
	private void finishWithCheckedMessages(){
		Intent intent = new Intent();
		// The HashSet goes in as a Serializable extra, so its Message elements must be
		// serializable too.
		intent.putExtra("checkedMessages",checkedMessages);
		// checkState comes from how much is selected. None checked gives STATUS_PREVIEW, and all
		// of previewResult's messages checked gives STATUS_NORMAL. A partial selection, or a
		// selection with no preview list to compare against, gives STATUS_SENT. For example, 3
		// messages with 2 checked yields STATUS_SENT.
		if(checkedMessages.size()==0){
			intent.putExtra("checkState", WXPushPreviewAct.STATUS_PREVIEW);
		}else if(previewResult!=null&&!CollectionUtils.isEmpty(previewResult.wechatTemplateMessages)){
			if(checkedMessages.size()==previewResult.wechatTemplateMessages.size()){
				intent.putExtra("checkState", WXPushPreviewAct.STATUS_NORMAL);
			}else{
				intent.putExtra("checkState", WXPushPreviewAct.STATUS_SENT);
			}
		}else{
			intent.putExtra("checkState", WXPushPreviewAct.STATUS_SENT);
		}
		// RESULT_OK is set even when nothing is checked; the caller tells the cases apart by
		// checkState.
		activity.setResult(Activity.RESULT_OK,intent);
		activity.finish();
	}
	
	private void init(){
		// openType defaults to 0 when absent. Only TYPE_PREVIEW and TYPE_NORMAL add template
		// params or set a check state in the methods below.
		openType = activity.getIntent().getIntExtra("openType", 0);
		// This extra is required: every field below is read from it without a null check, and
		// initMessageList reads it again for earlier selections.
		WXPushPreviewsPagerParam wxPushPreviewsPagerParam = (WXPushPreviewsPagerParam) activity.getIntent()
				.getSerializableExtra("WXPushPreviewsPagerParam");
		paidPrice = wxPushPreviewsPagerParam.paidPrice;
		billId = wxPushPreviewsPagerParam.billId;
		vipCardId=wxPushPreviewsPagerParam.vipCardId;
		onAccount = wxPushPreviewsPagerParam.onAccount;
		freeAmount = wxPushPreviewsPagerParam.freeAmount;
		checkDate = wxPushPreviewsPagerParam.checkDate;
		vipAmount = wxPushPreviewsPagerParam.vipAmount;
		bonusAmount = wxPushPreviewsPagerParam.bonusAmount;
		capitalAmount = wxPushPreviewsPagerParam.capitalAmount;
		checkedMessageFlag = wxPushPreviewsPagerParam.isCheckedMessage;
		carWashOrderMessage = wxPushPreviewsPagerParam.carWashOrderMessage;
		carId = wxPushPreviewsPagerParam.carId;
		carWashCarServices=  wxPushPreviewsPagerParam.carWashCarServices;
		// Called last so that buildPreviewRequest sees all the copied fields.
		loadPreview();
	}

	/**
	 * 根据模板消息类型处理消费模板
	 */
	private void addTemplateMessageView(final Message message){
		// A message without content gets no row and no checkbox. It still counts in the list size
		// used by the all-checked comparisons.
		WXPushContent templateMessageContent = message.templateMessageContent;
		if(templateMessageContent==null){
			return;
		}
		View messageView = LayoutInflater.from(activity).inflate(R.layout.layout_wx_push_preview_fragment_message_line, null);
		CheckBox checkBox = (CheckBox)messageView.findViewById(R.id.checkBox);
		/**标题**/
		TextView messageTitle = (TextView)messageView.findViewById(R.id.messageTitle);
		TextView messageDate = (TextView)messageView.findViewById(R.id.messageDate);
		/**提示**/
		TextView memberCardOrBonusConsumeTip = (TextView)messageView.findViewById(R.id.memberCardOrBonusConsumeTip);
		/**内容**/
		TextView contentHint = (TextView)messageView.findViewById(R.id.contentHint);
		TextView contentDetail = (TextView)messageView.findViewById(R.id.contentDetail);
		TextView item1 = (TextView)messageView.findViewById(R.id.item1);
		TextView item2 = (TextView)messageView.findViewById(R.id.item2);
		TextView item3 = (TextView)messageView.findViewById(R.id.item3);
		TextView item4 = (TextView)messageView.findViewById(R.id.item4);
		TextView item5 = (TextView)messageView.findViewById(R.id.item5);
		TextView restcardText=(TextView)messageView.findViewById(R.id.restcardText);
		/**消费内容**/
		TextView consumeContent=(TextView)messageView.findViewById(R.id.consumeContent);
		LinearLayout consumeContentLayout=(LinearLayout)messageView.findViewById(R.id.consumeContentLayout);
		LinearLayout restcardLayout=(LinearLayout)messageView.findViewById(R.id.restcardLayout);
		String clientName = templateMessageContent.clientName;
		// The honorific suffix is always shown; with an empty name it stands alone.
		if(TextUtils.isEmpty(clientName)){
			clientName = "（先生/女士）";
		}else{
			clientName = clientName+"（先生/女士）";
		}
		// The row date is today's month and day, not the consume date from the content.
		messageDate.setText(DateUtils.formatMonthDayFromDate(DateUtils.todayDateString()));
		// templateType selects the layout: 0 is service complete, 2 consumption, 4 member card and
		// 8 balance account. Any other type keeps the inflated defaults and only gets its checkbox
		// wired.
		if("0".equals(message.templateType)){/**0:服务完成提醒**/
			State templateTypeOption = message.templateTypeOption;
			messageTitle.setText(templateTypeOption!=null?templateTypeOption.desc:"服务完成通知");
			memberCardOrBonusConsumeTip.setVisibility(View.GONE);

			contentHint.setText("尊敬的"+clientName);
			contentDetail.setText("已为您的爱车完成服务，请您安排提车。");
			item1.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "车牌号码：", templateMessageContent.carNumber));
			item2.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "完成时间：", templateMessageContent.consumeDate));
			item3.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "消费车店：", templateMessageContent.companyNameAndPhone));
			item4.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "消费金额：", templateMessageContent.consumePrice));
		}else if("2".equals(message.templateType)){/**2:消费提醒**/
			memberCardOrBonusConsumeTip.setVisibility(View.GONE);
			State templateTypeOption = message.templateTypeOption;
			messageTitle.setText(templateTypeOption!=null?templateTypeOption.desc:"消费提醒");

			contentHint.setText("尊敬的"+clientName);
			contentDetail.setText("您的爱车（"+templateMessageContent.carNumber+"）本次消费信息如下：");
			String consumeDate=templateMessageContent.consumeDate;
			// Only the first 16 characters are kept, so a 19-character value loses its last three.
			// Shorter or empty values pass through unchanged.
			if(!TextUtils.isEmpty(consumeDate)&&consumeDate.length()>16){
				consumeDate=consumeDate.substring(0, 16);
			}
			item1.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "消费日期：", consumeDate));
			item2.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "消费金额：", templateMessageContent.consumePrice));
			item3.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "消费店铺：", templateMessageContent.companyNameAndPhone));
			// Type 2 shows the free-text consume block in place of item4, with a fallback text
			// when the content is empty.
			consumeContentLayout.setVisibility(View.VISIBLE);
			item4.setVisibility(View.GONE);
			consumeContent.setText(TextUtils.isEmpty(templateMessageContent.consumeContent) ? "无" : templateMessageContent.consumeContent);
		}else if("4".equals(message.templateType)){/**4:会员消费通知**/
			memberCardOrBonusConsumeTip.setText(message.memberCardOrBonusConsumeTip);
			State templateTypeOption = message.templateTypeOption;
			messageTitle.setText(templateTypeOption!=null?templateTypeOption.desc:"会员消费通知");

			contentHint.setText("您好，您已成功消费");
			contentDetail.setVisibility(View.GONE);
			item1.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "车牌号码：", templateMessageContent.carNumber));
			item2.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "会员卡号：", templateMessageContent.memberCardCode));
			item3.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "消费时间：", templateMessageContent.consumeDate));
			item4.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "消费店铺：", templateMessageContent.companyNameAndPhone));
			// The balance and remaining-card rows stay hidden unless the response fills them.
			if(!TextUtils.isEmpty(templateMessageContent.balance)){
				item5.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "账户余额：", templateMessageContent.balance));
				item5.setVisibility(View.VISIBLE);
			}
			if(!TextUtils.isEmpty(templateMessageContent.restCardItem)){
				restcardText.setText(templateMessageContent.restCardItem);
				restcardLayout.setVisibility(View.VISIBLE);
			}
		}else if("8".equals(message.templateType)){/**8:余额账户资金消费通知**/
			memberCardOrBonusConsumeTip.setText(message.memberCardOrBonusConsumeTip);
			State templateTypeOption = message.templateTypeOption;
			messageTitle.setText(templateTypeOption!=null?templateTypeOption.desc:"账户资金变动提醒");
			String type = "";
			// partnerType 1 and 0 match the params buildPreviewRequest sends for bonus and
			// capital. Any other value leaves the label prefix empty.
			if("1".equals(message.partnerType)){
				type = "分红";
			}else if("0".equals(message.partnerType)){
				type = "股本";
			}
			contentHint.setText("您好，您的"+type+"余额账户有一笔支出");
			contentDetail.setVisibility(View.GONE);
			item1.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "变动时间：", templateMessageContent.consumeDate));
			item2.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "变动金额：", templateMessageContent.consumePrice));
			item3.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), type+"账户余额：", templateMessageContent.balance));
			item4.setText(HtmlUtils.buildColoredHtml("", getResources().getColor(R.color.blue), "操作门店：", templateMessageContent.companyNameAndPhone));
		}
		// The initial state is set before the listener is attached, so it does not touch
		// checkedMessages; initMessageList has already put checked messages there.
		checkBox.setChecked(message.isChecked);
		/**
		 * 根据选中的情况把对应的消息放到总的集合
		 */
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps the set and the host's toggle label in step with taps and with
				// toggleSelectAll. The label switches to the deselect-all text only when the set
				// size reaches the full message count.
				if(isChecked){
					checkedMessages.add(message);
				}else{
					checkedMessages.remove(message);
				}
				if(previewResult!=null&&!CollectionUtils.isEmpty(previewResult.wechatTemplateMessages)){
					if(checkedMessages.size()==previewResult.wechatTemplateMessages.size()){
						((WXPushPreviewAct)activity).setToggleText("全不选");
					}else{
						((WXPushPreviewAct)activity).setToggleText("全选");
					}
				}
			}
		});
		// Kept so that toggleSelectAll can flip every row at once.
		checkBoxes.add(checkBox);
		messageList.addView(messageView);
	}

	/**
	 * 获取微信消息预览
	 */
	public void loadPreview() {
		WxPushPreviewTask wxpushpreviewtask = new WxPushPreviewTask(activity,
				new TaskListener<ResponseResult<WXPushPreviewResult>>() {

					@Override
					public void onPreExecute() {
						// Only the loading layout shows while the request runs; onPostExecute then
						// picks the empty or the content layout.
						loadingLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.GONE);
					}

					@Override
					public void onProgressUpdate(String... progress) {

					}

					@Override
					public void onPostExecute(ResponseResult<WXPushPreviewResult> result) {
						loadingLayout.setVisibility(View.GONE);

						// The resource string is the fallback for a null result. Otherwise the
						// server's msg is what the failure toast shows.
						String message = activity.getString(R.string.msg_back_params);
						boolean success = false;
						if (result != null ) {
							message = result.msg;
							if (result.success) {
								success = true;
								// A success whose resultObject is null still reaches
								// setPreviewResult, which shows the empty layout without a toast.
								setPreviewResult(result.resultObject);
							}
						}
						if (!success) {
							contentLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						}
					}

				});
		// The request is built at call time, so reloads after binding reuse the same
		// intent-derived fields.
		wxpushpreviewtask.setRequest(buildPreviewRequest());
		wxpushpreviewtask.execute();
	}

	private GetWXPushPreviewRequest buildPreviewRequest() {
		GetWXPushPreviewRequest getWXPushPreviewRequest = new GetWXPushPreviewRequest();
		getWXPushPreviewRequest.billId = billId;
		getWXPushPreviewRequest.carId = carId;
		getWXPushPreviewRequest.checkDate = checkDate;


		// In preview mode, params are appended in a fixed order: member card (if a card id
		// exists), car wash (if a message and services exist), bonus, capital, then a consumption
		// reminder that is always added. For example, a card id plus a bonus amount gives three
		// params: type 4, type 8 with partnerType 1, then type 2.
		if (openType == WXPushPreviewAct.TYPE_PREVIEW) {
			
			if(!TextUtils.isEmpty(vipCardId)) {
				/**
				 * 会员卡消费
				 */
				GetWXPushPreviewRequest.Param vipparam = new GetWXPushPreviewRequest.Param();
				vipparam.templateType = "4";
				vipparam.consumePrice = vipAmount;
				vipparam.cardId = vipCardId;
				vipparam.operationType=balanceOperation;
				getWXPushPreviewRequest.wechatTemplateMessages.add(vipparam);
			}
			/**
			 * 洗车
			 */
			if (carWashOrderMessage != null&&!CollectionUtils.isEmpty(carWashCarServices)) {
				// Carries the whole service list and the first service's card id. operationType
				// tells it apart from the member-card param, since both use template type 4.
				GetWXPushPreviewRequest.Param carwashparam = new GetWXPushPreviewRequest.Param();
				carwashparam.templateType = "4";
				carwashparam.cardId=carWashCarServices.get(0).cardId;
				carwashparam.operationType=cardServiceOperation;
				carwashparam.cardServiceItems=carWashCarServices;
				getWXPushPreviewRequest.wechatTemplateMessages.add(carwashparam);
			}
			
			if (!TextUtils.isEmpty(bonusAmount)) {/**8:余额账户资金消费通知**/
				GetWXPushPreviewRequest.Param param = new GetWXPushPreviewRequest.Param();
				param.templateType = "8";
				param.consumePrice = bonusAmount;
				param.partnerType = "1";
				getWXPushPreviewRequest.wechatTemplateMessages.add(param);
			}
			if (!TextUtils.isEmpty(capitalAmount)) {/**8:余额账户资金消费通知**/
				GetWXPushPreviewRequest.Param param = new GetWXPushPreviewRequest.Param();
				param.templateType = "8";
				param.consumePrice = capitalAmount;
				param.partnerType = "0";
				getWXPushPreviewRequest.wechatTemplateMessages.add(param);
			}
			
			/**2:消费提醒**/
			GetWXPushPreviewRequest.Param param = new GetWXPushPreviewRequest.Param();
			param.templateType = "2";
			param.consumePrice = paidPrice;
			// onAccount and freeAmount are only set when non-empty, so empty strings leave those
			// param fields unset.
			if (!TextUtils.isEmpty(onAccount)) {
				param.onAccount = onAccount;
			}

			if (!TextUtils.isEmpty(freeAmount)) {/**支付免单**/
				param.freeAmount = freeAmount;
			}
			getWXPushPreviewRequest.wechatTemplateMessages.add(param);
		} else if (openType == WXPushPreviewAct.TYPE_NORMAL) {
			/**0:服务完成提醒**/
			GetWXPushPreviewRequest.Param param = new GetWXPushPreviewRequest.Param();
			// Normal mode sends only the service-complete template with the paid price; any other
			// openType sends no template params.
			param.templateType = "0";
			param.consumePrice = paidPrice;

			getWXPushPreviewRequest.wechatTemplateMessages.add(param);
		}
		return getWXPushPreviewRequest;
	}

	/**
	 * 更新公众号提示
	 * 
	 * @param respData
	 */
	private void updateOfficialAccountHint(final WXPushPreviewResult respData) {
		// Checks run in priority order and only the first failing one is shown: no official
		// account, then no bound client, then no bound WeChat, then a reimbursable client. Status
		// 0 means none failed, so the bar stays hidden and its click does nothing.
		int status = 0;
		hintLayout.setVisibility(View.GONE);
		if (!respData.hasOfficialAccounts) {
			hintLayout.setVisibility(View.VISIBLE);
			hintText.setText("该店未对接公众号，无法微信推送，请联系客服对接");
			actionText.setText("在线客服");
			status = 1;
		} else if (!respData.isBindingClient) {
			hintLayout.setVisibility(View.VISIBLE);
			hintText.setText("该车无客户信息，无法微信推送， 请先绑定");
			actionText.setText("绑定");
			status = 2;
		} else if (!respData.isBindingWechat) {
			hintLayout.setVisibility(View.VISIBLE);
			hintText.setText("该客户未绑定微信，无法微信推送，请扫描绑定");
			actionText.setText("绑定微信");
			status = 3;
		} else if (respData.isFakeClient) {
			hintLayout.setVisibility(View.VISIBLE);
			hintText.setText("当前客户为可报销客户，无法微信推送，请前往财务管理-报销客户设置");
			actionText.setText("在线客服");
			status = 4;
		}
		// The click listener is replaced on every call, so it always reflects the latest status.
		setHintClickListener(status, respData);
	}

	
	/**
	 * 设置默认选中状态并添加消息列表
	 * 
	 * @param messageList
	 */
	private void initMessageList(List<Message> messageList) {
		// Messages checked on an earlier visit, handed back in the caller's param. When this is null
		// or empty and preview mode defaults to checked, every message is checked.
		HashSet<Message> invalidMessages = ((WXPushPreviewsPagerParam) activity.getIntent().getSerializableExtra("WXPushPreviewsPagerParam")).checkedMessages;
		// Rows are rebuilt from scratch on every load, so selections from a previous response are
		// dropped here to keep the size comparisons accurate.
		checkedMessages.clear();/**每次添加清空选中model**/
		for (Message message : messageList) {
			if(message==null){
				continue;
			}
			// Preview mode with the default-checked flag restores earlier choices when there are
			// any. Normal mode ignores earlier choices and follows the flag alone. With the flag
			// off, every message starts unchecked.
			if (openType == WXPushPreviewAct.TYPE_PREVIEW) {
				if (checkedMessageFlag) {
					if (invalidMessages == null || invalidMessages.isEmpty()) {
						checkedMessages.add(message);
						message.isChecked = true;
					} else {
						selectMatchingMessages(invalidMessages, message);
					}
				} else {
					message.isChecked = false;
				}
			} else if (openType == WXPushPreviewAct.TYPE_NORMAL) {
				if (checkedMessageFlag) {
					checkedMessages.add(message);
					message.isChecked = true;
				} else {
					message.isChecked = false;
				}
			}
			addTemplateMessageView(message);
		}
		((WXPushPreviewAct)activity).setToggleText( checkedMessages.size() == messageList.size() ? "全不选" : "全选");
	}

	/**
	 * 选中匹配的消息
	 * @param invalidMessages
	 * @param message
	 */
	private void selectMatchingMessages(HashSet<Message> invalidMessages, Message message) {
		// Walks the earlier selections until one accepts the message, skipping entries of another
		// type. A same-type entry accepts a type-8 message only when partnerType also matches, a
		// type-4 message only when cardId matches, and a type-2 message always. Type 0 and other
		// types are never accepted. If nothing accepts, isChecked ends false and the message stays
		// out of checkedMessages. For example, a capital message (partnerType 0) checked only
		// against bonus selections (partnerType 1) stays unchecked.
		for (Message m : invalidMessages) {
			if (!TextUtils.equals(message.templateType, m.templateType)) {
				message.isChecked = false;
				continue;
			} else if ("8".equals(message.templateType)
					&& TextUtils.equals(message.partnerType, m.partnerType)) {
				checkedMessages.add(message);
				message.isChecked = true;
				break;
			} else {
				message.isChecked = false;
			}
			
			if ("4".equals(message.templateType)
					&&TextUtils.equals(message.cardId, m.cardId)) {
				
				checkedMessages.add(message);
				message.isChecked = true;
				break;
			} else {
				message.isChecked = false;
			}

			if ("2".equals(message.templateType)) {
				checkedMessages.add(message);
				message.isChecked = true;
				break;
			}
		}
	}

	/**
	 * 设置预览提示的点击事件
	 * 
	 * @param status
	 */
	private void setHintClickListener(final int status, final WXPushPreviewResult respData) {
		hintLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Statuses come from updateOfficialAccountHint. 1 and 4 open the floating customer
				// service, 2 opens the client list when permitted, and 3 shows the client's QR
				// code when the response carries a client.
				switch (status) {
				case 1:
					FloatBallHelper.startFloatServiceType3(activity);
					break;
				case 2:
					openClientPage();
					break;
				case 3:
					if (respData.client != null) {
						ActivityNavigator
								.openQrCodeBitmap(activity, respData.client);
					}
					break;
				case 4:
					FloatBallHelper.startFloatServiceType3(activity);
					break;
				default:
					break;
				}
				
			}
			
		});
	}

	/**
	 * 显示预览结果
	 * 
	 * @param respData
	 */
	private void setPreviewResult(WXPushPreviewResult respData) {
		// Stored even when null, so toggleSelectAll and the bind request then treat the preview as
		// absent.
		previewResult = respData;
		if (respData != null) {/**预览结果成功**/
			// Rows and checkboxes from an earlier load are dropped before rebuilding, for example
			// when the preview reloads after a client bind.
			if (messageList.getChildCount() > 0) {
				messageList.removeAllViews();
				checkBoxes.clear();
			}
			
			// The car-wash message comes from the caller, not the server. It is inserted at index
			// 0 so it renders first, and this changes the response list that the later size
			// comparisons use.
			if (carWashOrderMessage != null &&previewResult.wechatTemplateMessages != null) {
				/**
				 * 插入到一条第一个
				 */
				previewResult.wechatTemplateMessages.add(0, carWashOrderMessage);
			}
			
			emptyLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			/**预览提示**/
			updateOfficialAccountHint(respData);
			/**消息的总体显示列表**/
			if(!CollectionUtils.isEmpty(respData.wechatTemplateMessages)){
				// An empty message list leaves the content area showing only the hint.
				initMessageList(respData.wechatTemplateMessages);
			}
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register in initView, so the bus stops delivering events to a destroyed
		// fragment.
		EventBus.getDefault().unregister(this);
	};

	@Subscribe
	public void onEventMainThread(EventMessage eventMessage) {
		if (eventMessage == null) {
			return;
		}

		if ("show_bind_client_success".equals(eventMessage.getAction())) {
			// 重新更新微信提示
			if (previewResult != null) {
				// Only the WeChat flag is set locally. An earlier failing check, such as a missing
				// client, still takes priority in the refreshed hint.
				previewResult.isBindingWechat = true;
				updateOfficialAccountHint(previewResult);
			}
		}
	}

	/**
	 * 全选或全不选
	 */
	public void toggleSelectAll() {
		// Clears everything when every message is checked and otherwise checks everything.
		// setChecked fires a row's listener only for boxes whose state changes, and that listener
		// also adds or removes its message and updates the label.
		if (previewResult != null && !CollectionUtils.isEmpty(previewResult.wechatTemplateMessages)) {
			List<Message> wechatTemplateMessages = previewResult.wechatTemplateMessages;
			if (wechatTemplateMessages.size() == checkedMessages.size()) {
				checkedMessages.clear();
				((WXPushPreviewAct) activity).setToggleText( "全选");
				for (CheckBox checkBox : checkBoxes) {
					checkBox.setChecked(false);
				}
			} else {
				// Messages that got no row are added here too, so the set can reach the full list
				// size.
				for (Message message : wechatTemplateMessages) {
					checkedMessages.add(message);
				}
				((WXPushPreviewAct) activity).setToggleText( "全不选");
				for (CheckBox checkBox : checkBoxes) {
					checkBox.setChecked(true);
				}
			}
		}
	}
	
	/**
	 * 绑定
	 * @param client
	 */
	public void bindClient(Client client) {
		bindClientRequest(client);
	}

	/**
	 * 绑定车与用户
	 */
	private void bindClientRequest(Client client) {
		BindOrUnbindClientRequest bindOrUnbindClientRequest = new BindOrUnbindClientRequest();
		// Without a loaded preview the request carries no car; the client id is likewise left out
		// for a null client.
		if (previewResult != null) {
			CarInfo carInfo = new CarInfo();
			carInfo.carId = previewResult.carId;
			bindOrUnbindClientRequest.cars.add(carInfo);
		}
		
		if (client != null) {
			bindOrUnbindClientRequest.clientId = client.clientId;
		}

		BindOrUnbindClientTask bindOrUnbindClientTask = new BindOrUnbindClientTask(activity,
				new TaskListener<ResponseResult<Void>>() {

					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... progress) {

					}

					@Override
					public void onPostExecute(ResponseResult<Void> result) {
						dismissProgressDialog();

						String message = activity.getString(R.string.msg_back_params);
						boolean success = false;
						if (result != null) {
							message = result.msg;
							if (result.success) {
								success = true;
								// On success, other screens are told to refresh client data, and
								// the preview reloads so the hint and messages reflect the new
								// binding.
								EventMessage eventMessage = new EventMessage();
								eventMessage.setAction("refresh_client_info_action");
								EventBus.getDefault().post(eventMessage);
								loadPreview();
							}
						}

						if (!success) {
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						}
					}

				});
		bindOrUnbindClientTask.setRequest(bindOrUnbindClientRequest);
		// setBind(true) makes the shared task bind rather than unbind.
		bindOrUnbindClientTask.setBind(true);
		bindOrUnbindClientTask.execute();
	}

	/**
	 * 有权限时打开客户列表
	 */
	private void openClientPage() {
		// The client list opens only when the stored ACL set contains this entry; otherwise a
		// no-permission toast is shown.
		if (LocalStore.getAclSet().contains("63")) {
			ActivityNavigator.openClientListWithCarNumber(activity, false);
		} else {
			Toast.makeText(activity, "没有操作权限", Toast.LENGTH_SHORT).show();
		}
	}
	

}
