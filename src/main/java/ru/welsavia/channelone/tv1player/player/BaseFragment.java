package ru.welsavia.channelone.tv1player.player;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public abstract class BaseFragment extends Fragment {

    /**
     * Only a DialogFragment under the tag is dismissed. Any other fragment under that tag is left
     * in place.
     */
    protected void dismissDialogIfExist(String tag){
        Fragment oldDialog = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (oldDialog instanceof DialogFragment) {
            ((DialogFragment) oldDialog).dismiss();
        }
    }

    /**
     * Shows the DialogFragment only if this fragment is resumed and attached to an activity
     *
     * @param tag Fragment tag under which the dialog will be shown
     * @return true if the dialog was shown, false otherwise
     */
    protected boolean showDialogSafely(DialogFragment f, String tag) {
        // Showing commits a fragment transaction. FragmentManager rejects that after state is
        // saved, so anything but a resumed fragment returns false instead.
        if (!isResumed()) {
            return false;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm == null) {
            return false;
        }
        f.show(fm, tag);
        return true;
    }

}
