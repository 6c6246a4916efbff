/*
 * Posts a MemberCardRequest to the versioned card sort detail endpoint and returns a
 * MemberCardSortDetail. The caller sets the request and then runs the task. Both the request and
 * the activity are read when doInBackground runs.
 */
package app.task2;

import android.app.Activity;

import app.net.ApiClient;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.MemberCardRequest;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.lang.reflect.Type;

/**
 * 描述:会员卡类型详情
 *
 */

public class MemberCardSortDetailTask extends BaseApiTask<MemberCardSortDetail> {

    /**
     * This is the activity given to ApiClient as context for the call.
     */
    private Activity activity;
    private MemberCardRequest request;
    public MemberCardSortDetailTask(Activity context, TaskListener<ResponseResult<MemberCardSortDetail>> listener) {
        super(context, listener);
        this.activity = context;
    }

    /**
     * Must be called before the task runs, or the body sent is null. The stored object is posted
     * as is, in whatever state it has at run time.
     */
    public void setRequest(MemberCardRequest request) {
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void setListener(TaskListener<ResponseResult<MemberCardSortDetail>> listener) {
        super.setListener(listener);
    }

    @Override
    protected ResponseResult<MemberCardSortDetail> doInBackground(String... params) {
        super.doInBackground(params);
        ResponseResult<MemberCardSortDetail> result = null;
        try {
            // The anonymous TypeToken subclass keeps ResponseResult<MemberCardSortDetail> whole,
            // so the nested detail type survives erasure.
            Type type = new TypeToken<ResponseResult<MemberCardSortDetail>>() {
            }.getType();
            result = ApiClient.post(activity, "/member/queryCardSortDetailV6_4_0", request, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(ResponseResult<MemberCardSortDetail> result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }
}
