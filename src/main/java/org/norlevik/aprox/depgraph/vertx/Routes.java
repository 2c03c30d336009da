/*
 * Maps HTTP requests under /depgraph onto methods of eight resource types, deferring each call to
 * an executor thread until the request body has arrived. The constructor registers one instance of
 * each of 37 route bindings; a binding's dispatch pauses the request, asks the router for the
 * resource instance and builds the paired body handler, which attaches itself to the request and
 * resumes it. The handler's handle callback stores the body, while its run method, executed by the
 * router's handler executor, polls under the handler's monitor until that body exists or the
 * connection has closed, then calls the resource. Failures at either stage are logged and answered
 * with status 500.
 */
package org.norlevik.aprox.depgraph.vertx;

import java.util.ArrayList;
import java.util.Arrays;

import org.norlevik.aprox.depgraph.vertx.calc.CalculatorResource;
import org.norlevik.aprox.depgraph.vertx.render.GraphRenderingResource;
import org.norlevik.aprox.depgraph.vertx.render.RepositoryResource;
import org.norlevik.aprox.depgraph.vertx.resolve.ResolverResource;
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
 * Declares no fields of its own; every route enters through the bind calls in the constructor, and
 * each nested binding class is paired with a handler class of the same suffix that does the work
 * for that route.
 */
