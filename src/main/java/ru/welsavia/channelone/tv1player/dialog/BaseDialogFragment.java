/*
 * Base for AlertDialog-backed fragments whose title, button texts, content and touch-outside
 * behaviour all come from the arguments Bundle, which the framework keeps when the fragment is
 * recreated. A subclass Builder fills that Bundle through chained setters and attaches it in
 * build. onCreateDialog then reads it back, lets the subclass add its body and wires both buttons
 * and cancellation to the abstract hooks. Each hook runs only when the target fragment is an
 * instance of the listener class given to the constructor.
 */
package ru.welsavia.channelone.tv1player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * What the dialogs of this package share: a title, a positive and a negative button, cancel on
 * touch outside, and every action reported to the target fragment when it implements the
 * dialog's listener type L.
 */
abstract class BaseDialogFragment<L> extends DialogFragment {

    static final String ARG_CONTENT = "arg_content";
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_POSITIVE_TEXT = "arg_positive_text";
    private static final String ARG_NEGATIVE_TEXT = "arg_negative_text";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "arg_canceled_on_touch_outside";

    /**
     * Generic L is erased at run time, so the target fragment is tested against this class object
     * instead of with instanceof.
     */
    private final Class<L> mListenerType;

    BaseDialogFragment(Class<L> listenerType) {
        mListenerType = listenerType;
    }

    /** Puts the dialog's own content (message, list) from its arguments. */
    abstract void setContent(AlertDialog.Builder builder, Bundle args);

    abstract void onPositive(L listener);

    abstract void onNegative(L listener);

    abstract void onCancel(L listener);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when no Bundle was set, so the fragment must be created through
        // a Builder's build.
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setPositiveButton(args.getString(ARG_POSITIVE_TEXT), (d, which) -> {
                    // The listener is looked up at click time, not when the dialog is built, so
                    // the target fragment current at the click is the one reached.
                    L listener = getListener();
                    if (listener != null) {
                        onPositive(listener);
                    }
                })
                .setNegativeButton(args.getString(ARG_NEGATIVE_TEXT), (d, which) -> {
                    L listener = getListener();
                    if (listener != null) {
                        onNegative(listener);
                    }
                });
        // Runs after the shared parts are set and gets the same Bundle, so the subclass only adds
        // its own body.
        setContent(builder, args);
        AlertDialog dialog = builder.create();
        // Defaults to true when the Builder never called canceledOnTouchOutside.
        dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, true));
        return dialog;
    }

    /**
     * Called on cancellation by back or an outside touch, not on button clicks; the framework's
     * handling runs first, then the hook.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        L listener = getListener();
        if (listener != null) {
            onCancel(listener);
        }
    }

    /**
     * Null when there is no target fragment or it does not implement L; every action is then
     * dropped without a report.
     */
    private L getListener() {
        Fragment target = getTargetFragment();
        return mListenerType.isInstance(target) ? mListenerType.cast(target) : null;
    }

    /** Builds the arguments; B is the dialog's own Builder, so the calls chain. */
    abstract static class Builder<B extends Builder<B>> {
        final Bundle args = new Bundle();

        /**
         * Casting this to B holds because each concrete Builder declares itself as B, as both
         * subclasses in this package do.
         */
        @SuppressWarnings("unchecked")
        B putString(String key, String value) {
            args.putString(key, value);
            return (B) this;
        }

        public B title(String title) {
            return putString(ARG_TITLE, title);
        }

        public B positiveText(String positiveText) {
            return putString(ARG_POSITIVE_TEXT, positiveText);
        }

        public B negativeText(String negativeText) {
            return putString(ARG_NEGATIVE_TEXT, negativeText);
        }

        @SuppressWarnings("unchecked")
        public B canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, canceledOnTouchOutside);
            return (B) this;
        }

        <F extends BaseDialogFragment<?>> F build(F fragment) {
            fragment.setArguments(args);
            return fragment;
        }
    }
}
