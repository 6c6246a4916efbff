/*
 * Creates a reminder on the server: setReminding stores the Reminding object, and doInBackground
 * posts it as the body to the create endpoint via ApiClient and returns the reply parsed as
 * ResponseResult<Reminding>, or null if the post throws. The same model type is used both for the
 * body sent and for the data read back.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

import app.net.ApiClient;

public class RemindingCreateTask extends BaseApiTask<Reminding> {
    public RemindingCreateTask(Activity activity,
                               TaskListener<ResponseResult<Reminding>> taskListener) {
        super(activity, taskListener);
        this.activity = activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<Reminding>> listener) {
        super.setListener(listener);
    }

    private Activity activity = null;
    private Reminding reminding;

    /**
     * Call before execution; the object is posted as stored, with no null check made here.
     */
    public void setReminding(Reminding reminding) {
        this.reminding = reminding;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ResponseResult<Reminding> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<Reminding> result = null;
        try {
            Type type = new TypeToken<ResponseResult<Reminding>>() {
            }.getType();
            result = ApiClient.post(activity,"/reminding/createV5_4_0", reminding, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Reminding> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
