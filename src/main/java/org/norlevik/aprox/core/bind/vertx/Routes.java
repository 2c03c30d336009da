/*
 * Builds the collection of HTTP routes for a vabr ApplicationRouter, pairing each route with one
 * method on a resource object such as StatsHandler, NfcResource or ContentAccessHandler. For every
 * route but one, dispatch() pauses the request, fetches the resource instance from the router,
 * builds a BodyHandler_* worker on the calling thread and submits it to the router's handler
 * executor. That worker is registered as the Vert.x body handler and then resumes the request. Its
 * run() waits under the worker's own monitor until handle() has stored the complete body or the
 * connection has closed, and only then calls the resource method. The single RawBinding skips all
 * of this and calls ContentAccessHandler.doCreate inline on a still-paused request. Each path
 * answers an uncaught failure with a 500 and logs it.
 */
package org.norlevik.aprox.core.bind.vertx;

import java.util.ArrayList;
import java.util.Arrays;

import org.norlevik.aprox.core.bind.vertx.admin.MaintenanceHandler;
import org.norlevik.aprox.core.bind.vertx.admin.ReplicationHandler;
import org.norlevik.aprox.core.bind.vertx.admin.StoreAdminHandler;
import org.norlevik.aprox.core.bind.vertx.stats.StatsHandler;
import org.norlevik.vertx.vabr.ApplicationRouter;
import org.norlevik.vertx.vabr.bind.route.AbstractRouteCollection;
import org.norlevik.vertx.vabr.bind.route.RouteBinding;
import org.norlevik.vertx.vabr.types.Method;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.Handler;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;

