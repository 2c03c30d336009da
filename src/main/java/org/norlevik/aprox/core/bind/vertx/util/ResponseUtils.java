package org.norlevik.aprox.core.bind.vertx.util;

import java.util.Collection;

import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.core.model.StoreType;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.http.HttpServerResponse;
import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

/**
 * Answers shared by the handlers: JSON bodies, plain-text errors, and the store key of a route.
 */
public final class ResponseUtils
{
    private ResponseUtils()
    {
    }

    public static void json( final HttpServerRequest request, final int status, final JsonObject json )
    {
        request.resume()
               .response()
               .setStatusCode( status )
               .putHeader( "Content-Type", "application/json" )
               .end( json.encode() );
    }

    /**
     * The reason as a plain-text body; an answer to HEAD has no body.
     */
    public static void error( final HttpServerRequest request, final int status, final String reason )
    {
        final HttpServerResponse response = request.resume()
                                                   .response()
                                                   .setStatusCode( status )
                                                   .putHeader( "Content-Type", "text/plain" );
        if ( "HEAD".equals( request.method() ) )
        {
            response.end();
        }
        else
        {
            response.end( reason );
        }
    }

    /**
     * {"items":[...]} of strings (or any value, as its string) and JSON objects.
     */
    public static JsonObject items( final Collection<?> items )
    {
        final JsonArray array = new JsonArray();
        for ( final Object item : items )
        {
            if ( item instanceof JsonObject )
            {
                array.addObject( (JsonObject) item );
            }
            else
            {
                array.addString( String.valueOf( item ) );
            }
        }
        return new JsonObject().putArray( "items", array );
    }

    /**
     * The key named by the route's type and name parameters; answers 400 and gives null for an
     * unknown type.
     */
    public static StoreKey storeKey( final HttpServerRequest request )
    {
        final String type = request.params()
                                   .get( "type" );
        if ( StoreType.get( type ) == null )
        {
            error( request, 400, "Unknown store type: " + type );
            return null;
        }
        return new StoreKey( StoreType.get( type ), request.params()
                                                           .get( "name" ) );
    }

    /**
     * The key of the route's store when that store exists; answers 400 or 404 and gives null
     * otherwise.
     */
    public static StoreKey existingStoreKey( final HttpServerRequest request, final StoreDataManager data )
    {
        final StoreKey key = storeKey( request );
        if ( key != null && data.getStore( key ) == null )
        {
            error( request, 404, "No such store: " + key );
            return null;
        }
        return key;
    }
}
