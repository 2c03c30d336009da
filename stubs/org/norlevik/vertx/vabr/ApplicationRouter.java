// Stand-in for the router library, written from its callers in this project.
package org.norlevik.vertx.vabr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.norlevik.vertx.vabr.bind.route.AbstractRouteCollection;
import org.norlevik.vertx.vabr.bind.route.RouteBinding;
import org.norlevik.vertx.vabr.filter.AbstractFilterCollection;
import org.norlevik.vertx.vabr.filter.ExecutionChain;
import org.norlevik.vertx.vabr.filter.FilterBinding;
import org.norlevik.vertx.vabr.types.Method;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.Context;
import org.vertx.java.core.Handler;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * Picks the route for a request, runs the matching filters, then dispatches the route. Route paths
 * use ":name" (one segment), ":name=(regex)" and ":?name=(regex)" (optional); the rest is literal.
 */
public class ApplicationRouter
    implements Handler<HttpServerRequest>
{
    private static final Pattern PARAM = Pattern.compile( ":(\\??)([A-Za-z_$][A-Za-z0-9_$]*)(=\\()?" );

    private final Logger logger = LoggerFactory.getLogger( getClass() );

    private final List<?> resources;

    private final List<Route> routes = new ArrayList<Route>();

    private final List<FilterBinding> filters = new ArrayList<FilterBinding>();

    private final Map<FilterBinding, Pattern> filterPatterns = new HashMap<FilterBinding, Pattern>();

    private final Vertx vertx;

    private final Executor handlerExecutor = afterEventLoopTask( daemonPool() );

    private final Executor rawHandlerExecutor = afterEventLoopTask( daemonPool() );

    public ApplicationRouter( final Vertx vertx, final List<?> resources,
                              final List<? extends AbstractRouteCollection> routes,
                              final List<? extends AbstractFilterCollection> filters )
    {
        this.vertx = vertx;
        this.resources = resources;
        for ( final AbstractRouteCollection collection : routes )
        {
            for ( final RouteBinding binding : collection.getRoutes() )
            {
                this.routes.add( new Route( binding ) );
            }
        }
        // The sort is stable, so equal routes keep their registration order.
        Collections.sort( this.routes, ( a, b ) -> a.binding.getPriority() != b.binding.getPriority()
                        ? b.binding.getPriority() - a.binding.getPriority()
                        : b.binding.getPath().length() - a.binding.getPath().length() );

        for ( final AbstractFilterCollection collection : filters )
        {
            for ( final FilterBinding filter : collection.getFilters() )
            {
                this.filters.add( filter );
                filterPatterns.put( filter, Pattern.compile( filter.getPath() ) );
            }
        }
        Collections.sort( this.filters, ( a, b ) -> b.getPriority() - a.getPriority() );
    }

    public <T> T getResourceInstance( final Class<T> type )
    {
        for ( final Object resource : resources )
        {
            if ( type.isInstance( resource ) )
            {
                return type.cast( resource );
            }
        }
        return null;
    }

    public Executor getHandlerExecutor()
    {
        return handlerExecutor;
    }

    public Executor getRawHandlerExecutor()
    {
        return rawHandlerExecutor;
    }

    @Override
    public void handle( final HttpServerRequest request )
    {
        try
        {
            final String path = request.path();
            for ( final Route route : routes )
            {
                final Matcher matcher = route.pattern.matcher( path );
                if ( fits( route.binding.getMethod(), request ) && matcher.matches() )
                {
                    final List<FilterBinding> chosen = new ArrayList<FilterBinding>();
                    for ( final FilterBinding filter : filters )
                    {
                        if ( fits( filter.getMethod(), request ) && filterPatterns.get( filter )
                                                                                  .matcher( path )
                                                                                  .matches() )
                        {
                            chosen.add( filter );
                        }
                    }
                    new Chain( request, chosen.iterator(), route, matcher ).handle();
                    return;
                }
            }
            request.resume().response().setStatusCode( 404 ).end();
        }
        catch ( final Throwable e )
        {
            logger.error( "Failed: " + request.method() + " " + request.path(), e );
            try
            {
                // A null reason phrase would make the answer itself fail.
                request.resume()
                       .response()
                       .setStatusCode( 500 )
                       .setStatusMessage( String.valueOf( e.getMessage() ) )
                       .end();
            }
            catch ( final Throwable second )
            {
                logger.error( "Cannot answer 500: " + second.getMessage(), second );
            }
        }
    }

    private static boolean fits( final Method method, final HttpServerRequest request )
    {
        return method == Method.ANY || method.name().equals( request.method() );
    }

    /**
     * Vert.x 2 loses an answer that another thread writes while the event loop is still reading
     * the request, so work handed over from the event loop starts only after the loop's current
     * task, when that read is over.
     */
    private Executor afterEventLoopTask( final ExecutorService pool )
    {
        return task -> {
            final Context context = vertx.currentContext();
            if ( context == null )
            {
                pool.execute( task );
            }
            else
            {
                context.runOnContext( v -> pool.execute( task ) );
            }
        };
    }

    private static ExecutorService daemonPool()
    {
        return Executors.newCachedThreadPool( runnable -> {
            final Thread thread = new Thread( runnable );
            thread.setDaemon( true );
            return thread;
        } );
    }

    /**
     * A route with its path compiled once; parameter i is the regex group named "p" + i.
     */
    private static final class Route
    {
        private final RouteBinding binding;

        private final List<String> names = new ArrayList<String>();

        private final Pattern pattern;

        private Route( final RouteBinding binding )
        {
            this.binding = binding;
            final String path = binding.getPath();
            final StringBuilder regex = new StringBuilder();
            final Matcher param = PARAM.matcher( path );
            int pos = 0;
            while ( param.find( pos ) )
            {
                regex.append( Pattern.quote( path.substring( pos, param.start() ) ) );
                String inner = "[^/]+";
                pos = param.end();
                if ( param.group( 3 ) != null )
                {
                    // Runs to the parenthesis that closes the one after '='.
                    int depth = 1;
                    while ( depth > 0 )
                    {
                        final char c = path.charAt( pos++ );
                        if ( c == '\\' )
                        {
                            pos++;
                        }
                        else if ( c == '(' )
                        {
                            depth++;
                        }
                        else if ( c == ')' )
                        {
                            depth--;
                        }
                    }
                    inner = path.substring( param.end(), pos - 1 );
                }
                regex.append( "(?<p" ).append( names.size() ).append( '>' ).append( inner ).append( ')' );
                if ( !param.group( 1 ).isEmpty() )
                {
                    regex.append( '?' );
                }
                names.add( param.group( 2 ) );
            }
            regex.append( Pattern.quote( path.substring( pos ) ) );
            pattern = Pattern.compile( regex.toString() );
        }
    }

    /**
     * Walks the chosen filters, then adds the path parameters and dispatches the route.
     */
    private final class Chain
        implements ExecutionChain
    {
        private final HttpServerRequest request;

        private final Iterator<FilterBinding> filters;

        private final Route route;

        private final Matcher matcher;

        private Chain( final HttpServerRequest request, final Iterator<FilterBinding> filters, final Route route,
                       final Matcher matcher )
        {
            this.request = request;
            this.filters = filters;
            this.route = route;
            this.matcher = matcher;
        }

        @Override
        public void handle()
            throws Exception
        {
            if ( filters.hasNext() )
            {
                filters.next().dispatch( ApplicationRouter.this, request, this );
                return;
            }
            for ( int i = 0; i < route.names.size(); i++ )
            {
                final String value = matcher.group( "p" + i );
                if ( value != null )
                {
                    request.params().add( route.names.get( i ), value );
                }
            }
            route.binding.dispatch( ApplicationRouter.this, request );
        }
    }
}
