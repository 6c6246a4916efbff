/*
 * Recharges a member card by posting the recharge detail to the member recharge endpoint, then
 * uploads an address log tagged with that endpoint path. doInBackground assigns path before
 * posting, and the location callback in onPostExecute reads the same field, so the two methods
 * share it. The location lookup runs whether or not the recharge succeeded.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import app.util3.CachedLocationProvider;
import app.util3.LogReporter;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.RenewOrRechargeMemberDetail;
import com.jalvonex.supercarstore.model.UpdateLocationInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class RechargeMemberTask extends BaseApiTask<AddRechargeMemberResult>{
	private RenewOrRechargeMemberDetail rechargeDetail;
	private Activity activity;
	/**
	 * Assigned in doInBackground and read later by the location callback to tag the uploaded log
	 * entry.
	 */
	private String path;

	public RechargeMemberTask(Activity activity, TaskListener<ResponseResult<AddRechargeMemberResult>> listener) {
		super(activity, listener);
		this.activity=activity;
	}

	public void setRechargeDetail(RenewOrRechargeMemberDetail rechargeDetail){

		this.rechargeDetail=rechargeDetail;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<AddRechargeMemberResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<AddRechargeMemberResult> doInBackground(String... params) {
		super.doInBackground(params);
		path = "/member/rechargeV5_6_0";
		ResponseResult<AddRechargeMemberResult> responseResult = null;
		try {
			Type type = new TypeToken<ResponseResult<AddRechargeMemberResult>>(){}.getType();
			responseResult = ApiClient.post(activity, path, rechargeDetail, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseResult;
	}
	@Override
	protected void onPostExecute(ResponseResult<AddRechargeMemberResult> responseResult) {
		// The base class gets the result first. The log upload that follows never looks at
		// responseResult, so a null or failed recharge is still logged.
		super.onPostExecute(responseResult);
		// The location provider gets the application object, while the callback still uses the
		// activity to obtain the LogReporter instance; the log carries a fixed label and the
		// location it reports.
		CachedLocationProvider.getLocation(activity.getApplication(), new CachedLocationProvider.LocationCallback() {
			@Override
			public void onLocated(UpdateLocationInfo locationInfo) {
				LogReporter.getInstance(activity).uploadAddressLog(path, "会员卡充值", locationInfo);
			}
		});
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
