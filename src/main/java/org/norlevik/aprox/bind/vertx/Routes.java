/*
 * Registers twenty-one HTTP routes on a Vert.x route collection, and for each route it supplies
 * the code that carries a matched request to one method on a resource object. Most routes go
 * through a body binding: it pauses the request and fetches the resource instance from the
 * ApplicationRouter. It then builds a body handler, which registers itself, resumes the request,
 * and calls the resource once Vert.x has buffered the whole body. The two PUT upload routes do not
 * buffer. They hand the still-paused request to a Runnable on the router's raw handler executor,
 * and the resource consumes the body itself. The only objects that live across requests are the
 * binding instances created in the constructor and whatever resource instances the router returns.
 */
package org.norlevik.aprox.bind.vertx;

import org.norlevik.aprox.bind.vertx.access.DefaultDeployPointAccessResource;
import org.norlevik.aprox.bind.vertx.access.DefaultGroupAccessResource;
import org.norlevik.aprox.bind.vertx.access.DefaultRepositoryAccessResource;
import org.norlevik.aprox.bind.vertx.admin.AdminResource;
import org.norlevik.aprox.bind.vertx.admin.DefaultMaintenanceResource;
import org.norlevik.aprox.bind.vertx.admin.ReplicationResource;
import org.norlevik.aprox.bind.vertx.stats.BasicStatsResource;
import org.norlevik.util.logging.Logger;
import org.norlevik.vertx.vabr.ApplicationRouter;
import org.norlevik.vertx.vabr.route.AbstractRouteCollection;
import org.norlevik.vertx.vabr.route.RouteBinding;
import org.norlevik.vertx.vabr.types.Method;
import org.vertx.java.core.Handler;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * A route collection that does all its work in the constructor: each binding is created once and
 * passed to bind. The nested classes are those bindings and the per-request objects they create
 * when a request matches.
 */
