// Stand-in for the router library (its older route form, used by the older binding), written
// from its callers in this project.
package org.norlevik.vertx.vabr.route;

/**
 * The older name of the route collection.
 */
public abstract class AbstractRouteCollection
    extends org.norlevik.vertx.vabr.bind.route.AbstractRouteCollection
{
}
