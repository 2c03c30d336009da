/*
 * Answers graph queries against one workspace. projectGraph, buildOrder and ancestryOf take their
 * project from the groupId, artifactId and version path parameters. variable, incomplete and
 * errors use scope instead, which takes the optional gav query parameter ("/g/a/v") and narrows
 * the answer to the projects of that project's graph; without the parameter the whole workspace is
 * used. reindex hands the workspace's read projects, or just the one named by gav, back to
 * PomReader.resolve and answers with the projects that call returns.
 */
package org.norlevik.aprox.depgraph.vertx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Set;
import java.util.TreeSet;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.depgraph.model.PomReader;
import org.norlevik.aprox.depgraph.model.Workspace;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonObject;

/**
 * Walks of a workspace's graph: a project's graph, build order and ancestry; its variable,
 * incomplete and failed projects; reading projects again.
 */
public class GraphResource
    extends AbstractDepgraphResource
{
    private final PomReader reader;

    public GraphResource( final Map<String, Workspace> workspaces, final PomReader reader )
    {
        super( workspaces );
        this.reader = reader;
    }

    public void projectGraph( final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            // The graph is asked for with a single root, the project of the path.
            ResponseUtils.json( request, 200, relationships( ws.graphOf( List.of( gav( request ) ), null ) ) );
        }
    }

    public void buildOrder( final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            ResponseUtils.json( request, 200, projects( ws.buildOrder( gav( request ) ) ) );
        }
    }

    public void ancestryOf( final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            ResponseUtils.json( request, 200, projects( ws.ancestry( gav( request ) ) ) );
        }
    }

    public void variable( final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            final Set<String> variable = new TreeSet<>();
            for ( final String gav : scope( ws, request ) )
            {
                // The version is the text after the last ':'. "org.x:lib:1.0-SNAPSHOT" counts as
                // variable through its suffix, and "org.x:lib:[1.0,2.0)" through its leading
                // bracket. "org.x:lib:1.0" does not count. The TreeSet sorts the answer.
                final String version = gav.substring( gav.lastIndexOf( ':' ) + 1 );
                if ( version.endsWith( "SNAPSHOT" ) || version.startsWith( "[" ) || version.startsWith( "(" ) )
                {
                    variable.add( gav );
                }
            }
            ResponseUtils.json( request, 200, projects( variable ) );
        }
    }

    public void incomplete( final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            final Set<String> incomplete = scope( ws, request );
            // What remains are the projects in scope that have not been read: here the result is
            // scope minus the read set.
            incomplete.removeAll( ws.getRead() );
            ResponseUtils.json( request, 200, projects( incomplete ) );
        }
    }

    public void errors( final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            final Map<String, String> errors = ws.getErrors();
            // Removing keys from keySet drops those map entries, so only errors of projects in
            // scope stay. The TreeMap below orders them by gav.
            errors.keySet()
                  .retainAll( scope( ws, request ) );
            ResponseUtils.json( request, 200, new JsonObject().putObject( "errors", new JsonObject( new TreeMap<String, Object>( errors ) ) ) );
        }
    }

    public void reindex( final HttpServerRequest request )
        throws Exception
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            // With a gav parameter the list shrinks to that one project if it has been read, and
            // to an empty list otherwise. Without the parameter every read project goes to
            // resolve.
            final List<String> projects = new ArrayList<>( ws.getRead() );
            if ( gavParam( request ) != null )
            {
                projects.retainAll( List.of( gavParam( request ) ) );
            }
            ResponseUtils.json( request, 200, projects( reader.resolve( ws, null, projects ) ) );
        }
    }

    /**
     * The projects in the graph of the gav parameter ("/g/a/v"); all the workspace's without one.
     */
    private static Set<String> scope( final Workspace ws, final HttpServerRequest request )
    {
        final String gav = gavParam( request );
        return gav == null ? ws.getProjects() : ws.projectsOf( List.of( gav ), null );
    }

    /**
     * "g:a:v" from the gav parameter ("/g/a/v"); null without one.
     */
    private static String gavParam( final HttpServerRequest request )
    {
        final String gav = request.params()
                                  .get( "gav" );
        // Drops the leading "/" and turns the other slashes into ':'. For example "/org.x/lib/1.0"
        // becomes "org.x:lib:1.0".
        return gav == null ? null : gav.substring( 1 )
                                       .replace( '/', ':' );
    }
}
