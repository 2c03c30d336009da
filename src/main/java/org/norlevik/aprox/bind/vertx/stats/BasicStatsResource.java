/*
 * Routes the older stats path to StatsHandler, passing the addon list through and running
 * getAProxVersion inside IoCall.answer with the same request.
 */
package org.norlevik.aprox.bind.vertx.stats;

import java.util.List;

import org.norlevik.aprox.bind.vertx.IoCall;
import org.norlevik.aprox.core.bind.vertx.stats.StatsHandler;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * The core's StatsHandler under the name the older routes use.
 */
public class BasicStatsResource
    extends StatsHandler
{
    public BasicStatsResource( final StoreDataManager data, final List<String> addons )
    {
        super( data, addons );
    }

    @Override
    public void getAProxVersion( final Buffer body, final HttpServerRequest request )
    {
        // Qualified with super so the wrapped call reaches the core's method rather than this
        // override.
        IoCall.answer( request, () -> super.getAProxVersion( body, request ) );
    }
}
