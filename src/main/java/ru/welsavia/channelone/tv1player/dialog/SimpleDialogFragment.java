/*
 * Fills the base dialog with a text message from the arguments and forwards each base hook to the
 * matching listener method, passing this fragment so the target can tell which dialog answered.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.os.Bundle;

/**
 * Message dialog with a positive and a negative button. Every action is reported to the target
 * fragment, which must implement DialogActionsListener.
 */
public class SimpleDialogFragment extends BaseDialogFragment<SimpleDialogFragment.DialogActionsListener> {

    public interface DialogActionsListener {
        void onPositive(SimpleDialogFragment fragment);

        void onNegative(SimpleDialogFragment fragment);

        void onNeutral(SimpleDialogFragment fragment);

        void onCancel(SimpleDialogFragment fragment);
    }

    public SimpleDialogFragment() {
        super(DialogActionsListener.class);
    }

    @Override
    void setContent(AlertDialog.Builder builder, Bundle args) {
        builder.setMessage(args.getString(ARG_CONTENT));
    }

    @Override
    void onPositive(DialogActionsListener listener) {
        listener.onPositive(this);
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

        /**
         * Stored under the shared ARG_CONTENT key, which setContent reads back as the message.
         */
        public Builder content(String content) {
            return putString(ARG_CONTENT, content);
        }

        public SimpleDialogFragment build() {
            return build(new SimpleDialogFragment());
        }
    }
}
