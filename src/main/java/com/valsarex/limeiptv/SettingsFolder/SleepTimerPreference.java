/*
 * Dialog setting for a sleep timer, chosen with a SeekBar in 10-minute steps from off up to 180
 * minutes. On a positive close it stores the minutes, an on/off flag and the summary text. The
 * constructor reads that summary text back as the initial summary.
 */
package com.valsarex.limeiptv.SettingsFolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsarex.limeiptv.R;

public class SleepTimerPreference extends DialogPreference {
    private SeekBar picker;
    private TextView textTimer;
    private SharedPreferences prefs;
    private boolean sleepUsage;
    private Context context;

    public SleepTimerPreference(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
        setDialogLayoutResource(R.layout.sleeptime_preference_layout);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The summary text is read from a stored string rather than rebuilt from the minutes;
        // onDialogClosed keeps that string up to date.
        setSummary(this.prefs.getString(context.getString(R.string.sleep_time_pref_key), "Выключено"));
    }

    @Override
    protected void onBindDialogView(View view){
        super.onBindDialogView(view);
        this.picker = view.findViewById(R.id.sleep_time_value);
        this.textTimer = view.findViewById(R.id.time_text);
        // Stored minutes are multiples of ten, and progress is minutes divided by 10 with integer
        // division, so 30 gives progress 3.
        int timeValue = this.prefs.getInt(this.context.getString(R.string.sleep_time_value), 0);
        if (timeValue == 0) {
            this.sleepUsage = false;
            this.textTimer.setText("Выкл.");
        } else {
            this.sleepUsage = true;
            this.textTimer.setText(String.valueOf(timeValue) + " мин.");
        }

        // A maximum of 18 steps of 10 minutes caps the timer at 180 minutes.
        this.picker.setMax(18);
        this.picker.setProgress(timeValue/10);
        // The listener is attached after setProgress, so restoring the saved value does not call
        // onProgressChanged.
        this.picker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 3 shows "30 мин." and turns the timer on, while progress 0
                // shows "Выкл." and turns it off.
                int minutes = progress * 10;
                textTimer.setText(String.valueOf(minutes) + " мин.");
                if(minutes == 0) {
                    sleepUsage = false;
                    textTimer.setText("Выкл.");
                }
                else {
                    sleepUsage = true;
                    textTimer.setText(String.valueOf(minutes) + " мин.");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        SharedPreferences.Editor editor = this.prefs.edit();
        if (positiveResult) {
            editor.putBoolean(context.getString(R.string.sleep_time_usage), sleepUsage);
            // Minutes are derived from the bar position at close time, for example progress 6
            // stores 60.
            editor.putInt(context.getString(R.string.sleep_time_value), 10 * this.picker.getProgress());
            String summary;
            if (sleepUsage){
                summary = String.valueOf(10 * this.picker.getProgress()) + " мин.";
            }else{
                summary = "Выключено";
            }
            editor.putString(context.getString(R.string.sleep_time_pref_key), summary);
            editor.apply();
            editor.commit();
            setSummary(summary);
        }
        super.onDialogClosed(positiveResult);
    }
}
