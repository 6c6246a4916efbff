/*
 * Fetches the role list and returns it as a List of Role. There is no request setter, so the body
 * is always null. The caller just builds the task and runs it.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Role;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 描述:店员权限列表
 *
 */

public class RoleListTask extends BaseApiTask<List<Role>> {

    /**
     * This activity is kept for the ApiClient call made in the background step.
     */
    private Activity activity;

    public RoleListTask(Activity context, TaskListener<ResponseResult<List<Role>>> listener) {
        super(context, listener);
        this.activity = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<Role>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<Role>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<Role>> result = null;
        try {
            // The TypeToken keeps the Role element type of the list, so each item is built as a
            // Role rather than a generic map.
            Type type = new TypeToken<ResponseResult<List<Role>>>() {
            }.getType();
            // Null is sent as the body here because this task supplies no request object.
            result = ApiClient.post(activity, "/role/list", null, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<Role>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
