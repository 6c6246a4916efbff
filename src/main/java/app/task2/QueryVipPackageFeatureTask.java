/*
 * Fetches a list of VipPackageFeatureInstruction entries from "/vipFeature/table" and returns it
 * as a ResponseResult wrapping a List. Unlike the other tasks here, it has no request field and no
 * setRequest, so it can be run right after construction. The only overridden behaviour is the
 * single post call in doInBackground.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.VipPackageFeatureInstruction;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

import app.net.ApiClient;

/**
 * 查询会员套餐特色功能说明
 *
 */
public class QueryVipPackageFeatureTask extends BaseApiTask<List<VipPackageFeatureInstruction>> {
    /**
     * Needed only so that doInBackground can pass it to ApiClient.post.
     */
    private Activity activity;

    public QueryVipPackageFeatureTask(Activity context, TaskListener<ResponseResult<List<VipPackageFeatureInstruction>>> listener) {
        super(context, listener);
        this.activity = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<VipPackageFeatureInstruction>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<VipPackageFeatureInstruction>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult result = null;
        try {
            // The TypeToken carries the List element type, which a class literal would lose to
            // erasure.
            Type type = new TypeToken<ResponseResult<List<VipPackageFeatureInstruction>>>() {
            }.getType();
            // The body argument is always null because this call takes no request object.
            result = ApiClient.post(activity, "/vipFeature/table", null, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<VipPackageFeatureInstruction>> response) {
        super.onPostExecute(response);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
