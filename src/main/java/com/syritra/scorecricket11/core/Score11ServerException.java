/*
 * Wraps a server-reported error object as a checked exception. The constructor needs a non-null
 * error, and getName and getMessage read from that object on each call.
 */
package com.syritra.scorecricket11.core;

import com.syritra.scorecricket11.responses.Score11ServerError;

public class Score11ServerException extends Exception {
    Score11ServerError _error;


    public Score11ServerException(Score11ServerError err) {
        super(err.getMessage());
        _error = err;
    }

    public String getName() {
        return _error.getName();
    }

    @Override
    public String getMessage() {

        return _error.getMessage();
    }
}
