/*
 * Turns HTTP requests on a store path into ContentManager calls and writes the answers through the
 * Vert.x response. The do methods take the store key from ResponseUtils.storeKey and the path from
 * the route's path parameter. They then call the public retrieve, create and delete, which
 * subclasses also call with keys they build themselves. Successful answers go out on
 * request.resume().response(), and failures go through ResponseUtils.error with a status and a
 * message.
 */
package org.norlevik.aprox.core.bind.vertx;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.core.content.ContentManager;
import org.norlevik.aprox.core.content.StoreResource;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.StoreKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.Handler;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * Content of hosted, remote and group stores: GET, HEAD, PUT and DELETE on /:type/:name/path.
 */
public class ContentAccessHandler
{
    private final Logger logger = LoggerFactory.getLogger( getClass() );

    /**
     * Used here only to check that a key names an existing store.
     */
    private final StoreDataManager data;

    /**
     * Does the listing, reading, storing and removing of files under a store.
     */
    private final ContentManager content;

    public ContentAccessHandler( final StoreDataManager data, final ContentManager content )
    {
        this.data = data;
        this.content = content;
    }

    public void doGet( final HttpServerRequest request )
        throws IOException
    {
        retrieve( request, ResponseUtils.storeKey( request ), request.params()
                                                                      .get( "path" ), false, null );
    }

    public void doHead( final HttpServerRequest request )
        throws IOException
    {
        // Same lookup and headers as GET, with head set so the body is left out.
        retrieve( request, ResponseUtils.storeKey( request ), request.params()
                                                                      .get( "path" ), true, null );
    }

    public void doCreate( final HttpServerRequest request )
    {
        create( request, ResponseUtils.storeKey( request ), request.params()
                                                                    .get( "path" ), null );
    }

    public void doDelete( final HttpServerRequest request )
        throws IOException
    {
        delete( request, ResponseUtils.storeKey( request ), request.params()
                                                                    .get( "path" ) );
    }

    /**
     * Answers with the file at that path (or the folder's listing). The file served goes to the
     * given handler, when there is one, before the answer ends.
     */
    public void retrieve( final HttpServerRequest request, final StoreKey key, final String rawPath,
                                   final boolean head, final Handler<StoreResource> served )
        throws IOException
    {
        final String path = ContentManager.normalize( rawPath );
        // The store check comes first, so an unknown store answers 404 naming the store rather
        // than the path.
        if ( data.getStore( key ) == null )
        {
            ResponseUtils.error( request, 404, "No such store: " + key );
            return;
        }
        // A non-null set means the path is a folder, which is answered with a listing.
        final Set<String> names = content.list( key, path );
        // A file is read only when there is no listing and the path has no trailing slash, so a
        // slash-ended path without a listing ends in the 404 below.
        final StoreResource resource = names == null && !path.endsWith( "/" ) ? content.retrieve( key, path ) : null;
        final byte[] bytes;
        final String type;
        if ( names != null )
        {
            // Ensures one slash before each name: a request path of /hosted/local/org and one of
            // /hosted/local/org/ both give links such as /hosted/local/org/a.jar.
            final String base = request.path()
                                       .endsWith( "/" ) ? request.path() : request.path() + "/";
            final StringBuilder html = new StringBuilder( "<html><body>\n" );
            for ( final String name : names )
            {
                html.append( "<a href=\"" )
                    .append( base )
                    .append( name )
                    .append( "\">" )
                    .append( name )
                    .append( "</a><br/>\n" );
            }
            bytes = html.append( "</body></html>\n" )
                        .toString()
                        .getBytes( "UTF-8" );
            type = "text/html";
        }
        else if ( resource != null )
        {
            // Reads the whole file into memory so its length can go in Content-Length.
            bytes = Files.readAllBytes( resource.getFile()
                                                .toPath() );
            // Picked from the extension only: a.pom and a.xml give application/xml, a.jar gives
            // application/java-archive, and a.sha1 falls back to application/octet-stream.
            type = path.endsWith( ".pom" ) || path.endsWith( ".xml" ) ? "application/xml"
                            : path.endsWith( ".jar" ) ? "application/java-archive" : "application/octet-stream";
        }
        else
        {
            ResponseUtils.error( request, 404, "Not found: " + key + path );
            return;
        }
        // The handler sees only files, never listings, and runs before any header is written.
        if ( resource != null && served != null )
        {
            served.handle( resource );
        }
        // Content-Length comes from the bytes for both GET and HEAD, so HEAD reports the size a
        // GET would send.
        request.resume()
               .response()
               .setStatusCode( 200 )
               .putHeader( "Content-Type", type )
               .putHeader( "Content-Length", String.valueOf( bytes.length ) );
        if ( head )
        {
            request.resume()
                   .response()
                   .end();
        }
        else
        {
            request.resume()
                   .response()
                   .end( new Buffer( bytes ) );
        }
    }

    /**
     * Reads the paused request's body without blocking the event loop, then stores it and answers
     * 201 on the loop (Vert.x 2 may lose an answer written by another thread while the loop reads);
     * the stored file goes to the given handler, when there is one.
     */
    public void create( final HttpServerRequest request, final StoreKey key, final String rawPath,
                        final Handler<StoreResource> stored )
    {
        final String path = ContentManager.normalize( rawPath );
        // The handler gets the whole body at once, after the last chunk arrives, so the upload is
        // held in memory.
        request.bodyHandler( body -> {
            try
            {
                final StoreResource resource = content.store( key, path, body.getBytes() );
                if ( data.getStore( key ) == null )
                {
                    ResponseUtils.error( request, 404, "No such store: " + key );
                }
                else if ( resource == null )
                {
                    // A null result with an existing store means ContentManager took nothing,
                    // which is answered as 405.
                    ResponseUtils.error( request, 405, key + " can't store content" );
                }
                else
                {
                    if ( stored != null )
                    {
                        stored.handle( resource );
                    }
                    request.resume()
                           .response()
                           .setStatusCode( 201 )
                           .putHeader( "Location", "/" + key.getType() + "/" + key.getName() + path )
                           .end();
                }
            }
            catch ( final IOException e )
            {
                // Only IOException is caught here; it is logged with the key and path and answered
                // 500 with its message.
                logger.error( "Storing " + key + path + " failed", e );
                ResponseUtils.error( request, 500, e.getMessage() );
            }
        } );
        // The request is paused on arrival, so without this resume the body never flows and the
        // handler never runs.
        request.resume();
    }

    public void delete( final HttpServerRequest request, final StoreKey key, final String path )
        throws IOException
    {
        if ( data.getStore( key ) == null )
        {
            ResponseUtils.error( request, 404, "No such store: " + key );
        }
        else if ( content.delete( key, ContentManager.normalize( path ) ) )
        {
            // A true result from content.delete is answered 204 with no body; false falls through
            // to the 404 below.
            request.resume()
                   .response()
                   .setStatusCode( 204 )
                   .end();
        }
        else
        {
            ResponseUtils.error( request, 404, "Not found: " + key + ContentManager.normalize( path ) );
        }
    }
}
