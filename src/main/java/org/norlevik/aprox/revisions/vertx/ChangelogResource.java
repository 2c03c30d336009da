/*
 * Answers a GET with the commit history of one store's definition file, as JSON items built by
 * RevisionsManager.getChangelog.
 */
package org.norlevik.aprox.revisions.vertx;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.revisions.RevisionsManager;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * The changelog of one store's definition.
 */
public class ChangelogResource
{
    private final RevisionsManager revisions;

    private final StoreDataManager data;

    public ChangelogResource( final RevisionsManager revisions, final StoreDataManager data )
    {
        this.revisions = revisions;
        this.data = data;
    }

    public void getStoreChangelog( final HttpServerRequest request )
        throws Exception
    {
        final StoreKey key = ResponseUtils.storeKey( request );
        // When no key is found, nothing more is done here.
        if ( key != null )
        {
            // getFile maps the key to its definition file, so the log covers only the commits that
            // touched that file.
            ResponseUtils.json( request, 200, ResponseUtils.items( revisions.getChangelog( data.getFile( key ) ) ) );
        }
    }
}
