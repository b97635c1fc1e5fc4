/*
 * Base handler that also carries a team id, set by callers.
 */
package com.syritra.scorecricket11.core.APIHandlers;

public abstract class CreateTeamAPIHandler extends BasicAPIHandler
{
    protected String _teamId;

    public void setTeamId(String teamId)
    {
        _teamId = teamId;
    }

}
