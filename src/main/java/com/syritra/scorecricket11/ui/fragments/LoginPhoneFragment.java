/*
 * Collects a display name and a phone number, and sends the host a send-login-code command from
 * the Next button. onChange enables Next only when the name is non-empty and the number has at
 * least ten characters. It runs on every text change, focus change and editor action in either
 * field. Focusing an empty number field prefills +91. The Uri carries no values, so the host reads
 * them back with getNumber and getName. setName may be called before the view exists; the name is
 * stored and shown when the view is created.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syritra.scorecricket11.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LoginPhoneFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LoginPhoneFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginPhoneFragment extends Fragment implements View.OnFocusChangeListener, TextView.OnEditorActionListener, View.OnClickListener {
    final String TAG = "LoginPhoneFragment";
    public static final String FRAGMENT_TAG = "login-phone-fragment";
    public static final String CMD_SEND_LOGIN_CODE = "send-login-code";
    private LoginPhoneFragment.OnFragmentInteractionListener mListener;

    // UI Stuff
    EditText _numberET;
    EditText _nameET;
    Button _nextBtn;
    /**
     * Holds the last name passed to setName so onCreateView can show it if the view is created
     * later.
     */
    String _displayName;

    public LoginPhoneFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LoginPhoneFragment.
     */
    public static LoginPhoneFragment newInstance() {
        LoginPhoneFragment fragment = new LoginPhoneFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_login_phone, container, false);
        _nextBtn = (Button) v.findViewById(R.id.btn_phone_auth_next);
        _nameET = (EditText) v.findViewById(R.id.et_phone_auth_name);
        _numberET = (EditText) v.findViewById(R.id.et_phone_auth_number);
        _nextBtn.setOnClickListener(this);
        _numberET.setOnFocusChangeListener(this);
        _nameET.setOnFocusChangeListener(this);
        _numberET.setOnEditorActionListener(this);
        _nameET.setOnEditorActionListener(this);
        // Typing in either field checks them again, as focus changes and editor actions do.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                onChange();
            }
        };
        _numberET.addTextChangedListener(watcher);
        _nameET.addTextChangedListener(watcher);
        // Next starts disabled and stays so until onChange finds both fields filled.
        _nextBtn.setEnabled(false);

        // Runs after the watcher is attached, so a prefilled name goes through onChange just like
        // typed text.
        setName(_displayName);
        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void onChange(){
        // Length counts every character, including the +91 prefix. For example, +919876 has 7
        // characters and keeps Next disabled, while +919876543 has 10 and enables it. Only lengths
        // are checked.
        if (_nameET.getText().toString().length() > 0 && _numberET.getText().toString().length() >= 10 ){
            _nextBtn.setEnabled(true);

        }
        else {
            _nextBtn.setEnabled(false);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.v(TAG, "onFocusChange");
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.et_phone_auth_number:
                    // Only an empty number field gets the prefix, with the cursor placed after its
                    // three characters. setText here also fires the watcher. Text already present,
                    // even a partial number, is left alone.
                    if (((EditText) v).getText().toString().length() == 0) {
                        ((EditText) v).setText("+91");
                        ((EditText) v).setSelection(3);
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs on focus loss as well as focus gain, so leaving a field also rechecks the button.
        onChange();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Log.d(TAG, "onEditorAction");

        onChange();
        // Returning false leaves the action unconsumed, so the keyboard's default handling for it
        // still happens.
        return false;
    }

    @Override
    public void onClick(View v){
        Uri.Builder b = new Uri.Builder();
        b.appendPath("buttonClick");
        switch (v.getId()){
            case R.id.btn_phone_auth_next:
                // Only the command is put in the Uri; the name and number stay in the fields for
                // the host to read.
                b.appendPath(CMD_SEND_LOGIN_CODE);
                onButtonPressed(b.build());
                break;
        }
    }

    /**
     * Reads the live field text, so it needs the view to exist. The number returned includes any
     * +91 prefix.
     */
    public String getNumber(){
        return _numberET.getText().toString();
    }

    public String getName() {
        return _nameET.getText().toString();
    }

    /**
     * A null name clears the stored value but leaves any text already in the field. A name set
     * before onCreateView is only stored, and is shown once the view exists.
     */
    public void setName(String name){
        _displayName = name;
        if (name != null) {
            if (_nameET != null){
                _nameET.setText(name);
            }
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
