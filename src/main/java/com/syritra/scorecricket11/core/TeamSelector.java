/*
 * Keeps a selection of up to 11 players for a match and enforces limits both by role and by side.
 * trySelect checks the overall size, handleSelection checks the role's upper limit, and
 * tryAddPlayer checks the per-side cap. tryAddPlayer then updates three maps together: _players by
 * id, _rolesCount by role and _teamCount by side. remove reverses those updates, and canSubmit
 * checks the lower limits once building is done. reset must seed the role counts, since every role
 * lookup unboxes the stored Integer.
 */
package com.syritra.scorecricket11.core;

import com.syritra.scorecricket11.responses.Player;
import com.syritra.scorecricket11.responses.PlayerList;
import com.syritra.scorecricket11.responses.Team;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamSelector
{
    String _matchId;
    String _contestId;
    String _teamId;
    String _groupId;

    Player _captain;
    Player _viceCaptain;

    /**
     * Per-role bounds: maxima are checked as each player is added, minima only in canSubmit.
     */
    final int MIN_BOWLERS = 3;
    final int MAX_BOWLERS = 5;
    final int MIN_BATSMEN = 3;
    final int MAX_BATSMEN = 5;
    final int MIN_AR = 1;
    final int MAX_AR = 3;
    final int REQ_KEEPER = 1;

    /**
     * Most players one side may contribute to the 11.
     */
    final int ONE_TEAM_SIZE = 7;
    public static final int TEAM_SIZE = 11;

    public enum TeamSelectionErrors
    {
        e_NoError,
        e_Max11PlayersAllowed,
        e_Max7PlayersPerTeam,
        e_Max1KeeperAllowed,
        e_Max3AllRoundersAllowed,
        e_Max5BatsmenAllowed,
        e_Max5BowlersAllowed,

        e_Min1KeeperRequired,
        e_Min3BatsmenRequired,
        e_Min3BowlersRequired,
        e_Min1AllRounderRequired,
        e_11PlayersRequired,
    }

    /**
     * Selected players keyed by id; its size is the team size compared with TEAM_SIZE.
     */
    Map<String, Player> _players;
    /**
     * Selected count per role, kept in step with _players by tryAddPlayer and remove.
     */
    Map<Player.PlayerRole, Integer> _rolesCount;
    /**
     * Selected count per side, keyed by Player.team; a side gets an entry on its first selection.
     */
    Map<String, Integer> _teamCount;

    public TeamSelector()
    {
        _players = new HashMap<String, Player>();
        _rolesCount = new HashMap<Player.PlayerRole, Integer>();
        _teamCount = new HashMap<String, Integer>();
        // Seeds the four role counts at zero; the checks below unbox them and would fail on a
        // missing key.
        reset();
    }

    /**
     * Clears the selection and the match, contest and team ids, so the match id must be set again
     * before loadTeam.
     */
    public void reset()
    {
        _rolesCount.put(Player.PlayerRole.e_Batsman, 0);
        _rolesCount.put(Player.PlayerRole.e_Bowler, 0);
        _rolesCount.put(Player.PlayerRole.e_AllRounder, 0);
        _rolesCount.put(Player.PlayerRole.e_keeper, 0);
        _players.clear();
        _teamCount.clear();
        _matchId = null;
        _contestId = null;
        _teamId = null;
    }
    public void setContestId(String id)
    {
        _contestId = id;
    }
    public void setMatchId(String m)
    {
        _matchId = m;
    }
    public String getMatchId()
    {
        return _matchId;
    }
    public String getContestId()
    {
        return _contestId;
    }
    public void setTeamId(String id)
    {
        _teamId = id;
    }
    public String getTeamId()
    {
        return _teamId;
    }

    /**
     * Exactly one keeper: REQ_KEEPER is the minimum here and, through canSelectKeeper, also the
     * maximum.
     */
    Boolean keeperConditionMet()
    {
        return _rolesCount.get(Player.PlayerRole.e_keeper) == REQ_KEEPER;
    }
    Boolean batsmenConditionMet()
    {
        return _rolesCount.get(Player.PlayerRole.e_Batsman) >= MIN_BATSMEN;
    }
    Boolean bowlerConditionMet()
    {
        return _rolesCount.get(Player.PlayerRole.e_Bowler) >= MIN_BOWLERS;
    }
    Boolean allrounderConditionMet()
    {
        return _rolesCount.get(Player.PlayerRole.e_AllRounder) >= MIN_AR;
    }
    Boolean teamSizeConditionMet()
    {
        return _players.size() == TEAM_SIZE;
    }

    /**
     * Upper-limit checks use a strict less-than. With MAX_BATSMEN at 5, four selected allows a
     * fifth batsman and five refuses a sixth.
     */
    Boolean canSelectBatsman()
    {
        return _rolesCount.get(Player.PlayerRole.e_Batsman) < MAX_BATSMEN;
    }

    Boolean canSelectBowler()
    {
        return _rolesCount.get(Player.PlayerRole.e_Bowler) < MAX_BOWLERS;
    }

    Boolean canSelectAllRounder()
    {
        return _rolesCount.get(Player.PlayerRole.e_AllRounder) < MAX_AR;
    }

    Boolean canSelectKeeper()
    {
        return _rolesCount.get(Player.PlayerRole.e_keeper) < REQ_KEEPER;
    }

    /**
     * Called only after the role limit has passed; applies the per-side cap. Example: with 7
     * already from one side, teamPlayerCount + 1 is 8, so e_Max7PlayersPerTeam is returned and no
     * map changes.
     */
    TeamSelectionErrors tryAddPlayer(Player player)
    {
        // Seeds an unseen side at zero so the unboxing get below has a value.
        if(!_teamCount.containsKey(player.team))
        {
            _teamCount.put(player.team, 0);
        }

        int teamPlayerCount = _teamCount.get(player.team);
        int roleCount = _rolesCount.get(player.getRole());

        TeamSelectionErrors ret;

        if(teamPlayerCount + 1 > ONE_TEAM_SIZE)
        {
            ret = TeamSelectionErrors.e_Max7PlayersPerTeam;
        }
        else
        {
            _teamCount.put(player.team, ++teamPlayerCount);
            _rolesCount.put(player.getRole(), ++roleCount);

            _players.put(player.id, player);
            ret = TeamSelectionErrors.e_NoError;
        }

        return ret;
    }

    /**
     * Routes by role to the matching upper-limit check, then to tryAddPlayer. A role outside the
     * four tested leaves ret at e_NoError and adds nothing.
     */
    TeamSelectionErrors handleSelection(Player player)
    {
        TeamSelectionErrors ret = TeamSelectionErrors.e_NoError;

        if(player.getRole() == Player.PlayerRole.e_keeper)
        {
            if (canSelectKeeper())
            {
                ret = tryAddPlayer(player);
            }
            else
            {
                ret = TeamSelectionErrors.e_Max1KeeperAllowed;
            }
        }
        else if(player.getRole() == Player.PlayerRole.e_AllRounder)
        {
            if(canSelectAllRounder())
            {
                ret = tryAddPlayer(player);
            }
            else
            {
                ret = TeamSelectionErrors.e_Max3AllRoundersAllowed;
            }
        }
        else if(player.getRole() == Player.PlayerRole.e_Batsman)
        {
            if(canSelectBatsman())
            {
                ret = tryAddPlayer(player);
            }
            else
            {
                ret = TeamSelectionErrors.e_Max5BatsmenAllowed;
            }
        }
        else if(player.getRole() == Player.PlayerRole.e_Bowler)
        {
            if(canSelectBowler())
            {
                ret =  tryAddPlayer(player);
            }
            else
            {
                ret = TeamSelectionErrors.e_Max5BowlersAllowed;
            }
        }
        return ret;
    }

    /**
     * Entry point for picking a player. The size check comes first, so once 11 are chosen every
     * player gets e_Max11PlayersAllowed regardless of role or side.
     */
    public TeamSelectionErrors trySelect(Player p)
    {
        TeamSelectionErrors ret;
        if(_players.size() < TEAM_SIZE)
        {
            ret = handleSelection(p);
        }
        else
        {
            ret = TeamSelectionErrors.e_Max11PlayersAllowed;
        }

        return ret;
    }

    public Boolean isSelected(String playerId)
    {
        return _players.containsKey(playerId);
    }

    /**
     * Reverses tryAddPlayer's three updates. p's side must already be in _teamCount, because its
     * count is unboxed.
     */
    public void remove(Player p)
    {
        int roleCount = _rolesCount.get(p.getRole());
        int teamCount = _teamCount.get(p.team);

        _players.remove(p.id);
        _rolesCount.put(p.getRole(), roleCount-1);
        _teamCount.put(p.team, teamCount-1);
    }

    /**
     * Checks the minima in a fixed order and reports only the first failure. Example: 1 keeper, 5
     * batsmen, 5 bowlers and no all-rounder fill all 11 places yet return
     * e_Min1AllRounderRequired, since size is checked last.
     */
    public TeamSelectionErrors canSubmit()
    {
        TeamSelectionErrors err = TeamSelectionErrors.e_NoError;
        if(!keeperConditionMet())
        {
            err = TeamSelectionErrors.e_Min1KeeperRequired;
        }
        else if(!batsmenConditionMet())
        {
            err = TeamSelectionErrors.e_Min3BatsmenRequired;
        }
        else if(!bowlerConditionMet())
        {
            err = TeamSelectionErrors.e_Min3BowlersRequired;
        }
        else if(!allrounderConditionMet())
        {
            err = TeamSelectionErrors.e_Min1AllRounderRequired;
        }
        else if(!teamSizeConditionMet())
        {
            err = TeamSelectionErrors.e_11PlayersRequired;
        }
        return err;
    }

    /**
     * Rebuilds a saved team from the PlayerList cached under the current match id, so setMatchId
     * must come first. It does not reset, and it ignores trySelect results, so a player refused by
     * a limit is left out. Captain and vice captain come from t.c and t.vc.
     */
    public void loadTeam(Team t)
    {
        PlayerList pl = (PlayerList) Locator.getInstance().getCache().get(PlayerList.getKey(_matchId));

        for (int i = 0 ; i < t.getPlayers().size() ; i++)
        {
            String pid = t.getPlayers().get(i);
            Player p = pl.getPlayer(pid);
            trySelect(p);
        }
        _captain = pl.getPlayer(t.c);
        _viceCaptain = pl.getPlayer(t.vc);

    }
    /**
     * Returns 0 for a side with no selections yet.
     */
    public int getTeamPlayerCount(String team)
    {
        return _teamCount.containsKey(team)?_teamCount.get(team):0;
    }

    public int getTeamSize()
    {
        return _players.size();
    }
    public Player getCaptain()
    {
        return _captain;
    }
    public void setCaptain(Player c)
    {
        _captain = c;
    }
    public Player getViceCaptain()
    {
        return _viceCaptain;
    }
    public void setViceCaptain(Player vc)
    {
        _viceCaptain = vc;
    }
    /**
     * Returns a new list, so adding to or removing from it leaves the selection unchanged; its
     * order follows the HashMap and is unspecified.
     */
    public List<Player> getPlayers()
    {
        return (new ArrayList<Player>(_players.values()));
    }
    public int getWKCount()
    {
        return _rolesCount.get(Player.PlayerRole.e_keeper);
    }
    public int getBatsmenCount()
    {
        return _rolesCount.get(Player.PlayerRole.e_Batsman);
    }
    public int getAllroundersCount()
    {
        return _rolesCount.get(Player.PlayerRole.e_AllRounder);
    }
    public int getBowlersCount()
    {
        return _rolesCount.get(Player.PlayerRole.e_Bowler);
    }
    public void setGroupId(String groupId)
    {
        _groupId = groupId;
    }
    public String getGroupId()
    {
        return _groupId;
    }
}
