/*
 * Fetches workbench icon data from /workBench/listIcon with no request body and returns it as
 * ResponseResult<IndexTabImageBean>. There is no setRequest, so the constructor's Activity and
 * listener are all the setup the task needs. Its doInBackground does not call
 * super.doInBackground, so the base-class step there does not run. Unlike the other tasks, it has
 * no onProgressUpdate override.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.IndexTabImageBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * 工作台图标
 */
public class WorkBenchIconTask extends BaseApiTask<IndexTabImageBean> {
    private Activity activity;
    public WorkBenchIconTask(final Activity activity, TaskListener<ResponseResult<IndexTabImageBean>> listener) {
        super(activity,listener);
        this.activity=activity;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    public void setListener(TaskListener<ResponseResult<IndexTabImageBean>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<IndexTabImageBean> doInBackground(String... params) {
        // The string params are neither read nor forwarded.
        ResponseResult<IndexTabImageBean> responseResult=null;
        try {
            Type type = new TypeToken<ResponseResult<IndexTabImageBean>>(){}.getType();
            // Null is passed as the request, so no body parameters are sent.
            responseResult=ApiClient.post(activity,"/workBench/listIcon",null,type);
        } catch (Exception ex) {
            // Exceptions are printed and leave the result null.
            ex.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<IndexTabImageBean> responseResult) {
        super.onPostExecute(responseResult);
    }
}
