// Stand-in for the router library, written from its callers in this project.
package org.norlevik.vertx.vabr.types;

/**
 * HTTP method a route or filter answers; ANY matches every method.
 */
public enum Method
{
    GET, HEAD, PUT, POST, DELETE, ANY;
}
