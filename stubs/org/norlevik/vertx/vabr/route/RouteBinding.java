// Stand-in for the router library (its older route form, used by the older binding), written
// from its callers in this project.
package org.norlevik.vertx.vabr.route;

import org.norlevik.vertx.vabr.types.Method;

/**
 * The older seven-argument route; the path is the full pattern.
 */
public abstract class RouteBinding
    extends org.norlevik.vertx.vabr.bind.route.RouteBinding
{
    protected RouteBinding( final int priority, final String path, final Method method, final String contentType,
                            final String handlerKey, final Class<?> handlerClass, final String methodName )
    {
        super( priority, path, null, null, method, contentType, handlerKey, handlerClass, methodName, null );
    }
}
