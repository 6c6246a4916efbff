/*
 * Fetches the list of roles for a company by posting the Company object itself to
 * "/role/listV6_4_0" and parsing the reply into a list of RoleDetail. The caller passes the
 * company through setCompany before running the task; no separate request type is built.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.RoleDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 角色列表
 */
public class RoleDetailListTask extends BaseApiTask<List<RoleDetail>> {
    private Activity activity;
    /**
     * Serves as the request body; null until setCompany is called.
     */
    private Company company;

    public RoleDetailListTask(Activity activity, TaskListener<ResponseResult<List<RoleDetail>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<RoleDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<RoleDetail>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<RoleDetail>> result = null;
        try {
            // The element type RoleDetail would be erased from List<RoleDetail> without this
            // TypeToken, so it is captured here for parsing.
            Type type = new TypeToken<ResponseResult<List<RoleDetail>>>() {
            }.getType();
            result = ApiClient.post(activity, "/role/listV6_4_0", company, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<RoleDetail>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
