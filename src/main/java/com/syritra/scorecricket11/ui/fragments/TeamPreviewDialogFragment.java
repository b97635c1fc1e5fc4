package com.syritra.scorecricket11.ui.fragments;

import android.net.Uri;
import android.support.v4.app.DialogFragment;

/**
 * Team preview as a dialog. Its host, ContestActivity, takes the commands it sends.
 */
public class TeamPreviewDialogFragment extends DialogFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
