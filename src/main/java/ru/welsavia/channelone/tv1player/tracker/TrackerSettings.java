/*
 * Keeps a per-install user id in private shared preferences. The id is a random UUID created on
 * the first request, and the same value is returned on every later call.
 */
package ru.welsavia.channelone.tv1player.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import ru.welsavia.channelone.tv1player.VitrinaTVPlayerApplication;

public class TrackerSettings {

	private static final String SHARED_PREFERENCES_NAME = "tracker_sp_name";

	private static final String KEY_USER_ID = "ts_key_user_id";

	/**
	 * Only static members are used; the private constructor prevents instances.
	 */
	private TrackerSettings() {

	}

	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Uses the application instance as the context, so it needs that instance to exist. apply
	 * updates the in-memory preferences at once, so the getString that follows already sees the
	 * new id.
	 */
	public static String getUserId() {
		SharedPreferences sp = getSharedPreferences(VitrinaTVPlayerApplication.getInstance());
		if (!sp.contains(KEY_USER_ID)) {
			sp.edit().putString(KEY_USER_ID, UUID.randomUUID().toString()).apply();
		}
		return sp.getString(KEY_USER_ID, "");
	}

}
