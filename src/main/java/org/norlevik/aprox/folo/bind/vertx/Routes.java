/*
 * Registers six HTTP routes for tracked content access and tracking administration, each a
 * RouteBinding subclass whose dispatch fetches the target handler from the ApplicationRouter and
 * answers 500 when none is returned. Five routes (HEAD and GET content, GET report, GET record,
 * DELETE record) pause the request and submit a body-collecting Runnable to the router's handler
 * executor. That object attaches itself as body handler, resumes the request, and on the executor
 * thread waits for the whole body or a closed connection before calling the handler method with
 * the request paused again. The PUT route instead runs its Runnable on the dispatching thread
 * without reading the body, passing the request to doCreate still paused. Thrown errors are logged
 * and, where possible, answered with status 500.
 */
package org.norlevik.aprox.folo.bind.vertx;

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
 * The admin record path is bound twice, once with DELETE and once with GET, so the HTTP method
 * alone decides between clearRecord and getRecord.
 */
public final class Routes
    extends AbstractRouteCollection
{

    public Routes()
    {
        super();
        // Each bind call adds one binding instance; the three track bindings share a single
        // pattern and differ only in HEAD, GET or PUT.
        bind( new BodyBinding_FoloContentAccessHandler_doHead_() );
        bind( new BodyBinding_FoloAdminHandler_clearRecord_() );
        bind( new BodyBinding_FoloAdminHandler_getReport_() );
        bind( new BodyBinding_FoloAdminHandler_getRecord_() );
        bind( new BodyBinding_FoloContentAccessHandler_doGet_() );
        bind( new RawBinding_FoloContentAccessHandler_doCreate_() );
    }

    /**
     * Routes HEAD requests on the track pattern to FoloContentAccessHandler.doHead through an
     * executor-run BodyHandler.
     */
    public static final class BodyBinding_FoloContentAccessHandler_doHead_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_FoloContentAccessHandler_doHead_()
        {
            // In the pattern, :type accepts only hosted, group or remote, and :path=(.+) takes any
            // nonempty remainder including slashes; e.g.
            // /folo/track/build-1/hosted/local/org/foo/1.0/foo.pom yields id build-1, type hosted,
            // name local and path org/foo/1.0/foo.pom.
            super( 50, "/folo/track/:id/:type=(hosted|group|remote)/:name/:path=(.+)", "",
                   "/folo/track/:id/:type=(hosted|group|remote)/:name/:path=(.+)", Method.HEAD, "",
                   "/folo/track/:id/:type=(hosted|group|remote)/:name/:path=(.+)", FoloContentAccessHandler.class,
                   "doHead", new ArrayList<>( Arrays.asList() ) );
        }

        /**
         * Synchronized on the binding, so concurrent requests for this route dispatch one at a
         * time; the lock is held only for lookup and submission, since doHead runs later on the
         * executor.
         */
        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pausing first keeps request data from being delivered before the BodyHandler
                // registers itself; that constructor resumes the stream.
                request.pause();
                final FoloContentAccessHandler target =
                    router.getResourceInstance( FoloContentAccessHandler.class );
                // A missing handler instance ends the request here with 500, and the message
                // naming this binding is also used as the HTTP status message.
                if ( target == null )
                {
                    final String message = "[VABR] Cannot retrieve handler instance for: " + this.toString();

                    logger.error( message );

                    // The request was paused above, so it is resumed before the error response is
                    // written and ended.
                    request.resume();
                    request.response().setStatusCode( 500 ).setStatusMessage( message ).end();
                    return;
                }

                // The BodyHandler is constructed on this thread, so its body and close handlers
                // exist before the executor can start run().
                router.getHandlerExecutor().execute( new BodyHandler_FoloContentAccessHandler_doHead_( target, request ) );
            }
            catch ( final Throwable e )
            {
                // Any failure during lookup or submission is logged and answered with a bare 500,
                // again resuming the paused request first.
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }
    }

    /**
     * Collects the full request body through the Vert.x body handler, then calls doHead from an
     * executor thread; handle() runs on the event loop and run() on the executor, and they meet on
     * this object's monitor.
     */
    public static final class BodyHandler_FoloContentAccessHandler_doHead_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final FoloContentAccessHandler handler;

        private final HttpServerRequest request;

        /**
         * Written in the synchronized handle() and read inside synchronized(this) in run(), so the
         * monitor orders the hand-off without volatile; null means no body yet.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_FoloContentAccessHandler_doHead_( final FoloContentAccessHandler handler,
                                                             final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            logger.info( "Attaching this as body handler." );
            // The body and close handlers are attached before resume() so neither an early body
            // nor an early close is lost.
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );

            // Undoes the pause made in dispatch so data can flow into handle().
            request.resume();
        }

        /**
         * Called once with the complete body when the request ends; Vert.x passes an empty buffer
         * when nothing was sent, so bodiless GET and HEAD requests still end the wait in run().
         */
        @Override
        public synchronized void handle( final Buffer body )
        {
            // Pauses the stream again so the handler method receives a paused request.
            request.pause();
            logger.debug( "Got request body." );
            this.body = body;
        }

        @Override
        public void run()
        {
            try
            {
                // The monitor is held only while waiting; wait() releases it, letting handle()
                // store the body.
                synchronized ( this )
                {
                    while ( body == null )
                    {
                        // On a closed connection run() returns without calling the handler or
                        // writing any response.
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Nothing here calls notify, so the 100 ms timeout is what re-checks
                            // the loop; a body stored 250 ms after run() starts is seen on the
                            // third wake-up, about 300 ms in.
                            this.wait( 100 );
                        }
                        catch ( final InterruptedException e )
                        {
                            // Restores the interrupt flag and gives up without calling the handler
                            // or sending a response.
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }

                // Ensures the request is paused even though handle() already paused it, before
                // control passes to doHead.
                request.pause();
                logger.debug( "Handling via: " + handler );
                // doHead receives the request, not the collected body; the buffer only marks that
                // the request has fully arrived.
                handler.doHead( request );

            }
            catch ( final Throwable error )
            {
                // Restores the interrupt flag when the caught error is an interruption, so the
                // executor thread keeps that state.
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread().interrupt();
                }

                // The current millisecond time is a marker placed in both the log line and the
                // HTTP status message, so a client error such as "Internal Server Error
                // (<marker>)" can be matched to its log entry.
                final long marker = System.currentTimeMillis();
                final String message =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( message, error );
                try
                {
                    // The request may still be paused, so it is resumed before the 500 response is
                    // written.
                    request.resume();
                    request.response()
                                       .setStatusCode( 500 )
                                       .setStatusMessage( "Internal Server Error (" + marker + ")" )
                                       .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable errorError )
                {
                    // If the response cannot be written, for example because it was already ended,
                    // this second failure is only logged.
                    logger.error( errorError.getMessage(), errorError );
                }
            }
        }

    }

    /**
     * Routes DELETE requests on the admin record path to FoloAdminHandler.clearRecord, using the
     * same executor hand-off as the HEAD binding.
     */
    public static final class BodyBinding_FoloAdminHandler_clearRecord_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_FoloAdminHandler_clearRecord_()
        {
            // The full pattern is the base /folo/admin joined with /:id/record/:type/:name; unlike
            // the track routes, :type is not restricted here, so DELETE
            // /folo/admin/build-1/record/hosted/local gives id build-1, type hosted, name local.
            super( 50, "/folo/admin/:id/record/:type/:name", "/:id/record/:type/:name", "/folo/admin", Method.DELETE,
                   "", "/folo/admin", FoloAdminHandler.class, "clearRecord", new ArrayList<>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused before lookup so no data arrives before the BodyHandler attaches itself.
                request.pause();
                final FoloAdminHandler target =
                    router.getResourceInstance( FoloAdminHandler.class );
                // A missing FoloAdminHandler instance ends the request with 500 and the
                // binding-specific message.
                if ( target == null )
                {
                    final String message = "[VABR] Cannot retrieve handler instance for: " + this.toString();

                    logger.error( message );

                    request.resume();
                    request.response().setStatusCode( 500 ).setStatusMessage( message ).end();
                    return;
                }

                // Construction here attaches the body and close handlers before the executor can
                // run the task.
                router.getHandlerExecutor().execute( new BodyHandler_FoloAdminHandler_clearRecord_( target, request ) );
            }
            catch ( final Throwable e )
            {
                // Failures during dispatch are logged and answered with a bare 500 after resuming
                // the request.
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }
    }

    /**
     * Waits on the executor for the complete request body, then calls clearRecord with the paused
     * request.
     */
    public static final class BodyHandler_FoloAdminHandler_clearRecord_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final FoloAdminHandler handler;

        private final HttpServerRequest request;

        /**
         * Guarded by this object's monitor; null until handle() stores the body.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_FoloAdminHandler_clearRecord_( final FoloAdminHandler handler,
                                                          final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            logger.info( "Attaching this as body handler." );
            // Registration precedes resume() so neither the body nor a close can be missed.
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );

            // Resumes the stream paused in dispatch.
            request.resume();
        }

        /**
         * Stores the complete body on the event loop and pauses the request for the handler.
         */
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
                // Loops until a body is stored, returning silently on a closed connection or an
                // interrupt.
                synchronized ( this )
                {
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Timed wait, since nothing notifies; each wake-up re-checks body and
                            // closed at most 100 ms apart.
                            this.wait( 100 );
                        }
                        catch ( final InterruptedException e )
                        {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }

                // Request is paused again before clearRecord takes it.
                request.pause();
                logger.debug( "Handling via: " + handler );
                // Only the request is passed; the buffered body itself is not handed to
                // clearRecord.
                handler.clearRecord( request );

            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread().interrupt();
                }

                // Millisecond marker shared by the log line and the status message of the 500
                // response.
                final long marker = System.currentTimeMillis();
                final String message =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( message, error );
                try
                {
                    // Resumes in case the request is still paused, then ends it with 500.
                    request.resume();
                    request.response()
                                       .setStatusCode( 500 )
                                       .setStatusMessage( "Internal Server Error (" + marker + ")" )
                                       .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable errorError )
                {
                    // A failure while sending the error response is logged and otherwise ignored.
                    logger.error( errorError.getMessage(), errorError );
                }
            }
        }

    }

    /**
     * Routes GET requests on the admin report path to FoloAdminHandler.getReport via the executor
     * hand-off.
     */
    public static final class BodyBinding_FoloAdminHandler_getReport_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_FoloAdminHandler_getReport_()
        {
            // Base /folo/admin plus /:id/report/:type/:name; e.g. GET
            // /folo/admin/build-1/report/group/public gives id build-1, type group, name public.
            super( 50, "/folo/admin/:id/report/:type/:name", "/:id/report/:type/:name", "/folo/admin", Method.GET, "",
                   "/folo/admin", FoloAdminHandler.class, "getReport", new ArrayList<>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused before lookup, resumed later by the BodyHandler constructor.
                request.pause();
                final FoloAdminHandler target =
                    router.getResourceInstance( FoloAdminHandler.class );
                if ( target == null )
                {
                    final String message = "[VABR] Cannot retrieve handler instance for: " + this.toString();

                    logger.error( message );

                    request.resume();
                    request.response().setStatusCode( 500 ).setStatusMessage( message ).end();
                    return;
                }

                // The task is queued on the router's executor; getReport runs there, not on this
                // thread.
                router.getHandlerExecutor().execute( new BodyHandler_FoloAdminHandler_getReport_( target, request ) );
            }
            catch ( final Throwable e )
            {
                // Dispatch failures are logged and answered with a bare 500.
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }
    }

    /**
     * Waits on the executor for the complete body, then calls getReport with the paused request.
     */
    public static final class BodyHandler_FoloAdminHandler_getReport_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final FoloAdminHandler handler;

        private final HttpServerRequest request;

        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_FoloAdminHandler_getReport_( final FoloAdminHandler handler,
                                                        final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            logger.info( "Attaching this as body handler." );
            // Attaches itself as body handler before resume() so the body cannot arrive
            // unobserved.
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );

            request.resume();
        }

        @Override
        public synchronized void handle( final Buffer body )
        {
            // Pauses the request again once the full body is in.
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
                    // Exits only when a body has been stored; a close or interrupt returns without
                    // a response.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Polling wait of 100 ms, since handle() does not notify.
                            this.wait( 100 );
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
                // The collected body is not passed on; getReport receives only the request.
                handler.getReport( request );

            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread().interrupt();
                }

                // The marker links the logged error to the status text sent to the client.
                final long marker = System.currentTimeMillis();
                final String message =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( message, error );
                try
                {
                    // Resumes before writing the 500 response, since the request may be paused.
                    request.resume();
                    request.response()
                                       .setStatusCode( 500 )
                                       .setStatusMessage( "Internal Server Error (" + marker + ")" )
                                       .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable errorError )
                {
                    logger.error( errorError.getMessage(), errorError );
                }
            }
        }

    }

    /**
     * Routes GET requests on the admin record path to FoloAdminHandler.getRecord; the same path
     * with DELETE goes to clearRecord instead.
     */
    public static final class BodyBinding_FoloAdminHandler_getRecord_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_FoloAdminHandler_getRecord_()
        {
            // Same pattern as the clearRecord binding, but bound with GET.
            super( 50, "/folo/admin/:id/record/:type/:name", "/:id/record/:type/:name", "/folo/admin", Method.GET, "",
                   "/folo/admin", FoloAdminHandler.class, "getRecord", new ArrayList<>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused so the BodyHandler can attach before data flows.
                request.pause();
                final FoloAdminHandler target =
                    router.getResourceInstance( FoloAdminHandler.class );
                if ( target == null )
                {
                    final String message = "[VABR] Cannot retrieve handler instance for: " + this.toString();

                    logger.error( message );

                    request.resume();
                    request.response().setStatusCode( 500 ).setStatusMessage( message ).end();
                    return;
                }

                // Submits the body-collecting task; getRecord runs on the executor thread.
                router.getHandlerExecutor().execute( new BodyHandler_FoloAdminHandler_getRecord_( target, request ) );
            }
            catch ( final Throwable e )
            {
                // Dispatch failures are logged and answered with a bare 500.
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }
    }

    /**
     * Waits on the executor for the complete body, then calls getRecord with the paused request.
     */
    public static final class BodyHandler_FoloAdminHandler_getRecord_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final FoloAdminHandler handler;

        private final HttpServerRequest request;

        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_FoloAdminHandler_getRecord_( final FoloAdminHandler handler,
                                                        final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            logger.info( "Attaching this as body handler." );
            // Registered before resume() so no body or close event is lost.
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );

            request.resume();
        }

        @Override
        public synchronized void handle( final Buffer body )
        {
            // Pauses again once the full body is in, ready for the handler.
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
                    // Ends when the body is stored; returns silently on close or interrupt.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Re-checks every 100 ms, since no notify is issued.
                            this.wait( 100 );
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
                // getRecord receives the request; the buffered body is not passed on.
                handler.getRecord( request );

            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread().interrupt();
                }

                // The marker appears in both the log entry and the 500 status message.
                final long marker = System.currentTimeMillis();
                final String message =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( message, error );
                try
                {
                    // Resumes the request before the 500 response is written and ended.
                    request.resume();
                    request.response()
                                       .setStatusCode( 500 )
                                       .setStatusMessage( "Internal Server Error (" + marker + ")" )
                                       .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable errorError )
                {
                    logger.error( errorError.getMessage(), errorError );
                }
            }
        }

    }

    /**
     * Routes GET requests on the track pattern to FoloContentAccessHandler.doGet via the executor
     * hand-off.
     */
    public static final class BodyBinding_FoloContentAccessHandler_doGet_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_FoloContentAccessHandler_doGet_()
        {
            // Same track pattern as the HEAD and PUT bindings; :type limited to hosted, group or
            // remote, :path taking the rest of the URI.
            super( 50, "/folo/track/:id/:type=(hosted|group|remote)/:name/:path=(.+)", "",
                   "/folo/track/:id/:type=(hosted|group|remote)/:name/:path=(.+)", Method.GET, "",
                   "/folo/track/:id/:type=(hosted|group|remote)/:name/:path=(.+)", FoloContentAccessHandler.class,
                   "doGet", new ArrayList<>( Arrays.asList() ) );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused so the BodyHandler can attach before request data is read.
                request.pause();
                final FoloContentAccessHandler target =
                    router.getResourceInstance( FoloContentAccessHandler.class );
                if ( target == null )
                {
                    final String message = "[VABR] Cannot retrieve handler instance for: " + this.toString();

                    logger.error( message );

                    request.resume();
                    request.response().setStatusCode( 500 ).setStatusMessage( message ).end();
                    return;
                }

                // Submits the task; doGet runs on the executor, not on the dispatching thread.
                router.getHandlerExecutor().execute( new BodyHandler_FoloContentAccessHandler_doGet_( target, request ) );
            }
            catch ( final Throwable e )
            {
                // Dispatch failures are logged and answered with a bare 500.
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }
    }

    /**
     * Waits on the executor for the complete body, then calls doGet with the paused request.
     */
    public static final class BodyHandler_FoloContentAccessHandler_doGet_
        implements Handler<Buffer>, Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final FoloContentAccessHandler handler;

        private final HttpServerRequest request;

        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        public BodyHandler_FoloContentAccessHandler_doGet_( final FoloContentAccessHandler handler,
                                                            final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            logger.info( "Attaching this as body handler." );
            // Attaches the body handler before resume() so the end of the request is observed.
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );

            request.resume();
        }

        @Override
        public synchronized void handle( final Buffer body )
        {
            // Pauses the stream once the full body is stored.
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
                    // Loop exits on a stored body; a closed connection or interrupt returns with
                    // no response.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms timed wait, because nothing notifies this monitor.
                            this.wait( 100 );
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
                // doGet receives only the request; the collected body is not handed over.
                handler.doGet( request );

            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread().interrupt();
                }

                // The marker ties the logged failure to the status text the client sees.
                final long marker = System.currentTimeMillis();
                final String message =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( message, error );
                try
                {
                    // Resumes in case the request is paused, then ends it with 500.
                    request.resume();
                    request.response()
                                       .setStatusCode( 500 )
                                       .setStatusMessage( "Internal Server Error (" + marker + ")" )
                                       .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable errorError )
                {
                    logger.error( errorError.getMessage(), errorError );
                }
            }
        }

    }

    /**
     * Routes PUT requests on the track pattern to FoloContentAccessHandler.doCreate without
     * collecting the body first and without the executor.
     */
    public static final class RawBinding_FoloContentAccessHandler_doCreate_
        extends RouteBinding
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public RawBinding_FoloContentAccessHandler_doCreate_()
        {
            // Same track pattern as the HEAD and GET bindings, bound with PUT.
            super( 50, "/folo/track/:id/:type=(hosted|group|remote)/:name/:path=(.+)", "",
                   "/folo/track/:id/:type=(hosted|group|remote)/:name/:path=(.+)", Method.PUT, "",
                   "/folo/track/:id/:type=(hosted|group|remote)/:name/:path=(.+)", FoloContentAccessHandler.class,
                   "doCreate", new ArrayList<>( Arrays.asList() ) );
        }

        /**
         * Unlike the other bindings this dispatch is not synchronized, and doCreate runs inside it
         * on the calling thread.
         */
        @Override
        public void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // The request stays paused when passed to doCreate; no body handler is attached
                // here, so reading the stream is left to doCreate.
                request.pause();
                final FoloContentAccessHandler handler =
                    router.getResourceInstance( FoloContentAccessHandler.class );
                if ( handler != null )
                {
                    // run() is called directly rather than submitted, so dispatch returns only
                    // after doCreate does.
                    new RawRunnable_FoloContentAccessHandler_doCreate_( handler, request ).run();
                }
                else
                {
                    // With no handler instance the paused request is resumed and ended with 500
                    // and this message.
                    final String message = "[VABR] Cannot retrieve handler instance for: " + this.toString();

                    logger.error( message );

                    request.resume();
                    request.response().setStatusCode( 500 ).setStatusMessage( message ).end();
                }
            }
            catch ( final Throwable e )
            {
                // Failures thrown here, outside the runnable's own catch, are logged and answered
                // with a bare 500.
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }

        }
    }

    /**
     * Calls doCreate with the request as given and turns any thrown error into a logged 500
     * response.
     */
    public static final class RawRunnable_FoloContentAccessHandler_doCreate_
        implements Runnable
    {

        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final FoloContentAccessHandler handler;

        private HttpServerRequest request;

        public RawRunnable_FoloContentAccessHandler_doCreate_( final FoloContentAccessHandler handler,
                                                               final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
        }

        @Override
        public void run()
        {
            try
            {
                logger.debug( "Handling via: " + handler );

                // Receives the request still paused from dispatch.
                handler.doCreate( request );
            }
            catch ( final Throwable error )
            {
                // Restores the interrupt flag when the error is an interruption.
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread().interrupt();
                }

                // Millisecond marker shared by the log line and the status message, as in the
                // body-handling runnables.
                final long marker = System.currentTimeMillis();
                final String message =
                    String.format( "(%s) Error executing %s. Reason: %s", marker, this, error.getMessage() );

                logger.error( message, error );
                try
                {
                    // Resumes the request before ending it with 500, since doCreate may have left
                    // it paused.
                    request.resume();
                    request.response()
                                       .setStatusCode( 500 )
                                       .setStatusMessage( "Internal Server Error (" + marker + ")" )
                                       .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable errorError )
                {
                    // A failure while sending the error response is only logged.
                    logger.error( errorError.getMessage(), errorError );
                }
            }
        }

    }

}
