/*
 * Tests the /deploy and /repository routes against a running TestServer. Each test first creates a
 * store through /admin. It then writes content over HTTP or plants a file straight into the
 * server's storage directory. Finally it checks that reads, writes and deletes through these
 * routes reach the same content that the /hosted and /remote paths serve.
 */
package org.norlevik.aprox.bind.vertx.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.norlevik.aprox.core.bind.vertx.TestServer;

public class AccessResourceTest
{
    @Rule
    public TestServer server = new TestServer();

    /**
     * Creates hosted store "local" holding "abc" at a/b.jar; the store must exist before any
     * /deploy request names it.
     */
    private void hosted()
        throws Exception
    {
        server.send( "POST", "/admin/hosted", "{\"name\":\"local\"}" );
        server.send( "PUT", "/hosted/local/a/b.jar", "abc" );
    }

    private File remoteCopy()
        throws Exception
    {
        // The remote's URL is never fetched here: the file is written directly under
        // home/storage/remote-central, so the DELETE only has to remove that local copy.
        server.send( "POST", "/admin/remote", "{\"name\":\"central\",\"url\":\"http://127.0.0.1:1\"}" );
        final File file = new File( server.getHome(), "storage/remote-central/x/y.pom" );
        // The store directory and x/ may not exist yet, so they are created before writing.
        file.getParentFile()
            .mkdirs();
        Files.writeString( file.toPath(), "<project/>" );
        return file;
    }

    @Test
    public void deployGet()
        throws Exception
    {
        hosted();
        assertEquals( "abc", server.send( "GET", "/deploy/local/a/b.jar", null ).body() );
    }

    @Test
    public void deployPut()
        throws Exception
    {
        server.send( "POST", "/admin/hosted", "{\"name\":\"local\"}" );
        // A PUT to /deploy/local answers with a Location under /hosted/local, which shows the
        // route maps onto the hosted store.
        assertEquals( "/hosted/local/c/d.pom", server.send( "PUT", "/deploy/local/c/d.pom", "xyz" )
                                                     .headers()
                                                     .firstValue( "Location" )
                                                     .get() );
        assertEquals( "xyz", server.send( "GET", "/hosted/local/c/d.pom", null ).body() );
    }

    @Test
    public void deployDelete()
        throws Exception
    {
        hosted();
        // The 404 that follows the 204 proves the delete removed the same file that the hosted
        // path serves.
        assertEquals( 204, server.send( "DELETE", "/deploy/local/a/b.jar", null ).statusCode() );
        assertEquals( 404, server.send( "GET", "/hosted/local/a/b.jar", null ).statusCode() );
    }

    @Test
    public void repositoryGet()
        throws Exception
    {
        // A remote fetching from this same server: the fetch must not block the server's event loop.
        hosted();
        // Remote "self" points at this server's own hosted store, so getting a/b.jar through it
        // makes a real HTTP round trip back into the server.
        server.send( "POST", "/admin/remote", "{\"name\":\"self\",\"url\":\"" + server.url( "/hosted/local" ) + "\"}" );
        assertEquals( "abc", server.send( "GET", "/repository/self/a/b.jar", null ).body() );
    }

    @Test
    public void repositoryDelete()
        throws Exception
    {
        final File file = remoteCopy();
        assertEquals( 204, server.send( "DELETE", "/repository/central/x/y.pom", null ).statusCode() );
        // Removal is checked on disk, where remoteCopy() planted the file.
        assertFalse( file.exists() );
    }
}
