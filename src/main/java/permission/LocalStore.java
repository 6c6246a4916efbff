/*
 * Keeps the app's local state in private files under the app's internal storage, one file per
 * value, holding either a Java-serialized object or plain text, plus a few values in the shared
 * preferences file "save_name". Every method is static and goes through the Context given to
 * setContext, so that call must come before any other. Object values pass through saveObject and
 * readSerializable; text values (session id, request and trial URLs, encryption key, messaging
 * account) pass through saveText and readTextFile, and the session id and URLs are also cached in
 * static fields. Getters for flags and times supply a default when the file is absent.
 * clearUserData removes the user file, session id, encryption key and model-match flag together.
 */
package permission;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import app.net.ServerEnvironment;
import app.net.TrialEnvironment;
import app.util3.RsaCipher;

import com.nostra13.universalimageloader.utils.ImageLoaderPreference;
import com.jalvonex.supercarstore.model.AdDetail;
import com.jalvonex.supercarstore.model.FunctionResult;
import com.jalvonex.supercarstore.model.IndexTabImageBean;
import com.jalvonex.supercarstore.model.MemberCard;
import com.jalvonex.supercarstore.model.MoreFunctionRedPointTime;
import com.jalvonex.supercarstore.model.OssBasicConfigResult;
import com.jalvonex.supercarstore.model.OssPictureMap;
import com.jalvonex.supercarstore.model.OssStsResult;
import com.jalvonex.supercarstore.model.RedPointTime;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.VersionSetting;
import com.jalvonex.supercarstore.model.request.AdClickBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds no instance state; all state lives in the static fields below and in the files they name.
 */
public class LocalStore {

    /**
     * Set once by setContext and used by every file and preference call; until it is set, each of
     * those calls throws a NullPointerException.
     */
    private static Context context;

    public static final String ENCRYPT_KEY_FILE = "encrypt_key";
    /**
     * Holds the decrypted key bytes, or null when no key is set or decoding failed; the file
     * ENCRYPT_KEY_FILE keeps the Base64 text it came from.
     */
    private static byte[] encryptKey;

    public final static String FILE_FUNCTION_RESULT_NAME = "functionResult";
    public final static String FILE_USER_INFO_NAME = "userInfo";
    public final static String LOGIN_USER_INFO_FILE_NAME = "loginUserInfo";
    public static final String SID_FILE = "sid";
    /**
     * In-memory copy of the session id; it is non-null only after setSid, and clearSid2 resets it.
     */
    private static String sid;
    public static final String REQUEST_URL_FILE = "request_url";
    public static final String TRIAL_URL_FILE = "trial_url";
    /**
     * Lazily loaded copies of the saved URLs; null means not yet read from disk.
     */
    private static String requestUrl;
    private static String trialUrl;

    public static void setContext(Context context2) {
        context = context2;
    }

    /**
     * Checks for the file in the app's private files directory, the same place openFileInput and
     * openFileOutput use.
     */
    public static boolean fileExists(String fileName) {
        return context.getFileStreamPath(fileName).exists();
    }

    public static synchronized UserInfo getUserInfo() {
        return (UserInfo) readSerializable(FILE_USER_INFO_NAME);
    }

    /**
     * Writes the same object to two files; clearUserData later deletes only FILE_USER_INFO_NAME,
     * so getLoginUserInfo still returns this user after a logout while getUserInfo returns null.
     */
    public static synchronized void setUserInfo(UserInfo userInfo) {
        saveObject(FILE_USER_INFO_NAME, userInfo);
        saveObject(LOGIN_USER_INFO_FILE_NAME, userInfo);
    }

    /**
     * Not synchronized, unlike getUserInfo, so it does not wait on other calls holding the class
     * lock.
     */
    public static UserInfo getLoginUserInfo() {
        return (UserInfo) readSerializable(LOGIN_USER_INFO_FILE_NAME);
    }