@SuppressWarnings( "all" )
public final class Routes
    extends AbstractRouteCollection
{
    /**
     * Binds 23 routes, one for each bind call, in this order. Several share a path and differ only
     * by HTTP method: /admin/:type/:name takes GET, PUT and DELETE, /nfc takes GET and DELETE, and
     * the content pattern takes HEAD and GET. MaintenanceHandler.deleteAll is reached from two
     * separate routes.
     */
    public Routes()
    {
        bind( new BodyBinding_StatsHandler_getAddonList_() );
        bind( new BodyBinding_MaintenanceHandler_rescanAll_() );
        bind( new BodyBinding_NfcResource_getStore_() );
        bind( new BodyBinding_ContentAccessHandler_doHead_() );
        bind( new BodyBinding_StoreAdminHandler_create_() );
        bind( new BodyBinding_ContentAccessHandler_doDelete_() );
        bind( new BodyBinding_ContentAccessHandler_doGet_() );
        // This is the only raw binding in the list. Its dispatch() runs
        // ContentAccessHandler.doCreate on the dispatching thread and attaches no body handler,
        // unlike every other binding registered here.
        bind( new RawBinding_ContentAccessHandler_doCreate_() );
        bind( new BodyBinding_RootResource_rootStats_() );
        bind( new BodyBinding_NfcResource_clearAll_() );
        bind( new BodyBinding_MaintenanceHandler_deleteAll_() );
        bind( new BodyBinding_NfcResource_getAll_() );
        bind( new BodyBinding_StoreAdminHandler_get_() );
        bind( new BodyBinding_MaintenanceHandler_rescan_() );
        bind( new BodyBinding_StoreAdminHandler_store_() );
        bind( new BodyBinding_StatsHandler_getAProxVersion_() );
        bind( new BodyBinding_StatsHandler_getAllEndpoints_() );
        bind( new BodyBinding_StoreAdminHandler_getAll_() );
        bind( new BodyBinding_NfcResource_clearStore_() );
        bind( new BodyBinding_StoreAdminHandler_delete_() );
        bind( new BodyBinding_StatsHandler_getAddonInjectionJavascript_() );
        // This is the second route into MaintenanceHandler.deleteAll. It answers DELETE under
        // /admin/maint/content/all, whereas the binding registered earlier answers GET under
        // /admin/maint/delete/all. Both hand the collected body and the request to the same
        // resource method.
        bind( new BodyBinding_MaintenanceHandler_deleteAll_alt() );
        bind( new BodyBinding_ReplicationHandler_replicate_() );
    }

    /**
     * Route for GET /stats/addons/active, answered by StatsHandler.getAddonList with both the body
     * and the request. The work happens in two stages: dispatch() runs on the thread that calls
     * it, and the resource call later runs on the router's executor through
     * BodyHandler_StatsHandler_getAddonList_.
     */
    public static final class BodyBinding_StatsHandler_getAddonList_
        extends RouteBinding
    {

        /**
         * Each logger is created from getClass(), so its category is the nested class name, and a
         * failure in the log points to the route that raised it.
         */
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_StatsHandler_getAddonList_()
        {
            // The second path string is the first with the base prefix removed: "/stats" plus
            // "/addons/active" gives "/stats/addons/active". The last argument is a new empty list
            // built separately for each binding, so no two bindings share that list.
            super( 50, "/stats/addons/active", "/addons/active", "/stats", Method.GET, "application/json",
                   "/stats", StatsHandler.class, "getAddonList", new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Declared synchronized on this binding, so concurrent requests for this route pass
         * through dispatch() one at a time. The locked section stays short because it only builds
         * the worker and submits it; the resource call itself runs later, on the executor, outside
         * this lock.
         */
        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pausing comes first so that Vert.x delivers no body data before the worker below
                // has registered itself to receive it. The worker's constructor resumes the
                // request once its handlers are attached, so the pause and the resume bracket the
                // registration.
                request.pause();
                // The resource instance comes from the router on every request, not from a field
                // of this binding, so whatever the router returns for StatsHandler.class is what
                // handles this call.
                final StatsHandler target = router.getResourceInstance( StatsHandler.class );
                // When the router has no instance, the request ends here with a 500 whose status
                // message includes this binding's toString(). No worker is created, and resume()
                // undoes the pause made above because no body handler will ever be attached.
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // The worker's constructor is evaluated as the argument to execute(), so it runs
                // here on the dispatching thread: the body handler and close handler are attached
                // and the request is resumed before the executor is handed the Runnable. run()
                // then executes on whatever thread the executor supplies.
                router.getHandlerExecutor().execute( new BodyHandler_StatsHandler_getAddonList_( target, request ) );
            }
            catch ( final Throwable e )
            {
                // A failure during the hand-off is logged and answered here, not rethrown to the router.
                logger.error( e.getMessage(), e );
                // On this path the response carries only the 500 status and no custom status
                // message, unlike the missing-instance case above.
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Is both the Vert.x body handler and the Runnable given to the executor. The body field is
     * the hand-off between those two roles: handle() fills it on the event-loop thread, and run()
     * waits for it before calling StatsHandler.getAddonList.
     */
    public static final class BodyHandler_StatsHandler_getAddonList_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        /**
         * The resource instance found by dispatch(). It is not null here, because dispatch()
         * returns before constructing this worker whenever the lookup yields null.
         */
        private final StatsHandler handler;

        /**
         * The same request object is touched from the event-loop callbacks and from run(). Each
         * stage pauses or resumes it to control when Vert.x may deliver further events.
         */
        private final HttpServerRequest request;

        /**
         * Stays null until handle() runs. It is read and written only under this object's monitor,
         * and run() waits for it until the connection closes.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Runs on the dispatching thread. The order of its steps matters: the body and close
         * handlers are both attached before resume(), so neither the complete body nor a close can
         * arrive while nothing is registered to receive it.
         */
        public BodyHandler_StatsHandler_getAddonList_( final StatsHandler target,
                                                       final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Undoes the pause taken in dispatch(). From this point Vert.x reads the request and
            // calls handle() once the whole body has arrived.
            request.resume();
        }

        /**
         * Called by Vert.x with the complete body on the event-loop thread. It holds this object's
         * monitor, so it cannot store the body while run() is between its check and its wait. It
         * sends no notify, so run() sees the stored buffer on its next timed wake-up, at most
         * about 100 ms later.
         */
        @Override
        public synchronized void handle( final Buffer body )
        {
            // Pauses again once the body is in hand, so the request stays paused from here until
            // the resource method takes it over in run().
            request.pause();

            logger.debug( "Got request body." );
            this.body = body;
        }

        /**
         * Runs on an executor thread. It waits for the body, then calls getAddonList with it. It
         * returns silently if the connection closed first or the thread was interrupted, and turns
         * any failure after the wait into a 500 through the catch below.
         */
        @Override
        public void run()
        {
            try
            {
                synchronized ( this )
                {
                    // Even routes whose resource method takes no body wait here until the whole
                    // request has been received or the client has gone.
                    while ( body == null )
                    {
                        // Checked on every pass because the close handler sets closed from another
                        // thread without taking this monitor. The field is volatile so that change
                        // is visible here. Without this check, a client that leaves before its
                        // body completes would keep this loop running for good.
                        if ( closed )
                        {
                            // Returns without writing any response, because the connection is
                            // already closed.
                            return;
                        }
                        try
                        {
                            // wait() releases the monitor so that handle() can store the body, and
                            // it returns after at most 100 ms. The loop therefore re-checks body
                            // and closed roughly ten times a second, for example ten checks in one
                            // second of waiting.
                            wait( 100 );
                        }
                        catch ( final InterruptedException e )
                        {
                            // Restores the interrupt flag and gives up without answering, so the
                            // executor that owns this thread can still see that it was
                            // interrupted.
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // Re-pauses on this thread just before the resource call, so getAddonList receives
                // the request in a paused state.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // Here the body is read outside the monitor. This is sound because the
                // synchronized block above already observed it as non-null, and that read
                // happens-before this one.
                handler.getAddonList( body, request );
            }
            catch ( final Throwable error )
            {
                // Catching Throwable also swallows an interruption raised inside the resource
                // method. Re-setting the flag keeps it visible to the executor thread after this
                // catch returns normally.
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The same millisecond value appears both in the log line and in the status
                // message. A client that reports "Internal Server Error (12345)" can therefore be
                // matched to the logged stack trace by searching the log for 12345.
                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    // Writing the 500 can itself throw. That second failure is caught and only
                    // logged, so it does not escape run() into the executor.
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for GET /admin/maint/rescan/all, answered by MaintenanceHandler.rescanAll with the
     * body and the request. It follows the same pause, look up and hand-off sequence as the other
     * body bindings.
     */
    public static final class BodyBinding_MaintenanceHandler_rescanAll_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_MaintenanceHandler_rescanAll_()
        {
            // The base "/admin/maint" plus the sub-path "/rescan/all" gives the full path
            // "/admin/maint/rescan/all". No response content type is given here, unlike the /stats
            // routes, which pass "application/json".
            super( 50, "/admin/maint/rescan/all", "/rescan/all", "/admin/maint", Method.GET, "", "/admin/maint",
                   MaintenanceHandler.class, "rescanAll", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Stops Vert.x from delivering body data until
                // BodyHandler_MaintenanceHandler_rescanAll_ has attached itself in its
                // constructor.
                request.pause();
                final MaintenanceHandler target = router.getResourceInstance( MaintenanceHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // Constructing the worker attaches its handlers and resumes the request, all
                // before execute() receives the Runnable. The rescan itself therefore never runs
                // on the dispatching thread.
                router.getHandlerExecutor().execute( new BodyHandler_MaintenanceHandler_rescanAll_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Gathers the body for rescanAll on the event loop, then runs the call on an executor thread
     * once handle() has filled the body field or the client has disconnected.
     */
    public static final class BodyHandler_MaintenanceHandler_rescanAll_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final MaintenanceHandler handler;

        private final HttpServerRequest request;

        /**
         * Null until handle() runs, and read and written under this object's monitor while run()
         * waits. Once it is set, the waiting loop ends and the resource call goes ahead.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_MaintenanceHandler_rescanAll_( final MaintenanceHandler target,
                                                          final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resuming only now, after both handlers are attached, means the complete body cannot
            // be delivered before handle() is registered to receive it.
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
                    // A body that has already arrived skips the wait entirely. A connection that
                    // closes after the body arrived no longer affects this loop, and rescanAll
                    // still runs.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Bounded wait: handle() never notifies, so each pass lasts at most
                            // 100 ms before body and closed are checked again.
                            wait( 100 );
                        }
                        catch ( final InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // The request is paused again on the executor thread, so rescanAll starts from a
                // paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // Any Throwable thrown by rescanAll, checked or not, lands in the catch below and
                // becomes a 500 response carrying a time marker.
                handler.rescanAll( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The marker ties the status message sent to the client to the matching log entry,
                // since both contain the same currentTimeMillis value.
                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for GET /nfc/:type/:name, answered by NfcResource.getStore. The resource method
     * receives only the request, even though the body is still collected first.
     */
    public static final class BodyBinding_NfcResource_getStore_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_NfcResource_getStore_()
        {
            // The base "/nfc" plus the sub-path "/:type/:name" gives the full pattern
            // "/nfc/:type/:name", with two named segments after the prefix.
            super( 50, "/nfc/:type/:name", "/:type/:name", "/nfc", Method.GET, "application/json", "/nfc",
                   NfcResource.class, "getStore", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pausing before the lookup keeps any body data from arriving before the worker's
                // bodyHandler has been attached.
                request.pause();
                final NfcResource target = router.getResourceInstance( NfcResource.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // Submits the worker only after its constructor has attached the body and close
                // handlers and has resumed the request.
                router.getHandlerExecutor().execute( new BodyHandler_NfcResource_getStore_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Waits for the request to end, then calls getStore on an executor thread. The buffer it
     * collects is never passed on; it only marks the point at which the call may go ahead.
     */
    public static final class BodyHandler_NfcResource_getStore_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final NfcResource handler;

        private final HttpServerRequest request;

        /**
         * Serves only as a signal here: non-null means the request has been fully read. run() does
         * not forward it to getStore.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_NfcResource_getStore_( final NfcResource target, final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Undoes the pause taken in dispatch(), now that handle() is registered to receive the
            // completed body.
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
                    // Ends as soon as handle() has stored a buffer. If the client closes first,
                    // the closed check returns without calling getStore.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Sleeps at most 100 ms per pass, while releasing the monitor so that
                            // handle() can enter it.
                            wait( 100 );
                        }
                        catch ( final InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // Re-pausing just before the call means getStore receives a paused request, the
                // same as the body-passing routes.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // getStore takes only the request. Dropping the collected body here means the wait
                // above only delays the call until the request has been fully received.
                handler.getStore( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    // Resumes the request and ends it with a 500. If the response has already been
                    // ended or the connection is gone, that failure is caught just below and only
                    // logged.
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for HEAD requests on content paths, answered by ContentAccessHandler.doHead. The GET
     * binding further down uses exactly the same pattern, so the HTTP method alone decides which
     * of the two handles a request.
     */
    public static final class BodyBinding_ContentAccessHandler_doHead_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ContentAccessHandler_doHead_()
        {
            // With an empty base, both pattern strings are identical. The type part lists hosted,
            // remote and group, and the path group "(/.*)" also accepts a bare "/", because ".*"
            // can match nothing.
            super( 50, "/:type=(hosted|remote|group)/:name:path=(/.*)", "/:type=(hosted|remote|group)/:name:path=(/.*)",
                   "", Method.HEAD, "", "content", ContentAccessHandler.class, "doHead",
                   new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Keeps body data from being delivered until the worker below has attached itself,
                // even though a HEAD request normally carries no body.
                request.pause();
                final ContentAccessHandler target = router.getResourceInstance( ContentAccessHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // The worker's constructor runs first and resumes the request; doHead then runs
                // later on the executor thread.
                router.getHandlerExecutor().execute( new BodyHandler_ContentAccessHandler_doHead_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Holds doHead back until the request has ended, then calls it on an executor thread. The
     * collected body only ends the wait and is not passed on.
     */
    public static final class BodyHandler_ContentAccessHandler_doHead_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ContentAccessHandler handler;

        private final HttpServerRequest request;

        /**
         * Set once by handle() and used only to end the loop in run(); doHead never sees it.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_ContentAccessHandler_doHead_( final ContentAccessHandler target,
                                                         final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes only after both handlers are in place, so neither the end of the request nor
            // a close can go unobserved.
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
                    // Even for HEAD, the call waits until handle() has been invoked or the
                    // connection has closed, re-checking every 100 ms.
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
                            // An interrupted wait restores the flag and leaves the request
                            // unanswered, the same as in every other body worker.
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // doHead receives only the request, in a paused state.
                handler.doHead( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The marker value is shared by the log text and the status message, letting a
                // failed HEAD request be traced to its stack trace.
                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for POST /admin/:type, answered by StoreAdminHandler.create with the body and the
     * request. GET on the same pattern goes to getAll instead.
     */
    public static final class BodyBinding_StoreAdminHandler_create_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_StoreAdminHandler_create_()
        {
            // The sub-path is empty, so the full pattern equals the base "/admin/:type". That same
            // base also carries the get, store, delete and getAll bindings of StoreAdminHandler.
            super( 50, "/admin/:type", "", "/admin/:type", Method.POST, "application/json", "/admin/:type",
                   StoreAdminHandler.class, "create", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // The request has to be paused here; otherwise the POST body could begin streaming
                // before BodyHandler_StoreAdminHandler_create_ has registered to collect it.
                request.pause();
                final StoreAdminHandler target = router.getResourceInstance( StoreAdminHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // Creates the worker, which attaches the handlers and resumes the request, and
                // then queues it. create() itself runs only on the executor.
                router.getHandlerExecutor().execute( new BodyHandler_StoreAdminHandler_create_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Collects the complete POST body for create and calls the resource method with it on an
     * executor thread, once the body has arrived.
     */
    public static final class BodyHandler_StoreAdminHandler_create_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final StoreAdminHandler handler;

        private final HttpServerRequest request;

        /**
         * Holds the whole request body once handle() runs. create() receives exactly this buffer.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_StoreAdminHandler_create_( final StoreAdminHandler target,
                                                      final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // From this point Vert.x reads the POST body. handle() is called once the whole of it
            // has been received.
            request.resume();
        }

        @Override
        public synchronized void handle( final Buffer body )
        {
            // Pauses once the full body has been captured, so the request stays paused until
            // create() takes over on the executor thread.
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
                    // For a large POST body this loop may run many 100 ms passes; it ends when
                    // handle() has stored the buffer or when the client disconnects.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // create() is handed a paused request together with the body that was already
                // collected.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // Passes the buffer gathered by handle(); it is not null here, because the loop
                // above exits normally only once body is set.
                handler.create( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // A failure in create() is reported with the same marker in both the log and the
                // status message, so the two can be matched.
                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for DELETE on content paths, answered by ContentAccessHandler.doDelete. Its path group
     * differs from the HEAD and GET routes.
     */
    public static final class BodyBinding_ContentAccessHandler_doDelete_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ContentAccessHandler_doDelete_()
        {
            // The path group "(/.+)" needs at least one character after the slash. A bare "/" is
            // therefore not matched by this group, whereas the GET and HEAD group "(/.*)" accepts
            // it.
            super( 50, "/:type=(hosted|remote|group)/:name:?path=(/.+)", "/:type=(hosted|remote|group)/:name:?path=(/.+)",
                   "", Method.DELETE, "", "content", ContentAccessHandler.class, "doDelete",
                   new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pauses before the lookup so that nothing is read from the request until the
                // worker is ready to receive it.
                request.pause();
                final ContentAccessHandler target = router.getResourceInstance( ContentAccessHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // doDelete never runs on the dispatching thread; the constructor resumes the
                // request, and the executor runs the worker later.
                router.getHandlerExecutor().execute( new BodyHandler_ContentAccessHandler_doDelete_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Waits for the DELETE request to end, then calls doDelete with the request alone on an
     * executor thread.
     */
    public static final class BodyHandler_ContentAccessHandler_doDelete_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ContentAccessHandler handler;

        private final HttpServerRequest request;

        /**
         * Acts only as the signal that the request has ended; doDelete does not receive it.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_ContentAccessHandler_doDelete_( final ContentAccessHandler target,
                                                           final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes the request that dispatch() paused, now that handle() can receive the body.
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
                    // A client that disconnects before the request has ended makes run() return
                    // here, and doDelete is never called.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // doDelete receives a paused request, the same as the other content routes.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // Any Throwable thrown here is logged and answered below with a 500 carrying a
                // marker.
                handler.doDelete( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    // Answering may throw if the response has already been ended or the connection
                    // has closed; that case is caught just below and only logged.
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for GET on content paths, answered by ContentAccessHandler.doGet. It shares its
     * pattern exactly with the HEAD binding above.
     */
    public static final class BodyBinding_ContentAccessHandler_doGet_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ContentAccessHandler_doGet_()
        {
            // The pattern is the same as the HEAD route's. The path group "(/.*)" also matches a
            // lone "/", so a request that names only the type and name with a trailing slash still
            // reaches doGet.
            super( 50, "/:type=(hosted|remote|group)/:name:path=(/.*)", "/:type=(hosted|remote|group)/:name:path=(/.*)",
                   "", Method.GET, "", "content", ContentAccessHandler.class, "doGet",
                   new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pausing before the lookup keeps request data from arriving before the worker is
                // attached, just as in every body binding.
                request.pause();
                final ContentAccessHandler target = router.getResourceInstance( ContentAccessHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // The constructor attaches the handlers and resumes the request; the executor runs
                // doGet later.
                router.getHandlerExecutor().execute( new BodyHandler_ContentAccessHandler_doGet_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Holds doGet back until the request has ended or the client has left, then calls it on an
     * executor thread.
     */
    public static final class BodyHandler_ContentAccessHandler_doGet_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ContentAccessHandler handler;

        private final HttpServerRequest request;

        /**
         * Filled by handle() and used only to end the wait in run(); doGet does not receive it.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_ContentAccessHandler_doGet_( final ContentAccessHandler target,
                                                        final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Undoes the pause taken in dispatch(), now that both handlers are in place.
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
                    // Polls every 100 ms under the monitor; handle() storing a buffer is what ends
                    // a normal wait.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // doGet receives the request in a paused state.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // Only the request is passed; the collected buffer is discarded.
                handler.doGet( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The marker is the moment of failure in milliseconds; the client sees it in the
                // status message and can find the same value in the log entry.
                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for PUT on content paths, answered by ContentAccessHandler.doCreate. It is the only
     * binding without a body worker.
     */
    public static final class RawBinding_ContentAccessHandler_doCreate_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public RawBinding_ContentAccessHandler_doCreate_()
        {
            // The type part lists only hosted and group. The path group "(.+)" follows a literal
            // slash and needs at least one character, so a bare "/name/" is not matched.
            super( 50, "/:type=(hosted|group)/:name/:path=(.+)", "/:type=(hosted|group)/:name/:path=(.+)", "",
                   Method.PUT, "", "content", ContentAccessHandler.class, "doCreate",
                   new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Not synchronized, unlike the body bindings. Because doCreate runs inline here, any lock
         * on this binding would hold up every other PUT on this route for the full length of the
         * call.
         */
        @Override
        public void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // This pause is never undone on the success path within this class, so doCreate
                // receives a paused request with no body handler attached.
                request.pause();
                final ContentAccessHandler target = router.getResourceInstance( ContentAccessHandler.class );
                // The structure is inverted here compared with the other bindings, but the effect
                // is the same: a missing instance gives a 500 with this binding named in the
                // status message.
                if ( target != null )
                {
                    // run() is called directly, not submitted to the executor. doCreate therefore
                    // runs on the thread that called dispatch(), and reading any request data is
                    // left to that method.
                    new RawRunnable_ContentAccessHandler_doCreate_( target, request ).run();
                }
                else
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                }
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                // Reached only for failures outside the worker, such as in the lookup or while
                // writing the 500 above, because the worker's run() catches Throwable itself.
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Calls ContentAccessHandler.doCreate without waiting for a body, reporting any failure as a
     * 500. Its run() is invoked inline by the raw binding rather than by an executor.
     */
    public static final class RawRunnable_ContentAccessHandler_doCreate_
        implements Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ContentAccessHandler handler;

        /**
         * Assigned only in the constructor and then used by run() on the same thread.
         */
        private HttpServerRequest request;

        public RawRunnable_ContentAccessHandler_doCreate_( final ContentAccessHandler target,
                                                           final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;
        }

        @Override
        public void run()
        {
            try
            {
                logger.debug( "Handling via: " + handler );
                // doCreate receives the paused request as dispatch() left it.
                handler.doCreate( request );
            }
            catch ( final Throwable error )
            {
                // Restores the interrupt flag of the dispatching thread if doCreate was
                // interrupted, since this catch swallows the error.
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The same marker value goes to both the log and the client, so a failed PUT can
                // be matched to its stack trace.
                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    // resume() here undoes dispatch()'s pause, which nothing earlier in this class
                    // undoes before the 500 is written.
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for GET on the root path "/", answered by RootResource.rootStats with the body and the
     * request.
     */
    public static final class BodyBinding_RootResource_rootStats_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_RootResource_rootStats_()
        {
            // With the sub-path empty, the full pattern is just the base "/".
            super( 50, "/", "", "/", Method.GET, "", "apiRootRedirector", RootResource.class, "rootStats",
                   new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pauses before the lookup so the worker can attach before any request data is
                // delivered.
                request.pause();
                final RootResource target = router.getResourceInstance( RootResource.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // The constructor attaches the handlers and resumes; rootStats then runs on the
                // executor.
                router.getHandlerExecutor().execute( new BodyHandler_RootResource_rootStats_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Collects the request body for RootResource.rootStats and calls it on an executor thread once
     * the request has been fully received.
     */
    public static final class BodyHandler_RootResource_rootStats_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final RootResource handler;

        private final HttpServerRequest request;

        /**
         * Null until handle() stores the completed body; rootStats receives this buffer.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_RootResource_rootStats_( final RootResource target, final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes only after both handlers are attached, so neither the body nor a close event
            // can be missed.
            request.resume();
        }

        @Override
        public synchronized void handle( final Buffer body )
        {
            // Keeps the request paused from the moment the body has arrived until rootStats runs.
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
                    // Waits in steps of 100 ms; ends when handle() has stored the body, or returns
                    // when the client has disconnected.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // rootStats receives a paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // Both the collected buffer and the request are passed, although a root GET
                // usually carries no body.
                handler.rootStats( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    // The status message carries the same marker as the log line, so the two can
                    // be paired.
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for DELETE /nfc, answered by NfcResource.clearAll. GET on the same path goes to
     * getAll.
     */
    public static final class BodyBinding_NfcResource_clearAll_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_NfcResource_clearAll_()
        {
            // Both the sub-path and the base give "/nfc", so the full pattern is that path alone.
            super( 50, "/nfc", "", "/nfc", Method.DELETE, "", "/nfc", NfcResource.class, "clearAll",
                   new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pauses so that no data is delivered before BodyHandler_NfcResource_clearAll_
                // attaches itself.
                request.pause();
                final NfcResource target = router.getResourceInstance( NfcResource.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // clearAll runs only on the executor, after the constructor has attached the
                // handlers and resumed the request.
                router.getHandlerExecutor().execute( new BodyHandler_NfcResource_clearAll_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Waits for the request to end, then calls clearAll with the request alone on an executor
     * thread.
     */
    public static final class BodyHandler_NfcResource_clearAll_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final NfcResource handler;

        private final HttpServerRequest request;

        /**
         * Ends the wait in run() once set; clearAll does not receive it.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_NfcResource_clearAll_( final NfcResource target, final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes the request that dispatch() paused.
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
                    // If the client disconnects before the request has ended, run() returns and
                    // clearAll is never called.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // clearAll receives a paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // The buffer collected above is not passed on.
                handler.clearAll( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    // A failure to write this 500, for instance on a closed connection, is logged
                    // below and goes no further.
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for GET /admin/maint/delete/all with an optional path, answered by
     * MaintenanceHandler.deleteAll with the body and the request.
     */
    public static final class BodyBinding_MaintenanceHandler_deleteAll_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_MaintenanceHandler_deleteAll_()
        {
            // The base "/admin/maint" plus "/delete/all:?path=(/.+)" gives the full pattern. The
            // path group needs a slash and at least one more character.
            super( 50, "/admin/maint/delete/all:?path=(/.+)", "/delete/all:?path=(/.+)", "/admin/maint", Method.GET, "",
                   "/admin/maint", MaintenanceHandler.class, "deleteAll", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pauses before the lookup so that nothing is delivered before the worker is
                // ready.
                request.pause();
                final MaintenanceHandler target = router.getResourceInstance( MaintenanceHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // The same resource method is also bound under DELETE by
                // BodyBinding_MaintenanceHandler_deleteAll_alt; this binding covers the GET form.
                router.getHandlerExecutor().execute( new BodyHandler_MaintenanceHandler_deleteAll_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Gathers the body for deleteAll on the GET route and calls it on an executor thread once the
     * body is complete.
     */
    public static final class BodyHandler_MaintenanceHandler_deleteAll_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final MaintenanceHandler handler;

        private final HttpServerRequest request;

        /**
         * Set by handle(); deleteAll receives this buffer.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_MaintenanceHandler_deleteAll_( final MaintenanceHandler target,
                                                          final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes now that both handlers are attached.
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
                    // Loops until the body arrives or the client disconnects, sleeping at most 100
                    // ms per pass.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // deleteAll receives a paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // Both the body and the request are passed, exactly as on the DELETE route further
                // down.
                handler.deleteAll( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The marker links the client's error message to the log entry for this failure.
                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for GET /nfc, answered by NfcResource.getAll. DELETE on the same path goes to
     * clearAll.
     */
    public static final class BodyBinding_NfcResource_getAll_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_NfcResource_getAll_()
        {
            // The full pattern is "/nfc", with "application/json" given as the content type,
            // unlike the DELETE route on the same path.
            super( 50, "/nfc", "", "/nfc", Method.GET, "application/json", "/nfc", NfcResource.class, "getAll",
                   new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pausing keeps request data back until the worker's body handler is attached.
                request.pause();
                final NfcResource target = router.getResourceInstance( NfcResource.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // The constructor resumes the request; getAll runs later on the executor.
                router.getHandlerExecutor().execute( new BodyHandler_NfcResource_getAll_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Waits for the request to end, then calls getAll with only the request on an executor thread.
     */
    public static final class BodyHandler_NfcResource_getAll_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final NfcResource handler;

        private final HttpServerRequest request;

        /**
         * Used only to end the wait; getAll does not receive it.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_NfcResource_getAll_( final NfcResource target, final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes the request that dispatch() paused.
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
                    // Returns without a response if the connection closes before the request has
                    // ended.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // getAll receives a paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // Only the request is passed, the same as for the other NfcResource routes.
                handler.getAll( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    // If this write fails, the error is caught just below and only logged.
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for GET /admin/:type/:name, answered by StoreAdminHandler.get. PUT and DELETE on the
     * same pattern go to store and delete.
     */
    public static final class BodyBinding_StoreAdminHandler_get_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_StoreAdminHandler_get_()
        {
            // The base "/admin/:type" plus "/:name" gives "/admin/:type/:name", so the route has
            // two named segments after "/admin".
            super( 50, "/admin/:type/:name", "/:name", "/admin/:type", Method.GET, "application/json", "/admin/:type",
                   StoreAdminHandler.class, "get", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pauses so that body data waits for the worker's handler.
                request.pause();
                final StoreAdminHandler target = router.getResourceInstance( StoreAdminHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // get() runs on the executor thread once the worker has been queued.
                router.getHandlerExecutor().execute( new BodyHandler_StoreAdminHandler_get_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Collects the body for StoreAdminHandler.get and calls it on an executor thread once the
     * request has ended.
     */
    public static final class BodyHandler_StoreAdminHandler_get_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final StoreAdminHandler handler;

        private final HttpServerRequest request;

        /**
         * Null until the complete body arrives; get() receives it.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_StoreAdminHandler_get_( final StoreAdminHandler target, final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes the paused request now that both handlers are registered.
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
                    // Checks for the body or a close once every 100 ms at most.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // get() receives a paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // The buffer is passed to get() even on a GET, the same as the other
                // StoreAdminHandler routes.
                handler.get( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    // The 500 carries the marker in its status message; a failure while writing it
                    // is logged below.
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for GET /admin/maint/rescan/:type/:name, answered by MaintenanceHandler.rescan with
     * the body and the request.
     */
    public static final class BodyBinding_MaintenanceHandler_rescan_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_MaintenanceHandler_rescan_()
        {
            // The base "/admin/maint" plus "/rescan/:type/:name" gives the full pattern, which
            // shares its "/admin/maint/rescan" prefix with rescanAll.
            super( 50, "/admin/maint/rescan/:type/:name", "/rescan/:type/:name", "/admin/maint", Method.GET, "",
                   "/admin/maint", MaintenanceHandler.class, "rescan", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pauses before the lookup so the worker can attach before any data arrives.
                request.pause();
                final MaintenanceHandler target = router.getResourceInstance( MaintenanceHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // rescan runs on the executor thread after the constructor has resumed the
                // request.
                router.getHandlerExecutor().execute( new BodyHandler_MaintenanceHandler_rescan_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Collects the body for rescan and calls it on an executor thread once the body is complete or
     * the client has gone.
     */
    public static final class BodyHandler_MaintenanceHandler_rescan_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final MaintenanceHandler handler;

        private final HttpServerRequest request;

        /**
         * Set by handle(); rescan receives this buffer.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_MaintenanceHandler_rescan_( final MaintenanceHandler target,
                                                       final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes the request so that Vert.x can read the body and call handle().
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
                    // Polls every 100 ms under this object's monitor until the body arrives or the
                    // connection closes.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // rescan receives a paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // Both the body and the request are passed, the same as for rescanAll.
                handler.rescan( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The marker value appears both in the log and in the status message returned to
                // the client.
                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for PUT /admin/:type/:name, answered by StoreAdminHandler.store with the body and the
     * request.
     */
    public static final class BodyBinding_StoreAdminHandler_store_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_StoreAdminHandler_store_()
        {
            // This is the same pattern as the get and delete routes; only the HTTP method, PUT
            // here, selects store.
            super( 50, "/admin/:type/:name", "/:name", "/admin/:type", Method.PUT, "application/json", "/admin/:type",
                   StoreAdminHandler.class, "store", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pausing here keeps the PUT body from streaming before the worker's handler is
                // attached.
                request.pause();
                final StoreAdminHandler target = router.getResourceInstance( StoreAdminHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // store runs on the executor only after the worker has resumed the request and the
                // body has been collected.
                router.getHandlerExecutor().execute( new BodyHandler_StoreAdminHandler_store_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Collects the complete PUT body for store and calls the resource method with it on an
     * executor thread.
     */
    public static final class BodyHandler_StoreAdminHandler_store_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final StoreAdminHandler handler;

        private final HttpServerRequest request;

        /**
         * The whole PUT body once handle() runs; store receives exactly this buffer.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_StoreAdminHandler_store_( final StoreAdminHandler target, final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // From here Vert.x reads the PUT body and calls handle() once it is complete.
            request.resume();
        }

        @Override
        public synchronized void handle( final Buffer body )
        {
            // Keeps the request paused once the body has been captured, until store takes over.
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
                    // A large body may take many 100 ms passes; a disconnect ends the wait without
                    // calling store.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // store receives a paused request along with the body.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // The body is not null here, because the loop above exits normally only once it
                // has been set.
                handler.store( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // A failure in store is logged and answered with the same marker value.
                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for GET /stats/version-info, answered by StatsHandler.getAProxVersion with the body
     * and the request.
     */
    public static final class BodyBinding_StatsHandler_getAProxVersion_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_StatsHandler_getAProxVersion_()
        {
            // "/stats" plus "/version-info" gives the full path "/stats/version-info".
            super( 50, "/stats/version-info", "/version-info", "/stats", Method.GET, "application/json",
                   "/stats", StatsHandler.class, "getAProxVersion", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pauses so that no data is delivered before the worker attaches itself.
                request.pause();
                final StatsHandler target = router.getResourceInstance( StatsHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // The constructor resumes the request; getAProxVersion runs later on the executor.
                router.getHandlerExecutor().execute( new BodyHandler_StatsHandler_getAProxVersion_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Waits for the request to end, then calls getAProxVersion on an executor thread with the body
     * and the request.
     */
    public static final class BodyHandler_StatsHandler_getAProxVersion_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final StatsHandler handler;

        private final HttpServerRequest request;

        /**
         * Set once by handle() and passed on to getAProxVersion.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_StatsHandler_getAProxVersion_( final StatsHandler target,
                                                          final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes the request that dispatch() paused.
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
                    // Waits in steps of at most 100 ms until the body arrives or the client
                    // disconnects.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // getAProxVersion receives a paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // Both arguments are passed, although a GET request usually carries no body.
                handler.getAProxVersion( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    // If writing this 500 fails, the failure is caught below and only logged.
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for GET /stats/all-endpoints, answered by StatsHandler.getAllEndpoints with the body
     * and the request.
     */
    public static final class BodyBinding_StatsHandler_getAllEndpoints_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_StatsHandler_getAllEndpoints_()
        {
            // "/stats" plus "/all-endpoints" gives the full path "/stats/all-endpoints".
            super( 50, "/stats/all-endpoints", "/all-endpoints", "/stats", Method.GET, "application/json", "/stats",
                   StatsHandler.class, "getAllEndpoints", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pauses before the lookup so that the worker can attach before any request data
                // is read.
                request.pause();
                final StatsHandler target = router.getResourceInstance( StatsHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // getAllEndpoints runs on the executor thread, not on the dispatching thread.
                router.getHandlerExecutor().execute( new BodyHandler_StatsHandler_getAllEndpoints_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Collects the body for getAllEndpoints and calls it on an executor thread once the request
     * has been fully received.
     */
    public static final class BodyHandler_StatsHandler_getAllEndpoints_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final StatsHandler handler;

        private final HttpServerRequest request;

        /**
         * Null until handle() runs; getAllEndpoints receives it afterwards.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_StatsHandler_getAllEndpoints_( final StatsHandler target,
                                                          final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes now that both handlers are attached.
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
                    // Leaves the loop once the body is stored, or returns when the connection has
                    // closed first.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // getAllEndpoints receives a paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // The body is passed together with the request, the same as for the other
                // StatsHandler routes.
                handler.getAllEndpoints( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The marker ties the client-visible status message to this log entry.
                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for GET /admin/:type, answered by StoreAdminHandler.getAll. POST on the same pattern
     * goes to create.
     */
    public static final class BodyBinding_StoreAdminHandler_getAll_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_StoreAdminHandler_getAll_()
        {
            // The empty sub-path makes the full pattern the same as the base "/admin/:type", just
            // as on the create route.
            super( 50, "/admin/:type", "", "/admin/:type", Method.GET, "application/json", "/admin/:type",
                   StoreAdminHandler.class, "getAll", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pauses so that body data waits for the worker's handler.
                request.pause();
                final StoreAdminHandler target = router.getResourceInstance( StoreAdminHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // getAll runs on the executor after the worker has been constructed and queued.
                router.getHandlerExecutor().execute( new BodyHandler_StoreAdminHandler_getAll_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Collects the body for getAll and calls it on an executor thread once the request has ended
     * or the client has left.
     */
    public static final class BodyHandler_StoreAdminHandler_getAll_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final StoreAdminHandler handler;

        private final HttpServerRequest request;

        /**
         * Set by handle(); getAll receives this buffer.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_StoreAdminHandler_getAll_( final StoreAdminHandler target,
                                                      final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes the paused request now that handle() is registered.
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
                    // Polls every 100 ms under the monitor until the body is present or the
                    // connection has closed.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // getAll receives a paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // This is StoreAdminHandler.getAll, which takes the body; NfcResource.getAll,
                // bound elsewhere, takes only the request.
                handler.getAll( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    // The status message includes the marker; a failure while writing it is caught
                    // below.
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for DELETE /nfc/:type/:name with an optional path, answered by NfcResource.clearStore.
     */
    public static final class BodyBinding_NfcResource_clearStore_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_NfcResource_clearStore_()
        {
            // "/nfc" plus "/:type/:name:?path=(/.+)" gives the full pattern. The path group needs
            // a slash and at least one more character.
            super( 50, "/nfc/:type/:name:?path=(/.+)", "/:type/:name:?path=(/.+)", "/nfc", Method.DELETE, "", "/nfc",
                   NfcResource.class, "clearStore", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pauses before the lookup so that the worker can attach first.
                request.pause();
                final NfcResource target = router.getResourceInstance( NfcResource.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // clearStore runs only on the executor thread.
                router.getHandlerExecutor().execute( new BodyHandler_NfcResource_clearStore_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Waits for the request to end, then calls clearStore with the request alone on an executor
     * thread.
     */
    public static final class BodyHandler_NfcResource_clearStore_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final NfcResource handler;

        private final HttpServerRequest request;

        /**
         * Used only to end the wait; clearStore does not receive it.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_NfcResource_clearStore_( final NfcResource target, final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes the request that dispatch() paused.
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
                    // A client that disconnects before the request has ended makes run() return
                    // without calling clearStore.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // clearStore receives a paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // Only the request is passed; any buffer collected above is dropped.
                handler.clearStore( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    // A failure to send this 500 is logged below and not passed on.
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for DELETE /admin/:type/:name, answered by StoreAdminHandler.delete with the body and
     * the request.
     */
    public static final class BodyBinding_StoreAdminHandler_delete_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_StoreAdminHandler_delete_()
        {
            // This is the same pattern as the get and store routes; the DELETE method selects this
            // binding.
            super( 50, "/admin/:type/:name", "/:name", "/admin/:type", Method.DELETE, "", "/admin/:type",
                   StoreAdminHandler.class, "delete", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pauses before the lookup so that no data is delivered before the worker is
                // ready.
                request.pause();
                final StoreAdminHandler target = router.getResourceInstance( StoreAdminHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // delete runs on the executor after the worker has resumed the request.
                router.getHandlerExecutor().execute( new BodyHandler_StoreAdminHandler_delete_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Collects the body for StoreAdminHandler.delete and calls it on an executor thread once the
     * request is complete.
     */
    public static final class BodyHandler_StoreAdminHandler_delete_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final StoreAdminHandler handler;

        private final HttpServerRequest request;

        /**
         * Set by handle(); delete receives this buffer.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_StoreAdminHandler_delete_( final StoreAdminHandler target, final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes now that both handlers are in place.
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
                    // Waits in steps of at most 100 ms for the body or a disconnect.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // delete receives a paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // Unlike the NfcResource delete routes, this one passes the body as well.
                handler.delete( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The marker lets a failed delete be traced from the client's status message to
                // the log.
                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for GET /stats/addons/active.js, answered by StatsHandler.getAddonInjectionJavascript.
     * Its path is the getAddonList path followed by ".js".
     */
    public static final class BodyBinding_StatsHandler_getAddonInjectionJavascript_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_StatsHandler_getAddonInjectionJavascript_()
        {
            // "/stats" plus "/addons/active.js" gives "/stats/addons/active.js", so only the ".js"
            // suffix separates this path from the getAddonList route.
            super( 50, "/stats/addons/active.js", "/addons/active.js", "/stats", Method.GET, "application/json",
                   "/stats", StatsHandler.class, "getAddonInjectionJavascript", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pauses so that no data is delivered before the worker attaches itself.
                request.pause();
                final StatsHandler target = router.getResourceInstance( StatsHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // The constructor attaches the handlers and resumes the request; the resource call
                // runs later on the executor.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_StatsHandler_getAddonInjectionJavascript_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Collects the body for getAddonInjectionJavascript and calls it on an executor thread once
     * the request has ended.
     */
    public static final class BodyHandler_StatsHandler_getAddonInjectionJavascript_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final StatsHandler handler;

        private final HttpServerRequest request;

        /**
         * Set by handle() and passed on to getAddonInjectionJavascript.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_StatsHandler_getAddonInjectionJavascript_( final StatsHandler target,
                                                                      final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes the request that dispatch() paused.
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
                    // Polls every 100 ms until the body is stored or the connection has closed.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // The resource method receives a paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // Both the body and the request are passed.
                handler.getAddonInjectionJavascript( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    // If this write fails, the error is logged below and goes no further.
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for DELETE /admin/maint/content/all with an optional path, answered by the same
     * MaintenanceHandler.deleteAll as the GET route under /delete/all.
     */
    public static final class BodyBinding_MaintenanceHandler_deleteAll_alt
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_MaintenanceHandler_deleteAll_alt()
        {
            // "/admin/maint" plus "/content/all:?path=(/.+)" gives the full pattern. Its path
            // group follows the same rule as the GET form's.
            super( 50, "/admin/maint/content/all:?path=(/.+)", "/content/all:?path=(/.+)", "/admin/maint",
                   Method.DELETE, "", "/admin/maint", MaintenanceHandler.class, "deleteAll",
                   new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pauses before the lookup so that the worker can attach before any body data
                // arrives.
                request.pause();
                final MaintenanceHandler target = router.getResourceInstance( MaintenanceHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // deleteAll runs on the executor, exactly as it does for the GET route.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_MaintenanceHandler_deleteAll_alt( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Collects the body for deleteAll on the DELETE route and calls it on an executor thread once
     * the body is complete.
     */
    public static final class BodyHandler_MaintenanceHandler_deleteAll_alt
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final MaintenanceHandler handler;

        private final HttpServerRequest request;

        /**
         * Set by handle(); deleteAll receives this buffer.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_MaintenanceHandler_deleteAll_alt( final MaintenanceHandler target,
                                                             final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Resumes the paused request now that both handlers are attached.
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
                    // Returns without calling deleteAll if the client disconnects before the
                    // request has ended.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // deleteAll receives a paused request.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // This is the same call with the same arguments as in
                // BodyHandler_MaintenanceHandler_deleteAll_; only the route and HTTP method
                // differ.
                handler.deleteAll( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The marker value in the status message matches the one in the log line.
                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

    /**
     * Route for POST /admin/replicate, answered by ReplicationHandler.replicate with the body and
     * the request.
     */
    public static final class BodyBinding_ReplicationHandler_replicate_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ReplicationHandler_replicate_()
        {
            // The empty sub-path makes the full pattern the same as the base "/admin/replicate".
            super( 50, "/admin/replicate", "", "/admin/replicate", Method.POST, "application/json",
                   "/admin/replicate", ReplicationHandler.class, "replicate", new ArrayList<String>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pausing keeps the POST body from arriving before the worker is attached to
                // collect it.
                request.pause();
                final ReplicationHandler target = router.getResourceInstance( ReplicationHandler.class );
                if ( target == null )
                {
                    final String errorMsg = "[VABR] Cannot retrieve handler instance for: " + this;
                    logger.error( errorMsg );
                    request.resume().response().setStatusCode( 500 ).setStatusMessage( errorMsg ).end();
                    return;
                }

                // replicate runs on the executor thread after the worker has resumed the request.
                router.getHandlerExecutor().execute( new BodyHandler_ReplicationHandler_replicate_( target, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }

    }

    /**
     * Collects the complete POST body for ReplicationHandler.replicate and calls it on an executor
     * thread.
     */
    public static final class BodyHandler_ReplicationHandler_replicate_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ReplicationHandler handler;

        private final HttpServerRequest request;

        /**
         * The whole POST body once handle() runs; replicate receives it.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_ReplicationHandler_replicate_( final ReplicationHandler target,
                                                          final HttpServerRequest request )
        {
            this.handler = target;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // From here Vert.x reads the POST body and calls handle() once it is complete.
            request.resume();
        }

        @Override
        public synchronized void handle( final Buffer body )
        {
            // Keeps the request paused once the body has been captured, until replicate runs.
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
                    // A large body may need many 100 ms passes; a disconnect ends the wait without
                    // calling replicate.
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
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // replicate receives a paused request along with the collected body.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // The body is not null here, because the loop above exits normally only once
                // handle() has set it.
                handler.replicate( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // A failure in replicate is logged and answered with the same marker value.
                final long marker = System.currentTimeMillis();
                final String text =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( text, error );
                try
                {
                    // Resumes the request and ends it with a 500. A failure while doing so is
                    // caught just below and only logged.
                    request.resume().response().setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable subError )
                {
                    logger.error( subError.getMessage(), subError );
                }
            }
        }

    }

}
