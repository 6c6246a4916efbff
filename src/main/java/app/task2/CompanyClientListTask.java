/*
 * Queries company clients on one of two endpoints. setUseListApi picks the path and setRequest
 * supplies the CompanyClientListRequest; doInBackground then posts that request through ApiClient
 * and returns ResponseResult<CompanyClientResult>, or null when the post throws. Both setters must
 * be called before execution, because doInBackground reads the fields only when it runs.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CompanyClientListRequest;
import com.jalvonex.supercarstore.model.CompanyClientResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class CompanyClientListTask extends BaseApiTask<CompanyClientResult> {
    public CompanyClientListTask(Activity activity,
                                 TaskListener<ResponseResult<CompanyClientResult>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;
    }


    /**
     * Calling this is optional; without a call the flag stays true and the list path is used. For
     * example, setUseListApi(false) before execute() sends the same request to the query path
     * instead.
     */
    public void setUseListApi(boolean useListApi) {
        this.useListApi = useListApi;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CompanyClientResult>> listener) {
        super.setListener(listener);
    }

    private Activity activity = null;
    private boolean useListApi = true; // true: /client/listV4_0_0, false: /client/query
    private CompanyClientListRequest request;

    public void setRequest(CompanyClientListRequest request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<CompanyClientResult> doInBackground(String... params) {
        super.doInBackground(params);
        // The reply is parsed as the same CompanyClientResult type whichever path is chosen.
        String path = useListApi ? "/client/listV4_0_0" : "/client/query";
        ResponseResult<CompanyClientResult> result = null;
        try {
            Type type = new TypeToken<ResponseResult<CompanyClientResult>>() {
            }.getType();
            result = ApiClient.post(activity,path, request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<CompanyClientResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
