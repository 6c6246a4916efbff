/*
 * Posts the QueryPictureUploadTypeRequest supplied by setRequest to /picture/pictureUploadInfo and
 * parses the reply as ResponseResult<PictureUploadTypeResult>. doInBackground performs only the
 * post and does not call the superclass doInBackground. Exceptions are printed and yield null. The
 * activity is stored separately from the superclass so it can serve as the ApiClient context.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class PictureUploadInfoTask extends BaseApiTask<PictureUploadTypeResult> {

    private Activity activity;
    /**
     * Package-private, so code in app.task2 can assign it directly as well as through setRequest.
     * The value current when doInBackground runs is posted.
     */
    QueryPictureUploadTypeRequest request;

    public PictureUploadInfoTask(Activity activity, TaskListener<ResponseResult<PictureUploadTypeResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(QueryPictureUploadTypeRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<PictureUploadTypeResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<PictureUploadTypeResult> doInBackground(String... params) {
        ResponseResult<PictureUploadTypeResult> result = null;
        try {
            // TypeToken preserves the PictureUploadTypeResult type argument through erasure for
            // parsing.
            Type responseType = new TypeToken<ResponseResult<PictureUploadTypeResult>>() {}.getType();
            result = ApiClient.post(activity, "/picture/pictureUploadInfo", request, responseType);
        } catch (Exception e) {
            // Null is returned for every exception, so callers cannot tell a network failure from
            // a parse failure.
            result = null;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<PictureUploadTypeResult> result) {
        super.onPostExecute(result);
    }
}
