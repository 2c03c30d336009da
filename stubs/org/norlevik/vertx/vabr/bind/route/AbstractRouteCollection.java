// Stand-in for the router library, written from its callers in this project.
package org.norlevik.vertx.vabr.bind.route;

import java.util.ArrayList;
import java.util.List;

/**
 * The routes a route table registers, in registration order.
 */
public abstract class AbstractRouteCollection
{
    private final List<RouteBinding> routes = new ArrayList<RouteBinding>();

    protected void bind( final RouteBinding route )
    {
        routes.add( route );
    }

    public List<RouteBinding> getRoutes()
    {
        return routes;
    }
}
