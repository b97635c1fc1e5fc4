/*
 * Collects a typed verification code and tells the hosting activity which of its two buttons was
 * tapped, as a path-only Uri. The host learns of the tap through OnFragmentInteractionListener,
 * which onAttach enforces, and then pulls the text itself with getCode. The fragment keeps no
 * state beyond the EditText reference and the listener.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syritra.scorecricket11.R;

/**
 * Takes the code sent by SMS. Verify sends /buttonClick/verify-code and resend sends
 * /buttonClick/resend-code to the host, which reads the code through getCode.
 */
public class LoginCodeVerificationFragment extends Fragment implements View.OnClickListener {
    public static final String FRAGMENT_TAG = "login-code-verification-fragment";
    public static final String CMD_VERIFY_CODE = "verify-code";
    public static final String CMD_RESEND_CODE = "resend-code";

    private OnFragmentInteractionListener _listener;
    EditText _codeET;

    public LoginCodeVerificationFragment() {
    }

    public static LoginCodeVerificationFragment newInstance() {
        LoginCodeVerificationFragment fragment = new LoginCodeVerificationFragment();
        // An empty Bundle is set, so getArguments returns non-null even though nothing is stored
        // in it.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_code_verification, container, false);
        _codeET = (EditText) v.findViewById(R.id.et_verification_code);
        v.findViewById(R.id.btn_verify_code).setOnClickListener(this);
        v.findViewById(R.id.btn_resend_code).setOnClickListener(this);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            _listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }

    @Override
    public void onClick(View v) {
        Uri.Builder b = new Uri.Builder();
        b.appendPath("buttonClick");
        // Any view other than the verify button counts as resend, so each click this fragment is
        // registered for yields one of the two commands. For example, a tap on verify builds
        // /buttonClick/verify-code.
        if (v.getId() == R.id.btn_verify_code)
            b.appendPath(CMD_VERIFY_CODE);
        else
            b.appendPath(CMD_RESEND_CODE);
        if (_listener != null)
            _listener.onFragmentInteraction(b.build());
    }

    /**
     * Valid only after onCreateView.
     */
    public String getCode() {
        // Returns the text exactly as typed, with no trimming or checking; an empty field gives an
        // empty string.
        return _codeET.getText().toString();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
