/*
 * Tests replication of store definitions between two running servers, each a JUnit rule. The
 * `other` server gets a hosted store holding one artifact, a remote store and a group of both. The
 * target server is then pointed at other's API URL. The tests check which definitions are copied,
 * how they are rewritten, and what happens to a name both servers already hold, first without
 * overwrite and then with it. A second test checks the error statuses for a missing or unreadable
 * source.
 */
package org.norlevik.aprox.core.bind.vertx.admin;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.norlevik.aprox.core.bind.vertx.TestServer;
import org.vertx.java.core.json.JsonObject;

public class ReplicationHandlerTest
{
    @Rule
    public TestServer other = new TestServer();

    @Rule
    public TestServer server = new TestServer();

    @Test
    public void replicateCopiesTheOtherServersStores()
        throws Exception
    {
        other.send( "POST", "/admin/hosted", "{\"name\":\"up\"}" );
        other.send( "POST", "/admin/remote", "{\"name\":\"central\",\"url\":\"http://127.0.0.1:1/\"}" );
        other.send( "POST", "/admin/group", "{\"name\":\"public\",\"constituents\":[\"hosted:up\",\"remote:central\"]}" );
        other.send( "PUT", "/hosted/up/a.pom", "<a/>" );
        // The target already has a remote named central, with a different url, before replication
        // runs.
        server.send( "POST", "/admin/remote", "{\"name\":\"central\",\"url\":\"http://127.0.0.1:2/\"}" );
        // With overwrite false, a definition whose name the target already holds must be left as
        // it is.
        final String action = "{\"apiUrl\":\"" + other.url( "" ) + "\",\"overwrite\":false}";

        final JsonObject replicated = new JsonObject( server.send( "POST", "/admin/replicate", action )
                                                            .body() );
        // Only up and public are reported. The hosted store arrives as remote:up, and central is
        // skipped because it already exists here.
        assertEquals( "[remote:up, group:public]", StoreAdminHandlerTest.keys( replicated ) );
        // The artifact stored on the other server is served through the replicated group, via
        // remote:up.
        assertEquals( "<a/>", server.send( "GET", "/group/public/a.pom", null )
                                    .body() );
        // Group constituents are rewritten to the replicated keys, so hosted:up becomes remote:up,
        // while central keeps its key.
        assertEquals( "[\"remote:up\",\"remote:central\"]",
                      new JsonObject( server.send( "GET", "/admin/group/public", null )
                                            .body() ).getArray( "constituents" )
                                                     .encode() );
        // Without overwrite, the target's own central keeps its url.
        assertEquals( "http://127.0.0.1:2/", new JsonObject( server.send( "GET", "/admin/remote/central", null )
                                                                   .body() ).getString( "url" ) );

        final String overwrite = "{\"apiUrl\":\"" + other.url( "" ) + "\",\"overwrite\":true}";
        // With overwrite true, central is replaced as well, so all three keys are reported and
        // central takes the other server's url.
        assertEquals( "[remote:up, remote:central, group:public]",
                      StoreAdminHandlerTest.keys( new JsonObject( server.send( "POST", "/admin/replicate", overwrite )
                                                                        .body() ) ) );
        assertEquals( "http://127.0.0.1:1/", new JsonObject( server.send( "GET", "/admin/remote/central", null )
                                                                   .body() ).getString( "url" ) );
    }

    @Test
    public void replicateNeedsAReadableApiUrl()
        throws Exception
    {
        // A body without apiUrl gives 400, and an apiUrl that cannot be read gives 502.
        assertEquals( 400, server.send( "POST", "/admin/replicate", "{\"overwrite\":true}" )
                                 .statusCode() );
        assertEquals( 502, server.send( "POST", "/admin/replicate", "{\"apiUrl\":\"http://127.0.0.1:1\"}" )
                                 .statusCode() );
    }
}
