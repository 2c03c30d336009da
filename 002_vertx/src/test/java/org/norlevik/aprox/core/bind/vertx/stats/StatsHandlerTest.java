package org.norlevik.aprox.core.bind.vertx.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.http.HttpResponse;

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
        assertEquals( server.url( "/hosted/local/" ), local.getString( "resource_uri" ) );
    }

    @Test
    public void addonsListTheMountedParts()
        throws Exception
    {
        final String addons = "{\"items\":[{\"name\":\"depgraph\"},{\"name\":\"folo\"},{\"name\":\"revisions\"}]}";
        assertEquals( addons, server.send( "GET", "/stats/addons/active", null )
                                    .body() );
        final HttpResponse<String> script = server.send( "GET", "/stats/addons/active.js", null );
        assertEquals( "application/javascript", script.headers()
                                                      .firstValue( "Content-Type" )
                                                      .get() );
        assertEquals( "var addons = " + addons + ";", script.body() );
    }

    @Test
    public void rootPointsAtTheVersionInfo()
        throws Exception
    {
        final HttpResponse<String> root = server.send( "GET", "/", null );
        assertEquals( 303, root.statusCode() );
        assertEquals( "/stats/version-info", root.headers()
                                                 .firstValue( "Location" )
                                                 .get() );
    }
}
