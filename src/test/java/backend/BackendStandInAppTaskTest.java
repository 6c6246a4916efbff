package backend;

import android.app.Activity;
import android.os.Looper;

import com.jalvonex.supercarstore.model.FetchCode;
import com.jalvonex.supercarstore.model.QueryAuthMarkResult;
import com.jalvonex.supercarstore.model.TrialInfo;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.ValidateCodeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.BaseApiTask;
import com.jalvonex.supercarstore.task.base.TaskListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.task2.AuthMarkQueryTask;
import app.task2.FetchSmsCodeTask;
import app.task2.SwitchCompanyTask;
import app.task2.TrialLoginTask;
import app.task2.VerifySmsCodeTask;
import permission.LocalStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own task classes reach the stand-in through LocalStore's address setting. */
@RunWith(RobolectricTestRunner.class)
public class BackendStandInAppTaskTest {
    private BackendServer server;
    private Activity activity;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalStore.setContext(activity.getApplicationContext());
        server.pointApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs a task as the app does and waits for its listener. */
    private static <T> ResponseResult<T> run(BaseApiTask<T> task, Object... param) throws Exception {
        // Holds the listener's answer; it stays null until onPostExecute runs, which is the stop
        // signal for the loop below.
        final AtomicReference<ResponseResult<T>> result = new AtomicReference<ResponseResult<T>>();
        task.setListener(new TaskListener<ResponseResult<T>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<T> r) {
                result.set(r);
            }
        });
        // Each parameter becomes text through String.valueOf, so a null argument is passed as
        // "null".
        String[] params = new String[param.length];
        for (int i = 0; i < param.length; i++) {
            params[i] = String.valueOf(param[i]);
        }
        task.execute(params);
        // Up to 2400 rounds of 25 ms, about a minute, idling the main looper each time so the
        // task's result callback can run there.
        for (int i = 0; i < 2400 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull("the task got an answer", result.get());
        return result.get();
    }

    @Test
    public void trialSignInThroughTheAppsTasksKeepsTheSession() throws Exception {
        FetchCode fetch = new FetchCode();
        fetch.phone = "13100000001";
        // The trial request code type starts the chain; the verify step further down uses code
        // type "3" for the same phone.
        fetch.phoneCodeType = "TrialRequest";
        FetchSmsCodeTask fetchTask = new FetchSmsCodeTask(activity, null);
        fetchTask.setFetchCode(fetch);
        assertTrue(run(fetchTask).success);

        ValidateCodeRequest verify = new ValidateCodeRequest();
        verify.phone = "13100000001";
        verify.code = server.backend.lastSmsCode("13100000001");
        verify.codeType = "3";
        VerifySmsCodeTask verifyTask = new VerifySmsCodeTask(activity, null);
        verifyTask.setRequest(verify);
        assertTrue(run(verifyTask).success);

        TrialInfo info = new TrialInfo();
        info.companyName = "体验店";
        info.realName = "陈";
        TrialLoginTask login = new TrialLoginTask(activity, null);
        login.setTrialInfo(info);
        // The trial login answers the user with the companies created for the trial store.
        UserInfo user = run(login).resultObject;
        assertEquals("体验店", user.companyInfoList.get(0).companyName);

        // The first company's id goes in as the task's only string parameter.
        ResponseResult<UserInfo> switched = run(new SwitchCompanyTask(activity, null), user.companyInfoList.get(0).companyId);
        assertTrue(switched.success);
        assertNotNull("the sid header was stored by the app", LocalStore.getSid());
        ResponseResult<QueryAuthMarkResult> rights = run(new AuthMarkQueryTask(activity, null));
        // acl is a list of right codes, and code 443 must be among them.
        assertTrue("the owner holds every right", rights.resultObject.acl.contains("443"));
    }
}
