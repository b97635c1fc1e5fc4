/*
 * Callback for reported exceptions, each sorted into one of three categories.
 */
package com.syritra.scorecricket11.core;

public interface ExceptionHandler {
    public enum ExceptionCategory{
        k_eUnknown,
        k_eNoConnection,
        k_eConnetionTimedOut
    }
    void handleException(ExceptionCategory exCat);
}
