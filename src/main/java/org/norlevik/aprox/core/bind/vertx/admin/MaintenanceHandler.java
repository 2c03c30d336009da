/*
 * Serves two maintenance routes: rescans, which empty the not-found cache of one store or of every
 * store, and a delete of one path from all non-group stores. A single rescan resolves the route's
 * store through ResponseUtils, then walks the concrete stores that data.getConcreteStores gives
 * for it, clearing each one's missing entries and gathering their keys into a set that becomes the
 * JSON items answer. rescanAll repeats that for every store from data.getAll(null) and shares one
 * set, so a key reached twice is listed once.
 */
package org.norlevik.aprox.core.bind.vertx.admin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.core.content.ContentManager;
import org.norlevik.aprox.core.content.NotFoundCache;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.ArtifactStore;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.core.model.StoreType;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * Maintenance: rescanning stores (dropping their not-found entries) and deleting a path from
 * every store.
 */
public class MaintenanceHandler
{
    private final StoreDataManager data;

    private final ContentManager content;

    private final NotFoundCache nfc;

    public MaintenanceHandler( final StoreDataManager data, final ContentManager content, final NotFoundCache nfc )
    {
        this.data = data;
        this.content = content;
        this.nfc = nfc;
    }

    public void rescan( final Buffer body, final HttpServerRequest request )
    {
        // existingStoreKey has already answered 400 or 404 when it gives null, so nothing more is
        // sent here.
        final StoreKey key = ResponseUtils.existingStoreKey( request, data );
        if ( key != null )
        {
            // The requested key is listed even when it is not among its own concrete stores; the
            // TreeSet keeps the answer in StoreKey's natural order and without repeats.
            final Set<StoreKey> rescanned = new TreeSet<>();
            rescanned.add( key );
            ResponseUtils.json( request, 200, ResponseUtils.items( rescan( key, rescanned ) ) );
        }
    }

    public void rescanAll( final Buffer body, final HttpServerRequest request )
    {
        final Set<StoreKey> rescanned = new TreeSet<>();
        for ( final ArtifactStore store : data.getAll( null ) )
        {
            // The store's own key is added before the helper adds the keys of the concrete stores
            // behind it.
            rescanned.add( store.getKey() );
            rescan( store.getKey(), rescanned );
        }
        ResponseUtils.json( request, 200, ResponseUtils.items( rescanned ) );
    }

    /**
     * Passes a null path to clearMissing for each concrete store behind the key, adds those keys
     * to the caller's set and returns that same set, so callers can put it straight into the
     * answer.
     */
    private Set<StoreKey> rescan( final StoreKey key, final Set<StoreKey> rescanned )
    {
        for ( final ArtifactStore store : data.getConcreteStores( key ) )
        {
            nfc.clearMissing( store.getKey(), null );
            rescanned.add( store.getKey() );
        }
        return rescanned;
    }

    /**
     * Groups are skipped, so only a store that held the path itself is listed;
     * ContentManager.delete on a group would delete through its constituents.
     */
    public void deleteAll( final Buffer body, final HttpServerRequest request )
        throws IOException
    {
        // A missing path parameter reaches delete as null, which ContentManager.normalize turns
        // into "/", so each store's whole folder is removed.
        final String path = request.params()
                                   .get( "path" );
        // Each store is visited once, so no key repeats; the answer keeps getAll's order.
        final List<StoreKey> deleted = new ArrayList<>();
        for ( final ArtifactStore store : data.getAll( null ) )
        {
            if ( store.getKey()
                      .getType() != StoreType.group && content.delete( store.getKey(), path ) )
            {
                deleted.add( store.getKey() );
            }
        }
        // Answers 200 even when no store had the path, with an empty items list.
        ResponseUtils.json( request, 200, ResponseUtils.items( deleted ) );
    }
}
