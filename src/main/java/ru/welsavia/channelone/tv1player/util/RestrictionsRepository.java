/*
 * Fetches the restrictions schedule synchronously from a URL fixed at creation. The fetch goes
 * through a Retrofit-generated RestrictionsScheduleApi built once in the private constructor, and
 * createInstance is the only way to get an instance.
 */
package ru.welsavia.channelone.tv1player.util;

import org.jetbrains.annotations.Nullable;

import retrofit2.Retrofit;

import ru.welsavia.channelone.tv1player.api.RestrictionsScheduleApi;
import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult;

public class RestrictionsRepository {

    private RestrictionsScheduleApi restrictionsScheduleApi;
    private final String mRestrictionsUrl;

    private RestrictionsRepository(Retrofit retrofit, String restrictionsUrl) {
        restrictionsScheduleApi = retrofit.create(RestrictionsScheduleApi.class);
        mRestrictionsUrl = restrictionsUrl;
    }

    public static RestrictionsRepository createInstance(Retrofit retrofit, String restrictionsUrl) {
        return new RestrictionsRepository(retrofit, restrictionsUrl);
    }

    @Nullable
    public RestrictionsResult getRestrictionsResult(){
        RestrictionsResult models = null;
        try {
            // execute() blocks the calling thread until the response arrives. body() is null for
            // non-success responses, and that case returns null just like a thrown error, which is
            // only logged.
            models = restrictionsScheduleApi
                    .getRestrictionsSchedule(mRestrictionsUrl).execute().body();

            if(models != null) {
                return models;
            }
        } catch (Exception e) {
            Loggi.e("RESTRICTIONS_API_ERROR: ", "Cant get restrictionApiModels schedule: " + e.getMessage());
        }
        return null;
    }

}
