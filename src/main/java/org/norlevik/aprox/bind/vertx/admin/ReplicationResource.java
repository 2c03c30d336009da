/*
 * Routes the older replication path to ReplicationHandler, running its replicate inside
 * IoCall.answer with the same request.
 */
package org.norlevik.aprox.bind.vertx.admin;

import org.norlevik.aprox.bind.vertx.IoCall;
import org.norlevik.aprox.core.bind.vertx.admin.ReplicationHandler;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * The core's ReplicationHandler under the name the older routes use.
 */
public class ReplicationResource
    extends ReplicationHandler
{
    public ReplicationResource( final StoreDataManager data )
    {
        super( data );
    }

    @Override
    public void replicate( final Buffer body, final HttpServerRequest request )
    {
        // The super call is required; a bare replicate( body, request ) would recurse into this
        // override.
        IoCall.answer( request, () -> super.replicate( body, request ) );
    }
}
