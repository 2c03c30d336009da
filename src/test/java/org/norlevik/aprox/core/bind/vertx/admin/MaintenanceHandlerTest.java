/*
 * Tests maintenance routes on a server whose group "public" holds hosted "local" and then remote
 * "central", which points at an upstream server's hosted store. Setup asks for a.pom through the
 * group before the upstream has it, so a 404 is cached, and only then puts a.pom upstream. Rescan
 * routes must clear that cached miss so the file can be fetched. Delete routes remove one path or
 * all content from every store. Each route answers with JSON whose store keys
 * StoreAdminHandlerTest.keys reads.
 */
package org.norlevik.aprox.core.bind.vertx.admin;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.norlevik.aprox.core.bind.vertx.TestServer;
import org.vertx.java.core.json.JsonObject;

public class MaintenanceHandlerTest
{
    @Rule
    public TestServer upstream = new TestServer();

    @Rule
    public TestServer server = new TestServer();

    @Before
    public void stores()
        throws Exception
    {
        upstream.send( "POST", "/admin/hosted", "{\"name\":\"up\"}" );
        server.send( "POST", "/admin/remote", "{\"name\":\"central\",\"url\":\"" + upstream.url( "/hosted/up" ) + "\"}" );
        server.send( "POST", "/admin/hosted", "{\"name\":\"local\"}" );
        server.send( "POST", "/admin/group", "{\"name\":\"public\",\"constituents\":[\"hosted:local\",\"remote:central\"]}" );
        // Must run before the upstream PUT so the cached miss predates the file.
        server.send( "GET", "/group/public/a.pom", null );
        upstream.send( "PUT", "/hosted/up/a.pom", "<a/>" );
    }

    @Test
    public void rescanAsksUpstreamAgain()
        throws Exception
    {
        // Still 404, because the cached miss answers without asking upstream.
        assertEquals( 404, server.send( "GET", "/group/public/a.pom", null )
                                 .statusCode() );
        final JsonObject rescanned = new JsonObject( server.send( "GET", "/admin/maint/rescan/group/public", null )
                                                           .body() );
        // Rescanning the group reports the group itself and both of its constituents.
        assertEquals( "[group:public, hosted:local, remote:central]", StoreAdminHandlerTest.keys( rescanned ) );
        assertEquals( "<a/>", server.send( "GET", "/group/public/a.pom", null )
                                    .body() );
        // Rescanning an unknown group answers 404.
        assertEquals( 404, server.send( "GET", "/admin/maint/rescan/group/none", null )
                                 .statusCode() );
    }

    @Test
    public void rescanAllCoversEveryStore()
        throws Exception
    {
        final JsonObject rescanned = new JsonObject( server.send( "GET", "/admin/maint/rescan/all", null )
                                                           .body() );
        assertEquals( "[group:public, hosted:local, remote:central]", StoreAdminHandlerTest.keys( rescanned ) );
        // Rescanning all stores also clears the remote's cached miss, so the direct remote path
        // now finds the file.
        assertEquals( 200, server.send( "GET", "/remote/central/a.pom", null )
                                 .statusCode() );
    }

    @Test
    public void deleteAllRemovesThePathFromEveryStore()
        throws Exception
    {
        // The rescan clears the miss, so the next GET fetches a.pom and keeps a copy in central.
        server.send( "GET", "/admin/maint/rescan/all", null );
        server.send( "GET", "/remote/central/a.pom", null );
        server.send( "PUT", "/hosted/local/a.pom", "<a/>" );
        server.send( "PUT", "/hosted/local/b.pom", "<b/>" );
        final JsonObject deleted = new JsonObject( server.send( "GET", "/admin/maint/delete/all/a.pom", null )
                                                         .body() );
        // Only the stores that held a.pom are listed; the group holds no content of its own and is
        // absent.
        assertEquals( "[hosted:local, remote:central]", StoreAdminHandlerTest.keys( deleted ) );
        assertEquals( 404, server.send( "GET", "/hosted/local/a.pom", null )
                                 .statusCode() );
        final JsonObject all = new JsonObject( server.send( "DELETE", "/admin/maint/content/all", null )
                                                     .body() );
        assertEquals( "[hosted:local, remote:central]", StoreAdminHandlerTest.keys( all ) );
        // b.pom was never passed to delete/all, so its 404 shows content/all emptied local
        // entirely.
        assertEquals( 404, server.send( "GET", "/hosted/local/b.pom", null )
                                 .statusCode() );
    }
}
