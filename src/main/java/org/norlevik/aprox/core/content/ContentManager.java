package org.norlevik.aprox.core.content;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.ArtifactStore;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.core.model.StoreType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Store content: files under &lt;storage&gt;/&lt;type&gt;-&lt;name&gt;/. A remote store keeps what it fetches
 * from its url; a group reads from its constituents in order.
 */
public class ContentManager
{
    private final Logger logger = LoggerFactory.getLogger( getClass() );

    private final StoreDataManager data;

    private final NotFoundCache nfc;

    private final File storageDir;

    public ContentManager( final StoreDataManager data, final NotFoundCache nfc, final File storageDir )
    {
        this.data = data;
        this.nfc = nfc;
        this.storageDir = storageDir;
    }

    /**
     * The path with one leading slash; the root for none.
     */
    public static String normalize( final String path )
    {
        return path == null || path.isEmpty() ? "/" : path.startsWith( "/" ) ? path : "/" + path;
    }

    public File getFile( final StoreKey key, final String path )
    {
        return new File( new File( storageDir, key.getType() + "-" + key.getName() ), normalize( path ) );
    }

    /**
     * The first file at that path in the store's search order, fetching a remote's from upstream
     * when it has no copy; null when none has it. A group goes on past a remote it can't fetch from.
     */
    public StoreResource retrieve( final StoreKey key, final String path )
        throws IOException
    {
        for ( final ArtifactStore store : data.getConcreteStores( key ) )
        {
            final StoreKey storeKey = store.getKey();
            final File file = getFile( storeKey, path );
            try
            {
                if ( file.isFile() || ( storeKey.getType() == StoreType.remote && fetch( store, path, file ) ) )
                {
                    return new StoreResource( storeKey, normalize( path ), file );
                }
            }
            catch ( final IOException e )
            {
                if ( key.getType() != StoreType.group )
                {
                    throw e;
                }
                logger.warn( "{} skips {} for {}: {}", key, storeKey, path, e.toString() );
            }
        }
        return null;
    }

    private boolean fetch( final ArtifactStore store, final String path, final File file )
        throws IOException
    {
        final StoreKey key = store.getKey();
        if ( nfc.isMissing( key, normalize( path ) ) || file.isDirectory() )
        {
            return false;
        }
        final String base = store.getUrl()
                                 .replaceAll( "/+$", "" );
        final HttpURLConnection connection = (HttpURLConnection) new URL( base + normalize( path ) ).openConnection();
        try
        {
            final int status = connection.getResponseCode();
            if ( status == 404 )
            {
                nfc.addMissing( key, normalize( path ) );
                return false;
            }
            if ( status != 200 )
            {
                throw new IOException( "Upstream of " + key + " answered " + status + " for " + path );
            }
            file.getParentFile()
                .mkdirs();
            final File tmp = new File( file.getPath() + ".tmp" );
            try (InputStream in = connection.getInputStream())
            {
                Files.copy( in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING );
            }
            Files.move( tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING );
            logger.debug( "Fetched {}{} for {}", base, path, key );
            return true;
        }
        finally
        {
            connection.disconnect();
        }
    }

    /**
     * The entries of the folder at that path, folders ending in "/", over the store's search
     * order; null when no store has that folder. The root is a folder before anything is stored.
     */
    public Set<String> list( final StoreKey key, final String path )
    {
        Set<String> names = "/".equals( normalize( path ) ) ? new TreeSet<String>() : null;
        for ( final ArtifactStore store : data.getConcreteStores( key ) )
        {
            final File[] files = getFile( store.getKey(), path ).listFiles();
            if ( files != null )
            {
                names = names == null ? new TreeSet<String>() : names;
                for ( final File file : files )
                {
                    names.add( file.isDirectory() ? file.getName() + "/" : file.getName() );
                }
            }
        }
        return names;
    }

    /**
     * Stores the bytes in a hosted store, or in a group's first hosted constituent; null when there
     * is no such store.
     */
    public StoreResource store( final StoreKey key, final String path, final byte[] bytes )
        throws IOException
    {
        StoreKey target = key.getType() == StoreType.hosted ? key : null;
        final ArtifactStore store = data.getStore( key );
        if ( store != null && key.getType() == StoreType.group )
        {
            for ( final StoreKey member : store.getConstituents() )
            {
                if ( target == null && member.getType() == StoreType.hosted )
                {
                    target = member;
                }
            }
        }
        if ( store == null || target == null )
        {
            return null;
        }
        final File file = getFile( target, path );
        file.getParentFile()
            .mkdirs();
        Files.write( file.toPath(), bytes );
        return new StoreResource( target, normalize( path ), file );
    }

    /**
     * Removes the file or folder from the store (a group: from each constituent); false when none
     * had it.
     */
    public boolean delete( final StoreKey key, final String path )
        throws IOException
    {
        boolean deleted = false;
        for ( final ArtifactStore store : data.getConcreteStores( key ) )
        {
            final File file = getFile( store.getKey(), path );
            if ( file.exists() )
            {
                try (Stream<java.nio.file.Path> walk = Files.walk( file.toPath() ))
                {
                    walk.sorted( Comparator.reverseOrder() )
                        .forEach( p -> p.toFile()
                                        .delete() );
                }
                deleted = true;
            }
        }
        return deleted;
    }
}
