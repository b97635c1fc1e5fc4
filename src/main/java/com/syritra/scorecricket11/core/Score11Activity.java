package com.syritra.scorecricket11.core;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every activity. As an ExceptionHandler it can take the errors that the
 * ProxyExceptionHandler forwards; by default it ignores them.
 */
public class Score11Activity extends AppCompatActivity implements ExceptionHandler {

    @Override
    public void handleException(ExceptionCategory exCat) {
    }
}
