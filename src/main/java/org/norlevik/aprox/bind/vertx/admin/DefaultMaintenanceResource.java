/*
 * Routes the older maintenance path to MaintenanceHandler, handing it the store data, content
 * manager and not-found cache, and runs its deleteAll inside IoCall.answer with the same request.
 */
package org.norlevik.aprox.bind.vertx.admin;

import org.norlevik.aprox.bind.vertx.IoCall;
import org.norlevik.aprox.core.bind.vertx.admin.MaintenanceHandler;
import org.norlevik.aprox.core.content.ContentManager;
import org.norlevik.aprox.core.content.NotFoundCache;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * The core's MaintenanceHandler under the name the older routes use.
 */
public class DefaultMaintenanceResource
    extends MaintenanceHandler
{
    public DefaultMaintenanceResource( final StoreDataManager data, final ContentManager content,
                                       final NotFoundCache nfc )
    {
        super( data, content, nfc );
    }

    @Override
    public void deleteAll( final Buffer body, final HttpServerRequest request )
    {
        // Must name super; without it the lambda re-enters this override and never reaches the
        // core's deleteAll.
        IoCall.answer( request, () -> super.deleteAll( body, request ) );
    }
}
