/*
 * Deletes a service category by posting the whole ServiceCategory set through setCategory,
 * expecting a reply with no payload. The ids passed at execution go only to the base class and
 * never reach the body. setCategory must come before the task runs; otherwise a null body is
 * posted. Any Exception in the call leads to a null return.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * @Description (删除项目分类)
 */
public class DeleteServiceCategoryTask extends BaseApiTask<Void> {
    /**
     * Only the reference is kept, so changes made to the same object before doInBackground runs
     * are what gets sent.
     */
    private ServiceCategory category;
    private Activity activity;

    public DeleteServiceCategoryTask(Activity activity, TaskListener<ResponseResult<Void>> aListener) {
        super(activity, aListener);
        this.activity = activity;
    }

    public void setCategory(ServiceCategory category) {
        this.category = category;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Void>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<Void> doInBackground(String... ids) {
        super.doInBackground(ids);
        ResponseResult<Void> result = null;
        try {
            // The token keeps the generic ResponseResult<Void> type intact for Gson.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity, "/serviceCategory/delete", category, type);
        } catch (Exception e) {
            // The exception is caught and printed, leaving result null.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> voidResponseResult) {
        super.onPostExecute(voidResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
