/*
 * Callbacks an API request uses around fetching, responding, failing and finishing.
 */
package com.syritra.scorecricket11.core.APIHandlers;

public interface Score11APIHandler
{
    public void preFetch();

    public void onResponse();

    public void onException(Exception ex);

    public void postFetch();
}
