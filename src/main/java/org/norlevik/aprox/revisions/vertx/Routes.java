/*
 * Wires four HTTP GET routes to methods on RevisionsAdminResource and ChangelogResource, and runs
 * each request on a separate executor thread. Each route has two classes. The binding's dispatch
 * pauses the request, looks up the resource instance and builds a body handler. That handler's
 * constructor registers itself for the body and for connection close, then resumes the request.
 * The router's handler executor later calls run(), which waits for the body or a close and then
 * calls the resource method with the request. Failures at either stage are logged and answered
 * with a 500.
 */
package org.norlevik.aprox.revisions.vertx;

import java.util.ArrayList;
import java.util.Arrays;

import org.norlevik.vertx.vabr.ApplicationRouter;
import org.norlevik.vertx.vabr.bind.route.AbstractRouteCollection;
import org.norlevik.vertx.vabr.bind.route.RouteBinding;
import org.norlevik.vertx.vabr.types.Method;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.Handler;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * Route collection whose constructor binds one binding object per resource method, so a single
 * instance of each binding serves every request on its route.
 */
public final class Routes
    extends AbstractRouteCollection
{
    /**
     * Each binding is created once here, and its dispatch is synchronized, so requests on the same
     * route pass through dispatch one at a time. Requests on different routes do not block each
     * other.
     */
    public Routes()
    {
        // Routes for file org.norlevik.aprox.revisions.vertx.RevisionsAdminResource
        bind( new BodyBinding_RevisionsAdminResource_doGet_() );
        bind( new BodyBinding_RevisionsAdminResource_pushDataGitUpdates_() );
        bind( new BodyBinding_RevisionsAdminResource_pullDataGitUpdates_() );
        // Routes for file org.norlevik.aprox.revisions.vertx.ChangelogResource
        bind( new BodyBinding_ChangelogResource_getStoreChangelog_() );
    }

    /**
     * Binds GET requests under /admin/revisions/data/changelog to RevisionsAdminResource.doGet.
     */
    public static final class BodyBinding_RevisionsAdminResource_doGet_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_RevisionsAdminResource_doGet_() {
            // The full pattern is the prefix "/admin/revisions" followed by the relative pattern,
            // so "/admin/revisions" plus "/data/changelog:path=(/.*)" gives the first string.
            super( 50, "/admin/revisions/data/changelog:path=(/.*)", "/data/changelog:path=(/.*)", "/admin/revisions", 
                Method.GET, "", "/admin/revisions", RevisionsAdminResource.class, "doGet", new ArrayList<>( Arrays.asList( ) ) );
        }

        /**
         * Runs on the router's calling thread. Blocking work never happens here; it is handed to
         * the executor at the end.
         */
        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused first so no body data is read before the body handler is registered. The
                // handler's constructor resumes it.
                request.pause();

                RevisionsAdminResource target =
                    router.getResourceInstance(RevisionsAdminResource.class);

                // A missing resource instance is answered with a 500 right away, and no body
                // handler is created.
                if ( target == null )
                {
                    final String msg = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( msg );
                    // The request is resumed before the response because it was paused above. The
                    // status message carries this binding's toString, the same text that is
                    // logged.
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( msg ).end();
                    return;
                }

                // The handler's constructor runs here, on the dispatch thread, and registers its
                // callbacks. Only run() executes on the executor, so its waiting loop never blocks
                // the dispatch thread.
                router.getHandlerExecutor().execute( new BodyHandler_RevisionsAdminResource_doGet_(target, request ));
            }
            catch ( final Throwable e )
            {
                // Failures here are logged and answered with a 500.
                logger.error( e.getMessage(), e );
                // This answer carries only the status, with no message or body, unlike the failure
                // path in run().
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Serves as both the request's body callback (handle) and the executor task (run). The two
     * meet on this object's monitor.
     */
    public static final class BodyHandler_RevisionsAdminResource_doGet_
        implements Handler<Buffer>, Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final RevisionsAdminResource handler;

        private final HttpServerRequest request;

        /**
         * Written only in handle and read only inside run's synchronized block. Both hold this
         * object's lock, so the write is visible to the waiting thread.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Both callbacks are registered before the request is resumed, so a body or close arriving
         * right after resume is still seen.
         */
        public BodyHandler_RevisionsAdminResource_doGet_( final RevisionsAdminResource handler, final HttpServerRequest request )
        {
            this.handler = handler;

            this.request = request;

            logger.info( "Attaching this as body handler." );
            // Vert.x calls handle once, with the whole body, after the request has ended.
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );

            // Reverses the pause from dispatch, letting the request data be read now that the
            // callbacks are in place.
            request.resume();
        }

        @Override
        public synchronized void handle( final Buffer body )
        {
            // Stops further reading on the connection until the resource method deals with the
            // request.
            request.pause();

            logger.debug( "Got request body." );
            this.body = body;
        }

        @Override
        public void run()
        {
            try
            {
                synchronized ( this )
                {
                    // No notify is sent when the body arrives. The 100 ms timeout is what makes
                    // the loop re-check body. The loop ends only when a body has arrived, the
                    // connection has closed or the thread is interrupted.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            // The connection is gone, so no response is attempted and the resource
                            // method is never called.
                            return;
                        }
                        try
                        {
                            // Example: if the body arrives 250 ms after run() starts, the checks
                            // at about 0, 100 and 200 ms find null, and the one after about 300 ms
                            // finds it. The call to doGet can therefore lag the body by up to
                            // about 100 ms.
                            wait( 100 );
                        }
                        catch ( final InterruptedException e )
                        {
                            // The interrupt flag is restored for the executor thread. The method
                            // returns without sending a response.
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }

                // The resource gets the request paused, as handle left it.
                request.pause();

                logger.debug( "Handling via: " + handler );
                handler.doGet( request );
            }
            catch ( final Throwable error )
            {
                // Keeps the thread's interrupt status if the throwable is an InterruptedException,
                // then goes on to answer with a 500 like any other failure.
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread().interrupt();
                }

                // One timestamp goes into both the log line and the status message, so a client's
                // error can be matched to its log entry. Example: marker 1234 gives the status
                // message "Internal Server Error (1234)" and a log line starting "(1234) Error
                // executing".
                final long marker = System.currentTimeMillis();

                final String msg = String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( msg, error );
                // The response may already be ended or its connection closed. A second failure
                // here is only logged, so it does not escape run() into the executor.
                try
                {
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( "Internal Server Error (" + marker + ")" ).end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable errorError )
                {
                    logger.error( errorError.getMessage(), errorError );
                }
            }
        }
    }

    /**
     * Binds GET /admin/revisions/data/push to RevisionsAdminResource.pushDataGitUpdates. Dispatch
     * follows the same pause, lookup and hand-off steps as the changelog binding.
     */
    public static final class BodyBinding_RevisionsAdminResource_pushDataGitUpdates_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_RevisionsAdminResource_pushDataGitUpdates_() {
            // "/admin/revisions" plus "/data/push" gives the full path
            // "/admin/revisions/data/push". This pattern has no variable part.
            super( 50, "/admin/revisions/data/push", "/data/push", "/admin/revisions", 
                Method.GET, "", "/admin/revisions", RevisionsAdminResource.class, "pushDataGitUpdates", new ArrayList<>( Arrays.asList( ) ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                request.pause();

                RevisionsAdminResource target =
                    router.getResourceInstance(RevisionsAdminResource.class);

                if ( target == null )
                {
                    final String msg = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( msg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( msg ).end();
                    return;
                }

                // The handler's constructor resumes the request here. run() then executes on the
                // router's handler executor.
                router.getHandlerExecutor().execute( new BodyHandler_RevisionsAdminResource_pushDataGitUpdates_(target, request ));
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Same hand-off as the doGet handler: it collects the body through handle, then run() calls
     * pushDataGitUpdates.
     */
    public static final class BodyHandler_RevisionsAdminResource_pushDataGitUpdates_
        implements Handler<Buffer>, Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final RevisionsAdminResource handler;

        private final HttpServerRequest request;

        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_RevisionsAdminResource_pushDataGitUpdates_( final RevisionsAdminResource handler, final HttpServerRequest request )
        {
            this.handler = handler;

            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );

            request.resume();
        }

        @Override
        public synchronized void handle( final Buffer body )
        {
            request.pause();

            logger.debug( "Got request body." );
            this.body = body;
        }

        @Override
        public void run()
        {
            try
            {
                synchronized ( this )
                {
                    // Waits under this object's monitor until handle stores a body, the response's
                    // connection closes, or the thread is interrupted. wait(100) is timed, so
                    // closed is re-checked about every 100 ms.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            wait( 100 );
                        }
                        catch ( final InterruptedException e )
                        {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Called only after a body has arrived, and outside the synchronized block, so
                // handle is never held up by the resource method.
                handler.pushDataGitUpdates( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread().interrupt();
                }

                // This timestamp is shared by the log line and the 500 status message, to match
                // the client's error to the server log.
                final long marker = System.currentTimeMillis();

                final String msg = String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( msg, error );
                try
                {
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( "Internal Server Error (" + marker + ")" ).end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable errorError )
                {
                    logger.error( errorError.getMessage(), errorError );
                }
            }
        }
    }

    /**
     * Binds GET /admin/revisions/data/pull to RevisionsAdminResource.pullDataGitUpdates, with the
     * same dispatch steps as the other admin bindings.
     */
    public static final class BodyBinding_RevisionsAdminResource_pullDataGitUpdates_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_RevisionsAdminResource_pullDataGitUpdates_() {
            // "/admin/revisions" plus "/data/pull" gives "/admin/revisions/data/pull".
            super( 50, "/admin/revisions/data/pull", "/data/pull", "/admin/revisions", 
                Method.GET, "", "/admin/revisions", RevisionsAdminResource.class, "pullDataGitUpdates", new ArrayList<>( Arrays.asList( ) ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                request.pause();

                RevisionsAdminResource target =
                    router.getResourceInstance(RevisionsAdminResource.class);

                if ( target == null )
                {
                    final String msg = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( msg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( msg ).end();
                    return;
                }

                // The resource instance found above is handed to the handler, and run() executes
                // later on the executor.
                router.getHandlerExecutor().execute( new BodyHandler_RevisionsAdminResource_pullDataGitUpdates_(target, request ));
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Same hand-off as the other handlers: it waits for the body, then calls pullDataGitUpdates
     * with the paused request.
     */
    public static final class BodyHandler_RevisionsAdminResource_pullDataGitUpdates_
        implements Handler<Buffer>, Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final RevisionsAdminResource handler;

        private final HttpServerRequest request;

        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_RevisionsAdminResource_pullDataGitUpdates_( final RevisionsAdminResource handler, final HttpServerRequest request )
        {
            this.handler = handler;

            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );

            request.resume();
        }

        @Override
        public synchronized void handle( final Buffer body )
        {
            request.pause();

            logger.debug( "Got request body." );
            this.body = body;
        }

        @Override
        public void run()
        {
            try
            {
                synchronized ( this )
                {
                    // Exits on a body, a close or an interrupt. Only the body case goes on to the
                    // resource call; the other two return with no response.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            wait( 100 );
                        }
                        catch ( final InterruptedException e )
                        {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Gets the raw request. The stored body is not passed in.
                handler.pullDataGitUpdates( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread().interrupt();
                }

                // The same millisecond value appears in the log and in the status message, tying
                // the two together.
                final long marker = System.currentTimeMillis();

                final String msg = String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( msg, error );
                try
                {
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( "Internal Server Error (" + marker + ")" ).end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable errorError )
                {
                    logger.error( errorError.getMessage(), errorError );
                }
            }
        }
    }

    /**
     * Binds GET requests under /revisions/changelog/store to ChangelogResource.getStoreChangelog.
     * This is the only route here outside /admin/revisions.
     */
    public static final class BodyBinding_ChangelogResource_getStoreChangelog_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ChangelogResource_getStoreChangelog_() {
            // "/revisions/changelog" plus "/store/:type/:name" gives the full pattern in the first
            // argument.
            super( 50, "/revisions/changelog/store/:type/:name", "/store/:type/:name", "/revisions/changelog", 
                Method.GET, "", "/revisions/changelog", ChangelogResource.class, "getStoreChangelog", new ArrayList<>( Arrays.asList( ) ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                request.pause();

                // Looks up ChangelogResource, not RevisionsAdminResource. A missing instance leads
                // to the same 500 answer as in the other bindings.
                ChangelogResource target =
                    router.getResourceInstance(ChangelogResource.class);

                if ( target == null )
                {
                    final String msg = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( msg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( msg ).end();
                    return;
                }

                // Construction registers the callbacks and resumes the request. run() executes on
                // the router's handler executor.
                router.getHandlerExecutor().execute( new BodyHandler_ChangelogResource_getStoreChangelog_(target, request ));
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Same hand-off as the other handlers: it collects the body, then calls getStoreChangelog on
     * an executor thread.
     */
    public static final class BodyHandler_ChangelogResource_getStoreChangelog_
        implements Handler<Buffer>, Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ChangelogResource handler;

        private final HttpServerRequest request;

        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_ChangelogResource_getStoreChangelog_( final ChangelogResource handler, final HttpServerRequest request )
        {
            this.handler = handler;

            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );

            request.resume();
        }

        @Override
        public synchronized void handle( final Buffer body )
        {
            // Holds off further reading until the resource method takes over the request.
            request.pause();

            logger.debug( "Got request body." );
            this.body = body;
        }

        @Override
        public void run()
        {
            try
            {
                synchronized ( this )
                {
                    // Both exit paths, a closed connection and an interrupt, return without
                    // calling the resource and without responding.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            wait( 100 );
                        }
                        catch ( final InterruptedException e )
                        {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Runs outside the synchronized block. Any throwable from it lands in the catch
                // below and is answered with a 500.
                handler.getStoreChangelog( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread().interrupt();
                }

                final long marker = System.currentTimeMillis();

                final String msg = String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( msg, error );
                try
                {
                    // Resumes the paused request before answering. Failures while answering are
                    // caught and logged below.
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( "Internal Server Error (" + marker + ")" ).end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable errorError )
                {
                    logger.error( errorError.getMessage(), errorError );
                }
            }
        }
    }

}
