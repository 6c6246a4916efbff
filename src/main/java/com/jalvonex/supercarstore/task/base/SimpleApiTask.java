/*
 * Lighter base for ResponseResult tasks that accepts any Context and relays its lifecycle to an
 * optional TaskListener. When a listener is set it checks connectivity first, handing back a
 * failed result and cancelling if offline. Results are passed on unchanged, without BaseApiTask's
 * dialogs or change-flag follow-ups.
 */
package com.jalvonex.supercarstore.task.base;

import android.content.Context;

import com.jalvonex.supercarstore.model.base.ResponseResult;

import app.util3.NetworkUtils;

/**
 * 所有获取数据的异步任务的基类
 */
public abstract class SimpleApiTask<T> extends AsyncRequestTask<String, String, ResponseResult<T>> {
    private TaskListener<ResponseResult<T>> listener;
    private Context context;

    public SimpleApiTask(Context context, TaskListener<ResponseResult<T>> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            listener.onProgressUpdate(values);
        }
    }

    @Override
    protected ResponseResult<T> doInBackground(String... params) {
        // Subclasses override this; left as is, the listener receives null.
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            // Skipped when no listener is set. When offline, the listener's onPreExecute is not
            // called; it gets the failed result instead.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                listener.onPostExecute(getNoNetworkResult());
                cancel(true);
            } else {
                listener.onPreExecute();
            }
        }
    }

    @Override
    protected void onPostExecute(ResponseResult<T> result) {
        super.onPostExecute(result);
        if (result != null) {
            "403".equals(result.code);
        }

        if (listener != null) {
            listener.onPostExecute(result);
        }
    }

    private ResponseResult<T> getNoNetworkResult() {
        ResponseResult<T> noNetworkResult = new ResponseResult<T>();
        noNetworkResult.success = false;
        noNetworkResult.msg = "无网络，请检查手机网络";
        return noNetworkResult;
    }

}
