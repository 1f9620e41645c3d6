/*
 * Dialog setting for stream quality (auto, high or low) plus two checkboxes, high stability and
 * traffic saving, all stored in the default SharedPreferences. The constructor loads the saved
 * values and builds the summary. onBindDialogView restores them into the dialog and attaches two
 * listeners, and onDialogClosed saves the choices and rebuilds the summary. Without an active
 * subscription the listeners tie stability to low quality: checking stability selects low, and
 * choosing any other quality clears stability. When the native player is stored, both checkboxes
 * are hidden.
 */
package com.valsarex.limeiptv.SettingsFolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.view.ViewCompat;

import com.valsarex.limeiptv.Data.PacksSubs;
import com.valsarex.limeiptv.R;

public class QualityPreference extends DialogPreference {
    /**
     * Holds "0", "1" or "2" for auto, high and low. Any other stored value is shown and bound as
     * low.
     */
    private String quality;
    private CheckBox stabilityBox;
    private CheckBox trafficSavingBox;
    private RadioGroup qualityGroup;
    private RadioButton autoButton;
    private RadioButton highButton;
    private RadioButton lowButton;
    private final String defaultQuality = "0";
    private SharedPreferences prefs;
    private boolean isHighStability;
    private boolean isSaveTraffic;
    private int checkedButtonId;
    /**
     * Starts false and is set only in onBindDialogView. If PacksSubs returns no pack collection,
     * it keeps its previous value.
     */
    private boolean hasActiveSubscriptions;

    private String summary;

