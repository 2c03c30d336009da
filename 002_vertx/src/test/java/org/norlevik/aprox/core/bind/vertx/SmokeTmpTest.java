package org.norlevik.aprox.core.bind.vertx;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

public class SmokeTmpTest
{
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void root()
        throws Exception
    {
        assertEquals( 303, server.send( "GET", "/", null ).statusCode() );
        assertEquals( 201, server.send( "POST", "/admin/hosted", "{\"name\":\"x\"}" ).statusCode() );
        assertEquals( 201, server.send( "PUT", "/hosted/x/a/b.jar", "abc" ).statusCode() );
        assertEquals( "abc", server.send( "GET", "/hosted/x/a/b.jar", null ).body() );
    }
}
