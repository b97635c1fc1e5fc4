/*
 * Reads an error body's name and message from JSON with Gson; unlike the other responses, it is
 * not cached.
 */
package com.syritra.scorecricket11.responses;

import com.google.gson.Gson;

import org.json.JSONObject;

public class Score11ServerError {

    String name;
    String message;

    public static Score11ServerError fromJson(JSONObject errorObj) {
        Gson gson = new Gson();
        return gson.fromJson(errorObj.toString(), Score11ServerError.class);
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
