// Stand-in for the iFlytek speech SDK's SpeechUtility (the real one is native and needs iFlytek's
// servers): keeps the parameters it was created with; no speech service runs here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}
