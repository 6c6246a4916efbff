package com.jalvonex.supercarstore.task.base;

import android.os.AsyncTask;

/**
 * Base of every request task: the request runs in doInBackground on a worker thread, and
 * onPreExecute, onProgressUpdate and onPostExecute run on the main looper.
 */
public abstract class AsyncRequestTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
