/*
 * Routes the older admin paths to StoreAdminHandler. Each overridden call (create, store and
 * delete) runs the core handler's own method inside IoCall.answer with the same request, and
 * nothing else changes.
 */
package org.norlevik.aprox.bind.vertx.admin;

import org.norlevik.aprox.bind.vertx.IoCall;
import org.norlevik.aprox.core.bind.vertx.admin.StoreAdminHandler;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * The core's StoreAdminHandler under the name the older routes use.
 */
public class AdminResource
    extends StoreAdminHandler
{
    public AdminResource( final StoreDataManager data )
    {
        super( data );
    }

    @Override
    public void create( final Buffer body, final HttpServerRequest request )
    {
        // The super qualifier matters: an unqualified create( body, request ) would call this
        // override again and recurse without end.
        IoCall.answer( request, () -> super.create( body, request ) );
    }

    @Override
    public void store( final Buffer body, final HttpServerRequest request )
    {
        IoCall.answer( request, () -> super.store( body, request ) );
    }

    @Override
    public void delete( final Buffer body, final HttpServerRequest request )
    {
        IoCall.answer( request, () -> super.delete( body, request ) );
    }
}