public
final class Routes
    extends AbstractRouteCollection
{
    /**
     * Binds nineteen body-buffering routes and two raw upload routes. Several bindings share one
     * URL pattern and differ only by HTTP method; for example, /admin/:type/:name is bound for
     * DELETE, GET and PUT. The method argument in each binding's super call is what separates
     * those routes, not the order of these calls.
     */
    public Routes()
    {
        bind( new BodyBinding_AdminResource_delete_() );
        bind( new BodyBinding_DefaultDeployPointAccessResource_getContent_() );
        bind( new BodyBinding_DefaultMaintenanceResource_deleteAll_() );
        bind( new BodyBinding_DefaultGroupAccessResource_deleteContent_() );
        bind( new BodyBinding_BasicStatsResource_getAllEndpoints_() );
        // First of the two raw bindings; the group upload further down is the other one. Neither
        // buffers a body before calling its resource.
        bind( new RawBinding_DefaultDeployPointAccessResource_createContent_() );
        bind( new BodyBinding_DefaultGroupAccessResource_getProxyContent_() );
        bind( new BodyBinding_AdminResource_getAll_() );
        bind( new RawBinding_DefaultGroupAccessResource_createContent_() );
        bind( new BodyBinding_AdminResource_get_() );
        bind( new BodyBinding_DefaultRepositoryAccessResource_deleteContent_() );
        bind( new BodyBinding_DefaultDeployPointAccessResource_deleteContent_() );
        bind( new BodyBinding_RootResource_rootStats_() );
        bind( new BodyBinding_AdminResource_store_() );
        bind( new BodyBinding_DefaultMaintenanceResource_deleteAll_alt() );
        bind( new BodyBinding_AdminResource_create_() );
        bind( new BodyBinding_ReplicationResource_replicate_() );
        bind( new BodyBinding_DefaultMaintenanceResource_rescanAll_() );
        bind( new BodyBinding_BasicStatsResource_getAProxVersion_() );
        bind( new BodyBinding_DefaultMaintenanceResource_rescan_() );
        bind( new BodyBinding_DefaultRepositoryAccessResource_getContent_() );
    }

    /**
     * Routes DELETE requests on a single admin item to AdminResource.delete. Only the lookup and
     * handler setup happen here; the resource call comes later from the body callback.
     */
    public static final class BodyBinding_AdminResource_delete_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_AdminResource_delete_()
        {
            // Every binding in this class passes 50 as its first argument. This one declares the
            // DELETE route /admin/:type/:name with an empty content type and the string
            // /admin/:type, which the other AdminResource bindings also pass. It names
            // AdminResource and its delete method as the target.
            super( 50, "/admin/:type/:name", Method.DELETE, "", "/admin/:type", AdminResource.class, "delete" );
        }

        /**
         * Runs once per matched request. The synchronized modifier locks this binding instance, so
         * concurrent requests on this route perform lookup and handler setup one at a time. The
         * lock is released before the resource method runs, because that call happens only when
         * the body callback fires.
         */
        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            // Pausing comes first so that Vert.x cannot deliver body chunks before a body handler
            // exists. The handler's constructor resumes the request, but only after it has
            // registered itself.
            request.pause();

            final AdminResource target =
                router.getResourceInstance( AdminResource.class );

            // A missing resource instance aborts dispatch with an exception that includes this
            // binding's toString. On this path nothing resumes or answers the still-paused
            // request, so whatever catches the exception is left to deal with it.
            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // The new handler does not need to be stored. Its constructor registers it with
                // the request, which holds the reference until the body callback fires.
                new BodyHandler_AdminResource_delete_( target, request );
            }
        }
    }

    /**
     * Per-request adapter from Vert.x's whole-body callback to AdminResource.delete. One instance
     * is made for each dispatched request and is not reused.
     */
    public static final class BodyHandler_AdminResource_delete_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        /**
         * Resource resolved at dispatch time. It is kept so that the later callback calls the same
         * object the router returned, without a second lookup.
         */
        private final AdminResource handler;

        private final HttpServerRequest request;

        public BodyHandler_AdminResource_delete_( final AdminResource handler,
                                                  final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            // The body handler must be registered before resume. Vert.x accumulates every chunk
            // and calls handle once, with the complete body, when the request ends. Resuming first
            // could let data go by with nobody listening.
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            // Called once, after the request has ended. A DELETE sent without a payload yields a
            // zero-length buffer here. The request is passed along with the body so the resource
            // has the request to respond through.
            logger.debug( "Handling via: %s", handler );
            handler.delete( body, request );
        }
    }

    /**
     * Serves GET reads from a deploy point through DefaultDeployPointAccessResource.getContent,
     * buffering any request body first.
     */
    public static final class BodyBinding_DefaultDeployPointAccessResource_getContent_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_DefaultDeployPointAccessResource_getContent_()
        {
            // The path part uses the regex (/.*), which is satisfied by a lone "/" as well as by
            // longer paths. The PUT upload on the same prefix uses (/.+), which needs at least one
            // character after the slash, so a path of just "/" is readable here but cannot be
            // uploaded.
            super( 50, "/deploy/:name:path=(/.*)", Method.GET, "", "/deploy", DefaultDeployPointAccessResource.class,
                   "getContent" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            // Same pause-then-register order as every body binding. Dropping this pause would open
            // a window in which body data could arrive before bodyHandler is set.
            request.pause();

            final DefaultDeployPointAccessResource target =
                router.getResourceInstance( DefaultDeployPointAccessResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // Creating the handler is the last step of dispatch. The resource call itself runs
                // later, when Vert.x reports the end of the request body.
                new BodyHandler_DefaultDeployPointAccessResource_getContent_( target, request );
            }
        }
    }

    public static final class BodyHandler_DefaultDeployPointAccessResource_getContent_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final DefaultDeployPointAccessResource handler;

        private final HttpServerRequest request;

        public BodyHandler_DefaultDeployPointAccessResource_getContent_( final DefaultDeployPointAccessResource handler,
                                                                         final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            // Registration and resume happen in the constructor, so constructing this object is
            // enough to start reading the paused request.
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            // A GET normally carries no payload, so getContent usually receives a zero-length
            // buffer. The content served back is produced by the resource through the request.
            logger.debug( "Handling via: %s", handler );
            handler.getContent( body, request );
        }
    }

    /**
     * GET route into DefaultMaintenanceResource.deleteAll. The DELETE binding on
     * /admin/maint/content/all further down calls the same resource method.
     */
    public static final class BodyBinding_DefaultMaintenanceResource_deleteAll_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_DefaultMaintenanceResource_deleteAll_()
        {
            // This route is mapped to GET rather than DELETE, on /admin/maint/delete/all with a
            // path part matched by (/.+). Any change to deleteAll's behaviour affects both this
            // route and the DELETE route that shares the method.
            super( 50, "/admin/maint/delete/all:?path=(/.+)", Method.GET, "", "/admin/maint",
                   DefaultMaintenanceResource.class, "deleteAll" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final DefaultMaintenanceResource target =
                router.getResourceInstance( DefaultMaintenanceResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // The handler captures both the maintenance resource and the request, so deleteAll
                // can run without touching this binding again.
                new BodyHandler_DefaultMaintenanceResource_deleteAll_( target, request );
            }
        }
    }

    public static final class BodyHandler_DefaultMaintenanceResource_deleteAll_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final DefaultMaintenanceResource handler;

        private final HttpServerRequest request;

        public BodyHandler_DefaultMaintenanceResource_deleteAll_( final DefaultMaintenanceResource handler,
                                                                  final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // Runs after the full request has been read. The body is usually empty for this GET
            // route, and deleteAll gets it alongside the request.
            handler.deleteAll( body, request );
        }
    }

    /**
     * Deletes content through a group by calling DefaultGroupAccessResource.deleteContent.
     * Repository and deploy points have their own DELETE bindings with the same shape.
     */
    public static final class BodyBinding_DefaultGroupAccessResource_deleteContent_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_DefaultGroupAccessResource_deleteContent_()
        {
            // The pattern is /group/:name plus a path matched by (/.+), so at least one character
            // has to follow the slash. The method is DELETE, with an empty content type.
            super( 50, "/group/:name:?path=(/.+)", Method.DELETE, "", "/group", DefaultGroupAccessResource.class,
                   "deleteContent" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final DefaultGroupAccessResource target =
                router.getResourceInstance( DefaultGroupAccessResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // As in the other body bindings, the lookup result is checked before any handler
                // is attached. A request is therefore never left with a body handler pointing at a
                // null resource.
                new BodyHandler_DefaultGroupAccessResource_deleteContent_( target, request );
            }
        }
    }

    public static final class BodyHandler_DefaultGroupAccessResource_deleteContent_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final DefaultGroupAccessResource handler;

        private final HttpServerRequest request;

        public BodyHandler_DefaultGroupAccessResource_deleteContent_( final DefaultGroupAccessResource handler,
                                                                      final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // Delegates with the buffered body and the request. Only the request is needed to
            // answer, but both arguments are always passed.
            handler.deleteContent( body, request );
        }
    }

    /**
     * Read-only stats route that lists endpoints through BasicStatsResource.getAllEndpoints.
     */
    public static final class BodyBinding_BasicStatsResource_getAllEndpoints_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_BasicStatsResource_getAllEndpoints_()
        {
            // A fixed path with no parameters. This is one of seven bindings that pass
            // application/json as the content type; the rest pass an empty string.
            super( 50, "/stats/all-endpoints", Method.GET, "application/json", "/stats", BasicStatsResource.class,
                   "getAllEndpoints" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final BasicStatsResource target =
                router.getResourceInstance( BasicStatsResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // Even a parameterless JSON GET goes through full body buffering before the
                // resource is called.
                new BodyHandler_BasicStatsResource_getAllEndpoints_( target, request );
            }
        }
    }

    public static final class BodyHandler_BasicStatsResource_getAllEndpoints_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final BasicStatsResource handler;

        private final HttpServerRequest request;

        public BodyHandler_BasicStatsResource_getAllEndpoints_( final BasicStatsResource handler,
                                                                final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // The buffer is normally empty here. The resource builds its response from its own
            // state and writes it through the request.
            handler.getAllEndpoints( body, request );
        }
    }

    /**
     * PUT upload into a deploy point. Unlike the body bindings, this one does not register a body
     * handler. The resource gets the unread, paused request and has to consume the body itself.
     */
    public static final class RawBinding_DefaultDeployPointAccessResource_createContent_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public RawBinding_DefaultDeployPointAccessResource_createContent_()
        {
            // The upload route is PUT on /deploy/:name with a path matched by (/.+). This pattern
            // differs from the GET pattern on the same prefix only in requiring a non-empty path
            // after the slash.
            super( 50, "/deploy/:name:path=(/.+)", Method.PUT, "", "/deploy", DefaultDeployPointAccessResource.class,
                   "createContent" );
        }

        /**
         * Unlike the body bindings, this dispatch is not synchronized. It only looks up the
         * resource and queues a task, and the router's executor then decides which thread runs
         * createContent.
         */
        @Override
        public void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            // Paused before the hand-off, so no body data arrives before the resource listens.
            request.pause();
            final DefaultDeployPointAccessResource handler =
                router.getResourceInstance( DefaultDeployPointAccessResource.class );

            // Between queueing and run() the request stays paused. An upload waiting in the
            // executor's queue therefore has its body left unread.
            if ( handler != null )
            {
                router.getRawHandlerExecutor()
                      .execute( new RawRunnable_DefaultDeployPointAccessResource_createContent_( handler, request ) );
            }
            else
            {
                // Uses the same failure path as the body bindings. Nothing is queued, and the
                // request is left paused.
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
        }
    }

    /**
     * Task form of the deploy upload. It carries the resolved resource and the paused request to
     * the executor and calls createContent with the request alone, since no body has been read.
     */
    public static final class RawRunnable_DefaultDeployPointAccessResource_createContent_
        implements Runnable
    {
        private final Logger logger = new Logger( getClass() );

        private final DefaultDeployPointAccessResource handler;

        private HttpServerRequest request;

        public RawRunnable_DefaultDeployPointAccessResource_createContent_( final DefaultDeployPointAccessResource handler,
                                                                            final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
        }

        @Override
        public void run()
        {
            logger.debug( "Handling via: %s", handler );
            // This is the only point where the deploy upload reaches its resource. Resuming or
            // reading the paused request is entirely up to createContent.
            handler.createContent( request );
        }
    }

    /**
     * GET through a group, dispatched to DefaultGroupAccessResource.getProxyContent. The
     * repository and deploy GET routes call getContent instead.
     */
    public static final class BodyBinding_DefaultGroupAccessResource_getProxyContent_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_DefaultGroupAccessResource_getProxyContent_()
        {
            // Like the other content GETs, the path regex (/.*) also admits a bare "/" after the
            // group name.
            super( 50, "/group/:name:path=(/.*)", Method.GET, "", "/group", DefaultGroupAccessResource.class,
                   "getProxyContent" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final DefaultGroupAccessResource target =
                router.getResourceInstance( DefaultGroupAccessResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // The handler is created only after a non-null resource has been found. This is
                // when the paused group read starts to flow.
                new BodyHandler_DefaultGroupAccessResource_getProxyContent_( target, request );
            }
        }
    }

    public static final class BodyHandler_DefaultGroupAccessResource_getProxyContent_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final DefaultGroupAccessResource handler;

        private final HttpServerRequest request;

        public BodyHandler_DefaultGroupAccessResource_getProxyContent_( final DefaultGroupAccessResource handler,
                                                                        final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // getProxyContent gets the buffered, usually empty, body and the request. What it
            // fetches and how it answers are decided in the resource.
            handler.getProxyContent( body, request );
        }
    }

    /**
     * Lists every admin item of one type through AdminResource.getAll.
     */
    public static final class BodyBinding_AdminResource_getAll_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_AdminResource_getAll_()
        {
            // GET on /admin/:type has no name segment, and the POST binding on the same pattern
            // goes to create instead. Both of these bindings pass application/json.
            super( 50, "/admin/:type", Method.GET, "application/json", "/admin/:type", AdminResource.class, "getAll" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final AdminResource target =
                router.getResourceInstance( AdminResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // Same handler setup as every body binding. The router's returned AdminResource is
                // shared across all five admin bindings, because each one asks for the same class.
                new BodyHandler_AdminResource_getAll_( target, request );
            }
        }
    }

    public static final class BodyHandler_AdminResource_getAll_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final AdminResource handler;

        private final HttpServerRequest request;

        public BodyHandler_AdminResource_getAll_( final AdminResource handler, final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // The buffered body is handed over even though a GET listing has no use for a payload,
            // because every body handler uses the same two-argument call.
            handler.getAll( body, request );
        }
    }

    /**
     * Upload into a group through DefaultGroupAccessResource.createContent. It uses the same raw,
     * unbuffered hand-off as the deploy upload.
     */
    public static final class RawBinding_DefaultGroupAccessResource_createContent_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public RawBinding_DefaultGroupAccessResource_createContent_()
        {
            // Here the pattern is /group/:name/:path=(.+), with the slash written as a literal
            // outside the capture. This differs from the deploy upload's (/.+), where the slash is
            // inside it, so the captured path text does not start with a slash.
            super( 50, "/group/:name/:path=(.+)", Method.PUT, "", "/group", DefaultGroupAccessResource.class,
                   "createContent" );
        }

        /**
         * Pauses and queues the call on the raw handler executor, like the deploy upload.
         */
        @Override
        public void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();
            final DefaultGroupAccessResource handler =
                router.getResourceInstance( DefaultGroupAccessResource.class );

            if ( handler != null )
            {
                // The task object is built here on the dispatching thread. Only its run() method
                // executes where the executor places it.
                router.getRawHandlerExecutor()
                      .execute( new RawRunnable_DefaultGroupAccessResource_createContent_( handler, request ) );
            }
            else
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
        }
    }

    /**
     * Carries the group resource and the paused request from dispatch to the executor. It holds no
     * other state.
     */
    public static final class RawRunnable_DefaultGroupAccessResource_createContent_
        implements Runnable
    {
        private final Logger logger = new Logger( getClass() );

        private final DefaultGroupAccessResource handler;

        private HttpServerRequest request;

        public RawRunnable_DefaultGroupAccessResource_createContent_( final DefaultGroupAccessResource handler,
                                                                      final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
        }

        @Override
        public void run()
        {
            logger.debug( "Handling via: %s", handler );
            // Calls createContent with only the request. The upload body is still unread at this
            // point and is consumed by the resource.
            handler.createContent( request );
        }
    }

    /**
     * Fetches one admin item as JSON through AdminResource.get.
     */
    public static final class BodyBinding_AdminResource_get_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_AdminResource_get_()
        {
            // GET on /admin/:type/:name. The DELETE and PUT bindings use the identical pattern
            // string, so a change here should be made to all three, or they will stop addressing
            // the same item.
            super( 50, "/admin/:type/:name", Method.GET, "application/json", "/admin/:type", AdminResource.class,
                   "get" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final AdminResource target =
                router.getResourceInstance( AdminResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // The handler's constructor resumes the request. Until then the request stays
                // paused, as set at the top of dispatch.
                new BodyHandler_AdminResource_get_( target, request );
            }
        }
    }

    public static final class BodyHandler_AdminResource_get_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final AdminResource handler;

        private final HttpServerRequest request;

        public BodyHandler_AdminResource_get_( final AdminResource handler, final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // get receives the buffered, usually empty, body plus the request, and produces the
            // item's JSON through the request.
            handler.get( body, request );
        }
    }

    /**
     * Deletes repository content through DefaultRepositoryAccessResource.deleteContent.
     */
    public static final class BodyBinding_DefaultRepositoryAccessResource_deleteContent_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_DefaultRepositoryAccessResource_deleteContent_()
        {
            // DELETE on /repository/:name with a path matched by (/.+). This has the same shape as
            // the group and deploy delete routes, differing only in prefix and resource class.
            super( 50, "/repository/:name:?path=(/.+)", Method.DELETE, "", "/repository",
                   DefaultRepositoryAccessResource.class, "deleteContent" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final DefaultRepositoryAccessResource target =
                router.getResourceInstance( DefaultRepositoryAccessResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // Handler creation completes dispatch. The deletion happens when the body callback
                // fires.
                new BodyHandler_DefaultRepositoryAccessResource_deleteContent_( target, request );
            }
        }
    }

    public static final class BodyHandler_DefaultRepositoryAccessResource_deleteContent_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final DefaultRepositoryAccessResource handler;

        private final HttpServerRequest request;

        public BodyHandler_DefaultRepositoryAccessResource_deleteContent_( final DefaultRepositoryAccessResource handler,
                                                                           final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // Delegates with the body and the request. The repository resource decides what is
            // removed and what is reported back.
            handler.deleteContent( body, request );
        }
    }

    /**
     * Deletes content from a deploy point through DefaultDeployPointAccessResource.deleteContent.
     */
    public static final class BodyBinding_DefaultDeployPointAccessResource_deleteContent_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_DefaultDeployPointAccessResource_deleteContent_()
        {
            // DELETE on /deploy/:name with a path matched by (/.+). The GET and PUT routes on
            // /deploy use the same resource class, but each is a separate binding.
            super( 50, "/deploy/:name:?path=(/.+)", Method.DELETE, "", "/deploy", DefaultDeployPointAccessResource.class,
                   "deleteContent" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final DefaultDeployPointAccessResource target =
                router.getResourceInstance( DefaultDeployPointAccessResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // Because the router is asked for the same class as the deploy GET and upload, all
                // three bindings use whatever instance the router hands out for
                // DefaultDeployPointAccessResource.
                new BodyHandler_DefaultDeployPointAccessResource_deleteContent_( target, request );
            }
        }
    }

    public static final class BodyHandler_DefaultDeployPointAccessResource_deleteContent_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final DefaultDeployPointAccessResource handler;

        private final HttpServerRequest request;

        public BodyHandler_DefaultDeployPointAccessResource_deleteContent_( final DefaultDeployPointAccessResource handler,
                                                                            final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // Called after the request ends, with the possibly empty body and the request.
            handler.deleteContent( body, request );
        }
    }

    /**
     * Serves the root path through RootResource.rootStats.
     */
    public static final class BodyBinding_RootResource_rootStats_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_RootResource_rootStats_()
        {
            // Matches only "/". Unlike every other binding, it passes apiRootRedirector rather
            // than a URL-like string as its fifth argument. RootResource is used without an
            // import, so it resolves from this class's own package.
            super( 50, "/", Method.GET, "", "apiRootRedirector", RootResource.class, "rootStats" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final RootResource target =
                router.getResourceInstance( RootResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // Same setup as the other body bindings. A missing RootResource makes a request
                // for "/" fail with the same exception as any other route.
                new BodyHandler_RootResource_rootStats_( target, request );
            }
        }
    }

    public static final class BodyHandler_RootResource_rootStats_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final RootResource handler;

        private final HttpServerRequest request;

        public BodyHandler_RootResource_rootStats_( final RootResource handler, final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // rootStats receives the body and the request, and produces whatever the root path
            // returns.
            handler.rootStats( body, request );
        }
    }

    /**
     * Stores one admin item through AdminResource.store, passing it the JSON payload.
     */
    public static final class BodyBinding_AdminResource_store_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_AdminResource_store_()
        {
            // PUT on /admin/:type/:name with application/json. This is a body binding, so store
            // gets the whole payload as one in-memory buffer, unlike the two raw PUT uploads,
            // which read the body themselves.
            super( 50, "/admin/:type/:name", Method.PUT, "application/json", "/admin/:type", AdminResource.class,
                   "store" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final AdminResource target =
                router.getResourceInstance( AdminResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // The payload is collected only after this handler registers and resumes the
                // request.
                new BodyHandler_AdminResource_store_( target, request );
            }
        }
    }

    public static final class BodyHandler_AdminResource_store_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final AdminResource handler;

        private final HttpServerRequest request;

        public BodyHandler_AdminResource_store_( final AdminResource handler, final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // body holds the complete request payload at this point. Parsing and validating it is
            // left to store.
            handler.store( body, request );
        }
    }

    /**
     * DELETE route into DefaultMaintenanceResource.deleteAll. It sits alongside the earlier GET
     * binding that calls the same method.
     */
    public static final class BodyBinding_DefaultMaintenanceResource_deleteAll_alt
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_DefaultMaintenanceResource_deleteAll_alt()
        {
            // DELETE on /admin/maint/content/all with a path matched by (/.+). The earlier GET
            // binding uses /admin/maint/delete/all, so the two routes differ in both method and
            // path.
            super( 50, "/admin/maint/content/all:?path=(/.+)", Method.DELETE, "", "/admin/maint",
                   DefaultMaintenanceResource.class, "deleteAll" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final DefaultMaintenanceResource target =
                router.getResourceInstance( DefaultMaintenanceResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // Same setup as the GET route into deleteAll, but through its own handler class.
                new BodyHandler_DefaultMaintenanceResource_deleteAll_alt( target, request );
            }
        }
    }

    public static final class BodyHandler_DefaultMaintenanceResource_deleteAll_alt
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final DefaultMaintenanceResource handler;

        private final HttpServerRequest request;

        public BodyHandler_DefaultMaintenanceResource_deleteAll_alt( final DefaultMaintenanceResource handler,
                                                                     final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // This makes the same resource call as the GET route's handler. deleteAll gets no
            // argument that names which route was used, other than the request itself.
            handler.deleteAll( body, request );
        }
    }

    /**
     * Creates an admin item of one type through AdminResource.create.
     */
    public static final class BodyBinding_AdminResource_create_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_AdminResource_create_()
        {
            // POST on /admin/:type with application/json. This pattern is shared with the getAll
            // GET, and the method alone decides which of the two runs.
            super( 50, "/admin/:type", Method.POST, "application/json", "/admin/:type", AdminResource.class, "create" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final AdminResource target =
                router.getResourceInstance( AdminResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // The request is resumed only inside this constructor, after the handler is
                // registered, so none of the JSON payload is lost.
                new BodyHandler_AdminResource_create_( target, request );
            }
        }
    }

    public static final class BodyHandler_AdminResource_create_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final AdminResource handler;

        private final HttpServerRequest request;

        public BodyHandler_AdminResource_create_( final AdminResource handler, final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // create gets the whole POST body as one buffer together with the request.
            handler.create( body, request );
        }
    }

    /**
     * Starts a replication run through ReplicationResource.replicate.
     */
    public static final class BodyBinding_ReplicationResource_replicate_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_ReplicationResource_replicate_()
        {
            // POST on /admin/replicate with application/json. Its fifth argument repeats the full
            // path rather than a shorter prefix.
            super( 50, "/admin/replicate", Method.POST, "application/json", "/admin/replicate",
                   ReplicationResource.class, "replicate" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final ReplicationResource target =
                router.getResourceInstance( ReplicationResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // Same pause, lookup and register sequence as every body binding.
                new BodyHandler_ReplicationResource_replicate_( target, request );
            }
        }
    }

    public static final class BodyHandler_ReplicationResource_replicate_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final ReplicationResource handler;

        private final HttpServerRequest request;

        public BodyHandler_ReplicationResource_replicate_( final ReplicationResource handler,
                                                           final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // The replication request arrives as a single buffer once the POST body is complete.
            // Interpreting it is up to ReplicationResource.
            handler.replicate( body, request );
        }
    }

    /**
     * Triggers a rescan of everything through DefaultMaintenanceResource.rescanAll.
     */
    public static final class BodyBinding_DefaultMaintenanceResource_rescanAll_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_DefaultMaintenanceResource_rescanAll_()
        {
            // A fixed GET path with no parameters. /admin/maint/rescan/all has one segment after
            // rescan, while the rescan route below names two, :type and :name.
            super( 50, "/admin/maint/rescan/all", Method.GET, "", "/admin/maint", DefaultMaintenanceResource.class,
                   "rescanAll" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final DefaultMaintenanceResource target =
                router.getResourceInstance( DefaultMaintenanceResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // The rescan starts only after the request body has been fully read, when the
                // handler's callback fires.
                new BodyHandler_DefaultMaintenanceResource_rescanAll_( target, request );
            }
        }
    }

    public static final class BodyHandler_DefaultMaintenanceResource_rescanAll_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final DefaultMaintenanceResource handler;

        private final HttpServerRequest request;

        public BodyHandler_DefaultMaintenanceResource_rescanAll_( final DefaultMaintenanceResource handler,
                                                                  final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // rescanAll is given the body and the request.
            handler.rescanAll( body, request );
        }
    }

    /**
     * Returns version information as JSON through BasicStatsResource.getAProxVersion.
     */
    public static final class BodyBinding_BasicStatsResource_getAProxVersion_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_BasicStatsResource_getAProxVersion_()
        {
            // A fixed GET path with application/json. It uses the same resource class and fifth
            // argument as the all-endpoints stats route.
            super( 50, "/stats/version-info", Method.GET, "application/json", "/stats", BasicStatsResource.class,
                   "getAProxVersion" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final BasicStatsResource target =
                router.getResourceInstance( BasicStatsResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // The stats resource instance comes from the router on every dispatch rather than
                // being kept in this binding.
                new BodyHandler_BasicStatsResource_getAProxVersion_( target, request );
            }
        }
    }

    public static final class BodyHandler_BasicStatsResource_getAProxVersion_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final BasicStatsResource handler;

        private final HttpServerRequest request;

        public BodyHandler_BasicStatsResource_getAProxVersion_( final BasicStatsResource handler,
                                                                final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // Delegates with the usually empty body and the request. The version data comes from
            // the resource.
            handler.getAProxVersion( body, request );
        }
    }

    /**
     * Rescans one item, named by type and name, through DefaultMaintenanceResource.rescan.
     */
    public static final class BodyBinding_DefaultMaintenanceResource_rescan_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_DefaultMaintenanceResource_rescan_()
        {
            // GET on /admin/maint/rescan/:type/:name with an empty content type. It shares the
            // /admin/maint string with the other maintenance bindings.
            super( 50, "/admin/maint/rescan/:type/:name", Method.GET, "", "/admin/maint", DefaultMaintenanceResource.class,
                   "rescan" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final DefaultMaintenanceResource target =
                router.getResourceInstance( DefaultMaintenanceResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // As elsewhere, a null resource throws before any handler is attached. The handler
                // is created only for a resolved instance.
                new BodyHandler_DefaultMaintenanceResource_rescan_( target, request );
            }
        }
    }

    public static final class BodyHandler_DefaultMaintenanceResource_rescan_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final DefaultMaintenanceResource handler;

        private final HttpServerRequest request;

        public BodyHandler_DefaultMaintenanceResource_rescan_( final DefaultMaintenanceResource handler,
                                                               final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // rescan receives the body and the request, and works out the item to rescan itself.
            handler.rescan( body, request );
        }
    }

    /**
     * Reads repository content through DefaultRepositoryAccessResource.getContent. It has the same
     * shape as the deploy GET, under /repository.
     */
    public static final class BodyBinding_DefaultRepositoryAccessResource_getContent_
        extends RouteBinding
    {
        private final Logger logger = new Logger( getClass() );

        public BodyBinding_DefaultRepositoryAccessResource_getContent_()
        {
            // The regex (/.*) again accepts a bare "/" as the path, matching the deploy and group
            // GET routes rather than the (/.+) delete routes.
            super( 50, "/repository/:name:path=(/.*)", Method.GET, "", "/repository",
                   DefaultRepositoryAccessResource.class, "getContent" );
        }

        @Override
        public synchronized void dispatch( final ApplicationRouter router, final HttpServerRequest request )
        {
            request.pause();

            final DefaultRepositoryAccessResource target =
                router.getResourceInstance( DefaultRepositoryAccessResource.class );

            if ( target == null )
            {
                throw new RuntimeException( "Cannot retrieve handler instance for: " + this.toString() );
            }
            else
            {
                // Last binding in the collection. Its dispatch ends, like the others, by creating
                // the handler that resumes the request.
                new BodyHandler_DefaultRepositoryAccessResource_getContent_( target, request );
            }
        }
    }

    public static final class BodyHandler_DefaultRepositoryAccessResource_getContent_
        implements Handler<Buffer>
    {
        private final Logger logger = new Logger( getClass() );

        private final DefaultRepositoryAccessResource handler;

        private final HttpServerRequest request;

        public BodyHandler_DefaultRepositoryAccessResource_getContent_( final DefaultRepositoryAccessResource handler,
                                                                        final HttpServerRequest request )
        {
            this.handler = handler;
            this.request = request;
            request.bodyHandler( this );
            request.resume();
        }

        @Override
        public void handle( Buffer body )
        {
            logger.debug( "Handling via: %s", handler );
            // Runs after the request ends and hands the buffered body and the request to
            // getContent, which serves the repository content.
            handler.getContent( body, request );
        }
    }
}
