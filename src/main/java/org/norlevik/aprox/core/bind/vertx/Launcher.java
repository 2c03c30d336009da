/*
 * Builds one Vert.x server from a home directory, with a store data manager under home/data and a
 * content manager under home/storage backing the handlers of the core, the older binding,
 * dependency-graph, folo and revisions parts. start() collects the handler objects in one list and
 * the route and filter collections in two more, then hands all three to a single
 * ApplicationRouter, which becomes the HTTP server's request handler. start() blocks until the
 * listen attempt reports back. The returned Launcher keeps only the Vertx instance, so stop()
 * shuts everything down at once.
 */
package org.norlevik.aprox.core.bind.vertx;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.norlevik.aprox.bind.vertx.access.DefaultDeployPointAccessResource;
import org.norlevik.aprox.bind.vertx.access.DefaultGroupAccessResource;
import org.norlevik.aprox.bind.vertx.access.DefaultRepositoryAccessResource;
import org.norlevik.aprox.bind.vertx.admin.AdminResource;
import org.norlevik.aprox.bind.vertx.admin.DefaultMaintenanceResource;
import org.norlevik.aprox.bind.vertx.admin.ReplicationResource;
import org.norlevik.aprox.bind.vertx.stats.BasicStatsResource;
import org.norlevik.aprox.core.bind.vertx.admin.MaintenanceHandler;
import org.norlevik.aprox.core.bind.vertx.admin.ReplicationHandler;
import org.norlevik.aprox.core.bind.vertx.admin.StoreAdminHandler;
import org.norlevik.aprox.core.bind.vertx.stats.StatsHandler;
import org.norlevik.aprox.core.content.ContentManager;
import org.norlevik.aprox.core.content.NotFoundCache;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.depgraph.model.PomReader;
import org.norlevik.aprox.depgraph.model.Workspace;
import org.norlevik.aprox.depgraph.vertx.Filters;
import org.norlevik.aprox.depgraph.vertx.GraphResource;
import org.norlevik.aprox.depgraph.vertx.MetadataResource;
import org.norlevik.aprox.depgraph.vertx.ProjectResource;
import org.norlevik.aprox.depgraph.vertx.WorkspaceResource;
import org.norlevik.aprox.depgraph.vertx.calc.CalculatorResource;
import org.norlevik.aprox.depgraph.vertx.filter.WorkspaceHandlerFilter;
import org.norlevik.aprox.depgraph.vertx.render.GraphRenderingResource;
import org.norlevik.aprox.depgraph.vertx.render.RepositoryResource;
import org.norlevik.aprox.depgraph.vertx.resolve.ResolverResource;
import org.norlevik.aprox.folo.bind.vertx.FoloAdminHandler;
import org.norlevik.aprox.folo.bind.vertx.FoloContentAccessHandler;
import org.norlevik.aprox.folo.data.FoloRecordManager;
import org.norlevik.aprox.revisions.RevisionsManager;
import org.norlevik.aprox.revisions.vertx.ChangelogResource;
import org.norlevik.aprox.revisions.vertx.RevisionsAdminResource;
import org.norlevik.vertx.vabr.ApplicationRouter;
import org.norlevik.vertx.vabr.bind.route.AbstractRouteCollection;
import org.norlevik.vertx.vabr.filter.AbstractFilterCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.AsyncResult;
import org.vertx.java.core.Vertx;
import org.vertx.java.core.VertxFactory;

/**
 * Starts the server: reads the settings, creates the handlers of every part, mounts their route
 * tables on one router and serves it over HTTP.
 */
public final class Launcher
{
    private static final Logger LOGGER = LoggerFactory.getLogger( Launcher.class );

    private final Vertx vertx;

    private Launcher( final Vertx vertx )
    {
        this.vertx = vertx;
    }

    public static void main( final String[] args )
        throws Exception
    {
        // Integer.getInteger falls back to 8080 when aprox.port is unset or not an integer. A
        // relative home such as the default aprox-home resolves against the working directory.
        start( new File( System.getProperty( "aprox.home", "aprox-home" ) ), System.getProperty( "aprox.host", "localhost" ),
               Integer.getInteger( "aprox.port", 8080 ) );
        // Nothing ever counts this latch down, so the main thread parks here for good and main
        // never returns.
        new CountDownLatch( 1 ).await();
    }

