// Stand-in for Yandex AppMetrica (com.yandex.metrica.YandexMetrica), which is not served here.
// Nothing is sent anywhere: activation and auto-tracking are only logged.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class YandexMetrica {
    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.d(TAG, "activate, api key " + config.apiKey);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.d(TAG, "activity auto-tracking on");
    }
}
