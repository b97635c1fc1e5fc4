/*
 * Lists the user's teams for one match, using the team ids in the cached joined-contest info and
 * fetching each team into the shared cache. On every resume it cancels its own earlier requests
 * and sends one request per team id. It also sends one player-list request when that list is not
 * cached. A shared counter of outstanding replies is lowered by responseReceived on success and on
 * failure alike, and the team ids go to the adapter once it reaches zero. Tapping a team row
 * primes the shared TeamSelector and opens CreateTeamActivity; the create button opens it with
 * only the match id.
 */
package com.syritra.scorecricket11;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syritra.scorecricket11.core.Locator;
import com.syritra.scorecricket11.core.RequestFactory;
import com.syritra.scorecricket11.core.Score11Activity;
import com.syritra.scorecricket11.core.TeamSelector;
import com.syritra.scorecricket11.responses.MyContest;
import com.syritra.scorecricket11.responses.MyContests;
import com.syritra.scorecricket11.responses.PlayerList;
import com.syritra.scorecricket11.responses.Team;
import com.syritra.scorecricket11.ui.adapters.TeamListAdapter;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamsActivity extends Score11Activity implements View.OnClickListener {
    /**
     * Intent extra key under which callers pass the match id, read once in onCreate.
     */
    public static final String EXTRA_MATCH_ID = "match-id";

    private final String TAG = MyTeamsActivity.class.getSimpleName();
    private String _matchId;
    private Button _createTeamBtn;
    private MyContest _myContest;
    private ListView _teamsLV;
    private TeamListAdapter _teamsLA;
    /**
     * Counts outstanding requests. The list is filled when it drops to zero.
     */
    int _pendingResponses;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_teams);

        _matchId = getIntent().getStringExtra(EXTRA_MATCH_ID);
        // The contest comes only from the cached MyContests. If it holds nothing for this match, no
        // team requests are made.
        _myContest = ((MyContests)Locator.getInstance().getCache().get(MyContests.getKey())).getJoinedInfo(_matchId);
        _teamsLV = (ListView)findViewById(R.id.lv_my_teams);
        // onClick expects team rows with id li_team_1 whose view tag holds the team id.
        _teamsLA = new TeamListAdapter(this, this, "");
        _teamsLV.setAdapter(_teamsLA);

        _createTeamBtn = (Button)findViewById(R.id.btn_team_create);
        _createTeamBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // loadTeams must run first because it zeroes the counter; the player request below then
        // adds one. For example, two teams plus an uncached player list give a count of 3, and the
        // list fills only after all three replies.
        loadTeams();
        // The player list is cached per match, so it is requested only when no entry exists under
        // this match's key.
        PlayerList pl = (PlayerList)Locator.getInstance().getCache().get(PlayerList.getKey(_matchId));
        if (pl == null){
            _pendingResponses++;
            Locator.getInstance().getRequestQ().add(RequestFactory.CreateMatchPlayersRequest(_matchId,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("TAG", response.toString());
                            // The success path and the parse-failure path each call
                            // responseReceived exactly once, so a bad reply still brings the count
                            // down.
                            try {
                                PlayerList playerList = new PlayerList();
                                playerList.fromJson(_matchId, response.getJSONArray("data"));
                                responseReceived();
                            } catch (JSONException ex) {
                                Log.e(TAG, ex.getMessage());
                                Toast.makeText(MyTeamsActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                responseReceived();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, error.toString());
                            Toast.makeText(MyTeamsActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            responseReceived();
                        }
                    }).setTag(this));
        }

    }

    void loadTeams(){
        // Restarts the count on each resume; requests from an earlier resume are cancelled, so
        // their replies are not counted.
        Locator.getInstance().getRequestQ().cancelAll(this);
        _pendingResponses = 0;
        // With no contest or no team list the loop counts nothing, and only the player request, if
        // any, is outstanding.
        if (_myContest != null && _myContest.getTeams() != null){
            for (int i = 0; i < _myContest.getTeams().size(); i++){
                _pendingResponses++;
                String tid = _myContest.getTeams().get(i);
                loadTeam(tid);
            }
        }
    }

    /**
     * Fetches one team and stores it under Team.getKey(teamId), where onClick reads it later. The
     * caller must raise the counter once per call, because each reply lowers it once.
     */
    void loadTeam(String teamId){
        // A final copy is kept so the anonymous listener can use the id as the cache key.
        final String tid = teamId;
        Locator.getInstance().getRequestQ().add(RequestFactory.createGetTeamRequest(teamId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, response.toString());
                        try{
                            JSONObject teamObj = response.getJSONObject("data");
                            Gson gson = new Gson();
                            // Gson maps the fields of the "data" object onto Team by name.
                            Team team = gson.fromJson(teamObj.toString(), Team.class);
                            Locator.getInstance().getCache().put(Team.getKey(tid), team);
                            responseReceived();
                        }
                        catch (JSONException ex){
                            Log.e(TAG, ex.getMessage());
                            Toast.makeText(MyTeamsActivity.this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            responseReceived();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, error.toString());
                        Toast.makeText(MyTeamsActivity.this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        responseReceived();
                    }
                }).setTag(this));
    }

    /**
     * Called once per response, failed ones included, so one failure does not keep the list empty.
     * Without joined info for the match there are no teams to list.
     */
    void responseReceived(){
        _pendingResponses--;
        // For example, with two replies pending, the first brings the count to 1 and the second to
        // 0, which hands the team ids and match id to the adapter.
        if (_pendingResponses == 0 && _myContest != null){
            _teamsLA.setTeams(_myContest.getTeams(), _matchId);
        }
    }

    @Override
    public void onClick(View v){
        // All team rows share this id; the view tag tells which team was tapped.
        if (v.getId() == R.id.li_team_1){
            String tid = (String)v.getTag();
            Team t = (Team)Locator.getInstance().getCache().get(Team.getKey(tid));

            TeamSelector ts = Locator.getInstance().getTeamSelector();
            // The selector is shared app-wide, so it is reset before the new match and team ids
            // are set and the cached team is loaded into it.
            ts.reset();
            ts.setMatchId(_matchId);
            ts.setTeamId(tid);
            ts.loadTeam(t);

            // CreateTeamActivity loads the team from the match and team ids it is started with.
            Intent i = new Intent(this, CreateTeamActivity.class);
            i.putExtra(CreateTeamActivity.EXTRA_MATCH_ID, _matchId);
            i.putExtra(CreateTeamActivity.EXTRA_TEAM_ID, tid);
            startActivity(i);
        }
        else if (v.getId() == R.id.btn_team_create){
            Intent i = new Intent(this, CreateTeamActivity.class);
            // No team id is passed on this path.
            i.putExtra(EXTRA_MATCH_ID, _matchId);
            startActivity(i);
        }
    }
}
