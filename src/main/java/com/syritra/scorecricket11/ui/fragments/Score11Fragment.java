/*
 * The base fragment. When a subclass sets _needsTimer and supplies _timerTask before onResume, the
 * task runs every second after one second. onPause cancels it.
 */
package com.syritra.scorecricket11.ui.fragments;

import android.support.v4.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

public class Score11Fragment extends Fragment {
    protected boolean _needsTimer = false;
    protected TimerTask _timerTask = null;

    private Timer _timer = null;

    @Override
    public void onResume() {
        super.onResume();

        if(_needsTimer && _timerTask != null) {
            _timer = new Timer();
            _timer.schedule(_timerTask, 1000, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if( _timer != null ) {
            _timer.cancel();
            // A cancelled Timer cannot be reused, so the next onResume creates a new one.
            _timer = null;
        }
    }
}