    /**
     * Serves the program with its data under home on host:port; returns once it listens.
     */
    public static Launcher start( final File home, final String host, final int port )
        throws Exception
    {
        final Vertx vertx = VertxFactory.newVertx();
        final StoreDataManager data = new StoreDataManager( new File( home, "data" ) );
        // This one cache instance is passed to the content manager, NfcResource and both
        // maintenance handlers, so all of them act on the same cache.
        final NotFoundCache nfc = new NotFoundCache();
        final ContentManager content = new ContentManager( data, nfc, new File( home, "storage" ) );
        // Kept in a variable because FoloContentAccessHandler later receives this same instance.
        final ContentAccessHandler contentAccess = new ContentAccessHandler( data, content );
        // Empty here: the add-on names are appended further down, after StatsHandler and
        // BasicStatsResource have been given this list.
        final List<String> addons = new ArrayList<>();
        final List<Object> resources =
            new ArrayList<>( Arrays.asList( new StoreAdminHandler( data ), contentAccess,
                                            new NfcResource( data, nfc ), new MaintenanceHandler( data, content, nfc ),
                                            new ReplicationHandler( data ), new StatsHandler( data, addons ),
                                            new RootResource() ) );
        // Collections are mounted in list order: core first, then the older binding, then
        // depgraph, folo and revisions.
        final List<AbstractRouteCollection> routes = new ArrayList<>( Arrays.asList( new Routes() ) );
        final List<AbstractFilterCollection> filters = new ArrayList<>();

        // The older binding: the core's handlers under older names; its routes come after the core's.
        // Its content GET blocks on the router's handler executor, as the core's routes do.
        final AtomicReference<ApplicationRouter> router = new AtomicReference<>();
        final Executor handlerExecutor = task -> router.get()
                                                       .getHandlerExecutor()
                                                       .execute( task );
        resources.addAll( Arrays.asList( new AdminResource( data ), new DefaultMaintenanceResource( data, content, nfc ),
                                         new ReplicationResource( data ), new BasicStatsResource( data, addons ),
                                         new org.norlevik.aprox.bind.vertx.RootResource(),
                                         new DefaultDeployPointAccessResource( data, content, handlerExecutor ),
                                         new DefaultRepositoryAccessResource( data, content, handlerExecutor ),
                                         new DefaultGroupAccessResource( data, content, handlerExecutor ) ) );
        routes.add( new org.norlevik.aprox.bind.vertx.Routes() );

        // One concurrent map is shared by all depgraph resources and the workspace filter. As a
        // ConcurrentHashMap, it rejects null keys and values.
        final Map<String, Workspace> workspaces = new ConcurrentHashMap<>();
        final PomReader reader = new PomReader( content );
        resources.addAll( Arrays.asList( new WorkspaceResource( workspaces ), new GraphResource( workspaces, reader ),
                                         new ProjectResource( workspaces ), new MetadataResource( workspaces ),
                                         new ResolverResource( workspaces, data, reader ),
                                         new GraphRenderingResource( workspaces ),
                                         new RepositoryResource( workspaces, data, content, reader ),
                                         new CalculatorResource( workspaces ), new WorkspaceHandlerFilter( workspaces ) ) );
        routes.add( new org.norlevik.aprox.depgraph.vertx.Routes() );
        filters.add( new Filters() );
        addons.add( "depgraph" );

        final FoloRecordManager folo = new FoloRecordManager();
        resources.add( new FoloContentAccessHandler( contentAccess, folo ) );
        resources.add( new FoloAdminHandler( folo ) );
        routes.add( new org.norlevik.aprox.folo.bind.vertx.Routes() );
        addons.add( "folo" );

        // aprox.revisions.remote has no default, so null is passed when it is unset; the user
        // defaults to "aprox".
        final RevisionsManager revisions = new RevisionsManager( data, System.getProperty( "aprox.revisions.remote" ),
                                                                 System.getProperty( "aprox.revisions.user", "aprox" ) );
        // Registers the revisions manager with the data manager before any request can be served.
        data.addListener( revisions );
        resources.addAll( Arrays.asList( new RevisionsAdminResource( revisions, data ), new ChangelogResource( revisions, data ) ) );
        routes.add( new org.norlevik.aprox.revisions.vertx.Routes() );
        addons.add( "revisions" );

        final CountDownLatch latch = new CountDownLatch( 1 );
        // The callback cannot assign a local variable, so the result goes into this one-slot
        // array. countDown() before the await returns makes the written slot visible to this
        // thread.
        final AsyncResult<?>[] listening = new AsyncResult<?>[1];
        // Set before the server starts, so handlerExecutor can resolve the router by the time
        // requests arrive.
        router.set( new ApplicationRouter( vertx, resources, routes, filters ) );
        vertx.createHttpServer()
             .requestHandler( router.get() )
             .listen( port, host, result -> {
                 listening[0] = result;
                 latch.countDown();
             } );
        // The boolean result is ignored. After a 30-second timeout, listening[0] is still null and
        // the check below treats that as a failure.
        latch.await( 30, TimeUnit.SECONDS );
        // Covers both a timeout (no result) and a reported failure. The timeout case throws with a
        // null cause.
        if ( listening[0] == null || listening[0].failed() )
        {
            vertx.stop();
            throw new IllegalStateException( "Cannot listen on " + host + ":" + port,
                                             listening[0] == null ? null : listening[0].cause() );
        }
        LOGGER.info( "Serving {} on http://{}:{}/ with add-ons {}", home, host, port, addons );
        return new Launcher( vertx );
    }

    public void stop()
    {
        // Stops the whole Vertx instance, which takes down the HTTP server and everything else
        // running on it.
        vertx.stop();
    }
}
