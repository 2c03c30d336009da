/*
 * Request handling shared by the depgraph resources: each subclass gets the same map of workspaces
 * keyed by wsid and looks one up per request through workspace. Handlers call workspace or store
 * first and stop when it gives null, because the helper has already written the error response by
 * then. The remaining helpers read path parameters and JSON input and build the JSON bodies the
 * subclasses send back: relationship arrays, and project lists of "g:a:v" strings.
 */
package org.norlevik.aprox.depgraph.vertx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.depgraph.model.Relationship;
import org.norlevik.aprox.depgraph.model.Workspace;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

/**
 * What the depgraph resources share: the workspaces, and reading and answering their requests.
 */
public abstract class AbstractDepgraphResource
{
    /**
     * The constructor keeps the caller's map itself, not a copy, so workspaces the caller adds or
     * removes are seen here.
     */
    protected final Map<String, Workspace> workspaces;

    protected AbstractDepgraphResource( final Map<String, Workspace> workspaces )
    {
        this.workspaces = workspaces;
    }

    /**
     * The workspace the wsid parameter names; answers 400 when there is none, 404 when it names no
     * workspace, and gives null then.
     */
    protected Workspace workspace( final HttpServerRequest request )
    {
        final String wsid = request.params()
                                   .get( "wsid" );
        // With no wsid the lookup is skipped and ws stays null. The error code then tells the two
        // cases apart: a missing wsid gives 400, and an unknown wsid gives 404.
        final Workspace ws = wsid == null ? null : workspaces.get( wsid );
        if ( ws == null )
        {
            ResponseUtils.error( request, wsid == null ? 400 : 404, wsid == null ? "No wsid given" : "No such workspace: "
                + wsid );
        }
        return ws;
    }

    /**
     * The existing store that key names; answers 400 for an unknown type, 404 for an unknown store,
     * and gives null then.
     */
    protected static StoreKey store( final HttpServerRequest request, final StoreDataManager data, final String key )
    {
        // A key that fromString cannot turn into a StoreKey counts as a bad request (400). The
        // store itself is looked up only for a key that parsed.
        final StoreKey storeKey = StoreKey.fromString( key );
        if ( storeKey == null || data.getStore( storeKey ) == null )
        {
            ResponseUtils.error( request, storeKey == null ? 400 : 404, "No such store: " + key );
            return null;
        }
        return storeKey;
    }

    /**
     * Joins the three path parameters with ":". For example groupId org.x, artifactId lib and
     * version 1.0 give "org.x:lib:1.0". A missing parameter appears as the text "null" in its
     * place.
     */
    protected static String gav( final HttpServerRequest request )
    {
        return request.params()
                      .get( "groupId" ) + ":" + request.params()
                                                       .get( "artifactId" ) + ":" + request.params()
                                                                                           .get( "version" );
    }

    protected static List<String> roots( final JsonObject json )
    {
        final List<String> roots = new ArrayList<>();
        // An absent "roots" field reads as an empty array, so the result is an empty list, never
        // null.
        for ( final Object root : json.getArray( "roots", new JsonArray() ) )
        {
            // Entries that are not strings become their text, so the number 5 becomes "5".
            roots.add( String.valueOf( root ) );
        }
        return roots;
    }

    protected static JsonArray array( final Collection<Relationship> rels )
    {
        final JsonArray array = new JsonArray();
        for ( final Relationship rel : rels )
        {
            array.addObject( rel.toJson() );
        }
        return array;
    }

    protected static JsonObject relationships( final Collection<Relationship> rels )
    {
        return new JsonObject().putArray( "relationships", array( rels ) );
    }

    protected static JsonObject projects( final Collection<String> gavs )
    {
        // The array keeps the collection's iteration order. Callers that pass a TreeSet therefore
        // get sorted projects.
        return new JsonObject().putArray( "projects", new JsonArray( gavs.toArray() ) );
    }

    protected static void text( final HttpServerRequest request, final String type, final String text )
    {
        // Resumed before writing, and the status is always 200. The text is sent with whatever
        // content type the caller gives.
        request.resume()
               .response()
               .setStatusCode( 200 )
               .putHeader( "Content-Type", type )
               .end( text );
    }
}
