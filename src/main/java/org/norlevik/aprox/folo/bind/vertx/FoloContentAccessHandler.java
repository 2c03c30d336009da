/*
 * Connects the tracked content routes to the shared content handler. Each method derives the store
 * key from the request and forwards the path parameter. For GET and PUT it also passes a callback
 * that files the touched resource under the request's id parameter. HEAD passes no callback, so a
 * HEAD request leaves no record.
 */
package org.norlevik.aprox.folo.bind.vertx;

import java.io.IOException;

import org.norlevik.aprox.core.bind.vertx.ContentAccessHandler;
import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.folo.data.FoloRecordManager;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * Content access under /folo/track/:id: answers as the plain content routes and records each
 * download and upload under the tracking id and the route's store key.
 */
public class FoloContentAccessHandler
{
    private final ContentAccessHandler content;

    private final FoloRecordManager records;

    public FoloContentAccessHandler( final ContentAccessHandler content, final FoloRecordManager records )
    {
        this.content = content;
        this.records = records;
    }

    public void doGet( final HttpServerRequest request )
        throws IOException
    {
        // The key is computed once and captured by the callback, so the record is filed under the
        // same key that the retrieval used. The id parameter is read only when the callback fires.
        final StoreKey key = ResponseUtils.storeKey( request );
        content.retrieve( request, key, request.params()
                                               .get( "path" ), false, resource -> records.record( request.params()
                                                                                                         .get( "id" ),
                                                                                                  key, "downloads",
                                                                                                  resource ) );
    }

    public void doHead( final HttpServerRequest request )
        throws IOException
    {
        // Passes true where doGet passes false, and passes a null callback, so HEAD never adds to
        // a tracking record.
        content.retrieve( request, ResponseUtils.storeKey( request ), request.params()
                                                                             .get( "path" ), true, null );
    }

    public void doCreate( final HttpServerRequest request )
    {
        final StoreKey key = ResponseUtils.storeKey( request );
        // Same shape as doGet, but the resource is filed under "uploads" rather than "downloads".
        content.create( request, key, request.params()
                                             .get( "path" ), resource -> records.record( request.params()
                                                                                                .get( "id" ), key,
                                                                                         "uploads", resource ) );
    }
}
