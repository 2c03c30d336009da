/*
 * Tests folo tracking over HTTP against a TestServer. Before each test, the setup creates the
 * hosted store "local" and the group "public", whose only constituent is "hosted:local". Tests
 * then send files through /folo/track/<id>/<type>/<name>/<path> and read or delete what was kept
 * through /folo/admin/<id>/record or report/<type>/<name>. Only PUT and GET through the tracking
 * prefix are expected in a record; plain store paths and HEAD are not.
 */
package org.norlevik.aprox.folo.bind.vertx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.norlevik.aprox.core.bind.vertx.TestServer;
import org.vertx.java.core.json.JsonObject;

public class FoloTest
{
    /**
     * JUnit creates a new instance of this class, and so a new TestServer, for each test method,
     * so no store or record carries over between tests.
     */
    @Rule
    public TestServer server = new TestServer();

    @Before
    public void stores()
        throws Exception
    {
        // The hosted store is created before the group, which names it as constituent
        // "hosted:local".
        server.send( "POST", "/admin/hosted", "{\"name\":\"local\"}" );
        server.send( "POST", "/admin/group", "{\"name\":\"public\",\"constituents\":[\"hosted:local\"]}" );
    }

    @Test
    public void uploadsAndDownloadsAreRecorded()
        throws Exception
    {
        // A tracked upload answers 201, and its Location is the plain store path with the
        // /folo/track/t1 prefix taken off.
        final HttpResponse<String> put = server.send( "PUT", "/folo/track/t1/hosted/local/a/b.jar", "up" );
        assertEquals( 201, put.statusCode() );
        assertEquals( "/hosted/local/a/b.jar", put.headers()
                                                  .firstValue( "Location" )
                                                  .get() );
        // This file is stored without the tracking prefix, so the record at the end lists it only
        // as a download, through the tracked GET that follows, and not as an upload.
        server.send( "PUT", "/hosted/local/x/y.pom", "abc" );
        assertEquals( "abc", server.send( "GET", "/folo/track/t1/hosted/local/x/y.pom", null )
                                   .body() );
        // A missing file answers 404 and is left out of the downloads in the record checked below.
        assertEquals( 404, server.send( "GET", "/folo/track/t1/hosted/local/x/none.pom", null )
                                 .statusCode() );
        final HttpResponse<String> record = server.send( "GET", "/folo/admin/t1/record/hosted/local", null );
        assertEquals( 200, record.statusCode() );
        // Paths in a record are relative to the store, and the key joins store type and name with
        // a colon.
        assertEquals( new JsonObject( "{\"id\":\"t1\",\"key\":\"hosted:local\",\"uploads\":[\"/a/b.jar\"],"
            + "\"downloads\":[\"/x/y.pom\"]}" ), new JsonObject( record.body() ) );
        // This is a substring check: the folo entry must appear exactly as {"name":"folo"}
        // somewhere in the active add-on listing.
        assertTrue( server.send( "GET", "/stats/addons/active", null )
                          .body()
                          .contains( "{\"name\":\"folo\"}" ) );
    }

    @Test
    public void headAnswersWithoutRecording()
        throws Exception
    {
        server.send( "PUT", "/hosted/local/x/y.pom", "abc" );
        // HEAD gives the length of the stored "abc", which is 3 bytes.
        final HttpResponse<String> head = server.send( "HEAD", "/folo/track/t1/hosted/local/x/y.pom", null );
        assertEquals( 200, head.statusCode() );
        assertEquals( "3", head.headers()
                               .firstValue( "Content-Length" )
                               .get() );
        // After only a HEAD, no record exists at all, so the admin endpoint answers 404 rather
        // than an empty record.
        assertEquals( 404, server.send( "GET", "/folo/admin/t1/record/hosted/local", null )
                                 .statusCode() );
    }

    @Test
    public void clearRecordDropsIt()
        throws Exception
    {
        // One tracked upload is enough to create the record for t1 and hosted:local.
        server.send( "PUT", "/folo/track/t1/hosted/local/a/b.jar", "up" );
        // DELETE answers 204 with no body, and the GET after it shows the record is gone.
        assertEquals( 204, server.send( "DELETE", "/folo/admin/t1/record/hosted/local", null )
                                 .statusCode() );
        assertEquals( 404, server.send( "GET", "/folo/admin/t1/record/hosted/local", null )
                                 .statusCode() );
    }

    @Test
    public void reportNamesTheConstituentThatHeldEachFile()
        throws Exception
    {
        server.send( "PUT", "/hosted/local/x/y.pom", "abc" );
        // The download goes through the group, but the file is held by its hosted constituent.
        server.send( "GET", "/folo/track/t1/group/public/x/y.pom", null );
        server.send( "PUT", "/folo/track/t1/group/public/a/b.jar", "abc" );
        // Unlike the record, the report gives each file the constituent store that held it, its
        // local URL, its checksums and its size.
        final HttpResponse<String> report = server.send( "GET", "/folo/admin/t1/report/group/public", null );
        assertEquals( 200, report.statusCode() );
        final JsonObject json = new JsonObject( report.body() );
        assertEquals( "group:public", json.getString( "key" ) );
        final JsonObject download = json.getArray( "downloads" )
                                        .get( 0 );
        // The md5 and sha256 values are the digests of the three stored bytes "abc", which is why
        // the size is 3.
        assertEquals( new JsonObject().putString( "path", "/x/y.pom" )
                                      .putString( "storeKey", "hosted:local" )
                                      .putString( "localUrl", server.url( "/hosted/local/x/y.pom" ) )
                                      .putString( "md5", "900150983cd24fb0d6963f7d28e17f72" )
                                      .putString( "sha256",
                                                  "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad" )
                                      .putNumber( "size", 3 ), download );
        // An upload sent to the group is also reported under its hosted constituent.
        assertEquals( "hosted:local", ( (JsonObject) json.getArray( "uploads" )
                                                         .get( 0 ) ).getString( "storeKey" ) );
    }
}
