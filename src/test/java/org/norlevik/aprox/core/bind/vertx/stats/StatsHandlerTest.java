/*
 * Checks the stats endpoints of a new TestServer per test: build version info, the endpoint
 * listing, the active addons as JSON and as a script, and the redirect from the root path. One
 * test speaks raw HTTP over a socket. It sends a body shorter than its Content-Length and checks
 * that the handler thread is held while the client is connected and released once the client goes
 * away. The waitForAddonsThread helper detects that thread by scanning every live thread's stack
 * for a frame of the addons body handler.
 */
package org.norlevik.aprox.core.bind.vertx.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.net.URI;
import java.net.http.HttpResponse;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.norlevik.aprox.core.bind.vertx.TestServer;
import org.vertx.java.core.json.JsonObject;

public class StatsHandlerTest
{
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void versionInfoComesFromTheBuild()
        throws Exception
    {
        final JsonObject info = new JsonObject( server.send( "GET", "/stats/version-info", null )
                                                      .body() );
        // The version is fixed by the build; the timestamp need only be present.
        assertEquals( "0.1-SNAPSHOT", info.getString( "version" ) );
        assertNotNull( info.getString( "timestamp" ) );
    }

    @Test
    public void allEndpointsUseTheHostOfTheRequest()
        throws Exception
    {
        server.send( "POST", "/admin/hosted", "{\"name\":\"local\"}" );
        final JsonObject endpoints = new JsonObject( server.send( "GET", "/stats/all-endpoints", null )
                                                           .body() );
        final JsonObject local = endpoints.getArray( "items" )
                                          .get( 0 );
        assertEquals( "hosted:local", local.getString( "key" ) );
        // resource_uri is built from the host the request came in on plus the store path, so it
        // matches server.url for /hosted/local/.
        assertEquals( server.url( "/hosted/local/" ), local.getString( "resource_uri" ) );
    }

    @Test
    public void addonsListTheMountedParts()
        throws Exception
    {
        // The exact JSON, in mount order. The script endpoint must wrap this same text.
        final String addons = "{\"items\":[{\"name\":\"depgraph\"},{\"name\":\"folo\"},{\"name\":\"revisions\"}]}";
        assertEquals( addons, server.send( "GET", "/stats/addons/active", null )
                                    .body() );
        final HttpResponse<String> script = server.send( "GET", "/stats/addons/active.js", null );
        // The script variant is served as JavaScript and assigns the JSON to a variable.
        assertEquals( "application/javascript", script.headers()
                                                      .firstValue( "Content-Type" )
                                                      .get() );
        assertEquals( "var addons = " + addons + ";", script.body() );
    }

    @Test
    public void aClientGoneBeforeItsBodyEndsFreesItsThread()
        throws Exception
    {
        try (Socket socket = new Socket( "127.0.0.1", URI.create( server.url( "/" ) )
                                                         .getPort() ))
        {
            // Content-Length announces 9 bytes but only "abc" is sent, so the server keeps waiting
            // for the rest of the body while the socket stays open.
            socket.getOutputStream()
                  .write( "GET /stats/addons/active HTTP/1.1\r\nHost: x\r\nContent-Length: 9\r\n\r\nabc".getBytes( "UTF-8" ) );
            // While the socket is open, some thread must be parked in the addons body handler.
            // Closing the socket at the end of the try must free it.
            waitForAddonsThread( true );
        }
        waitForAddonsThread( false );
    }

    /**
     * Polls every 50 ms, for up to 5 seconds, until the presence of a stack frame whose class name
     * ends in the addons body handler suffix equals waiting. It fails once the deadline passes.
     */
    private static void waitForAddonsThread( final boolean waiting )
        throws InterruptedException
    {
        final long end = System.currentTimeMillis() + 5000;
        while ( Thread.getAllStackTraces()
                      .values()
                      .stream()
                      .flatMap( Arrays::stream )
                      .anyMatch( frame -> frame.getClassName()
                                               .endsWith( "BodyHandler_StatsHandler_getAddonList_" ) ) != waiting )
        {
            // The message names the state that was still seen when time ran out.
            assertTrue( "addons thread waiting: " + !waiting, System.currentTimeMillis() < end );
            Thread.sleep( 50 );
        }
    }

    @Test
    public void rootPointsAtTheVersionInfo()
        throws Exception
    {
        final HttpResponse<String> root = server.send( "GET", "/", null );
        // The root path answers 303 See Other, pointing at the version info.
        assertEquals( 303, root.statusCode() );
        assertEquals( "/stats/version-info", root.headers()
                                                 .firstValue( "Location" )
                                                 .get() );
    }
}
