/*
 * Retrieves balance-adjustment entries from member card records by posting a
 * MemberRecordDetailRequest to "/memberCardBill/listMoneyAdjustmentExpense". The reply is parsed
 * into a MemberRecordDetailResult. Set the request, then execute. doInBackground returns either
 * the parsed ResponseResult or null, and onPostExecute hands that to the superclass.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberRecordDetailRequest;
import com.jalvonex.supercarstore.model.MemberRecordDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 流水-余额调整
 * 
 */
public class ListMoneyAdjustmentExpenseTask extends
		BaseApiTask<MemberRecordDetailResult> {
	/**
	 * The only input to the call. It is read once in doInBackground and is null unless setRequest
	 * ran first.
	 */
	private MemberRecordDetailRequest request;
	private Activity activity;

	public ListMoneyAdjustmentExpenseTask(Activity activity,
			TaskListener<ResponseResult<MemberRecordDetailResult>> listener) {
		super(activity, listener);
		this.activity = activity;
	}

	public void setRequest(MemberRecordDetailRequest request) {
		this.request = request;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void setListener(
			TaskListener<ResponseResult<MemberRecordDetailResult>> listener) {
		super.setListener(listener);
	}

	@Override
	protected ResponseResult<MemberRecordDetailResult> doInBackground(
			String... params) {
		super.doInBackground(params);
		ResponseResult<MemberRecordDetailResult> result = null;
		String url = "/memberCardBill/listMoneyAdjustmentExpense";
		try {
			// This type token lets Gson deserialize the generic ResponseResult with
			// MemberRecordDetailResult as its payload type.
			Type receiveType = new TypeToken<ResponseResult<MemberRecordDetailResult>>() {
			}.getType();
			result = ApiClient.post(
					activity, url, request, receiveType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResponseResult<MemberRecordDetailResult> result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
}
