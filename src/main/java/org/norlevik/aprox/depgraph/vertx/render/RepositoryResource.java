/*
 * Locates, in a source store, the POM and main artifact of each project in a workspace graph and
 * hands them back in three forms: per-project JSON with the repository URL and relative paths, a
 * plain list of full download URLs, or a zip built in memory. Every handler first calls files,
 * which parses the body, resolves its "source" store and maps each project's coordinates to the
 * files found there; on null the handler writes nothing more. repoUrl parses "source" again to
 * build the base URL from the request's Host header.
 */
package org.norlevik.aprox.depgraph.vertx.render;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.core.content.ContentManager;
import org.norlevik.aprox.core.content.StoreResource;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.depgraph.model.PomReader;
import org.norlevik.aprox.depgraph.model.Workspace;
import org.norlevik.aprox.depgraph.vertx.AbstractDepgraphResource;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

/**
 * The files of a graph's projects in a source store: their URLs, a download log, a zip.
 */
public class RepositoryResource
    extends AbstractDepgraphResource
{
    private final StoreDataManager data;

    private final ContentManager content;

    private final PomReader reader;

    public RepositoryResource( final Map<String, Workspace> workspaces, final StoreDataManager data,
                               final ContentManager content, final PomReader reader )
    {
        super( workspaces );
        this.data = data;
        this.content = content;
        this.reader = reader;
    }

    public void getUrlMap( final Buffer body, final HttpServerRequest request )
        throws Exception
    {
        final Map<String, List<StoreResource>> files = files( body, request );
        if ( files != null )
        {
            final String repoUrl = repoUrl( body, request );
            final JsonObject map = new JsonObject();
            for ( final Map.Entry<String, List<StoreResource>> project : files.entrySet() )
            {
                final JsonArray paths = new JsonArray();
                for ( final StoreResource file : project.getValue() )
                {
                    // Dropping the first character of the store path, its leading separator, makes
                    // it relative to repoUrl, which already ends in a slash.
                    paths.addString( file.getPath()
                                         .substring( 1 ) );
                }
                // Every project gets an entry, even one with no files found, and each entry
                // repeats the same repoUrl.
                map.putObject( project.getKey(), new JsonObject().putString( "repoUrl", repoUrl )
                                                                 .putArray( "files", paths ) );
            }
            ResponseUtils.json( request, 200, map );
        }
    }

    public void getDownloadLog( final Buffer body, final HttpServerRequest request )
        throws Exception
    {
        final Map<String, List<StoreResource>> files = files( body, request );
        if ( files != null )
        {
            final String repoUrl = repoUrl( body, request );
            final StringBuilder log = new StringBuilder();
            for ( final List<StoreResource> project : files.values() )
            {
                for ( final StoreResource file : project )
                {
                    // Lines run project by project in coordinate order, since files returns a
                    // TreeMap, with each project's POM before its main artifact.
                    log.append( repoUrl + file.getPath()
                                             .substring( 1 ) + "\n" );
                }
            }
            text( request, "text/plain", log.toString() );
        }
    }

    public void getZipRepository( final Buffer body, final HttpServerRequest request )
        throws Exception
    {
        final Map<String, List<StoreResource>> files = files( body, request );
        if ( files != null )
        {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole archive is held in memory; its bytes are taken only after
            // try-with-resources has closed the stream, which writes the zip's trailing directory,
            // and without that the archive would be incomplete.
            try (ZipOutputStream zip = new ZipOutputStream( bytes ))
            {
                for ( final List<StoreResource> project : files.values() )
                {
                    for ( final StoreResource file : project )
                    {
                        // Entry names are the store paths without their leading separator, so
                        // entries are relative paths inside the zip.
                        zip.putNextEntry( new ZipEntry( file.getPath()
                                                            .substring( 1 ) ) );
                        // Each file is read fully into memory before it is written to its entry.
                        zip.write( Files.readAllBytes( file.getFile()
                                                           .toPath() ) );
                    }
                }
            }
            request.resume()
                   .response()
                   .setStatusCode( 200 )
                   .putHeader( "Content-Type", "application/zip" )
                   .end( new Buffer( bytes.toByteArray() ) );
        }
    }

    /**
     * For each project in the graph of the body's roots, its files the source store has; answers
     * 400 or 404 and gives null when the workspace or source doesn't exist.
     */
    private Map<String, List<StoreResource>> files( final Buffer body, final HttpServerRequest request )
        throws Exception
    {
        final Workspace ws = workspace( request );
        // The body is parsed and the store looked up only when the workspace exists, so a missing
        // workspace leaves both null and ends the method early.
        final JsonObject json = ws == null ? null : new JsonObject( body.toString() );
        final StoreKey source = ws == null ? null : store( request, data, json.getString( "source" ) );
        if ( source == null )
        {
            return null;
        }
        // A TreeMap keeps projects in ascending coordinate order for all three outputs.
        final Map<String, List<StoreResource>> files = new TreeMap<>();
        for ( final String gav : ws.projectsOf( roots( json ), null ) )
        {
            final List<StoreResource> found = new ArrayList<>();
            final StoreResource pom = content.retrieve( source, PomReader.path( gav, "pom" ) );
            // With no POM in the store the main artifact is looked up as a jar; a POM whose
            // packaging is "pom" has no main artifact to fetch.
            final String packaging = pom == null ? "jar" : reader.packaging( pom );
            final StoreResource main = packaging.equals( "pom" ) ? null : content.retrieve( source,
                                                                                           PomReader.path( gav, packaging ) );
            // Each list holds at most two files, POM first, skipping whichever was not found, so a
            // project with neither still gets an empty list.
            for ( final StoreResource file : new StoreResource[] { pom, main } )
            {
                if ( file != null )
                {
                    found.add( file );
                }
            }
            files.put( gav, found );
        }
        return files;
    }

    private static String repoUrl( final Buffer body, final HttpServerRequest request )
    {
        final StoreKey key = StoreKey.fromString( new JsonObject( body.toString() ).getString( "source" ) );
        return "http://" + request.headers()
                                  .get( "Host" ) + "/" + key.getType() + "/" + key.getName() + "/";
    }
}
