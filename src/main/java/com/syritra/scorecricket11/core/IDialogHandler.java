/*
 * Callback for a dialog's result, delivered as an int code.
 */
package com.syritra.scorecricket11.core;

public interface IDialogHandler {
    public void handleDialogAction(int result);
}
