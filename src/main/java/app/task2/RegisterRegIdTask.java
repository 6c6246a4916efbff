/*
 * Registers this device's push registration id with the server. The first execution argument
 * becomes PushInfo.regId and is posted, with an empty ResponseResult<Void> expected back. No
 * setter is needed, because the id comes from the arguments. Any Exception in the call returns
 * null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PushInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * @ClassName RegisterRegIdTask
 * @Description (通过后台注册当前设备的推送的id.)
 */
public class RegisterRegIdTask extends BaseApiTask<Void> {
    private Activity activity;

    public RegisterRegIdTask(Activity activity, TaskListener<ResponseResult<Void>> aListener) {
        super(activity, aListener);
        this.activity = activity;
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
    protected ResponseResult<Void> doInBackground(String... regIds) {
        super.doInBackground(regIds);
        PushInfo pushRequest = new PushInfo();
        // Only regIds[0] is sent. It is read before the try, so running without arguments throws
        // ArrayIndexOutOfBoundsException instead of returning null. A null id is passed into the
        // request unchanged.
        pushRequest.regId = regIds[0];
        try {
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            // The reply is read as ResponseResult<Void>; only its wrapper fields carry
            // information.
            return ApiClient.post(activity, "/user/registerRegId", pushRequest, type);
        } catch (Exception e) {
            // The failure is printed and turned into a null return.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> listPurchaseApplyByPageResponseResult) {
        super.onPostExecute(listPurchaseApplyByPageResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... types) {
        super.onProgressUpdate(types);
    }
}
