/*
 * Asks the member endpoint whether a card operation can go ahead, sending a new-card detail or a
 * recharge detail. The caller sets the pay type and the matching detail before running the task.
 * doInBackground compares payType with the MemberPayType values and posts one of the two bodies to
 * the same path. The reply has no payload type, hence Void.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AddMemberDetail;
import com.jalvonex.supercarstore.model.RenewOrRechargeMemberDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.dictionaries.MemberPayType;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class MemberCheckTask extends BaseApiTask<Void> {
	private AddMemberDetail addDetail;
	private RenewOrRechargeMemberDetail renewDetail;
	private Activity activity;
	/**
	 * Compared by string value, so it must hold the exact getValue() text of a MemberPayType; a
	 * null value matches neither branch and causes no exception, since equals is called on the
	 * enum value.
	 */
	private String payType;

	public MemberCheckTask(Activity activity, TaskListener<ResponseResult<Void>> listener) {
		super(activity, listener);
		this.activity=activity;
	}

	public void setPayType(String payType){
		this.payType=payType;
	}
	
	public void setAddDetail(AddMemberDetail addDetail){
		this.addDetail=addDetail;
	}
	
	public void setRenewDetail(RenewOrRechargeMemberDetail renewDetail){
		this.renewDetail=renewDetail;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<Void>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<Void> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<Void> responseResult = null;
		try {
			Type type = new TypeToken<ResponseResult<Void>>(){}.getType();
			// Other pay types send nothing and return null
			if(MemberPayType.NEW_CARD.getValue().equals(payType)){
				responseResult = ApiClient.post(activity, "/member/whetherCanCheck", addDetail, type);
			}else if(MemberPayType.RECHARGE.getValue().equals(payType)){
				responseResult = ApiClient.post(activity, "/member/whetherCanCheck", renewDetail, type);
			}
		} catch (Exception e) {
			// Failures are only printed, so both a network error and an unmatched pay type end as
			// a null result.
			e.printStackTrace();
		}
		return responseResult;
	}

	@Override
	protected void onPostExecute(ResponseResult<Void> responseResult) {
		super.onPostExecute(responseResult);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
