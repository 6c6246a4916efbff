/*
 * Adds or edits a goods item. setRequest stores a GoodsBillDetail, and doInBackground picks the
 * add or edit path from its goodsId, posts that same object, and parses the reply into a
 * ResponseResult of GoodsBillDetail. One model type serves as both the request body and the
 * expected result.
 */
package app.task2;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class SaveGoodsTask extends BaseApiTask<GoodsBillDetail> {
	/**
	 * Must be non-null when the task runs. Its goodsId is read before the try block, so a null
	 * request throws instead of returning null.
	 */
	private GoodsBillDetail request;
	private Activity activity;

	public SaveGoodsTask(Activity activity, TaskListener<ResponseResult<GoodsBillDetail>> listener) {
		super(activity, listener);
		this.activity = activity;
	}
	
	public void setRequest(GoodsBillDetail request){
		this.request = request;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	public void setListener(TaskListener<ResponseResult<GoodsBillDetail>> listener) {
		super.setListener(listener);
	}
	
	@Override
	protected ResponseResult<GoodsBillDetail> doInBackground(String... params) {
		super.doInBackground(params);
		ResponseResult<GoodsBillDetail> result = null;
		// An existing goods id means the goods is edited, otherwise it is added
		String apiTag = "";
		// TextUtils.isEmpty treats both null and a zero-length string as empty. For example, a
		// goodsId of null chooses the add path, and any non-empty id chooses edit.
		if(!TextUtils.isEmpty(request.goodsId)){
			apiTag = "/goods/editV5_0_0";
		}else{
			apiTag = "/goods/addV5_0_0";
		}
		try {
			Type mType = new TypeToken<ResponseResult<GoodsBillDetail>>() {
			}.getType();
			
			result = ApiClient.post(activity, apiTag, request, mType);
		} catch (Exception e) {
			// Only the post itself is guarded; an exception here is printed and null is returned.
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(ResponseResult<GoodsBillDetail> result) {
		super.onPostExecute(result);
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {
		super.onProgressUpdate(progress);
	}
}
