package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 描述:注册
 *
 */

public class RegisterCompanyTask extends BaseApiTask<UserInfo> {

    private Activity activity;
    /**
     * This field is public and static. Any code can reassign it, and every instance posts to its
     * value at the time it runs.
     */
    public static String path = "/user/registerNewCompanyV8_16_0";
    public static Company company;
    private Company taskCompany;

    public RegisterCompanyTask(Activity context, TaskListener<ResponseResult<UserInfo>> listener) {
        super(context, listener);
        this.activity = context;
    }

    /**
     * This writes the static field, which stays set after the task finishes, and keeps this task's
     * own company, which is the one it posts.
     */
    public void setCompany(Company company) {
        RegisterCompanyTask.company = company;
        this.taskCompany = company;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<UserInfo>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<UserInfo> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<UserInfo> result = null;
        try {
            Type type = new TypeToken<ResponseResult<UserInfo>>() {
            }.getType();
            // path is static, so it is read here when the task runs, not when the task was built.
            result = ApiClient.post(activity, path, taskCompany != null ? taskCompany : company, type);
        } catch (Exception e) {
            // Any exception is only printed. The method returns null, so the listener receives
            // null.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<UserInfo> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
