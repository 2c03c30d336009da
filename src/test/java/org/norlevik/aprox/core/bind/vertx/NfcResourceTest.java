/*
 * Runs two servers: upstream serves hosted store "up", and server has remote "central" pointing at
 * that store plus group "public" containing only that remote. Tests fetch through the remote to
 * see that it keeps a local copy. Upstream 404s fill the not-found cache, which is read and
 * cleared through the /nfc routes, per path, per store or per group, and all at once.
 */
package org.norlevik.aprox.core.bind.vertx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.vertx.java.core.json.JsonObject;

/**
 * Remote stores against a second server, and the not-found cache their upstream 404s fill.
 */
public class NfcResourceTest
{
    @Rule
    public TestServer upstream = new TestServer();

    /**
     * Each rule starts its own Launcher with its own home and port.
     */
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void stores()
        throws Exception
    {
        upstream.send( "POST", "/admin/hosted", "{\"name\":\"up\"}" );
        // The remote's URL is the upstream's hosted store path, so a remote path maps onto the
        // same path in "up".
        server.send( "POST", "/admin/remote", "{\"name\":\"central\",\"url\":\"" + upstream.url( "/hosted/up/" ) + "\"}" );
        server.send( "POST", "/admin/group", "{\"name\":\"public\",\"constituents\":[\"remote:central\"]}" );
    }

    @Test
    public void remoteFetchesFromUpstreamAndKeepsTheCopy()
        throws Exception
    {
        upstream.send( "PUT", "/hosted/up/org/x/x.pom", "<x/>" );
        assertEquals( "<x/>", server.send( "GET", "/group/public/org/x/x.pom", null )
                                    .body() );
        // After the upstream copy is deleted the file is still served, which shows the first fetch
        // kept a local copy.
        upstream.send( "DELETE", "/hosted/up/org/x/x.pom", null );
        assertEquals( "<x/>", server.send( "GET", "/remote/central/org/x/x.pom", null )
                                    .body() );
        // The remote's folder listing includes the kept copy.
        assertTrue( server.send( "GET", "/remote/central/org/x/", null )
                          .body()
                          .contains( "x.pom" ) );
    }

    @Test
    public void upstream404IsCachedUntilCleared()
        throws Exception
    {
        // This miss records org/y.pom in the cache; even after the upstream gains the file, the
        // next GET still answers 404 from the cache.
        assertEquals( 404, server.send( "GET", "/remote/central/org/y.pom", null )
                                 .statusCode() );
        upstream.send( "PUT", "/hosted/up/org/y.pom", "<y/>" );
        assertEquals( 404, server.send( "GET", "/remote/central/org/y.pom", null )
                                 .statusCode() );
        // Clearing the single path through /nfc/remote/central lets the next GET reach upstream
        // and answer 200.
        assertEquals( 204, server.send( "DELETE", "/nfc/remote/central/org/y.pom", null )
                                 .statusCode() );
        assertEquals( 200, server.send( "GET", "/remote/central/org/y.pom", null )
                                 .statusCode() );
    }

    @Test
    public void getAllAndGetStoreShowTheEntries()
        throws Exception
    {
        server.send( "GET", "/remote/central/a.pom", null );
        final JsonObject all = new JsonObject( server.send( "GET", "/nfc", null )
                                                     .body() );
        // Entries are grouped by store key, and each path starts with "/"; the miss is recorded
        // only under remote:central.
        assertEquals( "{\"sections\":[{\"key\":\"remote:central\",\"paths\":[\"/a.pom\"]}]}", all.encode() );
        final JsonObject group = new JsonObject( server.send( "GET", "/nfc/group/public", null )
                                                       .body() );
        // A group's view collects its constituents' entries under the group's own key.
        assertEquals( "{\"key\":\"group:public\",\"paths\":[\"/a.pom\"]}", group.encode() );
        // An unknown group answers 404.
        assertEquals( 404, server.send( "GET", "/nfc/group/none", null )
                                 .statusCode() );
    }

    @Test
    public void clearAllAndClearStoreEmptyTheCache()
        throws Exception
    {
        server.send( "GET", "/remote/central/a.pom", null );
        server.send( "GET", "/remote/central/b.pom", null );
        // Clearing through the group empties the remote's entries, and /nfc then shows no sections
        // at all, not an empty one.
        assertEquals( 204, server.send( "DELETE", "/nfc/group/public", null )
                                 .statusCode() );
        assertEquals( "{\"sections\":[]}", server.send( "GET", "/nfc", null )
                                                 .body() );
        server.send( "GET", "/remote/central/a.pom", null );
        // DELETE /nfc clears every store's entries.
        assertEquals( 204, server.send( "DELETE", "/nfc", null )
                                 .statusCode() );
        assertEquals( "{\"sections\":[]}", server.send( "GET", "/nfc", null )
                                                 .body() );
    }
}
