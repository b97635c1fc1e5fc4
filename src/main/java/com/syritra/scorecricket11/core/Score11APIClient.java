/*
 * Sends the app's backend calls through a shared Volley request queue and hands each JSON reply to
 * a model parser or, for user data, to the Locator cache. Every public method has the same shape:
 * call handler.preFetch, build a request through RequestFactory with a success listener and an
 * error listener, and add it to Locator's queue; the reply arrives later in one of those
 * listeners. Most success listeners treat a top-level "error" key as a server failure and
 * otherwise read the reply's "data". After a parse the handler gets onResponse then postFetch;
 * after a caught failure it gets postFetch then onException.
 */
package com.syritra.scorecricket11.core;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syritra.scorecricket11.body.JoinContestBody;
import com.syritra.scorecricket11.body.LoginBody;
import com.syritra.scorecricket11.core.APIHandlers.CreateTeamAPIHandler;
import com.syritra.scorecricket11.core.APIHandlers.Score11APIHandler;
import com.syritra.scorecricket11.responses.ContestList;
import com.syritra.scorecricket11.responses.LeaderBoard;
import com.syritra.scorecricket11.responses.MatchInfo;
import com.syritra.scorecricket11.responses.MatchList;
import com.syritra.scorecricket11.responses.MatchPlayerPoints;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.MyTeamRanks;
import com.syritra.scorecricket11.responses.PlayerList;
import com.syritra.scorecricket11.responses.Score11ServerError;
import com.syritra.scorecricket11.responses.Team;
import com.syritra.scorecricket11.responses.UserData;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class Score11APIClient {
    /**
     * Log tag, the simple class name, used by the log calls in this class.
     */
    String TAG = Score11APIClient.class.getSimpleName();

    /**
     * Fetches the match list. RequestFactory receives only the two listeners, so the request is
     * defined entirely there. The reply's "data" must be a JSON array, which MatchList.fromJson
     * consumes statically; this method keeps no reference to the result.
     */
    public void getMatches(final Score11APIHandler handler) {
        handler.preFetch();
        Locator.getInstance().getRequestQ().add(RequestFactory.CreateMatchListRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, response.toString());

                try {
                    // A reply with an "error" object is a server-side failure even though Volley
                    // delivered it as a success. It is rethrown as Score11ServerException so that
                    // the catch below reports it the same way as a parse failure.
                    if (response.has("error")){
                        throw new Score11ServerException(Score11ServerError.fromJson(response.getJSONObject("error")));
                    }
                    // getJSONArray throws JSONException when "data" is absent or is not an array,
                    // and that sends control to the JSONException catch.
                    MatchList.fromJson(response.getJSONArray("data"));

                    // On success onResponse runs before postFetch, the reverse of the failure
                    // paths, so whatever postFetch does happens after the handler has taken in the
                    // new data.
                    handler.onResponse();
                    handler.postFetch();
                } catch (JSONException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                } catch (Score11ServerException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP failures arrive here as a VolleyError instead of reaching the
                // success listener. The error is passed on unwrapped, so onException may receive a
                // JSONException, a Score11ServerException or a VolleyError, all of them subclasses
                // of Exception.
                Log.v(TAG, error.toString());
                handler.postFetch();

                handler.onException(error);
            }
        }));
    }

    /**
     * Logs the current user in. The body comes from the User singleton, is serialised with Gson
     * and is then re-parsed into a JSONObject, because the login request takes a JSONObject body.
     * A successful reply's "data" is mapped to UserData and cached, the same handling that getUser
     * uses.
     */
    public void login(final Score11APIHandler handler) {
        handler.preFetch();

        final Gson gson = new Gson();
        LoginBody reqBody = User.getInstance().getLoginBody();

        String jsonStr = gson.toJson(reqBody);
        Log.v(TAG, jsonStr);
        try {
            // new JSONObject(jsonStr) can throw JSONException before anything is queued, and that
            // case falls to the outer catch at the end of this method.
            Locator.getInstance().getRequestQ().add(RequestFactory.CreateLoginRequest(new JSONObject(jsonStr), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.v(TAG, response.toString());

                    Gson gson = new Gson();

                    try {

                        if (response.has("error")) {
                            throw new Score11ServerException(Score11ServerError.fromJson(response.getJSONObject("error")));
                        }

                        // Gson fills UserData from the "data" object by converting it back to a
                        // string first, because Gson reads text here and not org.json objects.
                        UserData userData = gson.fromJson(response.getJSONObject("data").toString(), UserData.class);
                        // The entry is stored under the fixed key from UserData.getKey(); getUser
                        // writes to the same key.
                        Locator.getInstance().getCache().put(UserData.getKey(), userData);

                        handler.onResponse();
                        handler.postFetch();
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.getMessage());
                        handler.postFetch();

                        handler.onException(ex);
                    } catch (Score11ServerException ex) {
                        Log.e(TAG, ex.getMessage());
                        handler.postFetch();

                        handler.onException(ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.toString());

                    handler.postFetch();
                    handler.onException(error);
                }
            }));
        } catch (JSONException ex) {
            // Reached only when building the request body failed, which happens synchronously
            // inside this call. preFetch has already run, so postFetch and onException both run
            // before login returns, and no network request is made.
            Log.e(TAG, ex.getMessage());
            handler.postFetch();

            handler.onException(ex);
        }
    }

    /**
     * Fetches the players for a match. This listener does not look for an "error" key and has no
     * Score11ServerException catch, so a reply without a "data" array ends in the JSONException
     * path whatever the server reported.
     */
    public void getPlayerList(final String matchId, final Score11APIHandler handler) {
        handler.preFetch();

        Locator.getInstance().getRequestQ().add(RequestFactory.CreateMatchPlayersRequest(matchId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("TAG", response.toString());
                try {
                    // A fresh PlayerList instance parses the array together with matchId; the
                    // instance is not kept afterwards.
                    new PlayerList().fromJson(matchId, response.getJSONArray("data"));

                    handler.onResponse();
                    handler.postFetch();
                } catch (JSONException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());
                handler.postFetch();

                handler.onException(error);
            }
        }));
    }

    /**
     * Creates a new team for the match held by the shared TeamSelector. The selector must already
     * hold the chosen players, captain and vice-captain, because they are read once here to build
     * the body. The handler is a CreateTeamAPIHandler so that the server's new team id can be
     * handed back to it.
     */
    public void createTeam(final CreateTeamAPIHandler handler) {
        handler.preFetch();
        final TeamSelector ts = Locator.getInstance().getTeamSelector();

        Team t = new Team(ts.getPlayers(), ts.getCaptain(), ts.getViceCaptain());
        final Gson gson = new Gson();

        String jsonStr = gson.toJson(t);

        Log.v(TAG, jsonStr);
        try {
            // The match id also comes from the selector, so the URL and the body describe the same
            // selection.
            Locator.getInstance().getRequestQ().add(RequestFactory.createNewTeamRequest(ts.getMatchId(), new JSONObject(jsonStr), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i(TAG, response.toString());
                    try {
                        if (response.has("error")) {
                            Score11ServerError error = Score11ServerError.fromJson(response.getJSONObject("error"));
                            throw new Score11ServerException(error);
                        }

                        // The reply's "data" is read as a string holding the new team id.
                        // setTeamId runs before onResponse so the handler can already read the id
                        // inside onResponse.
                        if (response.has("data")) {
                            handler.setTeamId(response.getString("data"));
                            handler.onResponse();
                            handler.postFetch();
                        }
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.getMessage());
                        handler.postFetch();

                        handler.onException(ex);
                    } catch (Score11ServerException ex) {
                        Log.e(TAG, ex.getMessage());
                        handler.postFetch();

                        handler.onException(ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.toString());
                    handler.postFetch();

                    handler.onException(error);
                }
            }));
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
            handler.postFetch();

            handler.onException(ex);
        }
    }

    /**
     * Loads the contests for a match. Here "data" is a JSON object and not an array, and it is
     * parsed together with matchId.
     */
    public void getMatchContests(final String matchId, final Score11APIHandler handler) {
        handler.preFetch();

        Locator.getInstance().getRequestQ().add(RequestFactory.CreateContestListRequest(matchId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, response.toString());

                try {
                    if (response.has("error")) {
                        Score11ServerError error = Score11ServerError.fromJson(response.getJSONObject("error"));
                        throw new Score11ServerException(error);
                    }

                    JSONObject contestList = response.getJSONObject("data");
                    ContestList.fromJson(matchId, contestList);

                    handler.onResponse();
                    handler.postFetch();
                } catch (JSONException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                } catch (Score11ServerException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());

                handler.postFetch();
                handler.onException(error);
            }
        }));
    }

    /**
     * Joins a contest with a given team. The parameters arrive in the order team, contest, match,
     * while JoinContestBody takes match, contest, team, so the constructor call reorders them;
     * keep that mapping if either signature changes. The reply's "data" goes through the same
     * MyContest.fromJson call as in getUserTeamsAndContests.
     */
    public void joinContest(final String teamId, final String contestId, final String matchId, final Score11APIHandler handler) {
        handler.preFetch();
        JoinContestBody body = new JoinContestBody(matchId, contestId, teamId);

        final Gson gson = new Gson();
        final String jsonStr = gson.toJson(body);
        Log.v(TAG, jsonStr);
        try {
            Locator.getInstance().getRequestQ().add(RequestFactory.createJoinContestRequest(new JSONObject(jsonStr), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.v(TAG, response.toString());

                    try {
                        if (response.has("error")) {
                            Score11ServerError error = Score11ServerError.fromJson(response.getJSONObject("error"));
                            throw new Score11ServerException(error);
                        }

                        MyContest.fromJson(matchId, response.getJSONObject("data"));

                        handler.onResponse();
                        handler.postFetch();
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.getMessage());
                        handler.postFetch();

                        handler.onException(ex);
                    } catch (Score11ServerException ex) {
                        Log.e(TAG, ex.getMessage());
                        handler.postFetch();

                        handler.onException(ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.toString());

                    handler.postFetch();
                    handler.onException(error);
                }
            }));
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString());

            // As in login, a body that cannot be re-parsed finishes the call synchronously, with
            // postFetch and onException called before joinContest returns.
            handler.postFetch();
            handler.onException(ex);
        }
    }

    /**
     * Fetches the user's teams and contests for one match. The parsing is identical to what
     * joinContest does after a join, so both calls leave the same kind of result.
     */
    public void getUserTeamsAndContests(final String matchId, final Score11APIHandler handler) {
        handler.preFetch();

        Locator.getInstance().getRequestQ().add(RequestFactory.createUserMatchInfoRequest(matchId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, response.toString());

                try {
                    if (response.has("error")) {
                        Score11ServerError error = Score11ServerError.fromJson(response.getJSONObject("error"));
                        throw new Score11ServerException(error);
                    }

                    MyContest.fromJson(matchId, response.getJSONObject("data"));

                    handler.onResponse();
                    handler.postFetch();
                } catch (JSONException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                } catch (Score11ServerException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());

                handler.postFetch();
                handler.onException(error);
            }
        }));
    }

    /**
     * Fetches one team by id. Team.fromJson takes the JSON first and the id second, the reverse of
     * parsers here such as ContestList.fromJson(matchId, ...).
     */
    public void getTeam(final String teamId, final Score11APIHandler handler) {
        handler.preFetch();

        Locator.getInstance().getRequestQ().add(RequestFactory.createGetTeamRequest(teamId, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, response.toString());

                try {
                    if (response.has("error")) {
                        Score11ServerError error = Score11ServerError.fromJson(response.getJSONObject("error"));
                        throw new Score11ServerException(error);
                    }

                    Team.fromJson(response.getJSONObject("data"), teamId);

                    handler.onResponse();
                    handler.postFetch();
                } catch (JSONException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                } catch (Score11ServerException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());

                handler.postFetch();
                handler.onException(error);
            }
        }));
    }

    /**
     * Sends the TeamSelector's current players, captain and vice-captain as an update to an
     * existing team. It builds the same Team body as createTeam but addresses the request by
     * ts.getTeamId() instead of the match id, so the selector must hold the team being edited.
     */
    public void updateTeam(final Score11APIHandler handler) {
        handler.preFetch();

        TeamSelector ts = Locator.getInstance().getTeamSelector();
        Team t = new Team(ts.getPlayers(), ts.getCaptain(), ts.getViceCaptain());

        // Make body
        final Gson gson = new Gson();
        String jsonStr = gson.toJson(t);

        Log.v(TAG, jsonStr);
        try {
            Locator.getInstance().getRequestQ().add(RequestFactory.createUpdateTeamRequest(ts.getTeamId(), new JSONObject(jsonStr), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.v(TAG, response.toString());

                    try {
                        if (response.has("error")) {
                            throw new Score11ServerException(Score11ServerError.fromJson(response.getJSONObject("error")));
                        }

                        // The success reply is not parsed: a reply without an "error" key counts
                        // as success, and onResponse gets no new data from it.
                        handler.onResponse();
                        handler.postFetch();
                    } catch (JSONException ex) {
                        Log.e(TAG, ex.getMessage());
                        handler.postFetch();

                        handler.onException(ex);
                    } catch (Score11ServerException ex) {
                        Log.e(TAG, ex.getMessage());
                        handler.postFetch();

                        handler.onException(ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, error.toString());

                    handler.postFetch();
                    handler.onException(error);
                }
            }));
        } catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
            handler.postFetch();

            handler.onException(ex);
        }
    }

    /**
     * Loads a leaderboard page for a contest. The same offset is passed both to the request and to
     * LeaderBoard.fromJson, so the parsed array is matched with the offset that was asked for; two
     * calls with different offsets make two independent requests.
     */
    public void getLeaderboard(final String contestId, final int offset, final Score11APIHandler handler) {
        handler.preFetch();

        Locator.getInstance().getRequestQ().add(RequestFactory.createLeaderboardRequest(contestId, offset, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, response.toString());

                // The catches here list Score11ServerException first, but the order has no effect,
                // because it and JSONException are unrelated Exception subclasses and each is
                // caught only by its own block.
                try {
                    if (response.has("error")) {
                        Score11ServerError error = Score11ServerError.fromJson(response.getJSONObject("error"));
                        throw new Score11ServerException(error);
                    }

                    LeaderBoard.fromJson(contestId, offset, response.getJSONArray("data"));

                    handler.onResponse();
                    handler.postFetch();
                } catch (Score11ServerException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());

                handler.postFetch();
                handler.onException(error);
            }
        }));
    }

    /**
     * Loads the user's contests without any match id, either in the request or in the parse;
     * "data" is an object handed to MyContests.fromJson.
     */
    public void getMyContests(final Score11APIHandler handler) {
        handler.preFetch();

        Locator.getInstance().getRequestQ().add(RequestFactory.createGetMyContestsRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, response.toString());

                try {
                    if (response.has("error")) {
                        Score11ServerError error = Score11ServerError.fromJson(response.getJSONObject("error"));
                        throw new Score11ServerException(error);
                    }

                    MyContests.fromJson(response.getJSONObject("data"));

                    handler.onResponse();
                    handler.postFetch();
                } catch (Score11ServerException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());

                handler.postFetch();
                handler.onException(error);
            }
        }));
    }

    /**
     * Loads details for one match; MatchInfo.fromJson takes the data object first and the match id
     * second.
     */
    public void getMatchInfo(final String matchId, final Score11APIHandler handler) {
        handler.preFetch();

        Locator.getInstance().getRequestQ().add(RequestFactory.createGetMatchInfoRequest(matchId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, response.toString());

                try {
                    if (response.has("error")) {
                        Score11ServerError error = Score11ServerError.fromJson(response.getJSONObject("error"));
                        throw new Score11ServerException(error);
                    }

                    MatchInfo.fromJson(response.getJSONObject("data"), matchId);

                    handler.onResponse();
                    handler.postFetch();
                } catch (Score11ServerException ex) {
                    // getMessage here returns the server error's own message, and Android's Log.e
                    // throws on a null message, so the log call is skipped in that case while the
                    // handler is still notified.
                    if ((ex.getMessage() != null))
                    {
                        Log.e(TAG, ex.getMessage());

                    }
                    handler.postFetch();

                    handler.onException(ex);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());

                handler.postFetch();
                handler.onException(error);
            }
        }));
    }

    /**
     * Fetches team ranks for a match, passing the data object first and matchId second to
     * MyTeamRanks.fromJson.
     */
    public void getMyTeamRanks(final String matchId, final Score11APIHandler handler) {
        handler.preFetch();

        Locator.getInstance().getRequestQ().add(RequestFactory.createMyTeamRanksRequest(matchId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, response.toString());

                try {
                    if (response.has("error")) {
                        Score11ServerError error = Score11ServerError.fromJson(response.getJSONObject("error"));
                        throw new Score11ServerException(error);
                    }

                    MyTeamRanks.fromJson(response.getJSONObject("data"), matchId);

                    handler.onResponse();
                    handler.postFetch();
                } catch (Score11ServerException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());

                handler.postFetch();
                handler.onException(error);
            }
        }));
    }


    /**
     * Fetches the player points for a match and parses the data object with matchId. The error
     * check and the callback order are the same as in the other match-scoped calls.
     */
    public void getMatchPlayerPoints(final String matchId, final Score11APIHandler handler) {
        handler.preFetch();

        Locator.getInstance().getRequestQ().add(RequestFactory.createGetMatchPlayerPointsRequest(matchId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, response.toString());

                try {
                    if (response.has("error")) {
                        Score11ServerError error = Score11ServerError.fromJson(response.getJSONObject("error"));
                        throw new Score11ServerException(error);
                    }

                    MatchPlayerPoints.fromJson(response.getJSONObject("data"), matchId);

                    handler.onResponse();
                    handler.postFetch();
                } catch (Score11ServerException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                } catch (JSONException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());

                handler.postFetch();
                handler.onException(error);
            }
        }));
    }

    /**
     * Fetches the user record without sending a login body. The reply is mapped to UserData and
     * cached under the same key that login uses.
     */
    public void getUser(final Score11APIHandler handler) {
        handler.preFetch();

        Locator.getInstance().getRequestQ().add(RequestFactory.createGetUserRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v(TAG, response.toString());

                final Gson gson = new Gson();

                try {

                    if (response.has("error")) {
                        throw new Score11ServerException(Score11ServerError.fromJson(response.getJSONObject("error")));
                    }

                    UserData userData = gson.fromJson(response.getJSONObject("data").toString(), UserData.class);
                    Locator.getInstance().getCache().put(UserData.getKey(), userData);

                    handler.onResponse();
                    handler.postFetch();
                } catch (JSONException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                } catch (Score11ServerException ex) {
                    Log.e(TAG, ex.getMessage());
                    handler.postFetch();

                    handler.onException(ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());

                handler.postFetch();
                handler.onException(error);
            }
        }));
    }
}
