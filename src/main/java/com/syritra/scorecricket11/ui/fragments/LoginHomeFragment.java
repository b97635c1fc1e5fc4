package com.syritra.scorecricket11.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.syritra.scorecricket11.LoginActivity;
import com.syritra.scorecricket11.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link LoginHomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LoginHomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoginHomeFragment extends Fragment implements View.OnClickListener {
    public static final String FRAGMENT_TAG = "login-start-fragment";
    public static final String CMD_LOGIN_FACEBOOK = "loginFacebook";
    public static final String CMD_LOGIN_GOOGLE = "loginGoogle";
    public static final String CMD_LOGIN_PHONE = "loginPhone";
    public static final String CMD_LOGIN_SKIP = "loginSkip";

    private OnFragmentInteractionListener mListener;

    public LoginHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LoginHomeFragment.
     */
    public static LoginHomeFragment newInstance() {
        LoginHomeFragment fragment = new LoginHomeFragment();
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

        View v = inflater.inflate(R.layout.fragment_login_home, container, false);
        v.findViewById(R.id.btn_login_google).setOnClickListener(this);
        v.findViewById(R.id.btn_login_phone).setOnClickListener(this);
        v.findViewById(R.id.btn_login_skip).setOnClickListener(this);
        LoginButton loginButton = (LoginButton) v.findViewById(R.id.btn_login_facebook);
        // Facebook read permissions requested at login.
        loginButton.setReadPermissions("email", "public_profile");
        LoginActivity activity = (LoginActivity) getActivity();

        // onAttach runs before onCreateView and throws if there is no listener, so mListener is
        // non-null here. The host owns the CallbackManager and the login callback, so it is the
        // host that receives Facebook's result.
        loginButton.registerCallback(mListener.getCallbackManager(), mListener.getFacebookCallback());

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
        // The host must implement this listener, including the Facebook accessors.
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
        // Cleared so that clicks after detach are ignored.
        mListener = null;
    }

    @Override
    public void onClick(View v){
        // Commands are sent to the host as paths, for example /buttonClick/loginGoogle. Changing a
        // CMD_ constant's value changes what the host receives.
        Uri.Builder builder = new Uri.Builder();
        builder.appendPath("buttonClick");
        switch(v.getId()){
            case R.id.btn_login_facebook:
                builder.appendPath(CMD_LOGIN_FACEBOOK);
                onButtonPressed(builder.build());
                break;
            case R.id.btn_login_google:
                builder.appendPath(CMD_LOGIN_GOOGLE);
                onButtonPressed(builder.build());
                break;
            case R.id.btn_login_phone:
                builder.appendPath(CMD_LOGIN_PHONE);
                onButtonPressed(builder.build());
                break;
            case R.id.btn_login_skip:
                builder.appendPath(CMD_LOGIN_SKIP);
                onButtonPressed(builder.build());
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Besides click commands, the host must supply the Facebook callback and the
         * CallbackManager used by the login button.
         */
        void onFragmentInteraction(Uri uri);
        FacebookCallback<LoginResult> getFacebookCallback();
        CallbackManager getCallbackManager();
    }


}
