/*
 * Fetches the dealer information for the current company and returns it as a CompanyDealerInfo.
 * There is no request setter: the post always sends a null body, and ApiClient receives only the
 * activity and the endpoint path. The caller just builds the task and runs it.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CompanyDealerInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 描述:经销商信息
 *
 */

public class CompanyDealerInfoTask extends BaseApiTask<CompanyDealerInfo> {

    /**
     * This field keeps the activity for the background call.
     */
    private Activity activity;
    public CompanyDealerInfoTask(Activity context, TaskListener<ResponseResult<CompanyDealerInfo>> listener) {
        super(context, listener);
        this.activity = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CompanyDealerInfo>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CompanyDealerInfo> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CompanyDealerInfo> result = null;
        try {
            // The anonymous TypeToken holds the full ResponseResult<CompanyDealerInfo> type for
            // Gson.
            Type type = new TypeToken<ResponseResult<CompanyDealerInfo>>() {
            }.getType();
            // Null is passed as the body here because this endpoint takes no request object from
            // this task.
            result = ApiClient.post(activity, "/dealer/queryByCompany", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<CompanyDealerInfo> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
