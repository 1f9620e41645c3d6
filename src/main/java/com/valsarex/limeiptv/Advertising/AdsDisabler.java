/*
 * Starts the in-app subscription purchase that turns ads off and handles its outcome. disableAd
 * builds a purchase listener, then asks IabHelper to launch the subscription flow, and any launch
 * error becomes a toast. When the listener later receives a successful purchase of the ad-removal
 * SKU, it turns off ads in SettingsAds, sends an analytics event and calls the callback. A failed
 * result ends quietly, shows a toast or is logged to Crashlytics, depending on its response code.
 */
package com.valsarex.limeiptv.Advertising;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.valsarex.limeiptv.Analytics.EventAppCenter;
import com.valsarex.limeiptv.InAppBillingUtil.IabHelper;
import com.valsarex.limeiptv.InAppBillingUtil.IabResult;
import com.valsarex.limeiptv.InAppBillingUtil.Purchase;
import com.valsarex.limeiptv.R;

import java.util.ArrayList;

public class AdsDisabler {

    private static final String LOG_TAG = "lhd_adsdisabler";

    /**
     * subs may be null and is passed unchanged to the purchase flow. The callback is only ever
     * called with true, and on any failure it is not called at all.
     */
    public static void disableAd(final DisableAdCallback callback, final Activity context, @Nullable ArrayList<String> subs, IabHelper iabHelper) {
        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    Log.d(LOG_TAG, "Error purchasing: " + result.getMessage());
                    // Three response codes end quietly, -1009 tells the user that subscriptions
                    // are unavailable, and every other code is reported to Crashlytics.
                    switch (result.getResponse()){
                        case -1005:
                        case -1003:
                        case -1002:
                            break;
                        case -1009:
                            Toast.makeText(context, R.string.subscriptions_are_not_available, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Crashlytics.logException(new Exception("Error purchasing: " + result.getMessage()));
                    }
                    return;
                }
                // A successful purchase of any other SKU does nothing, and the callback is not
                // called.
                if (purchase.getSku().equals("admob.remove_ads.v3")) {
                    Log.d(LOG_TAG, "Success buy");
                    SettingsAds.getInstance().setShowAdsGoogle(false);
                    String source;
                    // The analytics source is labelled preroll when the calling activity's name
                    // contains VideoViewActivity, and menu otherwise.
                    if (context.getLocalClassName().contains("VideoViewActivity")) {
                        source = "Преролл";
                    } else {
                        source = "Меню";
                    }
                    EventAppCenter.centerTrack(new EventAppCenter.Builder()
                            .subject("Отключение рекламы")
                            .packageSKU("admob.remove_ads.v3")
                            .packageName("Отключить рекламу")
                            .source(source)
                            .build());
                    callback.disableAdsCallback(true);
                }
            }
        };
        // Each known exception type maps to its own message, and an unexpected exception is also
        // logged to Crashlytics and printed.
        try {
            iabHelper.launchSubscriptionPurchaseFlow(context, "admob.remove_ads.v3", subs, 10001, mPurchaseFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Toast.makeText(context, R.string.iab_async_in_progress_exception_message, Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            Toast.makeText(context, R.string.begin_sing_in_play_market, Toast.LENGTH_LONG).show();
        } catch (IabHelper.ServiceNullPointerException e) {
            Toast.makeText(context, R.string.no_connection_to_inappbillngservice, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Toast.makeText(context, R.string.unknown_error_occurred, Toast.LENGTH_LONG).show();
        }
    }

    public interface DisableAdCallback {
        void disableAdsCallback(boolean isDisabled);
    }
}
