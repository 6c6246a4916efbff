/*
 * Screen for moving a member card to a different card type. It shows the current type from the
 * "MemberDetail" Intent extra and opens a selection screen on tap. The chosen type comes back
 * through setCardSort, which is called from outside this fragment. submit requires both a chosen
 * type and a remark before sending the change. On success it posts refresh_member_data_action,
 * sets RESULT_OK and finishes the host activity; otherwise it shows the server's message or the
 * network error.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ChangeMemberCardSortRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import app.task2.ChangeMemberCardSortTask;

public class MemberCardSortChangeFragment extends BaseProgressFragment implements View.OnClickListener {

	private Activity activity;
	public static final String TAG = MemberCardSortChangeFragment.class
			.getSimpleName();
	private MemberDetail memberDetail;
	private TextView cardNameView;
	private RelativeLayout cardSortLayout;
	private TextView sortNameView;
	private EditText remarkEdit;
	private MemberCardSortDetail memberCardSort;

	@Override
	protected int getContentView() {
		return R.layout.member_card_change_layout2;
	}

	@Override
	protected void initView(View root) {
		// activity must be set before init reads the Intent, and findViews before setListener and
		// init use the views.
		activity = getActivity();
		findViews(root);
		setListener();
		init();
	}

	private void findViews(View root) {
		cardNameView = (TextView) root.findViewById(R.id.card_name);
		cardSortLayout = (RelativeLayout) root
				.findViewById(R.id.card_sort_layout);
		sortNameView = (TextView) root.findViewById(R.id.card_sort_name);
		remarkEdit = (EditText) root.findViewById(R.id.remark);
	}

	private void init() {
		Intent intent = activity.getIntent();
		memberDetail = (MemberDetail) intent.getSerializableExtra("MemberDetail");
		// cardSort.cardName is preferred over the plain cardName; with no member or no name in
		// either place, the label keeps its layout text.
		if (memberDetail != null && memberDetail.cardSort != null) {
			cardNameView.setText(memberDetail.cardSort.cardName);
		} else if (memberDetail != null && !TextUtils.isEmpty(memberDetail.cardName)) {
			cardNameView.setText(memberDetail.cardName);
		}
	}

	private void setListener() {
		cardSortLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.card_sort_layout:
				// The selector opens even without a member, and memberCardSort, which is null
				// until setCardSort runs, is passed to it as the current choice.
				ActivityNavigator.openSelectMemberCardSort(activity,memberCardSort);
				break;
			default:
				break;
		}
	}

	/**
	 * 提交修改
	 */
	public void submit() {
		ChangeMemberCardSortRequest changeMemberCardSortRequest = new ChangeMemberCardSortRequest();

		// cardId is left unset when no member is present; a missing sort or remark stops the
		// submit before sending.
		if (memberDetail != null) {
			changeMemberCardSortRequest.cardId = memberDetail.cardId;
		}

		if (memberCardSort == null) {
			Toast.makeText(activity, "请选择新卡种", Toast.LENGTH_SHORT).show();
			return;
		}
		changeMemberCardSortRequest.cardSortId = memberCardSort.cardSortId;

		String remark = remarkEdit.getText().toString();
		if (TextUtils.isEmpty(remark)) {
			Toast.makeText(activity, "请输入备注", Toast.LENGTH_SHORT).show();
			return;
		} else {
			changeMemberCardSortRequest.remark = remark;
		}

		ChangeMemberCardSortTask task = new ChangeMemberCardSortTask(activity, new TaskListener<ResponseResult<Void>>() {

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean flag = false;
				// network_error is shown only for a null result; otherwise the server's msg is
				// shown whenever success is false.
				String message = activity.getString(R.string.network_error);
				if (result != null) {
					message = result.msg;
					if (result.success) {
						flag = true;
						EventMessage eventMessage = new EventMessage();
						eventMessage.setAction("refresh_member_data_action");
						EventBus.getDefault().post(eventMessage);
						// RESULT_OK is set before finish so it is delivered to the caller together
						// with the closing activity.
						activity.setResult(Activity.RESULT_OK);
                        activity.finish();
					}
				}
				if (!flag) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.setChangeMemberCardSortRequest(changeMemberCardSortRequest);
		task.execute();
	}

	/**
	 * 设置选择的新卡种
	 */
    public void setCardSort(MemberCardSortDetail memberCardSort){
		// The stored choice is what submit later sends and what onClick hands back to the
		// selector; the label shows only cardName.
		this.memberCardSort = memberCardSort;
		sortNameView.setText(memberCardSort.cardName);
	}
}
