/*
 * Loads the brief company list. A CompanyListDetailRequest set through setRequest is posted to the
 * company simple-info endpoint, and the reply comes back as
 * ResponseResult<CommonRowsResult<CompanyListDetailInfo>>. The request must be set before the task
 * runs; the lifecycle overrides other than doInBackground only call the superclass.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.CompanyListDetailInfo;
import com.jalvonex.supercarstore.model.CompanyListDetailRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

//查询公司简要信息列表
public class CompanyListTask extends BaseApiTask<CommonRowsResult<CompanyListDetailInfo>> {

    private Activity activity;
    /**
     * Read once in doInBackground; if setRequest was never called, null is posted.
     */
    private CompanyListDetailRequest request;

    public CompanyListTask(Activity activity,
                           TaskListener<ResponseResult<CommonRowsResult<CompanyListDetailInfo>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    /**
     * Only stores the reference and does not copy the object, so any changes made to it before
     * doInBackground runs are what get sent.
     */
    public void setRequest(CompanyListDetailRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<CompanyListDetailInfo>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<CompanyListDetailInfo>> doInBackground(
            String... params) {
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<CompanyListDetailInfo>> response = null;
        try {
            // Capturing the generic type through a TypeToken subclass lets the parser see
            // CompanyListDetailInfo as the row type.
            Type type = new TypeToken<ResponseResult<CommonRowsResult<CompanyListDetailInfo>>>() {
            }.getType();
            response = (ResponseResult<CommonRowsResult<CompanyListDetailInfo>>) ApiClient
                    .post(activity, "/company/listSimpleInfo", request, type);
        } catch (Exception e) {
            // A failed post is printed and leaves response null, so callers must handle a null
            // result.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<CompanyListDetailInfo>> result) {
        super.onPostExecute(result);
        
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
