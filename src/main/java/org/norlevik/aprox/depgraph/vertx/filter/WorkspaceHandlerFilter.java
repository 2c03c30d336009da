/*
 * Guards the routes it is chained in front of: a request whose wsid names no entry in the shared
 * workspace map is answered 404 and stops there, and any other request goes on down the chain.
 */
package org.norlevik.aprox.depgraph.vertx.filter;

import java.util.Map;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.depgraph.model.Workspace;
import org.norlevik.vertx.vabr.filter.ExecutionChain;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * Runs before every depgraph route: a wsid that names no workspace is answered 404.
 */
public class WorkspaceHandlerFilter
{
    private final Map<String, Workspace> workspaces;

    public WorkspaceHandlerFilter( final Map<String, Workspace> workspaces )
    {
        this.workspaces = workspaces;
    }

    public void filter( final HttpServerRequest request, final ExecutionChain chain )
        throws Exception
    {
        final String wsid = request.params()
                                   .get( "wsid" );
        // Requests with no wsid parameter are passed on unchecked.
        if ( wsid != null && !workspaces.containsKey( wsid ) )
        {
            ResponseUtils.error( request, 404, "No such workspace: " + wsid );
        }
        else
        {
            chain.handle();
        }
    }
}
