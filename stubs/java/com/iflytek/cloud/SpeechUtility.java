// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): the SDK's set-up with the app id
// ("appid=..."); the stand-in needs no service, so there is nothing to set up.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
