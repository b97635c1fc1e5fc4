// Stand-in for Firebase Auth's FirebaseAuth (not served by any registry): keeps the users of this
// process in memory. Signing in with a credential finds or makes the user of its identity and makes
// it current until signOut; the uid follows from the identity (FirebaseUser), so the same account
// gets the same uid in this and any later run, and different accounts different ones. Identities:
//   google.com:<account id>  id token = Base64 (URL_SAFE|NO_WRAP) of "id|email|name", made by the
//                            GoogleSignIn stand-in; email and name are copied into the user
//   facebook.com:<user id>   the access token's user, the part before its first ':' (AccessToken)
//   phone:<number>           a PhoneAuthCredential whose code matches a code sent (PhoneAuthProvider)
// Results are completed Tasks of play-services-tasks: listeners added with
// addOnCompleteListener(Activity, ...) run on the main looper.
// Tests reset the process state by reflection: set the static fields users and currentUser to null
// (and PhoneAuthProvider.pendingCodes).
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /** identity -> user; null means none yet. */
    static Map<String, FirebaseUser> users;
    static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return bind(credential, null);
    }

    /** Signs in as the credential's user (linkTo null), or adds its identity to linkTo. */
    static Task<AuthResult> bind(AuthCredential credential, FirebaseUser linkTo) {
        if (users == null) users = new HashMap<>();
        String identity, email = null, name = null, phone = null;
        try {
            if (credential instanceof PhoneAuthCredential) {
                phone = PhoneAuthProvider.redeem((PhoneAuthCredential) credential);
                identity = "phone:" + phone;
            } else if ("google.com".equals(credential.provider)) {
                String[] f;
                try {
                    f = new String(Base64.decode(credential.token, Base64.URL_SAFE), StandardCharsets.UTF_8)
                            .split("\\|", 3);
                } catch (RuntimeException e) {
                    f = new String[0];
                }
                if (f.length != 3 || f[0].isEmpty())
                    throw new FirebaseAuthInvalidCredentialsException("Malformed Google id token");
                identity = "google.com:" + f[0];
                email = f[1].isEmpty() ? null : f[1];
                name = f[2].isEmpty() ? null : f[2];
            } else {
                String token = credential.token;
                if (token == null || token.isEmpty() || token.startsWith(":"))
                    throw new FirebaseAuthInvalidCredentialsException("Malformed Facebook access token");
                identity = "facebook.com:" + token.split(":", 2)[0];
            }
        } catch (FirebaseAuthInvalidCredentialsException e) {
            return Tasks.forException(e);
        }
        FirebaseUser user = users.get(identity);
        if (linkTo != null) {
            if (user != null && user != linkTo)
                return Tasks.forException(new FirebaseException(
                        "This credential is already associated with a different user account."));
            user = linkTo;
        } else if (user == null) {
            user = new FirebaseUser(identity);
        }
        users.put(identity, user);
        if (phone != null) user.phoneNumber = phone;
        if (email != null) {
            user.email = email;
            user.emailVerified = true;
        }
        if (name != null && user.displayName == null) user.displayName = name;
        if (linkTo == null) currentUser = user;
        final FirebaseUser result = user;
        return Tasks.forResult(() -> result);
    }
}
