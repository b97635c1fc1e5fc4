/*
 * Request handler that shows no loading dialog, ignores responses, and uses the given
 * FragmentManager for dialogs.
 */
package com.syritra.scorecricket11.core.APIHandlers;

import android.support.v4.app.FragmentManager;

public class BackgroundAPIHandler extends BasicAPIHandler
{
    public BackgroundAPIHandler(FragmentManager fm)
    {
        super();
        _showLoading = false;
        _fm = fm;
    }

    @Override
    public void onResponse()
    {

    }
}
