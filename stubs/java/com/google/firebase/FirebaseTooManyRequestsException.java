// Stand-in for Firebase's FirebaseTooManyRequestsException (not served by any registry): the
// quota error of phone verification. FirebaseException itself is the real one from
// play-services-basement 16.0.1 (on the class path through play-services-tasks).
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
