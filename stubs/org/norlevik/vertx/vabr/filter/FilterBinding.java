// Stand-in for the router library, written from its callers in this project.
package org.norlevik.vertx.vabr.filter;

import org.norlevik.vertx.vabr.ApplicationRouter;
import org.norlevik.vertx.vabr.types.Method;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * A filter run before the chosen route; path is a regex matched against the whole request path.
 */
public abstract class FilterBinding
{
    private final int priority;

    private final String path;

    private final Method method;

    protected FilterBinding( final int priority, final String path, final Method method, final String handlerKey )
    {
        this.priority = priority;
        this.path = path;
        this.method = method;
    }

    public abstract void dispatch( ApplicationRouter router, HttpServerRequest req, ExecutionChain chain )
        throws Exception;

    public int getPriority()
    {
        return priority;
    }

    public String getPath()
    {
        return path;
    }

    public Method getMethod()
    {
        return method;
    }
}
