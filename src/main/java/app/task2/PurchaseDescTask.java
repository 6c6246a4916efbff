/*
 * Fetches the purchase description text from "/vipFeature/purchaseDesc" as a ResponseResult whose
 * payload is a String. The task keeps no request object, and the post always carries a null body.
 * A caller therefore needs only an Activity and a listener before execute. Errors during the call
 * are printed and turn into a null result.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 购买说明
 */
public class PurchaseDescTask extends BaseApiTask<String> {

    private Activity activity;

    public PurchaseDescTask(Activity activity, TaskListener<ResponseResult<String>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<String>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<String> doInBackground(String... strings) {
        super.doInBackground(strings);
        ResponseResult<String> result=null;
        String url= "/vipFeature/purchaseDesc";
        try{
            // Captures ResponseResult<String> for Gson so the payload deserializes as a plain
            // string.
            Type receiveType = new TypeToken<ResponseResult<String>>() {
            }.getType();
            // The null third argument is the request body, so this endpoint is called without any
            // request object.
            result = ApiClient.post(activity, url, null, receiveType);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ResponseResult<String> stringResponseResult) {
        super.onPostExecute(stringResponseResult);

    }
}
