/*
 * Shows a list of Quality values as radio items and keeps the checked one in mSelected, starting
 * from the default in the arguments. Item clicks update mSelected, and the base class passes it to
 * the listener when the positive button is pressed.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.os.Bundle;

import java.util.ArrayList;

import ru.welsavia.channelone.tv1player.entities.Quality;

/**
 * Single-choice list of qualities. The default value starts checked; the positive button reports
 * the checked quality to the target fragment, which must implement DialogActionsListener.
 */
public class SelectDialogFragment extends BaseDialogFragment<SelectDialogFragment.DialogActionsListener> {

    private static final String ARG_DEFAULT_VALUE = "arg_default_value";

    /**
     * Set from the arguments in setContent and changed by item clicks; null when no default was
     * given and no item was clicked.
     */
    private Quality mSelected;

    public interface DialogActionsListener {
        void onPositive(Quality quality, SelectDialogFragment fragment);

        void onNegative(SelectDialogFragment fragment);

        void onCancel(SelectDialogFragment fragment);
    }

    public SelectDialogFragment() {
        super(DialogActionsListener.class);
    }

    @Override
    void setContent(AlertDialog.Builder builder, Bundle args) {
        @SuppressWarnings("unchecked")
        ArrayList<Quality> qualities = (ArrayList<Quality>) args.getSerializable(ARG_CONTENT);
        // A missing list shows a dialog with no items instead of failing.
        if (qualities == null) {
            qualities = new ArrayList<>();
        }
        mSelected = (Quality) args.getSerializable(ARG_DEFAULT_VALUE);

        String[] names = new String[qualities.size()];
        for (int i = 0; i < qualities.size(); i++) {
            names[i] = qualities.get(i).getQuality();
        }
        final ArrayList<Quality> items = qualities;
        // indexOf compares with Quality's equals; a default not in the list gives -1, so no item
        // starts checked.
        builder.setSingleChoiceItems(names, items.indexOf(mSelected), (d, which) -> mSelected = items.get(which));
    }

    @Override
    void onPositive(DialogActionsListener listener) {
        // Reports the default unchanged when the user confirms without clicking an item.
        listener.onPositive(mSelected, this);
    }

    @Override
    void onNegative(DialogActionsListener listener) {
        listener.onNegative(this);
    }

    @Override
    void onCancel(DialogActionsListener listener) {
        listener.onCancel(this);
    }

    public static class Builder extends BaseDialogFragment.Builder<Builder> {

        public Builder content(ArrayList<Quality> content) {
            args.putSerializable(ARG_CONTENT, content);
            return this;
        }

        public Builder defaultValue(Quality defaultValue) {
            args.putSerializable(ARG_DEFAULT_VALUE, defaultValue);
            return this;
        }

        public SelectDialogFragment build() {
            return build(new SelectDialogFragment());
        }
    }
}
