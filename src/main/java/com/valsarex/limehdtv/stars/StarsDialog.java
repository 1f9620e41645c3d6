/*
 * Builds a feedback dialog with a star rating, an optional email field and buttons that open
 * social pages. dialog() inflates a fresh StarsDialog from the stored context, wires its listeners
 * and returns it. The email field's focus listener decides whether the send button is enabled. The
 * link buttons all go through groupsApp, which tries an app link before a web link.
 */
package com.valsarex.limehdtv.stars;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.annotation.NonNull;

import com.valsarex.limeiptv.HttpsConnects.HttpRequest;

public class StarsDialog extends Dialog {
    /**
     * Assigned on each dialog() call, so it refers to the button of the most recently built
     * dialog; the focus listener reaches it through this field.
     */
    Button sendBtn;
    private Context context;

    public StarsDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public Dialog dialog() {
        Dialog dialog;
        // The returned dialog is a new instance, not this one, so callers must show the return
        // value.
        dialog = new StarsDialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.stars);
        RatingBar starsBar = dialog.findViewById(R.id.stars_bar);
        // Starts at five stars, so sending without touching the bar reports the top rating.
        starsBar.setRating(5);

        sendBtn = dialog.findViewById(R.id.send_btn);
        EditText email = dialog.findViewById(R.id.email_feedback);
        sendBtn.setOnClickListener(v -> {
            // The cast truncates fractional ratings, so 3.5 stars is sent as 3.
            HttpRequest.getInstance().sendFeedback((int) starsBar.getRating(), email.getText().toString());
            dialog.dismiss();
        });
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Checks only when focus is lost; an empty field counts as acceptable and
                // re-enables sending, while non-empty invalid text turns red and disables the
                // button.
                if (!hasFocus) {
                    if (email.getText().length() > 0) {
                        if (isValidEmail(email.getText())){
                            email.setTextColor(Color.BLACK);
                            sendBtn.setTextColor(Color.BLACK);
                            sendBtn.setEnabled(true);
                        }else {
                            email.setTextColor(Color.RED);
                            sendBtn.setTextColor(Color.GRAY);
                            sendBtn.setEnabled(false);
                        }
                    } else {
                        email.setTextColor(Color.BLACK);
                        sendBtn.setTextColor(Color.BLACK);
                        sendBtn.setEnabled(true);
                    }
                }
            }
        });

        dialog.findViewById(R.id.btnVK).setOnClickListener(v -> groupsApp("vk://vk.com/tvapp","http://links.example/vk"));

        dialog.findViewById(R.id.btnFacebook).setOnClickListener(v -> groupsApp("fb://profile/100000000000000","http://links.example/facebook"));

        dialog.findViewById(R.id.btnInstagram).setOnClickListener(v -> groupsApp("http://links.example/instagram","http://links.example/instagram"));

        dialog.findViewById(R.id.btnOk).setOnClickListener(v -> groupsApp("http://links.example/ok","http://links.example/ok"));

        dialog.findViewById(R.id.btnTg).setOnClickListener(v -> groupsApp("http://links.example/telegram","http://links.example/telegram"));

        return dialog;
    }

    private boolean isValidEmail(CharSequence email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            // Empty or null text has already returned false above, so only non-empty text reaches
            // the pattern.
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    private void groupsApp(String appUrl, String webUrl){
        try {
            // If no installed app handles the app address, startActivity throws and the catch
            // opens the web address instead.
            Intent intentOpen = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            context.startActivity(intentOpen);
        }catch (Exception ex){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            context.startActivity(intent);
        }
    }
}
