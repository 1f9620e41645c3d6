package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Message dialog with a positive and a negative button. Every action is reported to the target
 * fragment, which must implement DialogActionsListener.
 */
public class SimpleDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_CONTENT = "arg_content";
    private static final String ARG_POSITIVE_TEXT = "arg_positive_text";
    private static final String ARG_NEGATIVE_TEXT = "arg_negative_text";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "arg_canceled_on_touch_outside";

    public interface DialogActionsListener {
        void onPositive(SimpleDialogFragment fragment);

        void onNegative(SimpleDialogFragment fragment);

        void onNeutral(SimpleDialogFragment fragment);

        void onCancel(SimpleDialogFragment fragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_CONTENT))
                .setPositiveButton(args.getString(ARG_POSITIVE_TEXT), (d, which) -> {
                    DialogActionsListener listener = getListener();
                    if (listener != null) {
                        listener.onPositive(this);
                    }
                })
                .setNegativeButton(args.getString(ARG_NEGATIVE_TEXT), (d, which) -> {
                    DialogActionsListener listener = getListener();
                    if (listener != null) {
                        listener.onNegative(this);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        DialogActionsListener listener = getListener();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    private DialogActionsListener getListener() {
        Fragment target = getTargetFragment();
        return target instanceof DialogActionsListener ? (DialogActionsListener) target : null;
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder title(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder content(String content) {
            args.putString(ARG_CONTENT, content);
            return this;
        }

        public Builder positiveText(String positiveText) {
            args.putString(ARG_POSITIVE_TEXT, positiveText);
            return this;
        }

        public Builder negativeText(String negativeText) {
            args.putString(ARG_NEGATIVE_TEXT, negativeText);
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, canceledOnTouchOutside);
            return this;
        }

        public SimpleDialogFragment build() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
