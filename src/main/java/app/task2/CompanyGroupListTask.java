/*
 * Loads the company group list by posting a NothingRequest and parsing the reply as a
 * ResponseResult holding a List of CompanyGroupDetail. setRequest supplies the body.
 * doInBackground calls the base implementation, posts through ApiClient with a Gson type token,
 * and maps any exception to a null result. The remaining overrides only delegate to the base
 * class.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CompanyGroupDetail;
import com.jalvonex.supercarstore.model.NothingRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;
import java.util.List;

public class CompanyGroupListTask extends BaseApiTask<List<CompanyGroupDetail>> {
    /**
     * Whatever instance setRequest received is posted unchanged. It stays null if setRequest was
     * never called.
     */
    private NothingRequest request;
    private Activity activity;

    public CompanyGroupListTask(Activity activity, TaskListener<ResponseResult<List<CompanyGroupDetail>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(NothingRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<CompanyGroupDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<CompanyGroupDetail>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<CompanyGroupDetail>> responseResult;
        try {
            // List<CompanyGroupDetail> keeps its element type only through this token. With a raw
            // List, Gson would not produce CompanyGroupDetail objects.
            Type type = new TypeToken<ResponseResult<List<CompanyGroupDetail>>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/companyGroup/list", request, type);
        } catch (Exception e) {
            e.printStackTrace();
            // Needed because responseResult has no initializer. It also gives the caller null on
            // network or parsing errors.
            responseResult = null;
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<CompanyGroupDetail>> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
