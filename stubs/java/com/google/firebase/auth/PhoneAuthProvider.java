// Stand-in for Firebase Auth's PhoneAuthProvider (not served by any registry): "sends" an SMS code
// by writing it to the log, Log.i with tag "FirebaseAuthStandIn" and message
//   "SMS to <number>: verification code <6 digits>"
// A number must be "+" and 8 to 15 digits, else onVerificationFailed gets a
// FirebaseAuthInvalidCredentialsException. Each send makes a new verification id and a new random
// code, replacing the number's earlier code; then onCodeSent(verification id, token). Callbacks are
// posted to the main looper (skipped if the activity is destroyed by then). A right code is used up
// by signing in or linking with it; a wrong one fails and leaves the code valid.
// Tests reset by reflection: static field pendingCodes (set to null).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    static final String LOG_TAG = "FirebaseAuthStandIn";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** verification id -> {phone number, code}; null means none. */
    static Map<String, String[]> pendingCodes;

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
            post(activity, () -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect: " + phoneNumber)));
            return;
        }
        if (pendingCodes == null) pendingCodes = new HashMap<>();
        pendingCodes.values().removeIf(p -> p[0].equals(phoneNumber));
        String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        pendingCodes.put(verificationId, new String[] {phoneNumber, code});
        Log.i(LOG_TAG, "SMS to " + phoneNumber + ": verification code " + code);
        post(activity, () -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    private static void post(Activity activity, Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || !activity.isDestroyed()) callback.run();
        });
    }

    /** The phone number of a right code (used up), else FirebaseAuthInvalidCredentialsException. */
    static String redeem(PhoneAuthCredential credential) throws FirebaseAuthInvalidCredentialsException {
        String[] pending = pendingCodes == null || credential.token == null ? null : pendingCodes.get(credential.token);
        if (pending == null || !pending[1].equals(credential.smsCode))
            throw new FirebaseAuthInvalidCredentialsException("The verification code is invalid.");
        pendingCodes.remove(credential.token);
        return pending[0];
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
