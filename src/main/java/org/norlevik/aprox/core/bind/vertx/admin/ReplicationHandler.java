/*
 * Copies store definitions from another server that offers the same admin routes: it reads apiUrl
 * from the JSON body, fetches base/admin/<type> for every store type, turns each listed item into
 * a local ArtifactStore, and saves them. Every list is read before any store is saved, so a failed
 * fetch or malformed answer gives 502 and changes no local definition. Hosted stores become
 * remotes pointing at base/hosted/<name>, and groups have their hosted constituents renamed to
 * remote keys, so the copies read through the source server. Existing stores are kept unless the
 * body sets overwrite to true.
 */
package org.norlevik.aprox.core.bind.vertx.admin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.ArtifactStore;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.core.model.StoreType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

/**
 * Copies the store definitions of another server of this program: its remotes as they are, its
 * hosted stores as remotes of its content, its groups with hosted constituents made remote.
 */
public class ReplicationHandler
{
    private final Logger logger = LoggerFactory.getLogger( getClass() );

    private final StoreDataManager data;

    public ReplicationHandler( final StoreDataManager data )
    {
        this.data = data;
    }

    public void replicate( final Buffer body, final HttpServerRequest request )
        throws IOException
    {
        final JsonObject action;
        try
        {
            // A body that isn't a JSON object throws a RuntimeException from the JsonObject
            // constructor, which is answered as 400 instead of leaving the handler.
            action = new JsonObject( body.toString() );
        }
        catch ( final RuntimeException e )
        {
            ResponseUtils.error( request, 400, "Bad replication request: " + e.getMessage() );
            return;
        }
        final String apiUrl = action.getString( "apiUrl" );
        if ( apiUrl == null )
        {
            ResponseUtils.error( request, 400, "apiUrl is needed" );
            return;
        }
        final String base = apiUrl.replaceAll( "/+$", "" );
        final List<ArtifactStore> stores = new ArrayList<>();
        try
        {
            // One request per StoreType value; if any one fails, the whole replication stops
            // before saving.
            for ( final StoreType type : StoreType.values() )
            {
                // openStream throws an IOException for an unreachable host or an HTTP error
                // status; each stream is closed by the try-with-resources.
                try (InputStream in = new URL( base + "/admin/" + type ).openStream())
                {
                    // Expects the {"items":[...]} shape that ResponseUtils.items writes; a missing
                    // items array or a non-object item throws a RuntimeException, caught below as
                    // a failed read.
                    for ( final Object item : new JsonObject( new String( in.readAllBytes(), StandardCharsets.UTF_8 ) ).getArray( "items" ) )
                    {
                        stores.add( replica( base, (JsonObject) item ) );
                    }
                }
            }
        }
        catch ( final IOException | RuntimeException e )
        {
            logger.warn( "Cannot read the stores of " + base, e );
            ResponseUtils.error( request, 502, "Cannot read the stores of " + base + ": " + e.getMessage() );
            return;
        }
        final List<StoreKey> replicated = new ArrayList<>();
        for ( final ArtifactStore store : stores )
        {
            // Unless overwrite is true, a key already defined locally is left alone and not listed
            // in the answer.
            if ( Boolean.TRUE.equals( action.getBoolean( "overwrite" ) ) || data.getStore( store.getKey() ) == null )
            {
                data.store( store );
                replicated.add( store.getKey() );
            }
        }
        ResponseUtils.json( request, 200, ResponseUtils.items( replicated ) );
    }

    /**
     * Builds the local copy of one listed store; for non-hosted types it edits and reuses the
     * given object.
     */
    private ArtifactStore replica( final String base, final JsonObject json )
    {
        final String name = json.getString( "name" );
        if ( StoreType.hosted.name()
                             .equals( json.getString( "type" ) ) )
        {
            // For a hosted store named "libs", the copy has key "remote:libs", type remote and url
            // base + "/hosted/libs"; the source's other fields are dropped.
            return new ArtifactStore( new JsonObject().putString( "key", StoreType.remote + ":" + name )
                                                      .putString( "type", StoreType.remote.name() )
                                                      .putString( "name", name )
                                                      .putString( "url", base + "/hosted/" + name ) );
        }
        // Only an item that carries a constituents array is rewritten; others, such as remotes,
        // pass through unchanged.
        final JsonArray constituents = json.getArray( "constituents" );
        if ( constituents != null )
        {
            final JsonArray replaced = new JsonArray();
            for ( final Object key : constituents )
            {
                // "hosted:libs" becomes "remote:libs", matching the remote built above, while
                // "remote:x" and "group:y" stay as they are.
                replaced.addString( String.valueOf( key )
                                          .replaceFirst( "^hosted:", "remote:" ) );
            }
            json.putArray( "constituents", replaced );
        }
        return new ArtifactStore( json );
    }
}
