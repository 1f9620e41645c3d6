package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.entities.Quality;

/**
 * Single-choice list of qualities. The default value starts checked; the positive button reports
 * the checked quality to the target fragment, which must implement DialogActionsListener.
 */
public class SelectDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_CONTENT = "arg_content";
    private static final String ARG_DEFAULT_VALUE = "arg_default_value";
    private static final String ARG_POSITIVE_TEXT = "arg_positive_text";
    private static final String ARG_NEGATIVE_TEXT = "arg_negative_text";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "arg_canceled_on_touch_outside";

    private Quality mSelected;

    public interface DialogActionsListener {
        void onPositive(Quality quality, SelectDialogFragment fragment);

        void onNegative(SelectDialogFragment fragment);

        void onCancel(SelectDialogFragment fragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        @SuppressWarnings("unchecked")
        ArrayList<Quality> qualities = (ArrayList<Quality>) args.getSerializable(ARG_CONTENT);
        if (qualities == null) {
            qualities = new ArrayList<>();
        }
        mSelected = (Quality) args.getSerializable(ARG_DEFAULT_VALUE);

        String[] names = new String[qualities.size()];
        for (int i = 0; i < qualities.size(); i++) {
            names[i] = qualities.get(i).getQuality();
        }
        final ArrayList<Quality> items = qualities;
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setSingleChoiceItems(names, items.indexOf(mSelected), (d, which) -> mSelected = items.get(which))
                .setPositiveButton(args.getString(ARG_POSITIVE_TEXT), (d, which) -> {
                    DialogActionsListener listener = getListener();
                    if (listener != null) {
                        listener.onPositive(mSelected, this);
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

        public Builder content(ArrayList<Quality> content) {
            args.putSerializable(ARG_CONTENT, content);
            return this;
        }

        public Builder defaultValue(Quality defaultValue) {
            args.putSerializable(ARG_DEFAULT_VALUE, defaultValue);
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

        public SelectDialogFragment build() {
            SelectDialogFragment fragment = new SelectDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
