// Stand-in for the router library, written from its callers in this project.
package org.norlevik.vertx.vabr.bind.route;

import java.util.List;

import org.norlevik.vertx.vabr.ApplicationRouter;
import org.norlevik.vertx.vabr.types.Method;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * One route: the full path pattern requests are matched against, its method and priority. Only
 * what the router needs is kept; the other constructor arguments are taken and dropped.
 */
public abstract class RouteBinding
{
    private final int priority;

    private final String path;

    private final Method method;

    private final Class<?> handlerClass;

    private final String methodName;

    protected RouteBinding( final int priority, final String path, final String methodPath, final String classPath,
                            final Method method, final String contentType, final String handlerKey,
                            final Class<?> handlerClass, final String methodName, final List<String> versions )
    {
        this.priority = priority;
        this.path = path;
        this.method = method;
        this.handlerClass = handlerClass;
        this.methodName = methodName;
    }

    public abstract void dispatch( ApplicationRouter router, HttpServerRequest request )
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

    @Override
    public String toString()
    {
        return handlerClass.getName() + "#" + methodName + " (" + method + " " + path + ")";
    }
}
