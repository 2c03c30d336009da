package org.norlevik.aprox.bind.vertx.access;

import org.norlevik.aprox.core.content.ContentManager;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.StoreType;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * Content of a group, the store of that name, read through its constituents.
 */
public class DefaultGroupAccessResource
    extends StoreAccessResource
{
    public DefaultGroupAccessResource( final StoreDataManager data, final ContentManager content )
    {
        super( data, content, StoreType.group );
    }

    public void getProxyContent( final Buffer body, final HttpServerRequest request )
    {
        getContent( body, request );
    }
}
