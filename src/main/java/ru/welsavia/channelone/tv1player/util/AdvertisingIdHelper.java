/*
 * Keeps one shared copy of the device's advertising ID, fetched once in the background through
 * Google Play services. getAdvertisingId returns null until setupAdvertisingString has been called
 * and its task has finished. It returns "" when the user limits ad tracking or the lookup fails.
 */
package ru.welsavia.channelone.tv1player.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHelper {
  private static volatile AdvertisingIdHelper instance;
  private String id = null;

  public AdvertisingIdHelper() {

  }

  /**
   * Double-checked locking: the volatile field is read once into a local, and the lock is taken
   * only when it is null. The second check inside the lock keeps two threads from each creating an
   * instance.
   */
  public static AdvertisingIdHelper getInstance() {
    AdvertisingIdHelper localInstance = instance;
    if (localInstance == null) {
      synchronized (AdvertisingIdHelper.class) {
        localInstance = instance;
        if (localInstance == null) {
          instance = localInstance = new AdvertisingIdHelper();
        }
      }
    }
    return localInstance;
  }

  public String getAdvertisingId() {
    return id;
  }

  /**
   * Only a null id starts a task, but id stays null until a task posts its result, so calls made
   * before then can each start another task.
   */
  public void setupAdvertisingString(Context context) {
    if (id == null) {
      new GetGAIDTask(context).execute();
    }
  }

  private class GetGAIDTask extends AsyncTask<String, Integer, String> {

    private Context context;

    GetGAIDTask(Context context) {
      this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
      AdvertisingIdClient.Info adInfo = null;
      try {
        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
        // When ad tracking is limited, "" is returned in place of the ID.
        if (adInfo.isLimitAdTrackingEnabled()) {
          return "";
        }
      } catch (IOException e) {
        Loggi.e("IO_EXCEPTION: ", e);
      } catch (GooglePlayServicesNotAvailableException e) {
        Loggi.e("GOOGLE_PLAY_SERVICES_NOT_AVAILABLE: ", e);
      } catch (GooglePlayServicesRepairableException e) {
        Loggi.e("GOOGLE_PLAY_SERVICES_REPAIRABLE: ", e);
      } catch (Exception e) {
        Loggi.e("EXCEPTION: ", e);
      }
      // adInfo is still null when getAdvertisingIdInfo threw, which gives "".
      return adInfo != null ? adInfo.getId() : "";
    }

    @Override
    protected void onPostExecute(String adId) {
      // AsyncTask runs onPostExecute on the main thread, so id is set there, after the background
      // lookup ends.
      id = adId;
    }
  }
}
