/*
 * A dialog the user cannot cancel, showing one message line. The message comes from newInstance's
 * arguments on first creation or from setMessage at any time. setMessage keeps the field and the
 * TextView in step, so text set before or after the view exists appears when the view is next
 * made.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syritra.scorecricket11.R;

/**
 * A spinner with a message, shown while a request runs. The user can't cancel it; the
 * DialogManager dismisses it.
 */
public class LoadingDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    private String _message;
    private TextView _messageTV;

    public LoadingDialogFragment() {
    }

    public static LoadingDialogFragment newInstance(String title, String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The _message == null check keeps a message already given to setMessage before onCreate
        // from being replaced by the argument.
        if (getArguments() != null && _message == null) {
            _message = getArguments().getString(ARG_MESSAGE);
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loading_dialog, container, false);
        _messageTV = (TextView) v.findViewById(R.id.tv_loading_message);
        setMessage(_message);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the reference cleared, a setMessage call after the view is gone only stores the
        // text, and onCreateView shows it if the view is made again.
        _messageTV = null;
    }

    /**
     * May be called before the view exists; the text is then applied when it is created.
     */
    public void setMessage(String message) {
        _message = message;
        if (_messageTV != null)
            _messageTV.setText(message);
    }
}
