package com.syritra.scorecricket11.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syritra.scorecricket11.R;
import com.syritra.scorecricket11.core.DialogManager;
import com.syritra.scorecricket11.core.Locator;

/**
 * Error or info dialog with a title, a message and one button. The button dismisses the dialog,
 * frees the DialogManager for the next error and then runs the listener, if one was given.
 */
public class ErrorDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    private String _title;
    private String _message;
    private View.OnClickListener _listener;
    private TextView _titleTV;
    private TextView _messageTV;

    public ErrorDialogFragment() {
    }

    public static ErrorDialogFragment newInstance(String title, String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && _title == null && _message == null) {
            _title = getArguments().getString(ARG_TITLE);
            _message = getArguments().getString(ARG_MESSAGE);
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
        // Only the button closes it, so the DialogManager always hears of the dismissal.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_error_dialog, container, false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.s11_dialog_error);
        _titleTV = (TextView) v.findViewById(R.id.tv_dialog_title);
        _messageTV = (TextView) v.findViewById(R.id.tv_dialog_message);
        ((Button) v.findViewById(R.id.btn_dialog_ok)).setOnClickListener(this);
        setTitle(_title);
        setMessage(_message);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _titleTV = null;
        _messageTV = null;
    }

    /**
     * May be called before the view exists; the text is then applied when it is created.
     */
    public void setTitle(String title) {
        _title = title;
        if (_titleTV != null)
            _titleTV.setText(title);
    }

    public void setMessage(String message) {
        _message = message;
        if (_messageTV != null)
            _messageTV.setText(message);
    }

    /**
     * Replaces any earlier listener; null leaves the button with only its dismissal.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        _listener = listener;
    }

    @Override
    public void onClick(View v) {
        View.OnClickListener listener = _listener;
        _listener = null;
        dismiss();
        Locator.getInstance().getDialogManager().dismissDialog(DialogManager.DialogType.k_eError);
        if (listener != null)
            listener.onClick(v);
    }
}
