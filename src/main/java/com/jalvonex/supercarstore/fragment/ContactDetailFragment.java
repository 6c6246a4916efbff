/*
 * Shows one IM contact's profile and lets the user either open a chat with them or send a friend
 * request. initView is the entry point: it caches the activity, binds the views, wires the clicks,
 * then init reads the contact id from the intent and starts ImAccountTask. That task's callback
 * stores the loaded account, and bindAccount fills the avatar, name and phone, plus one inflated
 * row per company. The account field stays null until the load succeeds, so the phone row does
 * nothing before then. The action button checks friendship again at click time, not only when the
 * label was set.
 */
package com.jalvonex.supercarstore.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.impl.provider.DefaultContactProvider;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.AddImFriendRequest;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.ImAccount;
import com.jalvonex.supercarstore.model.UserInfoRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RoundedImageView;

import permission.AccountStore;
import chat.ChatSessionLauncher;
import app.task2.AddImFriendTask;
import app.task2.ImAccountTask;
import app.util3.NetworkUtils;

public class ContactDetailFragment extends BaseProgressFragment implements
		View.OnClickListener {
	private static final String TAG = ContactDetailFragment.class
			.getSimpleName();

	private FragmentActivity activity;
	private String accountId;
	/**
	 * Null until the profile request succeeds; onClick reads it to dial, so phone taps before that
	 * are ignored.
	 */
	private ImAccount account;
	/**
	 * Set in init, which runs after setListener has wired the clicks, hence the null check in
	 * onClick.
	 */
	private DefaultContactProvider contactProvider;

	private RoundedImageView avatarView;
	private TextView nameText;
	private LinearLayout companyContainer;
	private RelativeLayout phoneRow;
	private TextView phoneText;
	private TextView actionText;

	@Override
	protected int getContentView() {
		return R.layout.fragment_contact_detail;
	}

	private void setListener() {
		phoneRow.setOnClickListener(this);
		actionText.setOnClickListener(this);
	}

	private void findViews(View view) {
		avatarView = (RoundedImageView) view.findViewById(R.id.avatar);
		nameText = (TextView) view.findViewById(R.id.name);
		companyContainer = (LinearLayout) view.findViewById(R.id.container_ly);
		phoneRow = (RelativeLayout) view.findViewById(R.id.phone_rl);
		phoneText = (TextView) view.findViewById(R.id.phone);
		actionText = (TextView) view.findViewById(R.id.add);
	}

	private void init() {
		// The contact's IM account id comes from the hosting activity's "account" extra and is
		// used both to load the profile and for the friend or chat action.
		accountId = activity.getIntent().getStringExtra("account");
		contactProvider = new DefaultContactProvider();
		// The label is chosen once from the local friend check; onClick repeats that check, so a
		// tap acts on the friendship at that moment even if this label is out of date.
		if (contactProvider.isMyFriend(accountId)) {
			actionText.setText("发消息");
		} else {
			actionText.setText("添加好友");
		}
		loadAccount(accountId);
	}

	private void loadAccount(String accountId) {
		UserInfoRequest request = new UserInfoRequest();
		request.netEasyAccountId = accountId;

		// The progress dialog wraps the request; a null result shows the generic failure string,
		// and a non-null failed result shows the server's msg instead.
		ImAccountTask task = new ImAccountTask(activity,
				new TaskListener<ResponseResult<ImAccount>>() {
					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<ImAccount> result) {
						dismissProgressDialog();
						String msg = activity
								.getString(R.string.operation_fail);
						boolean success = false;
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								success = true;
								// Stored before binding so the phone row can dial once the profile
								// is present.
								account = result.resultObject;
								bindAccount(account);
							}
						}
						if (!success) {
							Toast.makeText(activity, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.setRequest(request);
		task.execute();
	}

	private void bindAccount(ImAccount account) {
		if (account == null)
			return;
		avatarView.setDefaultImageResource(R.drawable.nim_avatar_default);
		avatarView.setImageUrl(account.headicon);
		nameText.setText(account.name);
		phoneText.setText(account.phone);
		// A null or empty company list leaves the container as the layout built it; only a
		// non-empty list clears it and rebuilds one row per company.
		if (account.companyInfoList != null
				&& account.companyInfoList.size() > 0) {
			companyContainer.removeAllViews();
			for (int i = 0; i < account.companyInfoList.size(); i++) {
				Company company = account.companyInfoList.get(i);
				View rowView = LayoutInflater.from(activity).inflate(
						R.layout.item_contact_company, null);
				TextView nameText = (TextView) rowView
						.findViewById(R.id.company_name);
				TextView addressText = (TextView) rowView
						.findViewById(R.id.address);
				View header = rowView
						.findViewById(com.netease.nim.uikit.R.id.divider);
				// no divider after the last company
				if (i == account.companyInfoList.size() - 1) {
					// With three companies, only the row at index 2 reaches this branch and hides
					// its divider, while rows 0 and 1 keep theirs.
					header.setVisibility(View.GONE);
				} else {
					header.setVisibility(View.VISIBLE);
				}
				nameText.setText(company.companyName);
				addressText.setText(company.address);

				companyContainer.addView(rowView);
			}
		}
	}

	@Override
	protected void initView(View view) {
		// Cached first because init reads its intent and the task callbacks use it for strings,
		// toasts and inflation.
		activity = getActivity();
		findViews(view);
		setListener();
		// Must follow findViews, since init writes the action label and the bind later fills the
		// found views.
		init();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.phone_rl:
			// Dialing needs a loaded account with a non-empty phone; otherwise the tap is ignored.
			if (account != null && !TextUtils.isEmpty(account.phone))
				NetworkUtils.callPhone(activity, account.name,
						account.phone);
			break;
		case R.id.add:
			if (contactProvider != null) {
				// A friend gets a chat session opened with this account id; anyone else gets a
				// friend request.
				if (contactProvider.isMyFriend(accountId)) {
					ChatSessionLauncher.startChat(activity, accountId);
				} else {
					addFriend(accountId, AccountStore.getAccountId());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both ids go into the request exactly as passed; on success only a toast is shown and the
	 * action label stays as it was, so a later tap relies on isMyFriend again to choose between
	 * chat and request.
	 */
	private void addFriend(String accountId, String friendAccountId) {
		AddImFriendRequest request = new AddImFriendRequest();
		request.netEasyAccountId = accountId;
		request.friendNetEasyAccountId = friendAccountId;

		AddImFriendTask task = new AddImFriendTask(activity,
				new TaskListener<ResponseResult<Void>>() {
					@Override
					public void onPreExecute() {
						showProgressDialog();
					}

					@Override
					public void onProgressUpdate(String... values) {
					}

					@Override
					public void onPostExecute(ResponseResult<Void> result) {
						dismissProgressDialog();
						String msg = activity
								.getString(R.string.operation_fail);
						boolean success = false;
						if (result != null) {
							msg = result.msg;
							if (result.success) {
								success = true;
								Toast.makeText(activity, "添加好友成功",
										Toast.LENGTH_SHORT).show();
							}
						}
						if (!success) {
							Toast.makeText(activity, msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		task.setRequest(request);
		task.execute();
	}
}
