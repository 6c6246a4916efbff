/*
 * Lists the companies linked to a user by posting a ListUserCompanyRequest to the user company
 * endpoint and returning the parsed List<Company> wrapper. The request must be set before the task
 * runs. doInBackground reads it from the field and passes its own params only to the base version.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.ListUserCompanyRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

public class UserCompanyListTask extends BaseApiTask<List<Company>> {
    /**
     * Stays null unless setRequest is called, and the field is then posted as it stands.
     */
    private ListUserCompanyRequest request;
    private Activity activity;

    public UserCompanyListTask(Activity activity, TaskListener<ResponseResult<List<Company>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(ListUserCompanyRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<Company>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<Company>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<Company>> responseResult = null;
        try {
            // The anonymous TypeToken carries List<Company> inside ResponseResult, so the elements
            // are typed as Company after erasure.
            Type type = new TypeToken<ResponseResult<List<Company>>>() {
            }.getType();
            responseResult = ApiClient.post(activity, "/user/listUserCompany", request, type);
        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so the caller gets null.
            e.printStackTrace();
        }
        return responseResult;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<Company>> responseResult) {
        super.onPostExecute(responseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
