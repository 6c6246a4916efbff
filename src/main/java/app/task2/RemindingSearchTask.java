/*
 * Searches reminders by posting a RemindingSearchRequest on a background thread and parsing the
 * reply into a CommonRowsResult of RemindingDetail inside a ResponseResult. The listener is
 * supplied through the constructor, and the search request through setRemindingSearchRequest,
 * which must run before execution. The base doInBackground is called first and its value
 * discarded. Any exception during the post is caught and results in null.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.RemindingDetail;
import com.jalvonex.supercarstore.model.RemindingSearchRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class RemindingSearchTask extends BaseApiTask<CommonRowsResult<RemindingDetail>> {

    /**
     * Search criteria for the post. Null until set, in which case a null body is sent.
     */
    private RemindingSearchRequest remindingSearchRequest;

    private Activity activity;


    public RemindingSearchTask(Activity context, TaskListener<ResponseResult<CommonRowsResult<RemindingDetail>>> listener) {
        super(context, listener);
        this.activity = context;
    }


    public  void  setRemindingSearchRequest(RemindingSearchRequest remindingSearchRequest){
        this.remindingSearchRequest = remindingSearchRequest;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<CommonRowsResult<RemindingDetail>>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<CommonRowsResult<RemindingDetail>> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<CommonRowsResult<RemindingDetail>> response = null;

        try {
            // The TypeToken subclass keeps both nested type arguments, so the rows are
            // deserialized as RemindingDetail objects.
            Type responseType = new TypeToken<ResponseResult<CommonRowsResult<RemindingDetail>>>() {
            }.getType();
            response = ApiClient.post(activity, "/reminding/searchV5_4_0", remindingSearchRequest, responseType);
        } catch (Exception e) {
            // A caught exception leaves response null, and that is what onPostExecute receives.
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(ResponseResult<CommonRowsResult<RemindingDetail>> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }


}
