package org.norlevik.aprox.bind.vertx.access;

import java.util.concurrent.Executor;

import org.norlevik.aprox.bind.vertx.IoCall;
import org.norlevik.aprox.core.bind.vertx.ContentAccessHandler;
import org.norlevik.aprox.core.content.ContentManager;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.core.model.StoreType;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * The core's content jobs on the store of the type a subclass fixes and the route's name.
 */
public abstract class StoreAccessResource
    extends ContentAccessHandler
{
    private final Executor executor;

    private final StoreType type;

    protected StoreAccessResource( final StoreDataManager data, final ContentManager content, final Executor executor,
                                   final StoreType type )
    {
        super( data, content );
        this.executor = executor;
        this.type = type;
    }

    /**
     * The older body bindings call this on the event loop, so the retrieve, which may fetch from a
     * remote's upstream, runs on the executor.
     */
    public void getContent( final Buffer body, final HttpServerRequest request )
    {
        final String path = request.params()
                                   .get( "path" );
        executor.execute( () -> IoCall.answer( request, () -> retrieve( request, key( request ), path, false, null ) ) );
    }

    public void createContent( final HttpServerRequest request )
    {
        create( request, key( request ), request.params()
                                                .get( "path" ), null );
    }

    public void deleteContent( final Buffer body, final HttpServerRequest request )
    {
        IoCall.answer( request, () -> delete( request, key( request ), request.params()
                                                                             .get( "path" ) ) );
    }

    private StoreKey key( final HttpServerRequest request )
    {
        return new StoreKey( type, request.params()
                                          .get( "name" ) );
    }
}
