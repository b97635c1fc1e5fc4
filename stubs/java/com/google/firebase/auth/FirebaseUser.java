// Stand-in for Firebase Auth's FirebaseUser (not served by any registry): a user of this process,
// made by FirebaseAuth for an identity; profile changes and links are kept in memory. Its uid is
// made from the identity it was first made for (the first 28 hex digits of that identity's name-based
// UUID, e.g. of "google.com:<account id>" or "phone:<number>"), so one account gets one uid in every run.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    String displayName;
    String email;
    String phoneNumber;
    boolean emailVerified;

    FirebaseUser(String identity) {
        uid = UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").substring(0, 28);
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** No stand-in provider gives a photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        return Tasks.forResult(null);
    }

    /** Adds the credential's identity (e.g. a verified phone number) to this user. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.bind(credential, this);
    }
}
