/*
 * Builds Volley JSON requests for one game server, one static factory method per endpoint; each
 * joins kHostName with a path template, fills any %s placeholders with the caller's ids, logs the
 * URL and returns the request without queueing it, so the caller must add it to a RequestQueue.
 * Responses and failures go only to the listeners passed in. Most user-specific requests attach a
 * session-id header read from the User singleton, and the login request is what writes that value
 * from the server's reply, so login has to succeed before those requests can carry a session. A
 * small set of POST requests get a long single-attempt retry policy.
 */
package com.syritra.scorecricket11.core;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestFactory {
    /**
     * Ends with a slash while every path template below starts without one, so plain concatenation
     * gives exactly one separator.
     */
    static public final String kHostName = "https://api.fantasyserver.example:8081/";

    static String kMatchList = "match/list";
    /**
     * Templates with %s are filled by String.format, for example matchId "m7" gives
     * "match/m7/players"; the value is inserted as-is with no URL encoding, so ids must already be
     * valid path text.
     */
    static String kMatchPlayers = "match/%s/players";
    static String kContestList = "contest/match/%s";
    static String kLogin = "user/login";
    static String kMyContest = "user/match/%s";
    /**
     * kCreateTeam, kGetTeam and kUpdateTeam share one path shape; the requests differ by method
     * (POST, GET, PUT), and the id filled in is a match id for create but a team id for get and
     * update.
     */
    static String kCreateTeam = "user/team/%s";
    static String kJoinContest = "user/contest/join";
    static String kGetTeam = "user/team/%s";
    static String kUpdateTeam = "user/team/%s";;
    /**
     * Takes two arguments in order: contest id, then the page offset.
     */
    static String kContestLeaderboard = "contest/%s/leaderboard/%s";
    static String kUserContests = "user/contests";
    static String kMatchInfo = "match/%s/info";
    static String kUserRanks = "user/ranks/%s";
    static String kMatchPlayerPoints = "contest/%s/playerpoints";
    static String kGetUser = "user";

    /**
     * Used only to tag the verbose log of each built URL.
     */
    final static String TAG = RequestFactory.class.getSimpleName();

    /**
     * Passing null as the JSON body makes JsonObjectRequest send a GET with no body; this request
     * adds no session header.
     */
    public static JsonObjectRequest CreateMatchListRequest(Response.Listener<JSONObject> responseListener,
                                                           Response.ErrorListener errorListener) {

        String url = kHostName + kMatchList;
        Log.v(TAG, url);
        return new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener);
    }

    public static JsonObjectRequest CreateMatchPlayersRequest(String matchId, Response.Listener<JSONObject> responseListener,
                                                           Response.ErrorListener errorListener) {

        String url = kHostName + String.format(kMatchPlayers, matchId);
        Log.v(TAG, url);
        return new JsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener);
    }


    public static JsonObjectRequest CreateContestListRequest(String matchId, Response.Listener<JSONObject> resListener,
                                                             Response.ErrorListener errListener) {
        String url = kHostName + String.format(kContestList, matchId);
        Log.v(TAG, url);
        return new JsonObjectRequest(Request.Method.GET, url, null, resListener, errListener);
    }

    public static JsonObjectRequest CreateLoginRequest(JSONObject body,
                                                       Response.Listener<JSONObject> resListener,
                                                       Response.ErrorListener errListener) {
        String url = kHostName + kLogin;
        Log.v(TAG, url);
        // Anonymous subclass so the login reply's headers can be read before the body reaches the
        // listener.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, body, resListener, errListener) {
            // Stores the session id sent back by the server for later authenticated requests
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Volley parses on its network thread before delivering to resListener, so the
                // session id is stored before the listener runs; Map.get returns null when the
                // header is absent, and that null is what gets stored.
                User.getInstance().setSessionId(response.headers.get("session-id"));
                // The header is saved before the body is parsed, so it is kept even when the body
                // is not valid JSON and an error is returned instead.
                return super.parseNetworkResponse(response);
            }
        };

        return req;
    }

    public static JsonObjectRequest createUserMatchInfoRequest(String matchId, Response.Listener<JSONObject> resListener,
                                                               Response.ErrorListener errListener)  {
        // Despite the method name, the path comes from kMyContest, e.g. "user/match/m7".
        String url = kHostName + String.format(kMyContest, matchId);
        Log.v(TAG, url);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, resListener, errListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session-id", User.getInstance().getSessionId());
                return params;
            }
        };

        return req;
    }

    public static JsonObjectRequest createNewTeamRequest(String matchId, JSONObject body,
                                                            Response.Listener<JSONObject> resListener,
                                                            Response.ErrorListener errorListener) {
        String url = kHostName + String.format(kCreateTeam, matchId);
        Log.v(TAG, url);
        JsonObjectRequest req =  new JsonObjectRequest(Request.Method.POST, url, body, resListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session-id", User.getInstance().getSessionId());
                return params;
            }
        };

        // 55000 ms timeout with 0 retries means the POST is sent once and waits up to 55 seconds,
        // instead of being re-sent after a timeout and possibly creating the team twice.
        req.setRetryPolicy(new DefaultRetryPolicy(
                55000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return req;
    }

    public static JsonObjectRequest createUpdateTeamRequest(String teamId, JSONObject body,
                                                            Response.Listener<JSONObject> resListener,
                                                            Response.ErrorListener errorListener) {
        String url = kHostName + String.format(kUpdateTeam, teamId);
        Log.v(TAG, url);
        // A PUT with the session header; no retry policy is set here, so Volley's default timeout
        // and retry count apply.
        return new JsonObjectRequest(Request.Method.PUT, url, body, resListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session-id", User.getInstance().getSessionId());
                return params;
            }
        };
    }

    public static JsonObjectRequest createJoinContestRequest(JSONObject body,
                                                             Response.Listener<JSONObject> resListener,
                                                             Response.ErrorListener errorListener) {
        // The path has no id; which contest and team to join must be carried in body.
        String url = kHostName + kJoinContest;
        Log.v(TAG, url);
        JsonObjectRequest req =  new JsonObjectRequest(Request.Method.POST, url, body, resListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session-id", User.getInstance().getSessionId());
                return params;
            }
        };

        // Same single-attempt, 55-second policy as team creation, so a slow join is not submitted
        // again.
        req.setRetryPolicy(new DefaultRetryPolicy(
                55000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return req;
    }

    public static JsonObjectRequest createGetTeamRequest(String teamId,
                                                             Response.Listener<JSONObject> resListener,
                                                             Response.ErrorListener errorListener) {
        String url = kHostName + String.format(kGetTeam, teamId);
        Log.v(TAG, url);

        // Same path as team creation but sent as GET with no body, using a team id.
        return new JsonObjectRequest(Request.Method.GET, url, null, resListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session-id", User.getInstance().getSessionId());
                return params;
            }
        };

    }

    public static JsonObjectRequest createLeaderboardRequest(String contestId, int offset,
                                                             Response.Listener<JSONObject> resListener,
                                                             Response.ErrorListener errorListener) {
        // The offset is formatted with %d first, so contest "42" and offset 20 give
        // "contest/42/leaderboard/20"; like the other public reads, this sends no session header.
        String url = kHostName + String.format(kContestLeaderboard, contestId, String.format("%d", offset));
        Log.v(TAG, url);
        return new JsonObjectRequest(Request.Method.GET, url, null, resListener, errorListener);
    }

    public static JsonObjectRequest createGetMyContestsRequest( Response.Listener<JSONObject> resListener,
                                                             Response.ErrorListener errListener) {
        // Fixed path with no placeholder; which user is meant comes only from the session-id
        // header.
        String url = kHostName + kUserContests;
        Log.v(TAG, url);
        return new JsonObjectRequest(Request.Method.GET, url, null, resListener, errListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session-id", User.getInstance().getSessionId());
                return params;
            }
        };
    }

    public static JsonObjectRequest createGetMatchInfoRequest(String matchId, Response.Listener<JSONObject> resListener,
                                                              Response.ErrorListener errListener) {
        String url = kHostName + String.format(kMatchInfo , matchId);
        Log.v(TAG, url);
        // No session header is added, so match info is fetched the same way whether or not the
        // user is logged in.
        return new JsonObjectRequest(Request.Method.GET, url, null, resListener, errListener);
    }

    public static JsonObjectRequest createMyTeamRanksRequest(String matchId, Response.Listener<JSONObject> resListener,
                                                              Response.ErrorListener errListener) {
        // The path carries only the match id, so the ranks returned depend on the session-id
        // header added below.
        String url = kHostName + String.format(kUserRanks , matchId);
        Log.v(TAG, url);
        return new JsonObjectRequest(Request.Method.GET, url, null, resListener, errListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session-id", User.getInstance().getSessionId());
                return params;
            }
        };
    }

    public static JsonObjectRequest createGetMatchPlayerPointsRequest(String matchId, Response.Listener<JSONObject> resListener,
                                                                      Response.ErrorListener errListener) {
        // The single id fills the contest segment, e.g. "c5" gives "contest/c5/playerpoints"; sent
        // without a session header.
        String url = kHostName + String.format(kMatchPlayerPoints , matchId);
        Log.v(TAG, url);
        return new JsonObjectRequest(Request.Method.GET, url, null, resListener, errListener);
    }

    public static JsonObjectRequest createGetUserRequest( Response.Listener<JSONObject> resListener,
                                                                Response.ErrorListener errListener) {
        // Fetches the current user, identified only by the session-id header set at login.
        String url = kHostName + kGetUser;
        Log.v(TAG, url);
        return new JsonObjectRequest(Request.Method.GET, url, null, resListener, errListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session-id", User.getInstance().getSessionId());
                return params;
            }
        };
    }
}
