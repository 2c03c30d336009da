/*
 * Serves the shared not-found cache over HTTP as JSON sections of a store key and its missing
 * paths, and clears it in whole or per store. Per-store calls expand the requested key through
 * data.getConcreteStores and act on every concrete store returned. Replies use request.resume(),
 * because the body handlers that call these methods leave the request paused.
 */
package org.norlevik.aprox.core.bind.vertx;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.core.content.NotFoundCache;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.ArtifactStore;
import org.norlevik.aprox.core.model.StoreKey;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

/**
 * The not-found cache: what it holds, and clearing it.
 */
public class NfcResource
{
    private final StoreDataManager data;

    private final NotFoundCache nfc;

    public NfcResource( final StoreDataManager data, final NotFoundCache nfc )
    {
        this.data = data;
        this.nfc = nfc;
    }

    public void getAll( final HttpServerRequest request )
    {
        final JsonArray sections = new JsonArray();
        // Emits one section per key that getAllMissing returns, with paths in that set's own
        // iteration order.
        for ( final Map.Entry<StoreKey, Set<String>> entry : nfc.getAllMissing()
                                                                 .entrySet() )
        {
            sections.addObject( section( entry.getKey(), entry.getValue() ) );
        }
        ResponseUtils.json( request, 200, new JsonObject().putArray( "sections", sections ) );
    }

    public void getStore( final HttpServerRequest request )
    {
        // When this yields null, this method writes no response itself.
        final StoreKey key = ResponseUtils.existingStoreKey( request, data );
        if ( key != null )
        {
            // The TreeSet merges the paths of every concrete store into one sorted list with no
            // duplicates. For example, {"/a", "/b"} and {"/b"} become ["/a", "/b"], reported under
            // the requested key.
            final Set<String> paths = new TreeSet<>();
            for ( final ArtifactStore store : data.getConcreteStores( key ) )
            {
                paths.addAll( nfc.getMissing( store.getKey() ) );
            }
            ResponseUtils.json( request, 200, section( key, paths ) );
        }
    }

    public void clearAll( final HttpServerRequest request )
    {
        nfc.clearMissing();
        // A 204 with no body; the cache is cleared before the reply is sent.
        request.resume()
               .response()
               .setStatusCode( 204 )
               .end();
    }

    public void clearStore( final HttpServerRequest request )
    {
        final StoreKey key = ResponseUtils.existingStoreKey( request, data );
        if ( key != null )
        {
            // The route makes path optional, so this can be null when the URL ends at the store
            // name. What clearMissing does with null is left to NotFoundCache.
            final String path = request.params()
                                       .get( "path" );
            for ( final ArtifactStore store : data.getConcreteStores( key ) )
            {
                nfc.clearMissing( store.getKey(), path );
            }
            request.resume()
                   .response()
                   .setStatusCode( 204 )
                   .end();
        }
    }

    /**
     * Turns the set into a JSON array of its elements in iteration order; an empty set gives
     * "paths": [].
     */
    private JsonObject section( final StoreKey key, final Set<String> paths )
    {
        return new JsonObject().putString( "key", key.toString() )
                               .putArray( "paths", new JsonArray( paths.toArray() ) );
    }
}
