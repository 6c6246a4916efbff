/*
 * Lets the user move a member card to a different client. initView reads the MemberDetail from the
 * host activity's intent and shows the current holder. A tap on the client row opens the client
 * list, and selectNewClient records the replacement. submit checks that a new client is set and a
 * reason is typed, then runs CardHolderChangeTask. The requesting flag, exposed through
 * isRequesting, is true while that task is in flight, and on success a refresh event goes out over
 * EventBus before the activity closes.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ChangeMemberCardHolderRequest;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import app.task2.CardHolderChangeTask;

public class ChangeCardHolderFragment extends BaseProgressFragment implements
		View.OnClickListener {
	public static final String TAG = ChangeCardHolderFragment.class
			.getSimpleName();
	/**
	 * Host activity, captured in initView before any view lookup or intent read, and used for
	 * toasts, navigation and finishing.
	 */
	private Activity activity;
	private TextView memberNameText;// 会员名称
	private TextView memberPhoneText;// 联系方式
	private TextView newHolderNameText;// 新持卡人
	private LinearLayout selectClientLayout;// 选择客户布局
	private EditText reasonEdit;// 变更原因
	private MemberDetail memberDetail;
	/**
	 * Current holder from the intent. It is null when the extra or its cardHolder is missing, and
	 * then selectNewClient accepts any client.
	 */
	private Client oldClient;
	private Client newClient;
	/**
	 * True from the task's onPreExecute until its onPostExecute, and read through isRequesting.
	 */
	private boolean requesting = false;
	@Override
	protected int getContentView() {
		return R.layout.fragment_change_cardholder;
	}

	private void findViews(View v) {
		memberNameText = (TextView) v.findViewById(R.id.member_name);
		memberPhoneText = (TextView) v.findViewById(R.id.member_phone);
		newHolderNameText = (TextView) v.findViewById(R.id.client_name);
		selectClientLayout = (LinearLayout) v.findViewById(R.id.layout_client);
		reasonEdit = (EditText) v.findViewById(R.id.txt_remark);
	}

	private void init() {
		// When the "MemberDetail" extra is absent, memberDetail and oldClient stay null and the
		// text views keep their layout defaults.
		memberDetail = (MemberDetail) activity.getIntent().getSerializableExtra(
				"MemberDetail");
		if (memberDetail != null) {
			Client client = memberDetail.cardHolder;
			if (client != null) {
				oldClient = client;
				memberNameText.setText(client.clientName);
				memberPhoneText.setText(memberDetail.cardHolder.clientPhone);
			}
		}
	}

	private void setListener() {
		selectClientLayout.setOnClickListener(this);
	}

	/**
	 * Order matters: activity must be set before init reads its intent, and findViews must run
	 * before setListener and init touch the views.
	 */
	@Override
	protected void initView(View view) {
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	public boolean isRequesting() {
		return requesting;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_client:
			// Only opens the list; newClient changes solely through selectNewClient.
			ActivityNavigator.openClientListDefault(activity);
			break;
		}
	}

	/**
	 * Checks run in order: a missing new client aborts with a toast before the reason is read,
	 * then an empty reason aborts. A null memberDetail does not block the request; memberCardId is
	 * simply left unset.
	 */
	public void submit() {
		ChangeMemberCardHolderRequest request = new ChangeMemberCardHolderRequest();
		if (newClient != null)
			request.afterClientId = newClient.clientId;
		else {
			Toast.makeText(activity, "请选择变更后的客户", Toast.LENGTH_SHORT).show();
			return;
		}
		if (memberDetail != null) {
			request.memberCardId = memberDetail.cardId;
		}
		// Trimmed, so a reason typed as "   " counts as empty and is rejected.
		String reason = reasonEdit.getText().toString().trim();
		if (TextUtils.isEmpty(reason)) {
			Toast.makeText(activity, "请输入本次变更原因", Toast.LENGTH_SHORT).show();
			return;
		}
		request.remark = reason;
		CardHolderChangeTask task = new CardHolderChangeTask(activity,
				new TaskListener<ResponseResult<Void>>() {

					@Override
					public void onPreExecute() {
						requesting = true;
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<Void> rsp) {
						// Cleared first, so the flag drops whatever the outcome.
						requesting = false;
						// The generic text is shown only when rsp is null. A non-null rsp replaces
						// it with rsp.msg, which is shown if success is false.
						String errMsg = activity.getString(
								R.string.common_failed);
						boolean isSuccess = false;
						if (rsp != null) {
							errMsg = rsp.msg;
							if (rsp.success) {
								isSuccess = true;
								EventMessage message = new EventMessage();
								// Subscribers match on this action string to reload member data.
								// It is posted before the activity finishes.
								message.setAction("refresh_member_data_action");
								EventBus.getDefault().post(message);
								activity.finish();
							} else
								isSuccess = false;
						}

						if (!isSuccess)
							Toast.makeText(activity, errMsg,
									Toast.LENGTH_SHORT).show();
					}
				});
		task.setRequest(request);
		task.execute();

	}

	public void selectNewClient(Client client) {
		// A client whose clientId equals the current holder's is rejected with a toast, and any
		// earlier newClient stays as it was.
		if(oldClient!=null && client.clientId.equals(oldClient.clientId)){
			Toast.makeText(activity, "不能选择同一客户", Toast.LENGTH_SHORT).show();
			return;
		}
		newClient = client;
		newHolderNameText.setText(newClient.clientName);
	}
}
