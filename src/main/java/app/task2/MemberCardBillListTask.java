/*
 * Lists member card bill records by posting a MemberRecordDetailRequest on a background thread and
 * parsing the reply into a ResponseResult<MemberRecordDetailResult>. The listener comes through
 * the constructor, and the request through setMemberRecordRequest, which must be called before
 * execute because the worker thread reads the field when it runs. Any exception thrown by the post
 * is printed and results in a null value for onPostExecute.
 */
package app.task2;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberRecordDetailRequest;
import com.jalvonex.supercarstore.model.MemberRecordDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.net.ApiClient;

import java.lang.reflect.Type;

public class MemberCardBillListTask extends BaseApiTask<MemberRecordDetailResult> {

    /**
     * Null until the setter runs. When it is null, the post sends a null body.
     */
    private MemberRecordDetailRequest memberRecordRequest;

    private Activity activity;


    public MemberCardBillListTask(Activity context, TaskListener<ResponseResult<MemberRecordDetailResult>> listener) {
        super(context, listener);
        this.activity = context;
    }


    public  void  setMemberRecordRequest(MemberRecordDetailRequest memberRecordRequest){
        this.memberRecordRequest = memberRecordRequest;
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
        super.doInBackground(params);
        ResponseResult<MemberRecordDetailResult> response = null;

        try {
            // The TypeToken keeps MemberRecordDetailResult as the type argument, so the data field
            // is built as that class.
            Type responseType = new TypeToken<ResponseResult<MemberRecordDetailResult>>() {
            }.getType();
            response = ApiClient.post(activity, "/memberCardBill/list", memberRecordRequest, responseType);
        } catch (Exception e) {
            // Exceptions stop here, so callers never see them, only a null response.
            e.printStackTrace();
        }
        return response;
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
