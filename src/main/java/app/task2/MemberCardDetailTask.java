/*
 * Loads the detail of one member card. The card id is taken from the first execution argument and
 * placed into a new MemberCardRequest. That request is posted to the card detail endpoint, and the
 * parsed ResponseResult<MemberDetail>, or null, goes to onPostExecute.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberCardRequest;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class MemberCardDetailTask extends
		BaseApiTask<MemberDetail> {
	private Activity activity;

	public MemberCardDetailTask(Activity activity,
								TaskListener<ResponseResult<MemberDetail>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<MemberDetail>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<MemberDetail> doInBackground(
			String... params) {
		super.doInBackground(params);
		// The request is built per run from the argument, which is why this task has no request
		// setter.
		MemberCardRequest request=new MemberCardRequest();
		// Needs at least one argument. An empty params array throws here, before the try, so that
		// exception escapes the catch below.
		request.cardId=params[0];
		ResponseResult<MemberDetail> result = null;
		try {
			Type contentType = new TypeToken<ResponseResult<MemberDetail>>() {
			}.getType();
			result = ApiClient
					.post(activity, "/member/queryCardDetailV4_0_0", request, contentType);
		} catch (Exception e) {
            // Exceptions from the post itself are printed and leave the result null.
            e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<MemberDetail> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
