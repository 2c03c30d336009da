// Stand-in for the router library, written from its callers in this project.
package org.norlevik.vertx.vabr.filter;

/**
 * What a filter calls to go on: runs the next matching filter or, after the last, the route.
 */
public interface ExecutionChain
{
    void handle()
        throws Exception;
}
