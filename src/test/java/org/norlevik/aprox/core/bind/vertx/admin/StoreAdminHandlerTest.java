/*
 * Exercises the store admin endpoints of a new TestServer per test. POST to /admin/{type} creates
 * a definition from a JSON body. GET on the type lists its stores, and GET on /admin/{type}/{name}
 * fetches one. PUT on a name creates or replaces it, and DELETE removes it. Tests send a request,
 * then read the result back through a later request or the server's home directory. The static
 * keys helper turns an items array into a key list and is reused by ReplicationHandlerTest.
 */
package org.norlevik.aprox.core.bind.vertx.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Rule;
import org.junit.Test;
import org.norlevik.aprox.core.bind.vertx.TestServer;
import org.vertx.java.core.json.JsonObject;

public class StoreAdminHandlerTest
{
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void createSavesTheDefinition()
        throws Exception
    {
        // A created group answers 201, with a Location header naming its admin path. The body
        // carries the derived key "type:name", and an empty constituents array when none were
        // given.
        final HttpResponse<String> created = server.send( "POST", "/admin/group", "{\"name\":\"public\"}" );
        assertEquals( 201, created.statusCode() );
        assertEquals( "/admin/group/public", created.headers()
                                                    .firstValue( "Location" )
                                                    .get() );
        assertEquals( "group:public", new JsonObject( created.body() ).getString( "key" ) );
        assertEquals( 0, new JsonObject( created.body() ).getArray( "constituents" )
                                                         .size() );
        // The definition is persisted as JSON under the server home, at data/{type}/{name}.json.
        assertTrue( server.getHome()
                          .toPath()
                          .resolve( "data/group/public.json" )
                          .toFile()
                          .isFile() );
    }

    @Test
    public void createRefusesBadDefinitions()
        throws Exception
    {
        assertEquals( 201, server.send( "POST", "/admin/hosted", "{\"name\":\"local\"}" )
                                 .statusCode() );
        // Posting the same name twice gives 409 Conflict rather than replacing the first
        // definition.
        assertEquals( 409, server.send( "POST", "/admin/hosted", "{\"name\":\"local\"}" )
                                 .statusCode() );
        // A body without a name is refused with 400.
        assertEquals( 400, server.send( "POST", "/admin/hosted", "{\"type\":\"hosted\"}" )
                                 .statusCode() );
        // A remote without a url is refused with 400.
        assertEquals( 400, server.send( "POST", "/admin/remote", "{\"name\":\"central\"}" )
                                 .statusCode() );
        // A body that is not valid JSON gives 400.
        assertEquals( 400, server.send( "POST", "/admin/hosted", "{name" )
                                 .statusCode() );
        // An unknown store type in the path gives 400, not 404.
        assertEquals( 400, server.send( "POST", "/admin/other", "{\"name\":\"x\"}" )
                                 .statusCode() );
    }

    @Test
    public void getAllListsByName()
        throws Exception
    {
        // Stores are created out of name order, and a remote is mixed in, so the listing must both
        // filter by type and sort by name.
        server.send( "POST", "/admin/hosted", "{\"name\":\"b\"}" );
        server.send( "POST", "/admin/hosted", "{\"name\":\"a\"}" );
        server.send( "POST", "/admin/remote", "{\"name\":\"c\",\"url\":\"http://127.0.0.1:1/\"}" );
        final JsonObject all = new JsonObject( server.send( "GET", "/admin/hosted", null )
                                                     .body() );
        // The remote c is absent, and a comes before b even though b was created first.
        assertEquals( "[hosted:a, hosted:b]", keys( all ) );
    }

    @Test
    public void getAnswersTheDefinitionOr404()
        throws Exception
    {
        server.send( "POST", "/admin/remote", "{\"name\":\"central\",\"url\":\"http://127.0.0.1:1/\"}" );
        final HttpResponse<String> found = server.send( "GET", "/admin/remote/central", null );
        assertEquals( 200, found.statusCode() );
        assertEquals( "http://127.0.0.1:1/", new JsonObject( found.body() ).getString( "url" ) );
        // An unknown name gives 404.
        assertEquals( 404, server.send( "GET", "/admin/remote/none", null )
                                 .statusCode() );
    }

    @Test
    public void storeCreatesThenReplaces()
        throws Exception
    {
        // The first PUT on a new name answers 201 and the second answers 200. The body carries no
        // name, so the name is taken from the path.
        assertEquals( 201, server.send( "PUT", "/admin/hosted/local", "{}" )
                                 .statusCode() );
        final HttpResponse<String> replaced = server.send( "PUT", "/admin/hosted/local", "{\"description\":\"d\"}" );
        assertEquals( 200, replaced.statusCode() );
        assertEquals( "local", new JsonObject( replaced.body() ).getString( "name" ) );
        // The replacing body's description is what a later GET returns.
        assertEquals( "d", new JsonObject( server.send( "GET", "/admin/hosted/local", null )
                                                 .body() ).getString( "description" ) );
    }

    @Test
    public void deleteRemovesTheDefinition()
        throws Exception
    {
        server.send( "POST", "/admin/hosted", "{\"name\":\"local\"}" );
        // The first DELETE answers 204. After it, both GET and a second DELETE give 404.
        assertEquals( 204, server.send( "DELETE", "/admin/hosted/local", null )
                                 .statusCode() );
        assertEquals( 404, server.send( "GET", "/admin/hosted/local", null )
                                 .statusCode() );
        assertEquals( 404, server.send( "DELETE", "/admin/hosted/local", null )
                                 .statusCode() );
    }

    /**
     * Builds "[k1, k2, ...]" from the items array, taking each object's key field, or the item
     * itself if it is not a JsonObject. For items [{key:hosted:a},{key:hosted:b}] it gives
     * "[hosted:a, hosted:b]". An empty items array yields just "]".
     */
    static String keys( final JsonObject json )
    {
        final StringBuilder keys = new StringBuilder();
        for ( final Object item : json.getArray( "items" ) )
        {
            // The builder is empty only before the first item, so that item gets the opening
            // bracket and every later one gets ", ".
            keys.append( keys.length() == 0 ? "[" : ", " )
                .append( item instanceof JsonObject ? ( (JsonObject) item ).getString( "key" ) : item );
        }
        return keys.append( "]" )
                   .toString();
    }
}
