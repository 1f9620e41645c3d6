/*
 * Keeps one shared copy of the app's package name, read by a background task and stored when that
 * task posts its result. getApplicationId returns null until then. It returns "" if reading the
 * name threw.
 */
package ru.welsavia.channelone.tv1player.util;

import android.content.Context;
import android.os.AsyncTask;

public class ApplicationIdHelper {
  private static volatile ApplicationIdHelper instance;
  private String id = null;

  public ApplicationIdHelper() {

  }

  /**
   * Uses the same double-checked locking on a volatile field as the other helpers here.
   */
  public static ApplicationIdHelper getInstance() {
    ApplicationIdHelper localInstance = instance;
    if (localInstance == null) {
      synchronized (ApplicationIdHelper.class) {
        localInstance = instance;
        if (localInstance == null) {
          instance = localInstance = new ApplicationIdHelper();
        }
      }
    }
    return localInstance;
  }

  public String getApplicationId() {
    return id;
  }

  public void setupApplicationIdString(Context context) {
    // Calls made before the first task posts its result see id still null, so each of them starts
    // its own task.
    if (id == null) {
      new GetApplicationIdTask(context).execute();
    }
  }

  private class GetApplicationIdTask extends AsyncTask<String, Integer, String> {

    private Context context;

    GetApplicationIdTask(Context context) {
      this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
      String applicationId = "";
      try {
        applicationId = context.getPackageName();
      } catch (Exception ignored) {
      }
      return applicationId;
    }

    @Override
    protected void onPostExecute(String applicationId) {
      // Runs on the main thread, as AsyncTask requires; the id becomes visible only from this
      // point.
      id = applicationId;
    }
  }
}
