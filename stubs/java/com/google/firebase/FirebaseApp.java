// Stand-in for Firebase's FirebaseApp (Firebase is not served by any registry): the one default
// app of the process; initializing it sets nothing up, since the stand-in Auth needs no config.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return DEFAULT;
    }
}
