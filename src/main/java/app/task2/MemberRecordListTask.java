/*
 * Queries member history records. A MemberRecordDetailRequest set through setRequest is posted to
 * /member/queryListHistory, and the reply is parsed as ResponseResult<MemberRecordDetailResult>.
 * doInBackground produces the result and onPostExecute hands it to the base class, which holds the
 * listener from the constructor. A failed post is printed and reported as null.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberRecordDetailRequest;
import com.jalvonex.supercarstore.model.MemberRecordDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

public class MemberRecordListTask extends BaseApiTask<MemberRecordDetailResult> {

    private MemberRecordDetailRequest request;
    private Activity activity;

    public MemberRecordListTask(Activity activity, TaskListener<ResponseResult<MemberRecordDetailResult>> listener) {
        super(activity, listener);
        this.activity = activity;
    }

    public void setRequest(MemberRecordDetailRequest request1) {
        request = request1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<MemberRecordDetailResult>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<MemberRecordDetailResult> doInBackground(String... params) {
        // The base doInBackground is called first, and its return value is dropped.
        super.doInBackground(params);
        ResponseResult<MemberRecordDetailResult> result = null;
        try {
            Type type = new TypeToken<ResponseResult<MemberRecordDetailResult>>() {}.getType();
            result = ApiClient.post(activity, "/member/queryListHistory", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is either the parsed response or null when the post threw.
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<MemberRecordDetailResult> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

}
