/*
 * Tests the request tasks' base through EchoTask, a SimpleApiTask whose listener appends each
 * callback to calls and keeps the final result in delivered. execute() runs onPreExecute at once,
 * so "pre" is already present when it returns; the progress and result reach the listener only
 * when the test idles the main looper. The first test checks the callback order, that the request
 * ran on another thread and that its result came through intact. The second test takes the network
 * away and expects only a failed result and a cancelled task.
 */
package com.jalvonex.supercarstore.task.base;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalvonex.supercarstore.model.base.ResponseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The request tasks' base runs the request on a worker thread and hands its callbacks to the
 * listener on the main looper, as every screen's task expects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncRequestTaskCallbacksTest {

    private final List<String> calls = new ArrayList<>();
    private Thread requestThread;
    private ResponseResult<String> delivered;

    private class EchoTask extends SimpleApiTask<String> {
        EchoTask(Context context) {
            super(context, new TaskListener<ResponseResult<String>>() {
                @Override
                public void onPreExecute() {
                    calls.add("pre");
                }

                @Override
                public void onProgressUpdate(String... values) {
                    calls.add("progress " + values[0]);
                }

                @Override
                public void onPostExecute(ResponseResult<String> result) {
                    // Checks that the result is handed over on the main looper's thread and not on
                    // the worker that produced it.
                    assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                    calls.add("post");
                    delivered = result;
                }
            });
        }

        @Override
        protected ResponseResult<String> doInBackground(String... params) {
            // Kept so the first test can check that the request did not run on the main thread.
            requestThread = Thread.currentThread();
            // Sent from the worker, it reaches onProgressUpdate only once the main looper is
            // idled, which places it between "pre" and "post".
            publishProgress("half");
            ResponseResult<String> result = new ResponseResult<String>();
            result.success = true;
            // With execute("store"), this yields "hello store".
            result.resultObject = "hello " + params[0];
            return result;
        }
    }

    /**
     * The parameter hides the field, so the loop counts this.calls. It idles the main looper every
     * 5 ms until that many callbacks have arrived, or 60 s have passed; on timeout it returns
     * quietly and the following assertions fail.
     */
    private void runMainLooperUntil(int calls) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (this.calls.size() < calls && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void requestRunsOffTheMainThreadAndResultsComeBackThroughTheListener() throws Exception {
        new EchoTask(RuntimeEnvironment.getApplication()).execute("store");
        assertEquals("pre", calls.get(0));
        runMainLooperUntil(3);
        assertEquals("[pre, progress half, post]", calls.toString());
        assertNotSame(Looper.getMainLooper().getThread(), requestThread);
        assertTrue(delivered.success);
        assertEquals("hello store", delivered.resultObject);
    }

    @Test
    public void offlineTheListenerGetsTheFailureAndNoRequestRuns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the base task treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        EchoTask task = new EchoTask(RuntimeEnvironment.getApplication());
        task.execute("store");
        runMainLooperUntil(1);
        // This short wait and a second idle give any late callback time to land, so the exact
        // "[post]" check would catch it.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[post]", calls.toString());
        assertFalse(delivered.success);
        assertEquals("无网络，请检查手机网络", delivered.msg);
        assertTrue(task.isCancelled());
    }
}
