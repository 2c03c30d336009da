package org.norlevik.aprox.bind.vertx.access;

import org.norlevik.aprox.core.content.ContentManager;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.StoreType;

/**
 * Content of a deploy point: the hosted store of that name.
 */
public class DefaultDeployPointAccessResource
    extends StoreAccessResource
{
    public DefaultDeployPointAccessResource( final StoreDataManager data, final ContentManager content )
    {
        super( data, content, StoreType.hosted );
    }
}
