/*
 * Exposes the map of workspaces shared with the other depgraph resources as a set of HTTP
 * handlers: new ids come from random UUIDs or from the route's wsid, and a copy of one workspace
 * can be stored under a fresh id. Each handler reads or changes only that map and answers with
 * JSON carrying the id, or with 204 on delete. Handlers that take a wsid look the workspace up
 * through the inherited workspace helper and write nothing further themselves when it gives null.
 */
package org.norlevik.aprox.depgraph.vertx;

import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.depgraph.model.Workspace;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonObject;

/**
 * Creating, copying, listing and deleting workspaces.
 */
public class WorkspaceResource
    extends AbstractDepgraphResource
{
    public WorkspaceResource( final Map<String, Workspace> workspaces )
    {
        super( workspaces );
    }

    public void create( final HttpServerRequest request )
    {
        final String id = UUID.randomUUID()
                              .toString();
        workspaces.put( id, new Workspace() );
        ResponseUtils.json( request, 201, new JsonObject().putString( "id", id ) );
    }

    public void createNamed( final HttpServerRequest request )
    {
        final String id = request.params()
                                 .get( "wsid" );
        // putIfAbsent leaves an existing workspace untouched; a null return means the id was free,
        // so 201 signals a new workspace and 200 one that was already there.
        final boolean created = workspaces.putIfAbsent( id, new Workspace() ) == null;
        ResponseUtils.json( request, created ? 201 : 200, new JsonObject().putString( "id", id ) );
    }

    public void createFrom( final Buffer body, final HttpServerRequest request )
    {
        final String from = new JsonObject( body.toString() ).getString( "from" );
        // A body without "from" and an id not in the map both end in the same 404, whose message
        // then names null or the unknown id.
        final Workspace source = from == null ? null : workspaces.get( from );
        if ( source == null )
        {
            ResponseUtils.error( request, 404, "No such workspace: " + from );
            return;
        }
        final String id = UUID.randomUUID()
                              .toString();
        // The copy goes under a new random id, and the source entry stays in the map under its own
        // id.
        workspaces.put( id, source.copy() );
        ResponseUtils.json( request, 201, new JsonObject().putString( "id", id ) );
    }

    public void list( final HttpServerRequest request )
    {
        // Copying the keys into a TreeSet lists the ids in ascending string order, whatever order
        // the map keeps.
        ResponseUtils.json( request, 200, ResponseUtils.items( new TreeSet<>( workspaces.keySet() ) ) );
    }

    public void get( final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            ResponseUtils.json( request, 200, new JsonObject().putString( "id", request.params()
                                                                                       .get( "wsid" ) )
                                                              .putNumber( "projects", ws.getProjects()
                                                                                        .size() )
                                                              .putNumber( "relationships", ws.getRelationships()
                                                                                             .size() ) );
        }
    }

    public void delete( final HttpServerRequest request )
    {
        if ( workspace( request ) != null )
        {
            workspaces.remove( request.params()
                                      .get( "wsid" ) );
            request.resume()
                   .response()
                   .setStatusCode( 204 )
                   .end();
        }
    }
}
