/*
 * Dialog setting that chooses between the ExoPlayer value and the native player value, and toggles
 * the is_local_foreign_player_disabled flag. onBindDialogView fills the radio group and checkbox
 * from the default SharedPreferences. onDialogClosed writes them back only on a positive result
 * and then refreshes the summary. A missing or empty player value is treated as ExoPlayer both in
 * the summary and when checking the dialog's buttons.
 */
package com.valsarex.limeiptv.SettingsFolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valsarex.limeiptv.R;

public class PlayerPreference extends DialogPreference {
    private SharedPreferences prefs;
    private RadioGroup buttonGroup;
    private CheckBox foreignPlayerDisabledBox;
    private Context context;

    public PlayerPreference(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        setDialogLayoutResource(R.layout.player_preference_layout);
        this.context = context;
        setSummary(_getSummary());
    }

    /**
     * Compares the stored value against the literal "exo_player", not the value_player_exo
     * resource. Any other non-empty value yields the native label.
     */
    private String _getSummary() {
        String curPlayer = this.prefs.getString(this.context.getString(R.string.pref_key_player), "");
        if( curPlayer.equals("exo_player") || curPlayer.equals("") ){
            return this.context.getString(R.string.pref_player_exo);
        }
        else {
            return this.context.getString(R.string.pref_player_native);
        }
    }

    @Override
    protected void onBindDialogView(View view){

        this.buttonGroup = view.findViewById(R.id.button_group);
        RadioButton nativeButton = view.findViewById(R.id.native_button);
        RadioButton exoButton = view.findViewById(R.id.exo_button);
        this.foreignPlayerDisabledBox = view.findViewById(R.id.foreign_player_checkbox);

        // The dialog reads prefs on each bind, so it shows the last saved choice rather than an
        // earlier unsaved selection.
        String curPlayer = this.prefs.getString(this.context.getString(R.string.pref_key_player), "");

        if( curPlayer.equals("exo_player") || curPlayer.equals("") ){
            exoButton.setChecked(true);
        }
        else{
            nativeButton.setChecked(true);
        }

        this.foreignPlayerDisabledBox.setChecked( this.prefs.getBoolean("is_local_foreign_player_disabled", false) );

        super.onBindDialogView(view);
    }


    @Override
    protected void onDialogClosed (boolean positiveResult){
        if (positiveResult) {

            SharedPreferences.Editor editor = this.prefs.edit();


            int checkedBtnId = this.buttonGroup.getCheckedRadioButtonId();

            // If no button is checked (id -1), the default branch leaves the stored player
            // unchanged, while the checkbox below is still saved.
            switch (checkedBtnId){
                case R.id.native_button:
                    editor.putString(this.context.getString(R.string.pref_key_player), this.context.getString(R.string.value_player_native));
                    break;
                case R.id.exo_button:
                    editor.putString(this.context.getString(R.string.pref_key_player), this.context.getString(R.string.value_player_exo));
                    break;
                default:
            }

            editor.putBoolean("is_local_foreign_player_disabled", this.foreignPlayerDisabledBox.isChecked());
            // apply updates the in-memory prefs at once and writes to disk later, so the
            // _getSummary call below already sees the new player.
            editor.apply();
            setSummary(_getSummary());
        }
        super.onDialogClosed(positiveResult);
    }
}
