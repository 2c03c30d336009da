/*
 * Serves the store-access routes for hosted stores: StoreAccessResource pairs the route's name
 * with this fixed type to build each StoreKey.
 */
package org.norlevik.aprox.bind.vertx.access;

import java.util.concurrent.Executor;

import org.norlevik.aprox.core.content.ContentManager;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.StoreType;

/**
 * Content of a deploy point: the hosted store of that name.
 */
public class DefaultDeployPointAccessResource
    extends StoreAccessResource
{
    public DefaultDeployPointAccessResource( final StoreDataManager data, final ContentManager content,
                                             final Executor executor )
    {
        // No route parameter can switch this resource to another store type.
        super( data, content, executor, StoreType.hosted );
    }
}
