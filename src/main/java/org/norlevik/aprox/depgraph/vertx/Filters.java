/*
 * Registers one request filter with the router. Any request whose path matches the depgraph
 * pattern, for any HTTP method, is handed to a WorkspaceHandlerFilter that is looked up from the
 * router at dispatch time.
 */
package org.norlevik.aprox.depgraph.vertx;

import org.norlevik.aprox.depgraph.vertx.filter.WorkspaceHandlerFilter;
import org.norlevik.vertx.vabr.ApplicationRouter;
import org.norlevik.vertx.vabr.filter.AbstractFilterCollection;
import org.norlevik.vertx.vabr.filter.ExecutionChain;
import org.norlevik.vertx.vabr.filter.FilterBinding;
import org.norlevik.vertx.vabr.types.Method;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.http.HttpServerRequest;

public final class Filters
    extends AbstractFilterCollection

{

    private final Logger logger = LoggerFactory.getLogger( getClass() );


    public Filters()
    {
        // The trailing .* lets the pattern cover /depgraph and any path that continues from it.
        bind( new FilterBinding( 50, "/depgraph.*",
                                    Method.ANY, "workspaceFilter" )
              {
                  @Override
                  public void dispatch( final ApplicationRouter router, final HttpServerRequest req, final ExecutionChain chain )
                    throws Exception
                  {
                      // The handler is fetched again on each request rather than kept in a field.
                      WorkspaceHandlerFilter handler =
                          router.getResourceInstance( WorkspaceHandlerFilter.class );
                      if ( handler != null )
                      {
                          logger.debug( "Filtering via: " + handler );
                          handler.filter( req, chain );
                      }
                      else
                      {
                          // With no handler, the chain is never passed on. Here toString describes
                          // this anonymous binding.
                          throw new RuntimeException( "Cannot retrieve handler instance for: " + toString() );
                      }
                  }
              } );
    }
}
