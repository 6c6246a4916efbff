/*
 * Lists reminders by posting a RemindingListRequest to "/reminding/listV5_4_0" and parsing the
 * answer into a RemindingResult. setRequest stores the query, and execute runs doInBackground,
 * which makes the post. onPostExecute passes the ResponseResult to the superclass, or null after
 * an error.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.RemindingListRequest;
import com.jalvonex.supercarstore.model.RemindingResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class ListRemindingTask extends BaseApiTask<RemindingResult> {

    private Activity activity;
    /**
     * Null until setRequest is called; doInBackground posts it as it is.
     */
    private RemindingListRequest request;

    public ListRemindingTask(Activity activity, TaskListener<ResponseResult<RemindingResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(RemindingListRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<RemindingResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<RemindingResult> doInBackground(String... strings) {
        super.doInBackground(strings);
        ResponseResult<RemindingResult> result=null;
        String url= "/reminding/listV5_4_0";
        try{
            // Gson reads the RemindingResult payload type from this anonymous subclass.
            Type receiveType = new TypeToken<ResponseResult<RemindingResult>>() {
            }.getType();
            result = ApiClient.post(activity, url, request, receiveType);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ResponseResult<RemindingResult> result) {
        super.onPostExecute(result);

    }
}