    /**
     * Returns null when the file is absent, empty, unreadable or holds a serialized null; callers
     * cast the result, so a file holding another type makes the caller throw a ClassCastException.
     */
    public static Serializable readSerializable(String filename) {
        // read file not exists
        if (!fileExists(filename)) {
            return null;
        }

        FileInputStream fi = null;
        ObjectInputStream si = null;
        try {

            fi = context.openFileInput(filename);
            si = new ObjectInputStream(fi);

            // Each call deserializes a fresh object, so changing the returned object does not
            // change the file until it is saved again.
            return (Serializable) si.readObject();
        } catch (FileNotFoundException fe) {
            // this case should not happen
        } catch (Exception e) {
            e.printStackTrace();
            // An InvalidClassException means the stored class no longer matches the current one
            // (for example a changed serialVersionUID); deleting the file makes later reads return
            // null at once instead of failing again.
            if (e instanceof InvalidClassException) {
                // stored class no longer matches, drop the file
                File fl = context.getFileStreamPath(filename);
                fl.delete();
            }
        } finally {
            // When openFileInput or the stream header fails, si or fi is still null and close
            // throws a NullPointerException, which the empty catch swallows.
            try {
                si.close();
            } catch (Exception ex) {
            }
            try {
                fi.close();
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Returns true only when the whole object was written and flushed; a null obj is written as a
     * serialized null, which readSerializable reads back as null.
     */
    public static boolean saveObject(String filename, Serializable obj) {

        // The old file is removed before the new one is opened, so when writing fails the previous
        // value is gone as well.
        if (fileExists(filename)) {
            context.deleteFile(filename);
        }

        FileOutputStream fo = null;
        ObjectOutputStream os = null;
        try {
            fo = context.openFileOutput(filename, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fo);
            os.writeObject(obj);
            // Pushes the object stream's buffered bytes to the file before success is reported.
            os.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                os.close();
            } catch (Exception ex) {
            }
            try {
                fo.close();
            } catch (Exception ex) {
            }
        }
    }

    public static synchronized void clearRefreshConsoleRedPointTime() {
        if (hasStoredFile(REFRESH_CONSOLE_RED_POINT_TIME_FILE)) {
            context.deleteFile(REFRESH_CONSOLE_RED_POINT_TIME_FILE);
        }
    }

    public static synchronized void clearRefreshMoreFunctionRedPointTime() {
        if (hasStoredFile(REFRESH_MORE_FUNCTION_RED_POINT_TIME_FILE)) {
            context.deleteFile(REFRESH_MORE_FUNCTION_RED_POINT_TIME_FILE);
        }
    }

    /**
     * Writes a serialized null instead of deleting the file, so getTemporaryCarWashMemberCard
     * returns null afterwards while the file itself stays.
     */
    public static synchronized void clearTemporaryCarWashMemberCard() {
        setTemporaryCarWashMemberCard(null);
    }

    public static synchronized void clearFunctionResult() {
        if (hasStoredFile(FILE_FUNCTION_RESULT_NAME)) {
            context.deleteFile(FILE_FUNCTION_RESULT_NAME);
        }
    }

    public static synchronized FunctionResult getFunctionResult() {
        return (FunctionResult) readSerializable(FILE_FUNCTION_RESULT_NAME);
    }

    public static synchronized void setFunctionResult(FunctionResult functionResult) {
        saveObject(FILE_FUNCTION_RESULT_NAME, functionResult);
    }

    /**
     * MODE_PRIVATE replaces any earlier content; an exception while opening or printing makes it
     * return false.
     */
    private static boolean saveText(String fileName, String text) {
        FileOutputStream fo = null;
        PrintStream ps = null;
        try {
            fo = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ps = new PrintStream(fo);
            ps.print(text);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                fo.close();
                ps.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns null when the file is absent or reading throws; an existing empty file gives an
     * empty string, not null.
     */
    private static String readTextFile(String fileName) {

        if (!fileExists(fileName)) {
            return null;
        }

        try {
            FileInputStream in = new FileInputStream(context.getFilesDir().getPath() + "/" + fileName);
            byte[] read = new byte[1024];
            StringBuilder sb = new StringBuilder("");
            while (true) {
                int count = in.read(read);
                // read returns -1 at the end of the file, which ends the loop; each chunk of up to
                // 1024 bytes is decoded with the platform's default charset.
                if (count > 0) {
                    sb.append(new String(read, 0, count));
                } else {
                    break;
                }
            }
            in.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The first call reads REQUEST_URL_FILE and keeps the result in the static field, so later
     * calls do not touch the disk until setRequestUrl changes it.
     */
    public static String getRequestUrl() {
        if (requestUrl == null) {
            requestUrl = readTextFile(REQUEST_URL_FILE);
        }
        // Reached only when no file exists or reading failed; the production URL is then stored so
        // the next start reads it from disk. An empty file yields "" and skips this default.
        if (requestUrl == null) {
            String url = ServerEnvironment.Produce.url;
            setRequestUrl(url);
            requestUrl = url;
        }
        return requestUrl;
    }

    /**
     * The cache is updated before saving, so on a false return memory holds the new URL while the
     * file keeps the old one.
     */
    public static boolean setRequestUrl(String url) {
        requestUrl = url;
        return saveText(REQUEST_URL_FILE, url);
    }

    /**
     * Works like getRequestUrl, falling back to the trial production URL and saving it.
     */
    public static String getTrialUrl() {
        if (trialUrl == null) {
            trialUrl = readTextFile(TRIAL_URL_FILE);
        }
        if (trialUrl == null) {
            String url = TrialEnvironment.TRIAL_Produce.url;
            setTrialUrl(url);
            trialUrl = url;
        }
        return trialUrl;
    }

    public static boolean setTrialUrl(String url) {
        trialUrl = url;
        return saveText(TRIAL_URL_FILE, url);
    }

    /**
     * Null or empty input gives null; otherwise the text is Base64-decoded and then decrypted by
     * RsaCipher, and any exception from either step also gives null.
     */
    private static byte[] decodeEncryptKey(String encryptKeyString) {
        if (!TextUtils.isEmpty(encryptKeyString)) {
            try {
                byte[] en = Base64.decode(encryptKeyString, Base64.DEFAULT);
                return RsaCipher.decrypt(en);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // keeps the decoded key in memory and the encoded form on disk
    public static synchronized boolean setEncryptKey(String encryptKeyString) {
        // Decoding happens first, and the encoded text is saved even when decoding gave null, so
        // the file and the field can disagree; the return value reports only the file write.
        encryptKey = decodeEncryptKey(encryptKeyString);
        return saveText(ENCRYPT_KEY_FILE, encryptKeyString);
    }

    /**
     * Resets both copies of the key, the field and the file.
     */
    private static void clearEncryptKey() {
        encryptKey = null;
        if (fileExists(ENCRYPT_KEY_FILE)) {
            context.deleteFile(ENCRYPT_KEY_FILE);
        }
    }

    /**
     * Same check as fileExists.
     */
    private static boolean hasStoredFile(String fileName) {
        return context.getFileStreamPath(fileName).exists();
    }

    private static final String REFRESH_CONSOLE_RED_POINT_TIME_FILE = "refresh_console_red_point_time";


    private static final String REFRESH_MORE_FUNCTION_RED_POINT_TIME_FILE = "refresh_more_function_red_point_time";
    private static final String DEVICE_ID_FILE = "device_id";
    private static final String OSS_BASIC_CONFIG_RESULT_FILE = "oss_basic_config_result";
    private static final String OSS_STS_RESULT_FILE = "oss_sts_result";
    private static final String OSS_PICTURES_FILE = "oss_pictures";
    private static final String OSS_REQUEST_TIME_FILE = "oss_request_time";
    private static final String PIC_URL_FILE = "pic_url";
    private static final String TEMPORARY_CAR_WASH_MEMBER_CARD = "temporary_car_wash_member_card";
    private static final String LAST_REMIND_UPDATE_TIME = "last_remind_update_time";
    private static final String LATEST_SERVER_TIME = "latest_server_time";
    /**
     * 服务器请求时间与本地时间的差值，本地时间 ＋ 这个差值 ＝ 服务器时间
     */
    private static final String SERVER_TIME_DELTA = "server_time_delta";
    private static final String FLASH_AD_DETAIL = "flash_ad_detail";
    private static final String FILE_AD_CLICK_INFO = "file_ad_click_info";
    private static final String FILE_INDEX_TAB_IMAGES = "file_index_tab_images";
    private static final String LAST_MALL_RED_POINT_SHOW_TIME = "last_mall_red_point_show_time";
    private static final String LAST_VIP_REMIND_TIME = "last_vip_remind_time";
    private static final String IS_MATCH_THIS_MODEL = "is_match_this_model";
    private static final String IS_FIRST_INIT_SDK = "is_first_init_sdk";
    private static final String TIME_MILLIS_SHOW_LOCATION_TIPS_DIALOG = "time_millis_show_location_tips_dialog";
    private static final String ONLINE_BALL_ENABLE = "online_ball_enable";
    private static final String PUSHABLE = "pushable";
    private static final String IS_USE_TRIAL_URL = "is_use_trial_url";
    private static final String VERSION_SETTING = "version_setting";
    private static final String SHOW_RED_POINT = "show_red_point";
    private static final String SHOW_ONLINE_BALL = "show_online_ball";
    private static final String SHOW_GUIDE_PAGE = "show_guide_page";
    private static final String SHOW_PRIVACY_AGREEMENT_DIALOG = "show_privacy_agreement_dialog";


    /**
     * When the field is null the file is read on every call, because the read value is not put
     * into the field; only setSid fills it.
     */
    public static synchronized String getSid() {
        if (sid != null) {
            return sid;
        }
        return readTextFile(SID_FILE);
    }

    /**
     * The field is set before saving, so a failed write still leaves the new id in memory for this
     * process.
     */
    public static synchronized boolean setSid(String sid2) {
        sid = sid2;
        return saveText(SID_FILE, sid2);
    }

    public static synchronized OssStsResult getOssStsResult() {
        return (OssStsResult) readSerializable(OSS_STS_RESULT_FILE);
    }

    public static synchronized boolean setOssStsResult(OssStsResult ossStsResult) {
        return saveObject(OSS_STS_RESULT_FILE, ossStsResult);
    }

    /**
     * A missing or unreadable file gives 0 rather than null.
     */
    public static synchronized Long getLatestServerTime() {
        Long latestServerTime = (Long) readSerializable(LATEST_SERVER_TIME);
        if (latestServerTime != null) {
            return latestServerTime;
        }
        return Long.parseLong("0");
    }

    public static synchronized boolean setLatestServerTime(Long latestServerTime) {
        return saveObject(LATEST_SERVER_TIME, latestServerTime);
    }

    public static synchronized AdDetail getFlashAdDetail() {
        return (AdDetail) readSerializable(FLASH_AD_DETAIL);
    }

    public static synchronized boolean setFlashAdDetail(AdDetail flashAdDetail) {
        return saveObject(FLASH_AD_DETAIL, flashAdDetail);
    }

    public static synchronized AdClickBean getFileAdClickInfo() {
        return (AdClickBean) readSerializable(FILE_AD_CLICK_INFO);
    }

    public static synchronized void setFileAdClickInfo(AdClickBean adClickBean) {
        saveObject(FILE_AD_CLICK_INFO, adClickBean);
    }

    public static void clearAdClickInfo() {
        if (fileExists(FILE_AD_CLICK_INFO)) {
            context.deleteFile(FILE_AD_CLICK_INFO);
        }
    }

    public static synchronized IndexTabImageBean getFileIndexTabImages() {
        return (IndexTabImageBean) readSerializable(FILE_INDEX_TAB_IMAGES);
    }

    public static synchronized void setFileIndexTabImages(IndexTabImageBean indexTabImageBean) {
        saveObject(FILE_INDEX_TAB_IMAGES, indexTabImageBean);
    }

    /**
     * Unlike getLatestServerTime, this returns null when nothing was saved, so callers must handle
     * null before unboxing.
     */
    public static synchronized Long getLastRemindUpdateTime() {
        return (Long) readSerializable(LAST_REMIND_UPDATE_TIME);
    }

    public static synchronized boolean setLastRemindUpdateTime(Long lastRemindUpdateTime) {
        return saveObject(LAST_REMIND_UPDATE_TIME, lastRemindUpdateTime);
    }

    public static synchronized Long getLastVipRemindTime() {
        return (Long) readSerializable(LAST_VIP_REMIND_TIME);
    }

    public static synchronized boolean setLastVipRemindTime(Long lastVipRemindTime) {
        return saveObject(LAST_VIP_REMIND_TIME, lastVipRemindTime);
    }

    public static synchronized Long getLastMallRedPointShowTime() {
        return (Long) readSerializable(LAST_MALL_RED_POINT_SHOW_TIME);
    }

    public static synchronized void setLastMallRedPointShowTime(Long lastMallRedPointShowTime) {
        saveObject(LAST_MALL_RED_POINT_SHOW_TIME, lastMallRedPointShowTime);
    }

    /**
     * 清除关于用户的信息
     */
    private static void clearSid2() {
        // The session id is held in three places, the field, SID_FILE and ImageLoaderPreference,
        // and all three are reset here.
        sid = null;
        if (fileExists(SID_FILE)) {
            context.deleteFile(SID_FILE);
        }

        // ImageLoaderPreference keeps its own copy of the session id, so it is cleared too.
        ImageLoaderPreference preference = ImageLoaderPreference.getInstance(context);
        preference.clearSid();
    }

    private static void clearMatchThisModel() {
        if (fileExists(IS_MATCH_THIS_MODEL)) {
            context.deleteFile(IS_MATCH_THIS_MODEL);
        }
    }

    /**
     * Not synchronized, and it leaves LOGIN_USER_INFO_FILE_NAME in place, so the last logged-in
     * user can still be read.
     */
    public static void clearUserData() {
        // delete user info
        if (fileExists(FILE_USER_INFO_NAME)) {
            context.deleteFile(FILE_USER_INFO_NAME);
        }
        clearSid2();
        // After this call the key field is null and ENCRYPT_KEY_FILE is gone, until setEncryptKey
        // runs again.
        clearEncryptKey();
        clearMatchThisModel();
    }

    /**
     * Deleting the file, as clearUserData does, brings back the default of true.
     */
    public static synchronized Boolean getMatchThisModel() {
        Boolean matchThisModel = (Boolean) readSerializable(IS_MATCH_THIS_MODEL);

        if (null == matchThisModel) {
            return true;
        } else {
            return matchThisModel;
        }

    }

    public static synchronized void setMatchThisModel(Boolean matchThisModel) {

        saveObject(IS_MATCH_THIS_MODEL, matchThisModel);
    }

    public static synchronized Boolean getFirstInitSdk() {
        Boolean isFirstInitSdk = (Boolean) readSerializable(IS_FIRST_INIT_SDK);
        if (null == isFirstInitSdk) {
            return true;
        } else {
            return isFirstInitSdk;
        }
    }

    public static synchronized boolean setFirstInitSdk(Boolean isFirstInitSdk) {
        return saveObject(IS_FIRST_INIT_SDK, isFirstInitSdk);
    }

    /**
     * Reads from the shared preferences file "save_name"; a key never set gives false.
     */
    public static boolean getPrefBoolean(String key) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("save_name", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * commit writes to disk synchronously and returns whether it succeeded; that result is dropped
     * here.
     */
    public static void setPrefBoolean(boolean value, String key) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("save_name", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static synchronized OssBasicConfigResult getOssBasicConfigResult() {
        return (OssBasicConfigResult) readSerializable(OSS_BASIC_CONFIG_RESULT_FILE);
    }

    public static synchronized boolean setOssBasicConfigResult(OssBasicConfigResult ossBasicConfigResult) {
        return saveObject(OSS_BASIC_CONFIG_RESULT_FILE, ossBasicConfigResult);
    }

    /**
     * Missing or unreadable data gives 0, so for a caller it looks as if the last request happened
     * at time zero.
     */
    public static synchronized Long getOssRequestTime() {
        Long ossRequestTime = (Long) readSerializable(OSS_REQUEST_TIME_FILE);
        if (ossRequestTime != null) {
            return ossRequestTime;
        }
        return Long.parseLong("0");
    }

    public static synchronized boolean setOssRequestTime(Long ossRequestTime) {
        return saveObject(OSS_REQUEST_TIME_FILE, ossRequestTime);
    }

    public static synchronized String getPicUrl() {
        return (String) readSerializable(PIC_URL_FILE);
    }

    public static synchronized boolean setPicUrl(String ossRequestTime) {
        return saveObject(PIC_URL_FILE, ossRequestTime);
    }

    public static synchronized OssPictureMap getOssPictures() {
        return (OssPictureMap) readSerializable(OSS_PICTURES_FILE);
    }

    public static synchronized void setOssPictures(OssPictureMap ossPictures) {
        saveObject(OSS_PICTURES_FILE, ossPictures);
    }

    public static synchronized RedPointTime getRefreshConsoleRedPointTime() {
        return (RedPointTime) readSerializable(REFRESH_CONSOLE_RED_POINT_TIME_FILE);
    }

    public static synchronized void setRefreshConsoleRedPointTime(RedPointTime redPointTime) {
        saveObject(REFRESH_CONSOLE_RED_POINT_TIME_FILE, redPointTime);
    }

    public static synchronized MoreFunctionRedPointTime getRefreshMoreFunctionRedPointTime() {
        return (MoreFunctionRedPointTime) readSerializable(REFRESH_MORE_FUNCTION_RED_POINT_TIME_FILE);
    }

    /**
     * A null card is written as a serialized null.
     */
    public static synchronized boolean setTemporaryCarWashMemberCard(MemberCard memberCard) {
        return saveObject(TEMPORARY_CAR_WASH_MEMBER_CARD, memberCard);
    }

    public static synchronized MemberCard getTemporaryCarWashMemberCard() {
        return (MemberCard) readSerializable(TEMPORARY_CAR_WASH_MEMBER_CARD);
    }

    public static synchronized boolean setServerTimeDelta(Long serverTimeDelta) {
        return saveObject(SERVER_TIME_DELTA, serverTimeDelta);
    }

    /**
     * Returns null until setServerTimeDelta has stored a value.
     */
    public static synchronized Long getServerTimeDelta() {
        return (Long) readSerializable(SERVER_TIME_DELTA);
    }

    /**
     * Stored in "save_name" rather than its own file; the getter below returns 0 when nothing was
     * saved.
     */
    public static void setTimeMillisShowLocationTipsDialog(long timeMilliSec) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("save_name", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(TIME_MILLIS_SHOW_LOCATION_TIPS_DIALOG, timeMilliSec);
        editor.commit();
    }

    public static long getTimeMillisShowLocationTipsDialog() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("save_name",
                Context.MODE_PRIVATE);
        return sharedPreferences.getLong(TIME_MILLIS_SHOW_LOCATION_TIPS_DIALOG, 0L);
    }

    public static synchronized Boolean getOnlineBallEnable() {
        Boolean onlineBallEnable = (Boolean) readSerializable(ONLINE_BALL_ENABLE);

        if (null == onlineBallEnable) {
            return true;
        } else {
            return onlineBallEnable;
        }
    }

    public static synchronized boolean setOnlineBallEnable(Boolean onlineBallEnable) {
        return saveObject(ONLINE_BALL_ENABLE, onlineBallEnable);
    }

    public static synchronized Boolean getPushable() {
        Boolean pushable = (Boolean) readSerializable(PUSHABLE);

        if (null == pushable) {
            return true;
        } else {
            return pushable;
        }
    }

    public static synchronized boolean setPushable(Boolean pushable) {
        return saveObject(PUSHABLE, pushable);
    }

    public static synchronized void setUseTrialUrl(Boolean useTrialUrl) {
        saveObject(IS_USE_TRIAL_URL, useTrialUrl);
    }

    /**
     * The only flag getter here whose default, when no file exists, is false rather than true.
     */
    public static synchronized Boolean getUseTrialUrl() {
        Boolean ouseTrialUrl = (Boolean) readSerializable(IS_USE_TRIAL_URL);
        if (null == ouseTrialUrl) {
            return false;
        } else {
            return ouseTrialUrl;
        }
    }

    public static synchronized void setVersionSetting(VersionSetting versionSetting) {
        saveObject(VERSION_SETTING, versionSetting);
    }

    /**
     * Until a choice is saved, the first choice of SelectVersionSettingAct (仅Wi-Fi) holds.
     */
    public static synchronized VersionSetting getVersionSetting() {
        VersionSetting versionSetting = (VersionSetting) readSerializable(VERSION_SETTING);
        // The default object is built afresh on each call and is not saved until setVersionSetting
        // runs.
        if (null == versionSetting) {
            versionSetting = new VersionSetting();
            versionSetting.versionSettingType = "wifi_download";
            versionSetting.name = "仅Wi-Fi";
        }
        return versionSetting;
    }

    /**
     * The flag getters from here on return true until a value is saved; deleting the file restores
     * that default.
     */
    public static synchronized Boolean getShowRedPoint() {
        Boolean showRedPoint = (Boolean) readSerializable(SHOW_RED_POINT);

        if (null == showRedPoint) {
            return true;
        } else {
            return showRedPoint;
        }
    }

    public static synchronized boolean setShowRedPoint(Boolean showRedPoint) {
        return saveObject(SHOW_RED_POINT, showRedPoint);
    }

    /**
     * Deleting SHOW_RED_POINT makes getShowRedPoint return true again.
     */
    public static void clearShowRedPoint() {
        if (fileExists(SHOW_RED_POINT)) {
            context.deleteFile(SHOW_RED_POINT);
        }
    }

    public static synchronized Boolean getShowOnlineBall() {
        Boolean showOnlineBall = (Boolean) readSerializable(SHOW_ONLINE_BALL);

        if (null == showOnlineBall) {
            return true;
        } else {
            return showOnlineBall;
        }
    }

    public static synchronized boolean setShowOnlineBall(Boolean showOnlineBall) {
        return saveObject(SHOW_ONLINE_BALL, showOnlineBall);
    }

    public static synchronized Boolean getShowGuidePage() {
        Boolean showGuidePage = (Boolean) readSerializable(SHOW_GUIDE_PAGE);

        if (null == showGuidePage) {
            return true;
        } else {
            return showGuidePage;
        }
    }

    public static synchronized boolean setShowGuidePage(Boolean showGuidePage) {
        return saveObject(SHOW_GUIDE_PAGE, showGuidePage);
    }

    public static synchronized Boolean getShowPrivacyAgreementDialog() {
        Boolean showPrivacyAgreementDialog = (Boolean) readSerializable(SHOW_PRIVACY_AGREEMENT_DIALOG);

        if (null == showPrivacyAgreementDialog) {
            return true;
        } else {
            return showPrivacyAgreementDialog;
        }
    }

    public static synchronized boolean setShowPrivacyAgreementDialog(Boolean showPrivacyAgreementDialog) {
        return saveObject(SHOW_PRIVACY_AGREEMENT_DIALOG, showPrivacyAgreementDialog);
    }

    /**
     * The device id is stored through serialization, unlike the session id and account, which are
     * plain text.
     */
    public static synchronized boolean setDeviceId(String deviceId) {
        return LocalStore.saveObject(DEVICE_ID_FILE, deviceId);
    }

    /**
     * Missing or unreadable data gives an empty string, never null.
     */
    public static synchronized String getDeviceId() {
        String deviceId = (String) readSerializable(DEVICE_ID_FILE);
        if (deviceId == null) {
            return "";
        } else {
            return deviceId;
        }
    }

    /**
     * Gives a new empty set when there is no stored user or the user has no authMark; otherwise
     * returns the acl set from a freshly deserialized UserInfo, so changes to it are not saved and
     * no other call sees them.
     */
    public static synchronized Set<String> getAclSet() {
        Set<String> acl = new HashSet<String>();
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo != null && userInfo.authMark != null) {
            acl = userInfo.authMark.acl;
        }
        return acl;
    }

    /**
     * This method and the three below each return getAclSet() unchanged.
     */
    public static Set<String> getPermissions() {
        return getAclSet();
    }

    public static Set<String> getUserRights() {
        return getAclSet();
    }

    public static Set<String> getPermissionCodes() {
        return getAclSet();
    }

    public static Set<String> getAclKeys() {
        return getAclSet();
    }

    /**
     * Same result as getUserInfo, read from FILE_USER_INFO_NAME.
     */
    public static UserInfo getCurrentUser() {
        return getUserInfo();
    }

    /**
     * Drops the signed-in user: the user info and its session, as clearUserData does.
     */
    public static void clearUserInfo() {
        clearUserData();
    }

    /**
     * Returns whatever setContext stored, or null before that call.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Plain-text file for the messaging account; TIME_MILLIS_OVERLAY_REQUEST is a key in
     * "save_name", not a file.
     */
    private static final String IM_ACCOUNT_FILE = "im_account";
    private static final String TIME_MILLIS_OVERLAY_REQUEST = "time_millis_overlay_request";

    /**
     * The instant-messaging account signed in with; clear() forgets it at logout.
     */
    public static synchronized boolean setAccount(String account) {
        return saveText(IM_ACCOUNT_FILE, account);
    }

    /**
     * Reads the file on every call, with no in-memory copy; null when nothing was saved.
     */
    public static synchronized String getAccountId() {
        return readTextFile(IM_ACCOUNT_FILE);
    }

    /**
     * Deletes only the account file; the session id and user info stay.
     */
    public static synchronized void clear() {
        if (fileExists(IM_ACCOUNT_FILE)) {
            context.deleteFile(IM_ACCOUNT_FILE);
        }
    }

    /**
     * True at most once a day: the overlay permission is asked for again a day after it was last
     * asked for.
     */
    public static boolean isOverlayRequestDue() {
        // Calling this also records the time when it returns true, so the 24-hour window starts
        // even if the caller then does not ask for the permission.
        SharedPreferences sharedPreferences = context.getSharedPreferences("save_name", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. With a stored value of 1,000,000 and now at
        // 50,000,000, the gap of 49,000,000 is below the limit and false is returned; on first use
        // the stored default of 0 makes the gap large, so it returns true.
        if (now - sharedPreferences.getLong(TIME_MILLIS_OVERLAY_REQUEST, 0L) < 24 * 60 * 60 * 1000) {
            return false;
        }
        // The time is written only on a true result, so the next true result comes a full day
        // after the last one.
        sharedPreferences.edit().putLong(TIME_MILLIS_OVERLAY_REQUEST, now).commit();
        return true;
    }
}
