/*
 * Main settings screen built from R.xml.preferences. onCreate fills the region and time lists at
 * runtime and enables the quality dialog only when the player is not native. A SharedPreferences
 * listener, registered from onResume to onPause, reacts to edits. Changing the player updates the
 * stability and isNative flags and rebuilds the fragment. Changing time, region or theme pushes
 * the new value into the shared settings holders and calls setIntentChannels(false) on
 * IntentActivity.
 */
package com.valsarex.limeiptv.SettingsFolder;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.text.format.DateFormat;

import com.valsarex.limeiptv.ComponentFiles.IntentActivity;
import com.valsarex.limeiptv.Data.Regions;
import com.valsarex.limeiptv.Data.SettingsData;
import com.valsarex.limeiptv.Data.ThemesAppSetting;
import com.valsarex.limeiptv.DataUtils;
import com.valsarex.limeiptv.R;
import com.valsarex.limeiptv.VideoViewFolder.TelecastSwitch.DateClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Entry values are region ids as strings, with "0" first for the undetermined entry. The
        // remaining entries follow the iteration order of getRegionals().
        ListPreference regionalLP = (ListPreference) findPreference("regional_default");

        //===========================Regional preference  setting work
        if (regionalLP != null) {
            List<CharSequence> entriesRegionalList = new ArrayList<>();
            List<CharSequence> entryValuesRegionalList = new ArrayList<>();
            int regionId = 0;

            entriesRegionalList.add("Не определен");
            entryValuesRegionalList.add("0");
            for (Regions r : SettingsData.getInstance().getRegionals().values()) {
                regionId = r.getId();
                entriesRegionalList.add(r.getName());
                entryValuesRegionalList.add(String.valueOf(regionId));
            }

            // ListPreference takes parallel arrays of equal length: entry i is shown, and value i
            // is what gets stored.
            CharSequence[] entriesRegionalLi = entriesRegionalList.toArray(new CharSequence[entriesRegionalList.size()]);
            CharSequence[] entryValuesRegionalLi = entryValuesRegionalList.toArray(new CharSequence[entryValuesRegionalList.size()]);

            regionalLP.setEntries(entriesRegionalLi);
            regionalLP.setEntryValues(entryValuesRegionalLi);
        }
        //=========================Regional preference  setting work

        //===========================Time preference  setting work
        ListPreference timeLP = (ListPreference) findPreference("time");

        if (timeLP != null) {
            List<CharSequence> entriesTimeList = new ArrayList<>();
            List<CharSequence> entryValuesTimeList = new ArrayList<>();

            // Labels carry the clock time at the moment the screen is built, for example "Местное
            // время - 14:05". They are refreshed only when the fragment is recreated.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            String date = simpleDateFormat.format(Calendar.getInstance().getTime());
            entriesTimeList.add("Местное время - " + date);
            entryValuesTimeList.add(getString(R.string.value_time_dev));

            new DateFormat();
            // Moscow time comes from DateClass. The stored values are the value_time_dev and
            // value_time_msk resources, not these labels.
            date = DateFormat.format("HH:mm", DateClass.getMoscowTime()).toString();

            entriesTimeList.add("Московское время - " + date);
            entryValuesTimeList.add(getString(R.string.value_time_msk));

            CharSequence[] entriesTimeLi = entriesTimeList.toArray(new CharSequence[entriesTimeList.size()]);
            CharSequence[] entryValuesTimeLi = entryValuesTimeList.toArray(new CharSequence[entryValuesTimeList.size()]);

            timeLP.setEntries(entriesTimeLi);
            timeLP.setEntryValues(entryValuesTimeLi);
        }
        //=========================Time preference setting work

        QualityPreference qualityPreference = (QualityPreference)findPreference("quality_dialog");

        // The dialog is enabled only when isNative is false and the stored player, which defaults
        // to ExoPlayer, is not the native value.
        if( !this.getPreferenceManager().getSharedPreferences().getBoolean("isNative", false) &&
                !this.getPreferenceManager().getSharedPreferences().getString(this.getString(R.string.pref_key_player), this.getString(R.string.value_player_exo)).equals(this.getString(R.string.value_player_native)
        ) ){
            qualityPreference.setEnabled(true);
        }else{
            qualityPreference.setEnabled(false);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause stops this fragment from reacting to changes while it is not in
        // the foreground; onResume registers it again.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(R.string.pref_key_player))) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Choosing the native player switches high stability off and sets isNative, so the
            // quality dialog is disabled now and also on the next onCreate.
            if (sharedPreferences.getString(this.getString(R.string.pref_key_player), this.getString(R.string.value_player_exo)).equals(this.getString(R.string.value_player_native))) {
                editor.putBoolean(getString(R.string.pref_key_stability), false);
                editor.putBoolean("isNative", true);
                QualityPreference qualityPreference = (QualityPreference) findPreference("quality_dialog");
                if( qualityPreference!=null )
                    qualityPreference.setEnabled(false);
            }else{
                editor.putBoolean("isNative", false);
            }
            // commit is synchronous, so the replacement fragment created below reads the new
            // isNative value.
            editor.commit();

            // Replacing this fragment with a new instance reruns onCreate, which refreshes the
            // list labels and the quality dialog's enabled state.
            getFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment()).commit();
        }


        if (key.equals(getString(R.string.pref_key_time))) {
            // Any exception in this chain is caught and ignored, so later steps may be skipped
            // while the new time choice stays stored.
            try {
                // The flag passed is true only when the stored time choice equals value_time_msk.
                DateClass.initIgnoreHoursDifference(sharedPreferences.getString(this.getString(R.string.pref_key_time), this.getString(R.string.default_value_time)).equals(this.getString(R.string.value_time_msk)) );
                DateClass.setRestartPlaylist(true);
                IntentActivity.getInstance().setIntentChannels(false);
                DataUtils.onTimezoneChanged();
            }
            catch (Exception e){

            }
        }

        if (key.equals(getString(R.string.pref_key_regional))) {
            String iReg = sharedPreferences.getString(getString(R.string.pref_key_regional), getString(R.string.default_value_regional));
            // The region id string is handed to SettingsData unchanged; if none is stored, the
            // default_value_regional resource is used.
            SettingsData.getInstance().setiReg(iReg);

            IntentActivity.getInstance().setIntentChannels(false);
        }

        if (key.equals(getString(R.string.pref_key_themes))) {
            String iThemes = sharedPreferences.getString(getString(R.string.pref_key_themes), getString(R.string.default_value_themes));
            ThemesAppSetting.getInstance().setiThemes(iThemes);

            IntentActivity.getInstance().setIntentChannels(false);
        }
    }
}
