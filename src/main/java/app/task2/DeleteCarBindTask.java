/*
 * Deletes a car binding by posting the CarBind given to setCarBind, and expects a ResponseResult
 * with no payload. setCarBind has to be called before the task runs. The object is sent as it
 * stands, so whatever fields it holds make up the delete request. Exceptions during the call are
 * caught, and the task then yields null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CarBind;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

/**
 * The Void type argument means a successful reply carries only the ResponseResult wrapper and no
 * data.
 */
public class DeleteCarBindTask extends BaseApiTask<Void> {
    private CarBind carBind;
    private Activity activity;

    public DeleteCarBindTask(Activity activity, TaskListener<ResponseResult<Void>> aListener) {
        super(activity,aListener);
        this.activity = activity;
    }

    public void setCarBind(CarBind carBind) {
        this.carBind = carBind;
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
    protected ResponseResult<Void> doInBackground(String... strings) {
        super.doInBackground(strings);
        ResponseResult<Void> result = null;

        try {
            // Even with no payload, the token names ResponseResult<Void> so Gson can still fill in
            // the wrapper's own fields.
            Type type = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            result = ApiClient.post(activity,"/car/delete", carBind, type);
        } catch (Exception e) {
            // A failed call leaves result at null instead of throwing.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<Void> carBindResponseResult) {
        super.onPostExecute(carBindResponseResult);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
