/*
 * Handles the admin routes for store definitions. create and store both parse the body as JSON and
 * share save, which takes the type from the route, checks the name (from the body for create, from
 * the route for store) and a remote's url, fills in key, type and name, and hands the definition
 * to StoreDataManager. Only create refuses an existing key with 409 and sets a Location header.
 * Each failure is answered in place by ResponseUtils, so callers just stop when they get null.
 */
package org.norlevik.aprox.core.bind.vertx.admin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.ArtifactStore;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.core.model.StoreType;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

/**
 * Store definitions: create, list, read, replace and delete them.
 */
public class StoreAdminHandler
{
    private final StoreDataManager data;

    public StoreAdminHandler( final StoreDataManager data )
    {
        this.data = data;
    }

    public void create( final Buffer body, final HttpServerRequest request )
        throws IOException
    {
        // parse has already answered 400 when it gives null.
        final JsonObject json = parse( body, request );
        if ( json != null )
        {
            save( request, json.getString( "name" ), json, true );
        }
    }

    public void store( final Buffer body, final HttpServerRequest request )
        throws IOException
    {
        final JsonObject json = parse( body, request );
        if ( json != null )
        {
            // The name comes from the route, so save overwrites any name in the body.
            save( request, request.params()
                                  .get( "name" ), json, false );
        }
    }

    public void getAll( final Buffer body, final HttpServerRequest request )
    {
        // A type that StoreType.get does not resolve is answered with 400.
        final StoreType type = StoreType.get( request.params()
                                                     .get( "type" ) );
        if ( type == null )
        {
            ResponseUtils.error( request, 400, "Unknown store type" );
            return;
        }
        final List<JsonObject> items = new ArrayList<>();
        for ( final ArtifactStore store : data.getAll( type ) )
        {
            items.add( store.toJson() );
        }
        ResponseUtils.json( request, 200, ResponseUtils.items( items ) );
    }

    public void get( final Buffer body, final HttpServerRequest request )
    {
        final StoreKey key = ResponseUtils.existingStoreKey( request, data );
        if ( key != null )
        {
            ResponseUtils.json( request, 200, data.getStore( key )
                                                  .toJson() );
        }
    }

    public void delete( final Buffer body, final HttpServerRequest request )
        throws IOException
    {
        // storeKey, not existingStoreKey, so data.delete's own result decides between 204 and 404
        // with one lookup.
        final StoreKey key = ResponseUtils.storeKey( request );
        if ( key != null && data.delete( key ) )
        {
            // A 204 carries no body, so the response ends without one.
            request.resume()
                   .response()
                   .setStatusCode( 204 )
                   .end();
        }
        else if ( key != null )
        {
            ResponseUtils.error( request, 404, "No such store: " + key );
        }
    }

    /**
     * Gives null after answering 400, so callers only go on with a parsed object.
     */
    private JsonObject parse( final Buffer body, final HttpServerRequest request )
    {
        try
        {
            return new JsonObject( body.toString() );
        }
        catch ( final RuntimeException e )
        {
            ResponseUtils.error( request, 400, "Bad store definition: " + e.getMessage() );
            return null;
        }
    }

    private void save( final HttpServerRequest request, final String name, final JsonObject json,
                       final boolean createOnly )
        throws IOException
    {
        final StoreType type = StoreType.get( request.params()
                                                     .get( "type" ) );
        if ( type == null )
        {
            ResponseUtils.error( request, 400, "Unknown store type" );
            return;
        }
        // An empty name is refused like a missing one; only a remote needs a url, so a hosted or
        // group definition without one passes.
        if ( name == null || name.isEmpty() || ( type == StoreType.remote && json.getString( "url" ) == null ) )
        {
            ResponseUtils.error( request, 400, "A store needs a name, and a remote a url" );
            return;
        }
        final StoreKey key = new StoreKey( type, name );
        // Only create refuses an existing key; store replaces it.
        if ( createOnly && data.getStore( key ) != null )
        {
            ResponseUtils.error( request, 409, "Store exists: " + key );
            return;
        }
        // The route wins over the body: a body saying type "remote" sent to the hosted route is
        // saved as hosted.
        json.putString( "key", key.toString() )
            .putString( "type", type.name() )
            .putString( "name", name );
        // A group always gets a constituents array, empty when the body gave none.
        if ( type == StoreType.group && json.getArray( "constituents" ) == null )
        {
            json.putArray( "constituents", new JsonArray() );
        }
        // The boolean from data.store picks 201 when true and 200 otherwise.
        final boolean created = data.store( new ArtifactStore( json ) );
        if ( createOnly )
        {
            // The header has to be set before ResponseUtils.json ends the response below.
            request.resume()
                   .response()
                   .putHeader( "Location", "/admin/" + type + "/" + name );
        }
        // The answer echoes the definition with the filled-in key, type and name.
        ResponseUtils.json( request, created ? 201 : 200, json );
    }
}
