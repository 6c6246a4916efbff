/*
 * Sets up the iFlytek speech SDK for the app by passing an "appid=" parameter string.
 */
package app.util3;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;

public class SpeechInitializer {

    public static void init(Context context){
        String appId = "YOUR_APP_ID";
        SpeechUtility.createUtility(context, "appid=" + appId);
    }
}
