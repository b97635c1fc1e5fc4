// Stand-in for the Facebook SDK's FacebookException (the served SDK needs Facebook's servers):
// a failed login, with the message of the login result's error extra.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