final public class Routes
    extends AbstractRouteCollection
{

    /**
     * Each bind receives a newly built binding, and since every dispatch is synchronized on its
     * binding, calls into one binding object run one at a time. Three entries share
     * /depgraph/ws/:wsid and differ only by method: GET goes to get, DELETE to delete and PUT to
     * createNamed.
     */
    public Routes()
    {
        bind( new BodyBinding_MetadataResource_updateMetadata_() );
        bind( new BodyBinding_GraphRenderingResource_bomFor_() );
        bind( new BodyBinding_WorkspaceResource_create_() );
        bind( new BodyBinding_GraphRenderingResource_dotfile_() );
        bind( new BodyBinding_WorkspaceResource_list_() );
        bind( new BodyBinding_WorkspaceResource_get_() );
        bind( new BodyBinding_RepositoryResource_getZipRepository_() );
        bind( new BodyBinding_GraphResource_buildOrder_() );
        bind( new BodyBinding_GraphRenderingResource_bomForDTO_() );
        bind( new BodyBinding_WorkspaceResource_delete_() );
        bind( new BodyBinding_CalculatorResource_difference_() );
        bind( new BodyBinding_WorkspaceResource_createFrom_() );
        bind( new BodyBinding_MetadataResource_getCollation_() );
        bind( new BodyBinding_GraphResource_projectGraph_() );
        bind( new BodyBinding_GraphResource_variable_() );
        bind( new BodyBinding_GraphResource_reindex_() );
        bind( new BodyBinding_WorkspaceResource_createNamed_() );
        bind( new BodyBinding_RepositoryResource_getUrlMap_() );
        bind( new BodyBinding_ProjectResource_relationshipsTargeting_() );
        bind( new BodyBinding_ResolverResource_resolveGraph_() );
        bind( new BodyBinding_ProjectResource_extensionsOf_() );
        bind( new BodyBinding_CalculatorResource_calculate_() );
        bind( new BodyBinding_ResolverResource_resolveIncomplete_() );
        bind( new BodyBinding_GraphResource_errors_() );
        bind( new BodyBinding_ProjectResource_errors_() );
        bind( new BodyBinding_RepositoryResource_getDownloadLog_() );
        bind( new BodyBinding_ProjectResource_pluginsOf_() );
        bind( new BodyBinding_MetadataResource_batchUpdate_() );
        bind( new BodyBinding_GraphResource_ancestryOf_() );
        bind( new BodyBinding_GraphResource_incomplete_() );
        bind( new BodyBinding_ProjectResource_list_() );
        bind( new BodyBinding_ProjectResource_dependenciesOf_() );
        bind( new BodyBinding_MetadataResource_getMetadata_() );
        bind( new BodyBinding_GraphRenderingResource_tree_() );
        bind( new BodyBinding_ProjectResource_parentOf_() );
        bind( new BodyBinding_ProjectResource_relationshipsSpecifiedBy_() );
        bind( new BodyBinding_MetadataResource_getMetadataValue_() );
    }

    /**
     * Routes POST /depgraph/meta/:groupId/:artifactId/:version to MetadataResource.updateMetadata;
     * the resource call receives the collected request body as well as the request.
     */
    public final static class BodyBinding_MetadataResource_updateMetadata_
        extends RouteBinding
    {
        /**
         * Named after the runtime class, so log lines from this binding carry its own nested class
         * name rather than Routes.
         */
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_MetadataResource_updateMetadata_()
        {
            // The full path is the base "/depgraph/meta" followed by the sub-path
            // "/:groupId/:artifactId/:version"; the base is passed twice, the content-type
            // argument is empty and the last argument is a new, empty list. A request such as POST
            // /depgraph/meta/org.x/lib/1.0 has this shape.
            super( 50, "/depgraph/meta/:groupId/:artifactId/:version",
                    "/:groupId/:artifactId/:version",
                    "/depgraph/meta",
                    Method.POST,
                    "",
                    "/depgraph/meta",
                    MetadataResource.class,
                    "updateMetadata",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized on this binding object, so two requests for this route never dispatch at
         * the same time; the work kept inside is short, since the resource call itself runs later
         * on the executor.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused before anything else so the body cannot start flowing while no body
                // handler is attached yet; the handler built below resumes it once it has
                // registered itself.
                request.pause();

                // Asks the router for the resource object by its class; the route cannot proceed
                // when it gets none.
                final MetadataResource handler = router.getResourceInstance( MetadataResource.class );
                if ( handler == null )
                {
                    // The message embeds this binding's toString(), so both the log and the status
                    // line identify which route lacked its resource.
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    // Resume is needed because the request was paused at the top of dispatch; the
                    // response ends with no body.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    // Returning here means no handler is built, so no body handler is ever
                    // attached for this request.
                    return;
                }

                // Construction happens on this thread and, as part of it, the new handler attaches
                // itself and resumes the request; only then is it queued. If construction or
                // execute throws, the catch below replies with a bare 500.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_MetadataResource_updateMetadata_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                // Failures here are logged and answered with a 500.
                logger.error( e.getMessage(), e );
                // Resumes first because this method paused the request; unlike the
                // missing-resource branch, no status message is set.
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Two-sided worker for updateMetadata: Vert.x calls handle with the request body while an
     * executor thread runs run, which waits for that body and then passes it to the resource. The
     * shared state is the body field, guarded by this object's monitor, and the volatile closed
     * flag set by the close handler.
     */
    public final static class BodyHandler_MetadataResource_updateMetadata_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        /**
         * Never null, because the binding returns before constructing a handler when the router
         * has no MetadataResource.
         */
        private final MetadataResource handler;

        private final HttpServerRequest request;

        /**
         * Stays null until handle runs; a non-null value is the only thing that lets run leave its
         * wait loop and call the resource.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Must be built before run is scheduled: it registers the body and close callbacks and
         * only then resumes the paused request, so the body has a receiver before it can arrive.
         */
        public BodyHandler_MetadataResource_updateMetadata_( MetadataResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            // Registers this object for the body, delivered as a single Buffer through handle.
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            // Undoes the pause made in dispatch; resuming before both callbacks were attached
            // could let the body or the close event pass unobserved.
            request.resume();
        }

        /**
         * Called by Vert.x with the whole body. It shares the monitor with the block in run, so
         * the stored reference is visible there; it does not notify, so run notices it on its next
         * timed wake-up.
         */
        @Override
        public synchronized void handle( Buffer body )
        {
            // Pauses the request again while the body waits for run to pick it up.
            request.pause();
            logger.debug( "Got request body." );
            // This assignment is the signal run polls for.
            this.body = body;
        }

        /**
         * Executed by the router's handler executor, with three outcomes: the body arrives and the
         * resource is called, the connection closes first and run returns without replying, or an
         * error is logged and answered with 500.
         */
        @Override
        public void run()
        {
            try
            {
                // Holding the monitor is required for wait(); wait releases it, which is what lets
                // the synchronized handle get in to store the body.
                synchronized ( this )
                {
                    // A loop rather than a single wait because wait(100) returns on timeout or
                    // spuriously; each pass rechecks body, so a body stored 30 ms into a wait is
                    // noticed about 70 ms later.
                    while ( body == null )
                    {
                        // Set by the close handler; checking it on each pass lets run give up on a
                        // client that disconnected before handle was called, instead of polling
                        // forever.
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // The 100 ms timeout bounds both how long a stored body goes unnoticed
                            // and how long a closed connection keeps this thread busy.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            // Catching InterruptedException clears the thread's interrupt flag;
                            // setting it again lets the executor see the interrupt.
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                // Keeps the request paused, the same state handle left it in, as the resource
                // takes over.
                request.pause();

                logger.debug( "Handling via: " + handler );
                // The resource receives both the collected body and the request; any Throwable
                // from it lands in the catch below.
                handler.updateMetadata( body, request );
            }
            catch ( final Throwable error )
            {
                // The wait loop handles its own interrupts, so an InterruptedException here comes
                // from elsewhere in the try block; the flag is restored the same way.
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // One millisecond stamp is shared by the log line and the status message: with a
                // marker of 12345 the log reads "(12345) Error executing ..." and the client sees
                // "Internal Server Error (12345)", which ties a reply to its log entry.
                long marker = System.currentTimeMillis();

                // The qualified this names the current handler; its toString() identifies the
                // object in the log.
                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_MetadataResource_updateMetadata_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resumed before replying because handle and run left the request paused; the
                    // body text stays generic while the detail stays in the log.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    // A failure while sending the 500 is only logged, so run does not pass it on
                    // to the executor.
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes POST /depgraph/render/bom/:groupId/:artifactId/:version to
     * GraphRenderingResource.bomFor, which is handed the body; its content-type argument is
     * application/xml.
     */
    public final static class BodyBinding_GraphRenderingResource_bomFor_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_GraphRenderingResource_bomFor_()
        {
            // Base "/depgraph/render" plus sub-path "/bom/:groupId/:artifactId/:version"; POST
            // /depgraph/render/bom/org.x/lib/1.0 has this shape. It differs from the bomForDTO
            // route only by the three coordinate segments after "/bom".
            super( 50, "/depgraph/render/bom/:groupId/:artifactId/:version",
                    "/bom/:groupId/:artifactId/:version",
                    "/depgraph/render",
                    Method.POST,
                    "application/xml",
                    "/depgraph/render",
                    GraphRenderingResource.class,
                    "bomFor",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized like every dispatch here, so this single binding object hands out bomFor
         * requests one at a time.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pause precedes the lookup so no body data flows before the handler exists.
                request.pause();

                final GraphRenderingResource handler = router.getResourceInstance( GraphRenderingResource.class );
                // A missing GraphRenderingResource ends the request with 500 and a status message
                // naming this binding.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // The handler's constructor attaches the callbacks and resumes the request before
                // execute queues run.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_GraphRenderingResource_bomFor_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                // Reached on an exception from lookup, construction or execute; resume undoes the
                // pause made at the top.
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Waits for the body of a bomFor request and then passes it, with the request, to the
     * rendering resource on an executor thread.
     */
    public final static class BodyHandler_GraphRenderingResource_bomFor_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final GraphRenderingResource handler;

        private final HttpServerRequest request;

        /**
         * Written by handle and read by run, both under this object's monitor.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Order matters here: body handler, then close handler, then resume, so neither event can
         * arrive before something is listening.
         */
        public BodyHandler_GraphRenderingResource_bomFor_( GraphRenderingResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body under the monitor; run finds it on its next wake-up of at most 100 ms,
         * because nothing calls notify.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                // wait() inside requires this monitor and releases it while sleeping, so handle
                // can enter.
                synchronized ( this )
                {
                    while ( body == null )
                    {
                        // A closed connection ends the wait with no response, since there is no
                        // client left to answer.
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            // Restores the interrupt status the exception cleared; the early
                            // return, like the closed case, sends no reply.
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // The body is passed before the request; anything thrown sends control to the 500
                // path below.
                handler.bomFor( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Marker 12345 would appear as "(12345)" in the log and as "Internal Server Error
                // (12345)" in the status line.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_GraphRenderingResource_bomFor_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume first, since the request was left paused; the body text is fixed and
                    // carries no error detail.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes POST /depgraph/ws/new to WorkspaceResource.create; the resource gets only the
     * request, not the collected body.
     */
    public final static class BodyBinding_WorkspaceResource_create_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_WorkspaceResource_create_()
        {
            // Sub-path "/new" under base "/depgraph/ws" gives "/depgraph/ws/new", with
            // content-type argument application/json. As a POST it stays apart from the GET, PUT
            // and DELETE routes on "/depgraph/ws/:wsid".
            super( 50, "/depgraph/ws/new",
                    "/new",
                    "/depgraph/ws",
                    Method.POST,
                    "application/json",
                    "/depgraph/ws",
                    WorkspaceResource.class,
                    "create",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Only one create request at a time passes through this synchronized method; the resource
         * call runs afterwards on the executor.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Stops the request's data before any body handler is in place.
                request.pause();

                final WorkspaceResource handler = router.getResourceInstance( WorkspaceResource.class );
                // On a null lookup result it logs, resumes and ends with 500, and no handler is
                // created.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // If the constructor or execute throws, the catch answers 500; otherwise the
                // request is already resumed when run is queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_WorkspaceResource_create_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for create. It still waits for handle to store a body, even though create is called
     * with the request alone, so the whole body is read before the resource runs.
     */
    public final static class BodyHandler_WorkspaceResource_create_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final WorkspaceResource handler;

        private final HttpServerRequest request;

        /**
         * Serves only as the go signal for run; it is never passed on for this route.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Same setup order as every handler here: register the body handler, register the close
         * handler, then resume.
         */
        public BodyHandler_WorkspaceResource_create_( WorkspaceResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Keeps the request paused once the body arrives and records the body for run.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                // Timed waiting under the monitor; handle takes the same monitor to store the
                // body.
                synchronized ( this )
                {
                    while ( body == null )
                    {
                        // Checked before every wait, so a disconnect ends the loop within about
                        // one 100 ms interval.
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            // The interrupt flag is put back and run returns without replying.
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // create gets the request only; the buffer gathered by handle goes unused here.
                handler.create( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The millisecond marker links the status line sent to the client with the logged
                // stack trace.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_WorkspaceResource_create_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resumed before the 500 goes out because the request is still paused from
                    // run.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/render/dotfile/:groupId/:artifactId/:version to
     * GraphRenderingResource.dotfile, passing only the request; its content-type argument is
     * text/x-graphviz.
     */
    public final static class BodyBinding_GraphRenderingResource_dotfile_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_GraphRenderingResource_dotfile_()
        {
            // Full path is base "/depgraph/render" plus sub-path
            // "/dotfile/:groupId/:artifactId/:version", as in GET
            // /depgraph/render/dotfile/org.x/lib/1.0.
            super( 50, "/depgraph/render/dotfile/:groupId/:artifactId/:version",
                    "/dotfile/:groupId/:artifactId/:version",
                    "/depgraph/render",
                    Method.GET,
                    "text/x-graphviz",
                    "/depgraph/render",
                    GraphRenderingResource.class,
                    "dotfile",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Serialized per binding by synchronized; apart from the failure replies it does no I/O
         * itself.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Stays paused until the handler's constructor resumes it.
                request.pause();

                final GraphRenderingResource handler = router.getResourceInstance( GraphRenderingResource.class );
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Builds and queues the dotfile handler; the handler attaches its callbacks before
                // the request is resumed.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_GraphRenderingResource_dotfile_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                // Any Throwable from the steps above is logged and then answered with a bare 500.
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for dotfile: run blocks until handle has received the GET's body, then calls the
     * resource with the request.
     */
    public final static class BodyHandler_GraphRenderingResource_dotfile_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final GraphRenderingResource handler;

        private final HttpServerRequest request;

        /**
         * Null until handle stores it; for this route only its presence matters.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Called inside dispatch, on the dispatching thread, not on the executor.
         */
        public BodyHandler_GraphRenderingResource_dotfile_( GraphRenderingResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Vert.x callback; synchronized so the write is visible to run's check under the same
         * monitor.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // The loop exits on a non-null body; a closed connection and an interrupt are
                    // the only other exits.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Sleeps at most 100 ms, releasing the monitor meanwhile.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Calls dotfile with the request only.
                handler.dotfile( request );
            }
            catch ( final Throwable error )
            {
                // Restores the interrupt status if the failure was an interruption raised inside
                // the try block.
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_GraphRenderingResource_dotfile_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume, then a 500 whose status message carries the marker and a fixed body
                    // text.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    // Logged only; a second failure while replying does not escape run.
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/ws to WorkspaceResource.list; the empty sub-path makes the full path
     * equal to the base.
     */
    public final static class BodyBinding_WorkspaceResource_list_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_WorkspaceResource_list_()
        {
            // Sub-path "" appended to base "/depgraph/ws" leaves "/depgraph/ws" itself; the
            // content-type argument is application/json.
            super( 50, "/depgraph/ws",
                    "",
                    "/depgraph/ws",
                    Method.GET,
                    "application/json",
                    "/depgraph/ws",
                    WorkspaceResource.class,
                    "list",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Same per-binding serialization as the other dispatch methods, so two list requests
         * dispatch one after the other.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pausing before the lookup means nothing is read until the handler resumes the
                // request.
                request.pause();

                final WorkspaceResource handler = router.getResourceInstance( WorkspaceResource.class );
                // If no WorkspaceResource can be obtained, the reply is 500 right away.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Constructing the handler wires it to the request; execute then runs it on the
                // router's executor.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_WorkspaceResource_list_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for the workspace list call; it waits for the body before calling the resource with
     * the request alone.
     */
    public final static class BodyHandler_WorkspaceResource_list_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final WorkspaceResource handler;

        private final HttpServerRequest request;

        /**
         * Gate for run; list never receives it.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Wires itself to the request and resumes it; these calls all happen before the executor
         * can start run.
         */
        public BodyHandler_WorkspaceResource_list_( WorkspaceResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body under the monitor and pauses the request until run hands it to list.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Goes on only once handle has run. An interrupt returns early and
                    // leaves the request without a response.
                    while ( body == null )
                    {
                        // The closed flag turns a vanished client into an early, silent return.
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // The monitor is released for up to 100 ms on each pass.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Resource call with the request only.
                handler.list( request );
            }
            catch ( final Throwable error )
            {
                // An interruption escaping from the try block has its flag restored here too.
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Marker in milliseconds; 12345 gives the status "Internal Server Error (12345)".
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_WorkspaceResource_list_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume, then the 500 reply.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/ws/:wsid to WorkspaceResource.get; the same path under DELETE and PUT
     * goes to delete and createNamed.
     */
    public final static class BodyBinding_WorkspaceResource_get_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_WorkspaceResource_get_()
        {
            // Base "/depgraph/ws" plus sub-path "/:wsid", as in GET /depgraph/ws/abc; a GET to
            // /depgraph/ws/new has this shape too, while the create route on that path takes POST.
            super( 50, "/depgraph/ws/:wsid",
                    "/:wsid",
                    "/depgraph/ws",
                    Method.GET,
                    "application/json",
                    "/depgraph/ws",
                    WorkspaceResource.class,
                    "get",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized on this binding; it only schedules work.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Held paused until the handler is listening.
                request.pause();

                final WorkspaceResource handler = router.getResourceInstance( WorkspaceResource.class );
                // Without a resource instance the reply is 500 carrying this binding's
                // description.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler construction attaches the callbacks and resumes the request; execute
                // queues run.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_WorkspaceResource_get_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for get, following the same wait-for-body-then-call pattern as its siblings.
     */
    public final static class BodyHandler_WorkspaceResource_get_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final WorkspaceResource handler;

        private final HttpServerRequest request;

        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Attaches the body and close callbacks, then resumes the request that dispatch paused.
         */
        public BodyHandler_WorkspaceResource_get_( WorkspaceResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Records the body and pauses again; run picks it up on a timed wake-up.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                // The monitor is held around the wait loop and released during each wait.
                synchronized ( this )
                {
                    while ( body == null )
                    {
                        // A close before the body ends run without a reply.
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // get is passed the request only.
                handler.get( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // One stamp shared by the log and the status line.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_WorkspaceResource_get_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and answer 500; a failure here is caught below.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes POST /depgraph/repo/zip to RepositoryResource.getZipRepository, which receives the
     * collected body; its content-type argument is application/zip.
     */
    public final static class BodyBinding_RepositoryResource_getZipRepository_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_RepositoryResource_getZipRepository_()
        {
            // Base "/depgraph/repo" plus "/zip"; the other repo routes, "/urlmap" and "/downlog",
            // share this base and also take POST.
            super( 50, "/depgraph/repo/zip",
                    "/zip",
                    "/depgraph/repo",
                    Method.POST,
                    "application/zip",
                    "/depgraph/repo",
                    RepositoryResource.class,
                    "getZipRepository",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * One dispatch at a time for this binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused so the POST body cannot be read before the handler is attached.
                request.pause();

                final RepositoryResource handler = router.getResourceInstance( RepositoryResource.class );
                // With no RepositoryResource the request is answered with 500 and dispatch stops.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // The constructor call in this argument attaches the handler and resumes the
                // request; execute then queues it.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_RepositoryResource_getZipRepository_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Collects the POST body and, on an executor thread, hands it with the request to
     * getZipRepository.
     */
    public final static class BodyHandler_RepositoryResource_getZipRepository_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final RepositoryResource handler;

        private final HttpServerRequest request;

        /**
         * The Buffer passed to the resource; null means handle has not run yet.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Built on the dispatch thread so the callbacks exist before the body arrives.
         */
        public BodyHandler_RepositoryResource_getZipRepository_( RepositoryResource handler,
                                                                 HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Receives the full body, pauses the request and stores the body for run.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Stays in the loop until handle stores the body or the connection closes.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Waits with a timeout because handle never notifies.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Both the body and the request go to the resource.
                handler.getZipRepository( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The marker lets a status line reported by a client be matched to this log entry.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_RepositoryResource_getZipRepository_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // The request is resumed before the 500, since it was left paused.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/rel/build-order/:groupId/:artifactId/:version to
     * GraphResource.buildOrder with the request only; the content-type argument is empty.
     */
    public final static class BodyBinding_GraphResource_buildOrder_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_GraphResource_buildOrder_()
        {
            // Base "/depgraph/rel" plus "/build-order/:groupId/:artifactId/:version", as in
            // /depgraph/rel/build-order/org.x/lib/1.0.
            super( 50, "/depgraph/rel/build-order/:groupId/:artifactId/:version",
                    "/build-order/:groupId/:artifactId/:version",
                    "/depgraph/rel",
                    Method.GET,
                    "",
                    "/depgraph/rel",
                    GraphResource.class,
                    "buildOrder",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding; hands the request to a handler and returns.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Pause before the lookup; the handler resumes it.
                request.pause();

                final GraphResource handler = router.getResourceInstance( GraphResource.class );
                // A missing GraphResource leads to a 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Failures during construction or queuing fall to the catch and get a bare 500.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_GraphResource_buildOrder_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for buildOrder; the body is awaited only as a readiness signal.
     */
    public final static class BodyHandler_GraphResource_buildOrder_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final GraphResource handler;

        private final HttpServerRequest request;

        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks first, resume last.
         */
        public BodyHandler_GraphResource_buildOrder_( GraphResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Synchronized store of the body, which releases run's loop on its next check.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Exits once the body is present; returns early on close or interrupt.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Up to 100 ms per sleep.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // buildOrder receives only the request.
                handler.buildOrder( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The same millisecond marker goes into the log and the status.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_GraphResource_buildOrder_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and send the 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes POST /depgraph/render/bom, with no coordinate segments, to
     * GraphRenderingResource.bomForDTO, which receives the body; content-type argument
     * application/xml.
     */
    public final static class BodyBinding_GraphRenderingResource_bomForDTO_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_GraphRenderingResource_bomForDTO_()
        {
            // Base "/depgraph/render" plus "/bom"; the bomFor route adds
            // "/:groupId/:artifactId/:version" after the same "/bom".
            super( 50, "/depgraph/render/bom",
                    "/bom",
                    "/depgraph/render",
                    Method.POST,
                    "application/xml",
                    "/depgraph/render",
                    GraphRenderingResource.class,
                    "bomForDTO",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized on the binding, so bomForDTO requests are dispatched one at a time.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused so the POST body waits for its handler.
                request.pause();

                final GraphRenderingResource handler = router.getResourceInstance( GraphRenderingResource.class );
                // Without a GraphRenderingResource: 500 and return.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // The handler attaches its callbacks and resumes the request inside its
                // constructor.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_GraphRenderingResource_bomForDTO_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Gathers the POST body and passes it to bomForDTO on an executor thread.
     */
    public final static class BodyHandler_GraphRenderingResource_bomForDTO_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final GraphRenderingResource handler;

        private final HttpServerRequest request;

        /**
         * The rendering input; null until handle runs.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Registers the body and close callbacks, then resumes.
         */
        public BodyHandler_GraphRenderingResource_bomForDTO_( GraphRenderingResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body and pauses the request again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits for the body; close and interrupt are the other exits.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Timed wait, because handle does not notify.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // The body goes first, then the request.
                handler.bomForDTO( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Marker shared by the log and the status text.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_GraphRenderingResource_bomForDTO_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume, then 500 with the fixed body text.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes DELETE /depgraph/ws/:wsid to WorkspaceResource.delete with the request only; the
     * content-type argument is empty.
     */
    public final static class BodyBinding_WorkspaceResource_delete_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_WorkspaceResource_delete_()
        {
            // Same full path as the get and createNamed routes, "/depgraph/ws/:wsid";
            // Method.DELETE is what sets this binding apart.
            super( 50, "/depgraph/ws/:wsid",
                    "/:wsid",
                    "/depgraph/ws",
                    Method.DELETE,
                    "",
                    "/depgraph/ws",
                    WorkspaceResource.class,
                    "delete",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding; delete requests enter here one at a time.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused until the handler resumes it.
                request.pause();

                final WorkspaceResource handler = router.getResourceInstance( WorkspaceResource.class );
                // No WorkspaceResource means a 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Constructs, wires and queues the handler.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_WorkspaceResource_delete_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for delete; run waits for handle before calling delete.
     */
    public final static class BodyHandler_WorkspaceResource_delete_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final WorkspaceResource handler;

        private final HttpServerRequest request;

        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Same callback-then-resume order as its siblings.
         */
        public BodyHandler_WorkspaceResource_delete_( WorkspaceResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body under the monitor and pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // A DELETE must still reach handle before run goes on.
                    while ( body == null )
                    {
                        // A closed connection ends run without a reply.
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Sleeps at most 100 ms, then rechecks.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // delete gets the request only.
                handler.delete( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // The marker ties the log and the reply together.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_WorkspaceResource_delete_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and answer 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/calc/diff to CalculatorResource.difference; although this is a GET, the
     * resource is handed the collected body.
     */
    public final static class BodyBinding_CalculatorResource_difference_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_CalculatorResource_difference_()
        {
            // Base "/depgraph/calc" plus "/diff"; the calculate route uses the bare base with the
            // same method.
            super( 50, "/depgraph/calc/diff",
                    "/diff",
                    "/depgraph/calc",
                    Method.GET,
                    "application/json",
                    "/depgraph/calc",
                    CalculatorResource.class,
                    "difference",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized on this binding; only schedules the difference call.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused so the body waits for its handler.
                request.pause();

                final CalculatorResource handler = router.getResourceInstance( CalculatorResource.class );
                // No CalculatorResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler construction attaches the callbacks and resumes before run is queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_CalculatorResource_difference_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Gathers the body of a GET and passes it with the request to difference.
     */
    public final static class BodyHandler_CalculatorResource_difference_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final CalculatorResource handler;

        private final HttpServerRequest request;

        /**
         * Input for difference; its arrival also ends run's wait.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Body handler, close handler, resume, in that order.
         */
        public BodyHandler_CalculatorResource_difference_( CalculatorResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Synchronized store; run sees it within one wait interval.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Leaves only once the body is stored.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // A 100 ms timed wait with the monitor released.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Body and request are passed to difference.
                handler.difference( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Marker common to the log line and the status message.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_CalculatorResource_difference_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume, then reply 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes POST /depgraph/ws/new/from to WorkspaceResource.createFrom, which receives the body.
     */
    public final static class BodyBinding_WorkspaceResource_createFrom_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_WorkspaceResource_createFrom_()
        {
            // Base "/depgraph/ws" plus "/new/from", one segment longer than the create route's
            // "/new"; content-type argument application/json.
            super( 50, "/depgraph/ws/new/from",
                    "/new/from",
                    "/depgraph/ws",
                    Method.POST,
                    "application/json",
                    "/depgraph/ws",
                    WorkspaceResource.class,
                    "createFrom",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding, like all dispatch methods here.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused before the lookup.
                request.pause();

                final WorkspaceResource handler = router.getResourceInstance( WorkspaceResource.class );
                // A missing resource is answered with 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Builds and schedules the handler.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_WorkspaceResource_createFrom_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Collects the POST body and hands it to createFrom.
     */
    public final static class BodyHandler_WorkspaceResource_createFrom_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final WorkspaceResource handler;

        private final HttpServerRequest request;

        /**
         * createFrom's input; null until handle stores it.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Attaches the callbacks before resuming, so the body cannot be missed.
         */
        public BodyHandler_WorkspaceResource_createFrom_( WorkspaceResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body and pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // The loop ends on the body, a close or an interrupt.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Wakes at least every 100 ms to recheck.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Body and request go to createFrom.
                handler.createFrom( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker for the log and the status line.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_WorkspaceResource_createFrom_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and send 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes POST /depgraph/meta/collate to MetadataResource.getCollation, passing the body.
     */
    public final static class BodyBinding_MetadataResource_getCollation_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_MetadataResource_getCollation_()
        {
            // Base "/depgraph/meta" plus "/collate"; the updateMetadata POST route on the same
            // base needs three coordinate segments instead.
            super( 50, "/depgraph/meta/collate",
                    "/collate",
                    "/depgraph/meta",
                    Method.POST,
                    "",
                    "/depgraph/meta",
                    MetadataResource.class,
                    "getCollation",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * One dispatch at a time for this binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused so the POST body waits for its handler.
                request.pause();

                final MetadataResource handler = router.getResourceInstance( MetadataResource.class );
                // No MetadataResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Constructor wires callbacks and resumes; execute queues run.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_MetadataResource_getCollation_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Collects the body for getCollation and calls it on the executor.
     */
    public final static class BodyHandler_MetadataResource_getCollation_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final MetadataResource handler;

        private final HttpServerRequest request;

        /**
         * Passed to getCollation once handle stores it.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Registers body and close callbacks, then resumes.
         */
        public BodyHandler_MetadataResource_getCollation_( MetadataResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Synchronized so run's check under the monitor sees the stored body.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits until the body exists.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Timed wait since no notify is ever sent.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Body and request go to getCollation.
                handler.getCollation( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Millisecond marker for matching the reply to the log.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_MetadataResource_getCollation_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume, then 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/rel/project/:groupId/:artifactId/:version to GraphResource.projectGraph
     * with the request only.
     */
    public final static class BodyBinding_GraphResource_projectGraph_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_GraphResource_projectGraph_()
        {
            // Base "/depgraph/rel" plus "/project/:groupId/:artifactId/:version", as in
            // /depgraph/rel/project/org.x/lib/1.0.
            super( 50, "/depgraph/rel/project/:groupId/:artifactId/:version",
                    "/project/:groupId/:artifactId/:version",
                    "/depgraph/rel",
                    Method.GET,
                    "",
                    "/depgraph/rel",
                    GraphResource.class,
                    "projectGraph",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Held paused until the handler resumes it.
                request.pause();

                final GraphResource handler = router.getResourceInstance( GraphResource.class );
                // No GraphResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built, wired and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_GraphResource_projectGraph_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for projectGraph; waits for the body as a signal, then calls the resource with the
     * request.
     */
    public final static class BodyHandler_GraphResource_projectGraph_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final GraphResource handler;

        private final HttpServerRequest request;

        /**
         * Signal only; projectGraph does not receive it.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Same wiring order as the other handlers.
         */
        public BodyHandler_GraphResource_projectGraph_( GraphResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body and pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Runs until handle has stored the body.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms wait with the monitor released.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // projectGraph gets the request only.
                handler.projectGraph( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Marker shared by the log and the status.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_GraphResource_projectGraph_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and answer 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET requests on /depgraph/rel/variable carrying the three-part gav group to
     * GraphResource.variable, request only; the coordinates come through one regex group rather
     * than three named segments.
     */
    public final static class BodyBinding_GraphResource_variable_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        /**
         * Passes an empty content-type argument and a new, empty list, like the other rel routes.
         */
        public BodyBinding_GraphResource_variable_()
        {
            // The group (/[^/]+/[^/]+/[^/]+) needs three non-empty parts each after a "/", none
            // containing "/" itself. "/org.x/lib/1.0" matches; "/org.x/lib" does not. The full
            // pattern is "/depgraph/rel" followed by the sub-path.
            super( 50, "/depgraph/rel/variable:?gav=(/[^/]+/[^/]+/[^/]+)",
                    "/variable:?gav=(/[^/]+/[^/]+/[^/]+)",
                    "/depgraph/rel",
                    Method.GET,
                    "",
                    "/depgraph/rel",
                    GraphResource.class,
                    "variable",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding; schedules the variable call.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused until the handler is attached.
                request.pause();

                final GraphResource handler = router.getResourceInstance( GraphResource.class );
                // No GraphResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler construction wires and resumes; execute queues run.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_GraphResource_variable_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for variable; the body is awaited only as a readiness signal.
     */
    public final static class BodyHandler_GraphResource_variable_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final GraphResource handler;

        private final HttpServerRequest request;

        /**
         * Gate for run, not passed on.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks first, then resume.
         */
        public BodyHandler_GraphResource_variable_( GraphResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Synchronized store; pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Exits on body, close or interrupt.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Timed 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // variable receives the request only.
                handler.variable( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Marker for the log and the status.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_GraphResource_variable_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and reply 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET requests on /depgraph/rel/reindex carrying the gav group to
     * GraphResource.reindex, request only.
     */
    public final static class BodyBinding_GraphResource_reindex_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        /**
         * Passes an empty content-type argument and a new, empty list.
         */
        public BodyBinding_GraphResource_reindex_()
        {
            // Uses the same three-part group as the variable route: "/g/a/v" fits, and each part
            // excludes "/".
            super( 50, "/depgraph/rel/reindex:?gav=(/[^/]+/[^/]+/[^/]+)",
                    "/reindex:?gav=(/[^/]+/[^/]+/[^/]+)",
                    "/depgraph/rel",
                    Method.GET,
                    "",
                    "/depgraph/rel",
                    GraphResource.class,
                    "reindex",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused before the lookup.
                request.pause();

                final GraphResource handler = router.getResourceInstance( GraphResource.class );
                // No GraphResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Builds, wires and queues the reindex handler.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_GraphResource_reindex_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for reindex, with the same wait-then-call pattern.
     */
    public final static class BodyHandler_GraphResource_reindex_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final GraphResource handler;

        private final HttpServerRequest request;

        /**
         * Readiness signal for run.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Attaches callbacks, then resumes.
         */
        public BodyHandler_GraphResource_reindex_( GraphResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body and pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits until handle has run.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms timed wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // reindex gets the request only.
                handler.reindex( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_GraphResource_reindex_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and answer 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes PUT /depgraph/ws/:wsid to WorkspaceResource.createNamed; the same path under GET and
     * DELETE goes to get and delete.
     */
    public final static class BodyBinding_WorkspaceResource_createNamed_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_WorkspaceResource_createNamed_()
        {
            // Base "/depgraph/ws" plus "/:wsid", as in PUT /depgraph/ws/abc; content-type argument
            // application/json.
            super( 50, "/depgraph/ws/:wsid",
                    "/:wsid",
                    "/depgraph/ws",
                    Method.PUT,
                    "application/json",
                    "/depgraph/ws",
                    WorkspaceResource.class,
                    "createNamed",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused so no body flows before the handler exists.
                request.pause();

                final WorkspaceResource handler = router.getResourceInstance( WorkspaceResource.class );
                // No WorkspaceResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built, wired and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_WorkspaceResource_createNamed_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for createNamed; run waits for the PUT body to be stored before calling the
     * resource.
     */
    public final static class BodyHandler_WorkspaceResource_createNamed_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final WorkspaceResource handler;

        private final HttpServerRequest request;

        /**
         * Never handed to createNamed.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks first, then resume.
         */
        public BodyHandler_WorkspaceResource_createNamed_( WorkspaceResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body and pauses the request.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Goes on only when handle has stored the body, even though createNamed does not
                    // receive it.
                    while ( body == null )
                    {
                        // A closed connection ends run silently.
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Wakes every 100 ms at most.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // createNamed gets the request only.
                handler.createNamed( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Marker shared by the log and the status line.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_WorkspaceResource_createNamed_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and reply 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes POST /depgraph/repo/urlmap to RepositoryResource.getUrlMap, which receives the body;
     * content-type argument application/json.
     */
    public final static class BodyBinding_RepositoryResource_getUrlMap_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_RepositoryResource_getUrlMap_()
        {
            // Base "/depgraph/repo" plus "/urlmap".
            super( 50, "/depgraph/repo/urlmap",
                    "/urlmap",
                    "/depgraph/repo",
                    Method.POST,
                    "application/json",
                    "/depgraph/repo",
                    RepositoryResource.class,
                    "getUrlMap",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused so the POST body waits for its handler.
                request.pause();

                final RepositoryResource handler = router.getResourceInstance( RepositoryResource.class );
                // No RepositoryResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler wires itself and resumes before being queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_RepositoryResource_getUrlMap_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Collects the body and passes it to getUrlMap on the executor.
     */
    public final static class BodyHandler_RepositoryResource_getUrlMap_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final RepositoryResource handler;

        private final HttpServerRequest request;

        /**
         * getUrlMap's input; null until handle.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Registers callbacks, then resumes.
         */
        public BodyHandler_RepositoryResource_getUrlMap_( RepositoryResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Synchronized store of the body; pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits until the body exists.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Timed wait because nothing notifies.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Body and request go to getUrlMap.
                handler.getUrlMap( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Marker for matching the reply to the log.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_RepositoryResource_getUrlMap_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume, then 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/project/:groupId/:artifactId/:version/users to
     * ProjectResource.relationshipsTargeting with the request only.
     */
    public final static class BodyBinding_ProjectResource_relationshipsTargeting_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ProjectResource_relationshipsTargeting_()
        {
            // Base "/depgraph/project" plus "/:groupId/:artifactId/:version/users", as in
            // /depgraph/project/org.x/lib/1.0/users.
            super( 50, "/depgraph/project/:groupId/:artifactId/:version/users",
                    "/:groupId/:artifactId/:version/users",
                    "/depgraph/project",
                    Method.GET,
                    "",
                    "/depgraph/project",
                    ProjectResource.class,
                    "relationshipsTargeting",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused until the handler resumes it.
                request.pause();

                final ProjectResource handler = router.getResourceInstance( ProjectResource.class );
                // No ProjectResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built, wired and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_ProjectResource_relationshipsTargeting_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for relationshipsTargeting; waits for the body, then calls with the request.
     */
    public final static class BodyHandler_ProjectResource_relationshipsTargeting_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ProjectResource handler;

        private final HttpServerRequest request;

        /**
         * Signal only.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Attaches callbacks, then resumes.
         */
        public BodyHandler_ProjectResource_relationshipsTargeting_( ProjectResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Exits when the body is stored.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms wait, monitor released.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.relationshipsTargeting( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_ProjectResource_relationshipsTargeting_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET requests of the form /depgraph/resolve/<from>/:groupId/:artifactId/:version to
     * ResolverResource.resolveGraph with the request only.
     */
    public final static class BodyBinding_ResolverResource_resolveGraph_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ResolverResource_resolveGraph_()
        {
            // The base path itself carries ":from=(.+)"; as a regex, (.+) matches one or more
            // characters, "/" included. The full path is that base plus
            // "/:groupId/:artifactId/:version".
            super( 50, "/depgraph/resolve/:from=(.+)/:groupId/:artifactId/:version",
                    "/:groupId/:artifactId/:version",
                    "/depgraph/resolve/:from=(.+)",
                    Method.GET,
                    "",
                    "/depgraph/resolve/:from=(.+)",
                    ResolverResource.class,
                    "resolveGraph",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused before the lookup.
                request.pause();

                final ResolverResource handler = router.getResourceInstance( ResolverResource.class );
                // No ResolverResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler wires and resumes, then is queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_ResolverResource_resolveGraph_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for resolveGraph; the body is a readiness signal only.
     */
    public final static class BodyHandler_ResolverResource_resolveGraph_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ResolverResource handler;

        private final HttpServerRequest request;

        /**
         * Not passed to resolveGraph.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks first, then resume.
         */
        public BodyHandler_ResolverResource_resolveGraph_( ResolverResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body and pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits for handle.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Timed 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // resolveGraph gets the request only.
                handler.resolveGraph( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Marker in the log and the status.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_ResolverResource_resolveGraph_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and reply 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/project/:groupId/:artifactId/:version/extensions to
     * ProjectResource.extensionsOf with the request only.
     */
    public final static class BodyBinding_ProjectResource_extensionsOf_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ProjectResource_extensionsOf_()
        {
            // Base "/depgraph/project" plus "/:groupId/:artifactId/:version/extensions".
            super( 50, "/depgraph/project/:groupId/:artifactId/:version/extensions",
                    "/:groupId/:artifactId/:version/extensions",
                    "/depgraph/project",
                    Method.GET,
                    "",
                    "/depgraph/project",
                    ProjectResource.class,
                    "extensionsOf",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused until the handler resumes.
                request.pause();

                final ProjectResource handler = router.getResourceInstance( ProjectResource.class );
                // No ProjectResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_ProjectResource_extensionsOf_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for extensionsOf, waiting for the body before the call.
     */
    public final static class BodyHandler_ProjectResource_extensionsOf_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ProjectResource handler;

        private final HttpServerRequest request;

        /**
         * Signal for run.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Wires callbacks, then resumes.
         */
        public BodyHandler_ProjectResource_extensionsOf_( ProjectResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits for the body.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.extensionsOf( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_ProjectResource_extensionsOf_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/calc to CalculatorResource.calculate; like difference, this GET passes
     * the collected body to the resource.
     */
    public final static class BodyBinding_CalculatorResource_calculate_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_CalculatorResource_calculate_()
        {
            // Empty sub-path, so the full path is the base "/depgraph/calc"; content-type argument
            // application/json.
            super( 50, "/depgraph/calc",
                    "",
                    "/depgraph/calc",
                    Method.GET,
                    "application/json",
                    "/depgraph/calc",
                    CalculatorResource.class,
                    "calculate",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused so the body waits for its handler.
                request.pause();

                final CalculatorResource handler = router.getResourceInstance( CalculatorResource.class );
                // No CalculatorResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler wires and resumes, then is queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_CalculatorResource_calculate_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Gathers the body and passes it with the request to calculate.
     */
    public final static class BodyHandler_CalculatorResource_calculate_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final CalculatorResource handler;

        private final HttpServerRequest request;

        /**
         * calculate's input; null until handle stores it.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks first, then resume.
         */
        public BodyHandler_CalculatorResource_calculate_( CalculatorResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body and pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits until the body is stored.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Timed wait since handle never notifies.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Body and request go to calculate.
                handler.calculate( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Marker linking the reply with the log.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_CalculatorResource_calculate_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume, then 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/resolve/<from>/:groupId/:artifactId/:version/incomplete to
     * ResolverResource.resolveIncomplete with the request only.
     */
    public final static class BodyBinding_ResolverResource_resolveIncomplete_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ResolverResource_resolveIncomplete_()
        {
            // Same ":from=(.+)" base as resolveGraph; the sub-path adds "/incomplete" after the
            // three coordinate segments.
            super( 50, "/depgraph/resolve/:from=(.+)/:groupId/:artifactId/:version/incomplete",
                    "/:groupId/:artifactId/:version/incomplete",
                    "/depgraph/resolve/:from=(.+)",
                    Method.GET,
                    "",
                    "/depgraph/resolve/:from=(.+)",
                    ResolverResource.class,
                    "resolveIncomplete",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused before the lookup.
                request.pause();

                final ResolverResource handler = router.getResourceInstance( ResolverResource.class );
                // No ResolverResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built, wired and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_ResolverResource_resolveIncomplete_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for resolveIncomplete; the body is awaited as a signal.
     */
    public final static class BodyHandler_ResolverResource_resolveIncomplete_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ResolverResource handler;

        private final HttpServerRequest request;

        /**
         * Not passed on.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Wires callbacks, then resumes.
         */
        public BodyHandler_ResolverResource_resolveIncomplete_( ResolverResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Goes on only after handle has run.
                    while ( body == null )
                    {
                        // A close ends run without a reply.
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms timed wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.resolveIncomplete( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_ResolverResource_resolveIncomplete_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET requests on /depgraph/rel/errors with the gav group to GraphResource.errors,
     * request only; ProjectResource.errors is bound separately under /depgraph/project.
     */
    public final static class BodyBinding_GraphResource_errors_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_GraphResource_errors_()
        {
            // Uses the same three-part gav group as the variable, reindex and incomplete routes,
            // under base "/depgraph/rel".
            super( 50, "/depgraph/rel/errors:?gav=(/[^/]+/[^/]+/[^/]+)",
                    "/errors:?gav=(/[^/]+/[^/]+/[^/]+)",
                    "/depgraph/rel",
                    Method.GET,
                    "",
                    "/depgraph/rel",
                    GraphResource.class,
                    "errors",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused until the handler resumes.
                request.pause();

                final GraphResource handler = router.getResourceInstance( GraphResource.class );
                // No GraphResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler wires and is queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_GraphResource_errors_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for GraphResource.errors, waiting for the body first.
     */
    public final static class BodyHandler_GraphResource_errors_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final GraphResource handler;

        private final HttpServerRequest request;

        /**
         * Signal only.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks, then resume.
         */
        public BodyHandler_GraphResource_errors_( GraphResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits for the body.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.errors( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_GraphResource_errors_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/project/:groupId/:artifactId/:version/errors to ProjectResource.errors
     * with the request only.
     */
    public final static class BodyBinding_ProjectResource_errors_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ProjectResource_errors_()
        {
            // Base "/depgraph/project" plus "/:groupId/:artifactId/:version/errors".
            super( 50, "/depgraph/project/:groupId/:artifactId/:version/errors",
                    "/:groupId/:artifactId/:version/errors",
                    "/depgraph/project",
                    Method.GET,
                    "",
                    "/depgraph/project",
                    ProjectResource.class,
                    "errors",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused before the lookup.
                request.pause();

                final ProjectResource handler = router.getResourceInstance( ProjectResource.class );
                // No ProjectResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_ProjectResource_errors_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for ProjectResource.errors, with the same wait-then-call pattern.
     */
    public final static class BodyHandler_ProjectResource_errors_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ProjectResource handler;

        private final HttpServerRequest request;

        /**
         * Readiness signal.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Wires callbacks, then resumes.
         */
        public BodyHandler_ProjectResource_errors_( ProjectResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body and pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Goes on only after handle has stored the body.
                    while ( body == null )
                    {
                        // A close ends the wait silently.
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Timed 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.errors( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_ProjectResource_errors_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and answer 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes POST /depgraph/repo/downlog to RepositoryResource.getDownloadLog, which receives the
     * body; content-type argument text/plain.
     */
    public final static class BodyBinding_RepositoryResource_getDownloadLog_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_RepositoryResource_getDownloadLog_()
        {
            // Base "/depgraph/repo" plus "/downlog".
            super( 50, "/depgraph/repo/downlog",
                    "/downlog",
                    "/depgraph/repo",
                    Method.POST,
                    "text/plain",
                    "/depgraph/repo",
                    RepositoryResource.class,
                    "getDownloadLog",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused so the POST body waits.
                request.pause();

                final RepositoryResource handler = router.getResourceInstance( RepositoryResource.class );
                // No RepositoryResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler wires, resumes and is queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_RepositoryResource_getDownloadLog_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Collects the body and passes it to getDownloadLog.
     */
    public final static class BodyHandler_RepositoryResource_getDownloadLog_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final RepositoryResource handler;

        private final HttpServerRequest request;

        /**
         * getDownloadLog's input.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks first, then resume.
         */
        public BodyHandler_RepositoryResource_getDownloadLog_( RepositoryResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits until the body exists.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms timed wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Body and request go to getDownloadLog.
                handler.getDownloadLog( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Marker for the log and the status.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_RepositoryResource_getDownloadLog_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume, then 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/project/:groupId/:artifactId/:version/plugins to
     * ProjectResource.pluginsOf with the request only.
     */
    public final static class BodyBinding_ProjectResource_pluginsOf_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ProjectResource_pluginsOf_()
        {
            // Base "/depgraph/project" plus "/:groupId/:artifactId/:version/plugins".
            super( 50, "/depgraph/project/:groupId/:artifactId/:version/plugins",
                    "/:groupId/:artifactId/:version/plugins",
                    "/depgraph/project",
                    Method.GET,
                    "",
                    "/depgraph/project",
                    ProjectResource.class,
                    "pluginsOf",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused until the handler resumes.
                request.pause();

                final ProjectResource handler = router.getResourceInstance( ProjectResource.class );
                // No ProjectResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_ProjectResource_pluginsOf_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for pluginsOf, waiting for the body first.
     */
    public final static class BodyHandler_ProjectResource_pluginsOf_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ProjectResource handler;

        private final HttpServerRequest request;

        /**
         * Signal only.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks, then resume.
         */
        public BodyHandler_ProjectResource_pluginsOf_( ProjectResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits for handle.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.pluginsOf( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_ProjectResource_pluginsOf_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes POST /depgraph/meta/batch to MetadataResource.batchUpdate, passing the body.
     */
    public final static class BodyBinding_MetadataResource_batchUpdate_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_MetadataResource_batchUpdate_()
        {
            // Base "/depgraph/meta" plus "/batch"; the content-type argument is empty.
            super( 50, "/depgraph/meta/batch",
                    "/batch",
                    "/depgraph/meta",
                    Method.POST,
                    "",
                    "/depgraph/meta",
                    MetadataResource.class,
                    "batchUpdate",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused so the body waits for the handler.
                request.pause();

                final MetadataResource handler = router.getResourceInstance( MetadataResource.class );
                // No MetadataResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler wires and resumes, then is queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_MetadataResource_batchUpdate_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Collects the body and hands it to batchUpdate on the executor.
     */
    public final static class BodyHandler_MetadataResource_batchUpdate_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final MetadataResource handler;

        private final HttpServerRequest request;

        /**
         * batchUpdate's input; null until handle.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Registers callbacks, then resumes.
         */
        public BodyHandler_MetadataResource_batchUpdate_( MetadataResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body and pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits for the body.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Timed wait, no notify.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Body and request go to batchUpdate.
                handler.batchUpdate( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Marker shared by the log and the status.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_MetadataResource_batchUpdate_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume, then 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/rel/ancestry/:groupId/:artifactId/:version to GraphResource.ancestryOf
     * with the request only.
     */
    public final static class BodyBinding_GraphResource_ancestryOf_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_GraphResource_ancestryOf_()
        {
            // Base "/depgraph/rel" plus "/ancestry/:groupId/:artifactId/:version".
            super( 50, "/depgraph/rel/ancestry/:groupId/:artifactId/:version",
                    "/ancestry/:groupId/:artifactId/:version",
                    "/depgraph/rel",
                    Method.GET,
                    "",
                    "/depgraph/rel",
                    GraphResource.class,
                    "ancestryOf",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused before the lookup.
                request.pause();

                final GraphResource handler = router.getResourceInstance( GraphResource.class );
                // No GraphResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_GraphResource_ancestryOf_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for ancestryOf; waits for the body, then calls.
     */
    public final static class BodyHandler_GraphResource_ancestryOf_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final GraphResource handler;

        private final HttpServerRequest request;

        /**
         * Signal only.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks, then resume.
         */
        public BodyHandler_GraphResource_ancestryOf_( GraphResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits for handle.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.ancestryOf( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_GraphResource_ancestryOf_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET requests on /depgraph/rel/incomplete with the gav group to
     * GraphResource.incomplete, request only.
     */
    public final static class BodyBinding_GraphResource_incomplete_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_GraphResource_incomplete_()
        {
            // Same three-part gav group as the other rel query routes.
            super( 50, "/depgraph/rel/incomplete:?gav=(/[^/]+/[^/]+/[^/]+)",
                    "/incomplete:?gav=(/[^/]+/[^/]+/[^/]+)",
                    "/depgraph/rel",
                    Method.GET,
                    "",
                    "/depgraph/rel",
                    GraphResource.class,
                    "incomplete",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused until resumed by the handler.
                request.pause();

                final GraphResource handler = router.getResourceInstance( GraphResource.class );
                // No GraphResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_GraphResource_incomplete_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for incomplete, with the usual wait then call.
     */
    public final static class BodyHandler_GraphResource_incomplete_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final GraphResource handler;

        private final HttpServerRequest request;

        /**
         * Signal only.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks, then resume.
         */
        public BodyHandler_GraphResource_incomplete_( GraphResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits for the body.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.incomplete( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_GraphResource_incomplete_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/project/list to ProjectResource.list with the request only.
     */
    public final static class BodyBinding_ProjectResource_list_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ProjectResource_list_()
        {
            // Base "/depgraph/project" plus "/list"; it has one segment after the base, where the
            // coordinate routes have four.
            super( 50, "/depgraph/project/list",
                    "/list",
                    "/depgraph/project",
                    Method.GET,
                    "",
                    "/depgraph/project",
                    ProjectResource.class,
                    "list",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused before the lookup.
                request.pause();

                final ProjectResource handler = router.getResourceInstance( ProjectResource.class );
                // No ProjectResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_ProjectResource_list_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for ProjectResource.list.
     */
    public final static class BodyHandler_ProjectResource_list_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ProjectResource handler;

        private final HttpServerRequest request;

        /**
         * Signal only.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks, then resume.
         */
        public BodyHandler_ProjectResource_list_( ProjectResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Goes on only after handle has stored the body.
                    while ( body == null )
                    {
                        // A close ends the wait.
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.list( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_ProjectResource_list_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/project/:groupId/:artifactId/:version/dependencies to
     * ProjectResource.dependenciesOf with the request only.
     */
    public final static class BodyBinding_ProjectResource_dependenciesOf_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ProjectResource_dependenciesOf_()
        {
            // Base "/depgraph/project" plus "/:groupId/:artifactId/:version/dependencies".
            super( 50, "/depgraph/project/:groupId/:artifactId/:version/dependencies",
                    "/:groupId/:artifactId/:version/dependencies",
                    "/depgraph/project",
                    Method.GET,
                    "",
                    "/depgraph/project",
                    ProjectResource.class,
                    "dependenciesOf",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused until the handler resumes.
                request.pause();

                final ProjectResource handler = router.getResourceInstance( ProjectResource.class );
                // No ProjectResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_ProjectResource_dependenciesOf_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for dependenciesOf.
     */
    public final static class BodyHandler_ProjectResource_dependenciesOf_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ProjectResource handler;

        private final HttpServerRequest request;

        /**
         * Signal only.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks, then resume.
         */
        public BodyHandler_ProjectResource_dependenciesOf_( ProjectResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits for handle.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.dependenciesOf( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_ProjectResource_dependenciesOf_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/meta/for/:groupId/:artifactId/:version to MetadataResource.getMetadata
     * with the request only.
     */
    public final static class BodyBinding_MetadataResource_getMetadata_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_MetadataResource_getMetadata_()
        {
            // Base "/depgraph/meta" plus "/for/:groupId/:artifactId/:version".
            super( 50, "/depgraph/meta/for/:groupId/:artifactId/:version",
                    "/for/:groupId/:artifactId/:version",
                    "/depgraph/meta",
                    Method.GET,
                    "",
                    "/depgraph/meta",
                    MetadataResource.class,
                    "getMetadata",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused before the lookup.
                request.pause();

                final MetadataResource handler = router.getResourceInstance( MetadataResource.class );
                // No MetadataResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_MetadataResource_getMetadata_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for getMetadata.
     */
    public final static class BodyHandler_MetadataResource_getMetadata_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final MetadataResource handler;

        private final HttpServerRequest request;

        /**
         * Signal only.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks, then resume.
         */
        public BodyHandler_MetadataResource_getMetadata_( MetadataResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits for the body.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.getMetadata( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_MetadataResource_getMetadata_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes POST /depgraph/render/tree to GraphRenderingResource.tree, which receives the body;
     * content-type argument text/plain.
     */
    public final static class BodyBinding_GraphRenderingResource_tree_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_GraphRenderingResource_tree_()
        {
            // Base "/depgraph/render" plus "/tree".
            super( 50, "/depgraph/render/tree",
                    "/tree",
                    "/depgraph/render",
                    Method.POST,
                    "text/plain",
                    "/depgraph/render",
                    GraphRenderingResource.class,
                    "tree",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused so the POST body waits.
                request.pause();

                final GraphRenderingResource handler = router.getResourceInstance( GraphRenderingResource.class );
                // No GraphRenderingResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler wires, resumes and is queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_GraphRenderingResource_tree_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Collects the body and passes it with the request to tree.
     */
    public final static class BodyHandler_GraphRenderingResource_tree_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final GraphRenderingResource handler;

        private final HttpServerRequest request;

        /**
         * tree's input; null until handle.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks first, then resume.
         */
        public BodyHandler_GraphRenderingResource_tree_( GraphRenderingResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body and pauses again.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits until the body exists.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // Timed wait, no notify.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Body and request go to tree.
                handler.tree( body, request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Marker for the log and the status.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_GraphRenderingResource_tree_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume, then 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/project/:groupId/:artifactId/:version/parent to
     * ProjectResource.parentOf with the request only.
     */
    public final static class BodyBinding_ProjectResource_parentOf_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ProjectResource_parentOf_()
        {
            // Base "/depgraph/project" plus "/:groupId/:artifactId/:version/parent".
            super( 50, "/depgraph/project/:groupId/:artifactId/:version/parent",
                    "/:groupId/:artifactId/:version/parent",
                    "/depgraph/project",
                    Method.GET,
                    "",
                    "/depgraph/project",
                    ProjectResource.class,
                    "parentOf",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused before the lookup.
                request.pause();

                final ProjectResource handler = router.getResourceInstance( ProjectResource.class );
                // No ProjectResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_ProjectResource_parentOf_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for parentOf.
     */
    public final static class BodyHandler_ProjectResource_parentOf_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ProjectResource handler;

        private final HttpServerRequest request;

        /**
         * Signal only.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks, then resume.
         */
        public BodyHandler_ProjectResource_parentOf_( ProjectResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits for handle.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.parentOf( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_ProjectResource_parentOf_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/project/:groupId/:artifactId/:version/relationships to
     * ProjectResource.relationshipsSpecifiedBy with the request only.
     */
    public final static class BodyBinding_ProjectResource_relationshipsSpecifiedBy_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_ProjectResource_relationshipsSpecifiedBy_()
        {
            // Base "/depgraph/project" plus "/:groupId/:artifactId/:version/relationships".
            super( 50, "/depgraph/project/:groupId/:artifactId/:version/relationships",
                    "/:groupId/:artifactId/:version/relationships",
                    "/depgraph/project",
                    Method.GET,
                    "",
                    "/depgraph/project",
                    ProjectResource.class,
                    "relationshipsSpecifiedBy",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused until resumed.
                request.pause();

                final ProjectResource handler = router.getResourceInstance( ProjectResource.class );
                // No ProjectResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_ProjectResource_relationshipsSpecifiedBy_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for relationshipsSpecifiedBy.
     */
    public final static class BodyHandler_ProjectResource_relationshipsSpecifiedBy_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final ProjectResource handler;

        private final HttpServerRequest request;

        /**
         * Signal only.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks, then resume.
         */
        public BodyHandler_ProjectResource_relationshipsSpecifiedBy_( ProjectResource handler,
                                                                      HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits for the body.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.relationshipsSpecifiedBy( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_ProjectResource_relationshipsSpecifiedBy_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

    /**
     * Routes GET /depgraph/meta/forkey/:groupId/:artifactId/:version/:key to
     * MetadataResource.getMetadataValue with the request only; it is the only route here with four
     * path parameters.
     */
    public final static class BodyBinding_MetadataResource_getMetadataValue_
        extends RouteBinding
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        public BodyBinding_MetadataResource_getMetadataValue_()
        {
            // Base "/depgraph/meta" plus "/forkey/:groupId/:artifactId/:version/:key", as in
            // /depgraph/meta/forkey/org.x/lib/1.0/someKey.
            super( 50, "/depgraph/meta/forkey/:groupId/:artifactId/:version/:key",
                    "/forkey/:groupId/:artifactId/:version/:key",
                    "/depgraph/meta",
                    Method.GET,
                    "",
                    "/depgraph/meta",
                    MetadataResource.class,
                    "getMetadataValue",
                    new ArrayList<String>( Arrays.asList() ) );
        }

        /**
         * Synchronized per binding.
         */
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            try
            {
                // Paused before the lookup.
                request.pause();

                final MetadataResource handler = router.getResourceInstance( MetadataResource.class );
                // No MetadataResource: 500.
                if ( handler == null )
                {
                    String message = "[VABR] Cannot retrieve handler instance for: " + toString();
                    logger.error( message );

                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( message )
                           .end();
                    return;
                }

                // Handler built and queued.
                router.getHandlerExecutor()
                      .execute( new BodyHandler_MetadataResource_getMetadataValue_( handler, request ) );
            }
            catch ( final Throwable e )
            {
                logger.error( e.getMessage(), e );
                request.resume().response().setStatusCode( 500 ).end();
            }
        }
    }

    /**
     * Handler for getMetadataValue, waiting for the body before the call.
     */
    public final static class BodyHandler_MetadataResource_getMetadataValue_
        implements Handler<Buffer>,
        Runnable
    {
        private final Logger logger = LoggerFactory.getLogger( getClass() );

        private final MetadataResource handler;

        private final HttpServerRequest request;

        /**
         * Signal only.
         */
        private Buffer body;

        /**
         * Set when the connection closes; run() then stops waiting for a body that will not come.
         */
        private volatile boolean closed;

        /**
         * Callbacks, then resume.
         */
        public BodyHandler_MetadataResource_getMetadataValue_( MetadataResource handler, HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;

            logger.info( "Attaching this as body handler." );
            request.bodyHandler( this );
            // A client that goes away before its body is complete ends the wait in run().
            request.response().closeHandler( v -> closed = true );
            request.resume();
        }

        /**
         * Stores the body; pauses.
         */
        @Override
        public synchronized void handle( Buffer body )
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
                    // Waits for handle.
                    while ( body == null )
                    {
                        if ( closed )
                        {
                            return;
                        }
                        try
                        {
                            // 100 ms wait.
                            wait( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread()
                                  .interrupt();
                            return;
                        }
                    }
                }

                request.pause();

                logger.debug( "Handling via: " + handler );
                // Request only.
                handler.getMetadataValue( request );
            }
            catch ( final Throwable error )
            {
                if ( error instanceof InterruptedException )
                {
                    Thread.currentThread()
                          .interrupt();
                }

                // Shared marker.
                long marker = System.currentTimeMillis();

                String message =
                        String.format( "(%s) Error executing %s. Reason: %s", marker, BodyHandler_MetadataResource_getMetadataValue_.this, error.getMessage() );
                logger.error( message, error );

                try
                {
                    // Resume and 500.
                    request.resume()
                           .response()
                           .setStatusCode( 500 )
                           .setStatusMessage( "Internal Server Error (" + marker + ")" )
                           .end( "An unhandled exception has occurred." );
                }
                catch ( final Throwable e )
                {
                    // A failure while replying is only logged, so run does not pass it on to the
                    // executor.
                    logger.error( e.getMessage(), e );
                }
            }
        }
    }

}
