/*
 * Answers HTTP requests about what a record manager has tracked for one id in one store. getRecord
 * and getReport share answer, which builds a JSON object with the id, the key and one array per
 * kind in the record. The flag decides whether each array holds bare paths or, for the report,
 * objects made by entry with the file's own store key, a local URL, MD5 and SHA-256 digests and
 * its size. clearRecord drops the record and answers 204.
 */
package org.norlevik.aprox.folo.bind.vertx;

import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.SortedMap;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.core.content.StoreResource;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.folo.data.FoloRecordManager;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

/**
 * Tracking records of one id and store key: the record (paths), clearing it, and the report
 * (each file's store, local URL, checksums and size).
 */
public class FoloAdminHandler
{
    private final FoloRecordManager records;

    public FoloAdminHandler( final FoloRecordManager records )
    {
        this.records = records;
    }

    public void getRecord( final HttpServerRequest request )
        throws IOException, NoSuchAlgorithmException
    {
        answer( request, false );
    }

    public void getReport( final HttpServerRequest request )
        throws IOException, NoSuchAlgorithmException
    {
        answer( request, true );
    }

    public void clearRecord( final HttpServerRequest request )
    {
        final StoreKey key = ResponseUtils.storeKey( request );
        if ( key != null )
        {
            records.clearRecord( request.params()
                                        .get( "id" ), key );
            // The 204 goes out with no body and without checking whether a record existed.
            request.resume()
                   .response()
                   .setStatusCode( 204 )
                   .end();
        }
    }

    private void answer( final HttpServerRequest request, final boolean report )
        throws IOException, NoSuchAlgorithmException
    {
        final String id = request.params()
                                 .get( "id" );
        final StoreKey key = ResponseUtils.storeKey( request );
        // A null key means storeKey produced none from the route, and the handler stops here.
        if ( key == null )
        {
            return;
        }
        final Map<String, SortedMap<String, StoreResource>> record = records.getRecord( id, key );
        if ( record == null )
        {
            // A missing record is answered 404; a record with no kinds would still get 200 with
            // just the id and key.
            ResponseUtils.error( request, 404, "Nothing tracked for " + id + " in " + key );
            return;
        }
        final JsonObject json = new JsonObject().putString( "id", id )
                                                .putString( "key", key.toString() );
        // Each kind becomes a top-level array named after it, and within a kind the items follow
        // the SortedMap's key order.
        for ( final Map.Entry<String, SortedMap<String, StoreResource>> kind : record.entrySet() )
        {
            final JsonArray items = new JsonArray();
            for ( final StoreResource resource : kind.getValue()
                                                     .values() )
            {
                items.add( report ? entry( request, resource ) : resource.getPath() );
            }
            json.putArray( kind.getKey(), items );
        }
        ResponseUtils.json( request, 200, json );
    }

    private JsonObject entry( final HttpServerRequest request, final StoreResource resource )
        throws IOException, NoSuchAlgorithmException
    {
        // The URL and storeKey use the resource's own key, not the key from the route.
        final StoreKey held = resource.getKey();
        // The file is read once, and the same bytes feed both digests and the size.
        final byte[] bytes = Files.readAllBytes( resource.getFile()
                                                         .toPath() );
        // The path is appended right after the store name, so it supplies its own leading
        // separator.
        return new JsonObject().putString( "path", resource.getPath() )
                               .putString( "storeKey", held.toString() )
                               .putString( "localUrl", "http://" + request.headers()
                                                                          .get( "Host" ) + "/" + held.getType() + "/"
                                   + held.getName() + resource.getPath() )
                               .putString( "md5", hex( "MD5", bytes ) )
                               .putString( "sha256", hex( "SHA-256", bytes ) )
                               .putNumber( "size", bytes.length );
    }

    private static String hex( final String algorithm, final byte[] bytes )
        throws NoSuchAlgorithmException
    {
        // HexFormat.of() writes lowercase hex with no separators, two characters per byte: 32 for
        // an MD5 digest and 64 for SHA-256.
        return HexFormat.of()
                        .formatHex( MessageDigest.getInstance( algorithm )
                                                 .digest( bytes ) );
    }
}
