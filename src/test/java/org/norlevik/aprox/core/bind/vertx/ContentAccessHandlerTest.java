/*
 * Tests the content handler over HTTP for hosted stores and groups. Before each test there are two
 * hosted stores, a and b, a group inner holding a, and a group public holding b and then inner, so
 * public reaches a only through a nested group. The tests write with PUT. They then check reads,
 * HEAD answers, folder listings, the order in which a group picks its constituents, writes into a
 * group and deletes across a group. Some results are checked on disk under the server home's
 * storage directory.
 */
package org.norlevik.aprox.core.bind.vertx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class ContentAccessHandlerTest
{
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void stores()
        throws Exception
    {
        server.send( "POST", "/admin/hosted", "{\"name\":\"a\"}" );
        server.send( "POST", "/admin/hosted", "{\"name\":\"b\"}" );
        server.send( "POST", "/admin/group", "{\"name\":\"inner\",\"constituents\":[\"hosted:a\"]}" );
        // Listing order matters: b comes before inner, so b wins any path that both hold.
        server.send( "POST", "/admin/group", "{\"name\":\"public\",\"constituents\":[\"hosted:b\",\"group:inner\"]}" );
    }

    @Test
    public void doCreateStoresAndDoGetServes()
        throws Exception
    {
        // A successful PUT is expected to answer 201 with a Location equal to the request path.
        final HttpResponse<String> created = server.send( "PUT", "/hosted/a/org/x/1/x-1.jar", "jar" );
        assertEquals( 201, created.statusCode() );
        assertEquals( "/hosted/a/org/x/1/x-1.jar", created.headers()
                                                          .firstValue( "Location" )
                                                          .get() );
        final HttpResponse<String> got = server.send( "GET", "/hosted/a/org/x/1/x-1.jar", null );
        assertEquals( "jar", got.body() );
        // The content type follows the file extension: .jar here, and .pom gives application/xml
        // further down.
        assertEquals( "application/java-archive", got.headers()
                                                     .firstValue( "Content-Type" )
                                                     .get() );
        // A missing path in an existing store and any path in an unknown store both answer 404.
        assertEquals( 404, server.send( "GET", "/hosted/a/org/x/1/x-2.jar", null )
                                 .statusCode() );
        assertEquals( 404, server.send( "GET", "/hosted/none/org/x/1/x-1.jar", null )
                                 .statusCode() );
    }

    @Test
    public void doHeadGivesTheHeadersOnly()
        throws Exception
    {
        server.send( "PUT", "/hosted/a/org/x/1/x-1.pom", "<project/>" );
        final HttpResponse<String> head = server.send( "HEAD", "/hosted/a/org/x/1/x-1.pom", null );
        assertEquals( 200, head.statusCode() );
        // "10" is the byte length of "<project/>", so HEAD reports the stored file's size without
        // sending it.
        assertEquals( "10", head.headers()
                                .firstValue( "Content-Length" )
                                .get() );
        assertEquals( "application/xml", head.headers()
                                             .firstValue( "Content-Type" )
                                             .get() );
        // HttpClient drops any HEAD body, so this check alone cannot show whether body bytes were
        // sent; the raw socket below can.
        assertEquals( "", head.body() );
        try (Socket socket = new Socket( "127.0.0.1", URI.create( server.url( "/" ) )
                                                         .getPort() ))
        {
            // The 30-second read timeout makes a stalled answer fail the test instead of hanging
            // it.
            socket.setSoTimeout( 30000 );
            final InputStream in = socket.getInputStream();
            final StringBuilder answer = new StringBuilder();
            // A HEAD for a missing file, then a GET for an existing one, both sent on the same
            // keep-alive connection.
            for ( final String request : new String[] { "HEAD /hosted/a/org/x/1/x-2.pom", "GET /hosted/a/org/x/1/x-1.pom" } )
            {
                socket.getOutputStream()
                      .write( ( request + " HTTP/1.1\r\nHost: x\r\n\r\n" ).getBytes( "UTF-8" ) );
                // For the first request the loop reads up to the blank line that ends the headers;
                // for the second, up to the "<project/>" body.
                final String end = answer.length() == 0 ? "\r\n\r\n" : "<project/>";
                int c = 0;
                // A -1 from read() ends the loop at end of stream, so a closed connection leaves a
                // short answer and the regex fails.
                while ( c >= 0 && !answer.toString()
                                         .endsWith( end ) )
                {
                    c = in.read();
                    answer.append( (char) c );
                }
            }
            // A body after the HEAD's 404 would come before the GET's answer.
            assertTrue( answer.toString(), answer.toString()
                                                 .matches( "(?s)HTTP/1.1 404[^\r]*\r\n([^\r]+\r\n)*\r\nHTTP/1.1 200.*" ) );
        }
    }

    @Test
    public void groupServesTheFirstConstituentThatHasIt()
        throws Exception
    {
        server.send( "PUT", "/hosted/a/x.bin", "from a" );
        server.send( "PUT", "/hosted/a/y.bin", "only a" );
        server.send( "PUT", "/hosted/b/x.bin", "from b" );
        // x.bin is in both stores and public lists b first, so "from b"; y.bin is only in a, which
        // is reached through inner.
        assertEquals( "from b", server.send( "GET", "/group/public/x.bin", null )
                                      .body() );
        assertEquals( "only a", server.send( "GET", "/group/public/y.bin", null )
                                      .body() );
        assertEquals( 404, server.send( "GET", "/group/public/z.bin", null )
                                 .statusCode() );
        // Group g lists a remote on loopback port 1 first. y.bin still comes from a, so the
        // failing constituent is passed over, while a direct GET on the remote answers 500.
        server.send( "POST", "/admin/remote", "{\"name\":\"down\",\"url\":\"http://127.0.0.1:1/\"}" );
        server.send( "POST", "/admin/group", "{\"name\":\"g\",\"constituents\":[\"remote:down\",\"hosted:a\"]}" );
        assertEquals( "only a", server.send( "GET", "/group/g/y.bin", null )
                                      .body() );
        assertEquals( 404, server.send( "GET", "/group/g/z.bin", null )
                                 .statusCode() );
        assertEquals( 500, server.send( "GET", "/remote/down/y.bin", null )
                                 .statusCode() );
    }

    @Test
    public void foldersAreListedOverTheGroup()
        throws Exception
    {
        // The root of an empty store, and of a group, still lists with 200.
        assertEquals( 200, server.send( "GET", "/hosted/a/", null )
                                 .statusCode() );
        assertEquals( 200, server.send( "GET", "/group/inner/", null )
                                 .statusCode() );
        server.send( "PUT", "/hosted/a/org/x/x.pom", "a" );
        server.send( "PUT", "/hosted/b/org/y.pom", "b" );
        final HttpResponse<String> listing = server.send( "GET", "/group/public/org/", null );
        assertEquals( "text/html", listing.headers()
                                          .firstValue( "Content-Type" )
                                          .get() );
        // The listing merges folder x/ from a with file y.pom from b, links them under the group's
        // path, and marks folders with a trailing slash.
        assertTrue( listing.body()
                           .contains( "<a href=\"/group/public/org/x/\">x/</a>" ) );
        assertTrue( listing.body()
                           .contains( "<a href=\"/group/public/org/y.pom\">y.pom</a>" ) );
        assertEquals( 200, server.send( "GET", "/hosted/b/", null )
                                 .statusCode() );
        // A folder that exists in no store answers 404.
        assertEquals( 404, server.send( "GET", "/hosted/b/none/", null )
                                 .statusCode() );
    }

    @Test
    public void groupStoresInItsFirstHostedConstituent()
        throws Exception
    {
        // A PUT to a group lands in its first hosted constituent, here b.
        assertEquals( 201, server.send( "PUT", "/group/public/g.bin", "g" )
                                 .statusCode() );
        assertEquals( "g", server.send( "GET", "/hosted/b/g.bin", null )
                                 .body() );
        server.send( "POST", "/admin/group", "{\"name\":\"nested\",\"constituents\":[\"group:inner\"]}" );
        // nested holds only group inner and no direct hosted store, so the write is refused with
        // 405 even though inner contains hosted a.
        assertEquals( 405, server.send( "PUT", "/group/nested/g.bin", "g" )
                                 .statusCode() );
    }

    @Test
    public void doDeleteRemovesFromEachConstituent()
        throws Exception
    {
        server.send( "PUT", "/hosted/a/org/x.bin", "a" );
        server.send( "PUT", "/hosted/b/org/x.bin", "b" );
        // A DELETE through the group removes the path from both a and b.
        assertEquals( 204, server.send( "DELETE", "/group/public/org/x.bin", null )
                                 .statusCode() );
        // a is checked on disk, b over HTTP.
        assertFalse( server.getHome()
                           .toPath()
                           .resolve( "storage/hosted-a/org/x.bin" )
                           .toFile()
                           .exists() );
        assertEquals( 404, server.send( "GET", "/hosted/b/org/x.bin", null )
                                 .statusCode() );
        // Deleting a path that is already gone answers 404.
        assertEquals( 404, server.send( "DELETE", "/hosted/b/org/x.bin", null )
                                 .statusCode() );
        // The folder org can itself be deleted with 204 once its file is removed.
        assertEquals( 204, server.send( "DELETE", "/hosted/b/org", null )
                                 .statusCode() );
    }
}
