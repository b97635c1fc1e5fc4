/*
 * Turns exceptions into display titles, messages and categories, and forwards them to one
 * registered ExceptionHandler. Volley timeouts and lost connections get their own string resources
 * and categories. Any other Volley error uses its toString text, and a non-Volley exception uses
 * its own message.
 */
package com.syritra.scorecricket11.core;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.syritra.scorecricket11.R;

public class ProxyExceptionHandler {
    ExceptionHandler _eh;
    Context _ctxt;
    public ProxyExceptionHandler(Context ctxt){
        _ctxt = ctxt;
    }

    public void setExceptionHandler(ExceptionHandler eh){
        // Only one handler is held; a later call replaces the earlier one.
        _eh = eh;
    }

    public String getTitle(Exception ex){
        if (ex instanceof VolleyError)
            return _ctxt.getResources().getString(R.string.title_error_network);
        // Non-Volley exceptions get this fixed title.
        return "ERROR";
    }

    public String getMessage(Exception ex){
        if (ex instanceof VolleyError)
            return getVolleyErrorMessage((VolleyError)ex);
        return ex.getMessage();
    }

    String getVolleyErrorMessage(VolleyError err){
        // Timeout is tested before no-connection; other Volley errors fall through to toString.
        if (err instanceof TimeoutError )
            return _ctxt.getResources().getString(R.string.message_error_socket_timeout);
        else if (err instanceof NoConnectionError)
            return _ctxt.getResources().getString(R.string.message_error_no_connection);

        return err.toString();
    }

    ExceptionHandler.ExceptionCategory getCategory(Exception ex){
        if (ex instanceof TimeoutError )
            return ExceptionHandler.ExceptionCategory.k_eConnetionTimedOut;
        else if (ex instanceof NoConnectionError)
            return ExceptionHandler.ExceptionCategory.k_eNoConnection;
        else
            return ExceptionHandler.ExceptionCategory.k_eUnknown;
    }

    public void handleException(Exception ex){
        // With no handler registered, the exception is dropped.
        if (_eh != null){
            _eh.handleException(getCategory(ex));
        }
    }
}
