/*
 * Posts a MemberListCardSortRequest to "/member/listCardSortV6_3_0" and returns rows wrapped as
 * ResponseResult<CommonRowsResult<MemberCardSortDetail>>. Callers set the request first, then run
 * the task. The listener type matches that doubly nested result, and the lifecycle overrides add
 * no behaviour of their own.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;
import com.jalvonex.supercarstore.model.MemberListCardSortRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

/**
 * @desc 获取会员卡分类
 */
public class ListMemberCardSortTask extends BaseApiTask<CommonRowsResult<MemberCardSortDetail>> {

	/**
	 * Holds the object sent as the body. It is null if setRequest was skipped.
	 */
	private MemberListCardSortRequest request;
	
	private Activity activity;

	/**
	 * The listener is typed with the same ResponseResult<CommonRowsResult<MemberCardSortDetail>>
	 * that doInBackground returns.
	 */
	public ListMemberCardSortTask(Activity context, TaskListener<ResponseResult<CommonRowsResult<MemberCardSortDetail>>> listener) {
		super(context, listener);
		activity = context;
	}

	public void setRequest(MemberListCardSortRequest request) {
		this.request = request;
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(TaskListener<ResponseResult<CommonRowsResult<MemberCardSortDetail>>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<CommonRowsResult<MemberCardSortDetail>> doInBackground(String... params) {
		super.doInBackground(params);
		// Null is returned whenever an exception occurs, since the catch only prints it.
		ResponseResult<CommonRowsResult<MemberCardSortDetail>> responseData=null;
		// Both generic levels, CommonRowsResult and MemberCardSortDetail, are kept in the
		// TypeToken, so the Type passed to ApiClient.post also names the row class.
		try {
			// 获取会员卡分类类型
			Type sType = new TypeToken<ResponseResult<CommonRowsResult<MemberCardSortDetail>>>() {}.getType();
			responseData = ApiClient.post(activity, "/member/listCardSortV6_3_0", request, sType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	@Override
	protected void onPostExecute(ResponseResult<CommonRowsResult<MemberCardSortDetail>> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

}
