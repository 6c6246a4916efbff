/*
 * Loads a list of parent departments from the department endpoint in the background. A
 * ParentRequest set before running is posted as the body, and the reply is read into a list of
 * ParentDepartment inside a ResponseResult. Run-time params go only to the base doInBackground.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ParentDepartment;
import com.jalvonex.supercarstore.model.ParentRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @Description 父级部门列表
 */
public class ListParentDepartmentTask extends BaseApiTask<List<ParentDepartment>> {
    private Activity activity;
    /**
     * Null until setParentRequest is called, and it is not validated before being posted.
     */
    private ParentRequest parentRequest;

    public ListParentDepartmentTask(Activity activity, TaskListener<ResponseResult<List<ParentDepartment>>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setParentRequest(ParentRequest parentRequest) {
        this.parentRequest = parentRequest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<List<ParentDepartment>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<List<ParentDepartment>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<List<ParentDepartment>> ret = null;
        try {
            // The TypeToken subclass keeps List<ParentDepartment> as a runtime type, so Gson
            // parses the list elements as ParentDepartment objects rather than generic maps.
            Type resultType = new TypeToken<ResponseResult<List<ParentDepartment>>>() {
            }.getType();
            ret = ApiClient.post(activity, "/department/listParentDepartment", parentRequest, resultType);
        } catch (Exception e) {

            // Prints the stack trace only; the method then returns null.
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ResponseResult<List<ParentDepartment>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

    }
}
