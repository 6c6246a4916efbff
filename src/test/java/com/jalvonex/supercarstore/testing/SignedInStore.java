package com.jalvonex.supercarstore.testing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.FetchCode;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.ListStoreRoomRequest;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.SwitchCompanyRequest;
import com.jalvonex.supercarstore.model.TrialInfo;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.ValidateCodeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.net.ApiClient;
import app.task2.TrialLoginTask;
import backend.BackendServer;
import permission.LocalStore;

/**
 * Test helper: starts the backend stand-in in-process and signs a new trial store in the way the
 * app does after a trial log-in (LoginAct's 体验 button): trial URL on, SMS code fetched and
 * verified, /trial/loginV5_2_0, then /user/switchCompany for the one store and the UserInfo kept
 * with its curCompany in LocalStore (ApiRequest keeps the sid). Use inside a Robolectric test:
 * {@code store = SignedInStore.start();} and {@code store.stop();} in @After.
 */
public final class SignedInStore {
    public static final String PHONE = "13800138000";
    public final BackendServer server;
    public final UserInfo user;

    private SignedInStore(BackendServer server, UserInfo user) {
        this.server = server;
        this.user = user;
    }

    public static SignedInStore start() throws IOException {
        return start(PHONE, "测试车店", "张三");
    }

    public static SignedInStore start(String phone, String companyName, String realName) throws IOException {
        BackendServer server = BackendServer.start(0);
        try {
            server.pointApp();
            Context context = RuntimeEnvironment.getApplication();
            LocalStore.setUseTrialUrl(true);
            FetchCode fetch = new FetchCode();
            fetch.phone = phone;
            fetch.phoneCodeType = "TrialRequest";
            fetch.timestamp = System.currentTimeMillis();
            Type none = new TypeToken<ResponseResult<Void>>() {
            }.getType();
            call(context, "/sms/fetchSmsCodeV6_4_1", fetch, none);
            ValidateCodeRequest verify = new ValidateCodeRequest();
            verify.phone = phone;
            verify.code = server.backend.lastSmsCode(phone);
            verify.operator = "1";
            verify.codeType = "3";
            call(context, "/smsCode/verify", verify, none);
            TrialInfo trial = new TrialInfo();
            trial.companyName = companyName;
            trial.realName = realName;
            Type userType = new TypeToken<ResponseResult<UserInfo>>() {
            }.getType();
            UserInfo trialUser = call(context, TrialLoginTask.endpoint, trial, userType);
            Company company = trialUser.companyInfoList.get(0);
            SwitchCompanyRequest switchCompany = new SwitchCompanyRequest();
            switchCompany.companyId = company.companyId;
            UserInfo user = call(context, "/user/switchCompany", switchCompany, userType);
            user.curCompany = company;
            LocalStore.setUserInfo(user);
            return new SignedInStore(server, user);
        } catch (RuntimeException | Error e) {
            server.stop();
            throw e;
        }
    }

    /** Adds the store room 主仓库 and gives it back as the store room list answers it. */
    public StoreRoomDetail addMainRoom() {
        StoreRoomDetail room = new StoreRoomDetail();
        room.storeRoomName = "主仓库";
        room.isActive = true;
        Context context = RuntimeEnvironment.getApplication();
        call(context, "/storeRoom/add", room, new TypeToken<ResponseResult<StoreRoomDetail>>() {
        }.getType());
        List<StoreRoomDetail> rooms = call(context, "/storeRoom/listV7_4_1", new ListStoreRoomRequest(),
                new TypeToken<ResponseResult<List<StoreRoomDetail>>>() {
                }.getType());
        return rooms.get(0);
    }

    /** Adds the goods 机滤 at 30 in a new top category 滤清器, with the last purchase price given (or none). */
    public GoodsBillDetail addOilFilter(String lastPurchasePrice) {
        Context context = RuntimeEnvironment.getApplication();
        GoodsCategory category = new GoodsCategory();
        category.name = "滤清器";
        call(context, "/category/saveOrUpdate", category, new TypeToken<ResponseResult<Void>>() {
        }.getType());
        List<GoodsCategory> top = call(context, "/goods/listTopDirectory", new GoodsServiceRequest(),
                new TypeToken<ResponseResult<List<GoodsCategory>>>() {
                }.getType());
        GoodsBillDetail goods = new GoodsBillDetail();
        goods.goodsName = "机滤";
        goods.firstCategoryId = top.get(0).categoryId;
        goods.price = "30";
        goods.lastPurchasePrice = lastPurchasePrice;
        goods.isActive = true;
        return call(context, "/goods/addV5_0_0", goods, new TypeToken<ResponseResult<GoodsBillDetail>>() {
        }.getType());
    }

    private static <T> T call(Context context, String path, Object body, Type type) {
        ResponseResult<T> result = ApiClient.post(context, path, body, type);
        if (result == null || !result.success) {
            throw new IllegalStateException(path + ": " + (result == null ? "no answer" : result.code + " " + result.msg));
        }
        return result.resultObject;
    }

    /** Lets the screens' running tasks answer before the server stops, so none delivers into the next test. */
    public void stop() {
        long end = System.currentTimeMillis() + 60000;
        try {
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } while (!tasksSettled() && System.currentTimeMillis() < end);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            shadowOf(Looper.getMainLooper()).idle();
            server.stop();
        }
    }

    /**
     * True when no screen task is queued or running and the main looper has nothing due. A task handed
     * to the pool counts as active only once its thread runs, so the serial executor's task is read too.
     */
    public static boolean tasksSettled() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        try {
            Field serialActive = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
            serialActive.setAccessible(true);
            return serialActive.get(AsyncTask.SERIAL_EXECUTOR) == null && pool.getActiveCount() == 0
                    && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
