/*
 * Serves the store-access routes for group stores by pairing the route's name with the group type.
 * It adds a proxy-content entry that answers exactly like a plain content read.
 */
package org.norlevik.aprox.bind.vertx.access;

import java.util.concurrent.Executor;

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
    public DefaultGroupAccessResource( final StoreDataManager data, final ContentManager content,
                                       final Executor executor )
    {
        super( data, content, executor, StoreType.group );
    }

    /**
     * Delegates entirely to getContent, so the retrieve runs on the executor and the body goes
     * unused.
     */
    public void getProxyContent( final Buffer body, final HttpServerRequest request )
    {
        getContent( body, request );
    }
}