    /**
     * Example without a subscription: with low quality and stability both checked, picking auto
     * fires this listener and unchecks stability.
     */
    private RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if( checkedId != R.id.quality_radio_button_2) {
                if (!hasActiveSubscriptions)
                    stabilityBox.setChecked(false);
            }
        }
    };


    /**
     * Checking stability without a subscription forces low quality. That change fires
     * radioGroupListener with the low id, which leaves stability alone, so the two listeners do
     * not trigger each other in a loop.
     */
    private CheckBox.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if( isChecked ){
                if (!hasActiveSubscriptions)
                    lowButton.setChecked(true);

            }
        }
    };

    private Context context;
    public QualityPreference(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
        setDialogLayoutResource(R.layout.quality_preference_layout);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.quality = this.prefs.getString(context.getString(R.string.pref_key_quality), defaultQuality);
        this.isHighStability = this.prefs.getBoolean(context.getString(R.string.pref_key_stability), false);
        this.isSaveTraffic = this.prefs.getBoolean(context.getString(R.string.pref_key_traffic_saving), false);
        // Example: a stored "1" gives the high title, and with stability on the summary becomes
        // that title followed by ", повышенной стабильности".
        switch (this.quality){
            case "0":
                this.summary = getContext().getString(R.string.pref_title_quality_auto);
                this.checkedButtonId = R.id.quality_radio_button_0;
                break;

            case "1":
                this.summary = getContext().getString(R.string.pref_title_quality_high);
                this.checkedButtonId = R.id.quality_radio_button_1;
                break;

            case "2":
                this.summary = getContext().getString(R.string.pref_title_quality_low);
                this.checkedButtonId = R.id.quality_radio_button_2;
                break;

            default:
                this.checkedButtonId = R.id.quality_radio_button_2;
                this.summary = getContext().getString(R.string.pref_title_quality_low);
        }
        // Suffixes are appended in a fixed order, stability first, the same order onDialogClosed
        // uses.
        if(this.isHighStability){ this.summary += ", повышенной стабильности"; }
        if(this.isSaveTraffic){ this.summary += ", экономия мобильного трафика "; }
        setSummary(this.summary);
    }


    @Override
    protected void onBindDialogView(View view){
        if( PacksSubs.getInstance().getSubsPack()!=null) {
            this.hasActiveSubscriptions = !PacksSubs.getInstance().getSubsPack().isEmpty();
        }
        this.stabilityBox = (CheckBox) view.findViewById(R.id.high_stability_checkbox);
        this.trafficSavingBox = (CheckBox) view.findViewById(R.id.traffic_saving);
        // Defaults to the ExoPlayer value, so the checkboxes stay visible unless the native player
        // value is actually stored.
        String current_player = this.prefs.getString(this.context.getString(R.string.pref_key_player), this.context.getString(R.string.value_player_exo));

        if( current_player.equals( this.context.getString(R.string.value_player_native)) ){
            this.stabilityBox.setVisibility(View.GONE);
            this.trafficSavingBox.setVisibility(View.GONE);
        }

        this.qualityGroup = (RadioGroup) view.findViewById(R.id.quality_radio_button_group);
        this.autoButton = (RadioButton) view.findViewById(R.id.quality_radio_button_0);
        this.highButton = (RadioButton) view.findViewById(R.id.quality_radio_button_1);
        this.lowButton = (RadioButton) view.findViewById(R.id.quality_radio_button_2);
        int checkedButtonId = R.id.quality_radio_button_2;

        switch (this.quality){
            case "0":
                checkedButtonId = R.id.quality_radio_button_0;
                break;

            case "1":
                checkedButtonId = R.id.quality_radio_button_1;
                break;

            case "2":
                checkedButtonId = R.id.quality_radio_button_2;
                break;
            default:
                checkedButtonId = R.id.quality_radio_button_2;
        }

        // Before Lollipop, the dialog layout is mirrored right-to-left and each control gets 16
        // pixels of right padding.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            ViewCompat.setLayoutDirection(view, ViewCompat.LAYOUT_DIRECTION_RTL);
            this.autoButton.setPadding(0, 0, 16, 0);
            this.highButton.setPadding(0, 0, 16, 0);
            this.lowButton.setPadding(0, 0, 16, 0);
            this.stabilityBox.setPadding(0, 0, 16, 0);
            this.trafficSavingBox.setPadding(0, 0, 16, 0);
        }

        // Stored values are restored before the listeners are attached, so a saved stability flag
        // cannot force low quality or clear stability during binding.
        this.qualityGroup.check(checkedButtonId);
        this.stabilityBox.setChecked(this.isHighStability);
        this.stabilityBox.setOnCheckedChangeListener(checkBoxListener);
        this.trafficSavingBox.setChecked(this.isSaveTraffic);
        this.qualityGroup.setOnCheckedChangeListener(radioGroupListener);
        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult){
        // On cancel nothing is saved, and the fields keep the values loaded earlier, so the next
        // bind shows those again.
        if (positiveResult){
            int checkedButtonId = this.qualityGroup.getCheckedRadioButtonId();
            // If no button is checked, the default branch keeps the previous quality value.
            switch (checkedButtonId){
                case R.id.quality_radio_button_0:
                    this.summary = getContext().getString(R.string.pref_title_quality_auto);
                    this.quality = "0";
                    break;

                case R.id.quality_radio_button_1:
                    this.summary = getContext().getString(R.string.pref_title_quality_high);
                    this.quality = "1";
                    break;

                case R.id.quality_radio_button_2:
                    this.summary = getContext().getString(R.string.pref_title_quality_low);
                    this.quality = "2";
                    break;

                default:
            }
            this.isHighStability = this.stabilityBox.isChecked();
            this.isSaveTraffic = this.trafficSavingBox.isChecked();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getContext().getString(R.string.pref_key_quality), this.quality);
            editor.putBoolean(getContext().getString(R.string.pref_key_stability), this.isHighStability);
            editor.putBoolean(getContext().getString(R.string.pref_key_traffic_saving), this.isSaveTraffic);
            // The time is recorded on every positive close while stability is checked, not only
            // when the box changes.
            if(this.isHighStability){
                editor.putLong(getContext().getString(R.string.time_high_stability_checked_key), System.currentTimeMillis());
            }
            // commit writes synchronously, so the values are on disk before the summary is
            // updated.
            editor.commit();
            if(this.isHighStability){ this.summary += ", повышенной стабильности"; }
            if(this.isSaveTraffic){ this.summary += ", экономия мобильного трафика "; }
            setSummary(this.summary);
        }
    }
}
