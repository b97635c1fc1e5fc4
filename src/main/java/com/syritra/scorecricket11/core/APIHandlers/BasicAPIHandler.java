/*
 * Base for API handlers that shows a loading dialog around a request and an error dialog on
 * failure, both through the DialogManager obtained from Locator. preFetch shows the loading dialog
 * when _showLoading is set, and postFetch dismisses it and clears the flag. onException picks the
 * error dialog's content by exception type. Subclasses supply onResponse and may set _fm and
 * _message, which the dialogs use.
 */
package com.syritra.scorecricket11.core.APIHandlers;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.volley.VolleyError;
import com.syritra.scorecricket11.core.DialogManager;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.ProxyExceptionHandler;
import com.syritra.scorecricket11.core.Score11ServerException;

public abstract class BasicAPIHandler implements Score11APIHandler
{
    /**
     * Starts true in this constructor; subclasses can clear it to skip the loading dialog.
     */
    protected boolean _showLoading;
    protected String _message;
    protected FragmentManager _fm;

    public BasicAPIHandler()
    {
        _showLoading = true;
    }

    public void preFetch()
    {
        if(_showLoading == true)
        {
            DialogManager dm = Locator.getInstance().getDialogManager();
            dm.showDialog(DialogManager.DialogType.k_eLoading, _fm, null, _message);
        }
    }


    /**
     * Server errors show their own message under a fixed title. Volley errors take their title and
     * text from the ProxyExceptionHandler, and a click passes the error back to it. Anything else
     * shows its localized message.
     */
    public void onException(final Exception ex)
    {
        DialogManager dm = Locator.getInstance().getDialogManager();
        final ProxyExceptionHandler proxyHandler = Locator.getInstance().getProxyExceptionHandler();

        if(ex instanceof Score11ServerException)
        {
            dm.showDialog(DialogManager.DialogType.k_eError, _fm, "ERROR", ex.getMessage());
        }
        else if(ex instanceof VolleyError)
        {

            dm.showDialog(DialogManager.DialogType.k_eError, _fm, proxyHandler.getTitle(ex), proxyHandler.getMessage(ex), new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    proxyHandler.handleException(ex);
                }
            });
        }
        else
        {
            dm.showDialog(DialogManager.DialogType.k_eError, _fm, "ERROR", ex.getLocalizedMessage());
        }
    }

    public void postFetch()
    {
        if(_showLoading == true)
        {
            DialogManager dm = Locator.getInstance().getDialogManager();
            dm.dismissDialog(DialogManager.DialogType.k_eLoading);
            // Clearing the flag means a later preFetch on the same handler shows no loading
            // dialog.
            _showLoading = false;
        }
    }
}
