/*
 * Loads the ad injection schedule from one fixed URL through a Retrofit API interface. The request
 * runs synchronously on the calling thread, and any failure is logged and turned into an empty
 * list.
 */
package ru.welsavia.channelone.tv1player.util;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import ru.welsavia.channelone.tv1player.api.AdInjectionScheduleApi;
import ru.welsavia.channelone.tv1player.api.model.AdInjectSchedule;
import ru.welsavia.channelone.tv1player.api.model.AdInjection;

public class AdvertInjectionsRepository {
  private final String mAdInjectionScheduleUrl;
  private AdInjectionScheduleApi adInjectionScheduleApi;

  /**
   * The constructor is private, so instances are made only here. The URL is given whole to the API
   * on each request.
   */
  public static AdvertInjectionsRepository createInstance(Retrofit retrofit, String adInjectionScheduleUrl) {
    return new AdvertInjectionsRepository(retrofit, adInjectionScheduleUrl);
  }

  private AdvertInjectionsRepository(Retrofit retrofit, String adInjectionScheduleUrl) {
    adInjectionScheduleApi = retrofit.create(AdInjectionScheduleApi.class);
    mAdInjectionScheduleUrl = adInjectionScheduleUrl;
  }

  public List<AdInjection> getSchedule() {
    try {
      Call<AdInjectSchedule> call = adInjectionScheduleApi.getAdInjectionSchedule(mAdInjectionScheduleUrl);
      // execute() blocks until the response arrives or an exception is thrown; the catch below
      // takes either kind of failure.
      Response<AdInjectSchedule> response = call.execute();
      AdInjectSchedule adInjectSchedule = response.body();
      // Retrofit gives a null body for unsuccessful responses, so a failed HTTP status ends in the
      // empty list as well.
      if (adInjectSchedule != null) {
        return adInjectSchedule.getAdInjections();
      }
    } catch (Exception e) {
      Loggi.d("Cant get ad inject schedule " + e.getMessage());
    }

    // A new empty list is built on every failure, so callers may add to it without touching shared
    // state.
    return new ArrayList<>(0);
  }
}
