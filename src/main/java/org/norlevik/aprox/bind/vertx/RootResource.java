package org.norlevik.aprox.bind.vertx;

/**
 * The core's RootResource under the name the older routes use.
 */
public class RootResource
    extends org.norlevik.aprox.core.bind.vertx.RootResource
{
}
