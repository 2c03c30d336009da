/*
 * Keeps every store definition in a sorted in-memory map that mirrors the JSON files under the
 * data directory, loading them all on construction and again on reload. Saves and deletes change
 * the file and the map together under the manager's lock, then pass each registered listener a
 * summary such as "Update remote:central". Lookups and group expansion read only the map, so a
 * file changed on disk is seen only after reload.
 */
package org.norlevik.aprox.core.data;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.norlevik.aprox.core.model.ArtifactStore;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.core.model.StoreType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.json.JsonObject;

/**
 * Store definitions, saved as JSON files at &lt;data&gt;/&lt;type&gt;/&lt;name&gt;.json and held in memory.
 */
public class StoreDataManager
{
    private final Logger logger = LoggerFactory.getLogger( getClass() );

    private final File dataDir;

    /**
     * Sorted by "type:name", so iteration runs group, hosted, then remote, and by name within each
     * type.
     */
    private final Map<StoreKey, ArtifactStore> stores = new TreeMap<>();

    /**
     * Copy-on-write, so a listener can be added while fire is iterating.
     */
    private final List<StoreDataListener> listeners = new CopyOnWriteArrayList<>();

    public StoreDataManager( final File dataDir )
        throws IOException
    {
        this.dataDir = dataDir;
        // A definition that can't be read makes the constructor throw.
        reload();
    }

    public File getDataDir()
    {
        return dataDir;
    }

    public void addListener( final StoreDataListener listener )
    {
        listeners.add( listener );
    }

    /**
     * Reads every definition from disk again, dropping what is held in memory.
     */
    public synchronized void reload()
        throws IOException
    {
        // Cleared first, so an IOException part way leaves only the definitions read before it.
        stores.clear();
        for ( final StoreType type : StoreType.values() )
        {
            // listFiles gives null when the type's directory doesn't exist; that type is then
            // skipped.
            final File[] files = new File( dataDir, type.name() ).listFiles( ( dir, name ) -> name.endsWith( ".json" ) );
            for ( final File file : files == null ? new File[0] : files )
            {
                final ArtifactStore store =
                    new ArtifactStore( new JsonObject( new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 ) ) );
                // The key comes from the JSON's type and name, not the file name; a later file
                // with the same key replaces the earlier one.
                stores.put( store.getKey(), store );
            }
        }
        logger.info( "Read {} store definitions from {}", stores.size(), dataDir );
    }

    public synchronized ArtifactStore getStore( final StoreKey key )
    {
        return stores.get( key );
    }

    /**
     * Every store of that type (all stores for null), by name.
     */
    public synchronized List<ArtifactStore> getAll( final StoreType type )
    {
        final List<ArtifactStore> result = new ArrayList<>();
        for ( final ArtifactStore store : stores.values() )
        {
            if ( type == null || store.getKey()
                                      .getType() == type )
            {
                result.add( store );
            }
        }
        return result;
    }

    /**
     * The hosted and remote stores that a store stands for, in search order: itself, or a group's
     * constituents, nested groups expanded, each store once.
     */
    public synchronized List<ArtifactStore> getConcreteStores( final StoreKey key )
    {
        final Set<ArtifactStore> result = new LinkedHashSet<>();
        addConcrete( key, result, new LinkedHashSet<StoreKey>() );
        return new ArrayList<>( result );
    }

    private void addConcrete( final StoreKey key, final Set<ArtifactStore> result, final Set<StoreKey> seen )
    {
        final ArtifactStore store = stores.get( key );
        // Stops on a key with no definition and on any key met before, which breaks cycles of
        // groups and keeps each store once. Example: group g = [hosted:a, group:h] with h =
        // [remote:b, hosted:a] gives hosted:a, then remote:b.
        if ( store == null || !seen.add( key ) )
        {
            return;
        }
        if ( key.getType() != StoreType.group )
        {
            result.add( store );
            return;
        }
        for ( final StoreKey member : store.getConstituents() )
        {
            addConcrete( member, result, seen );
        }
    }

    /**
     * Saves the definition; true when it is new.
     */
    public boolean store( final ArtifactStore store )
        throws IOException
    {
        final StoreKey key = store.getKey();
        final File file = getFile( key );
        final boolean created;
        synchronized ( this )
        {
            // Whether the store is new is judged from memory only, not from whether the file
            // exists.
            created = !stores.containsKey( key );
            file.getParentFile()
                .mkdirs();
            // A failed write throws before the map is changed, so memory stays as it was and no
            // listener hears of it.
            Files.write( file.toPath(), store.toJson()
                                             .encodePrettily()
                                             .getBytes( StandardCharsets.UTF_8 ) );
            stores.put( key, store );
        }
        // Listeners run after the lock is released; one that throws keeps the listeners after it
        // from hearing, and its exception reaches the caller after the save.
        fire( file, ( created ? "Create " : "Update " ) + key );
        return created;
    }

    /**
     * Removes the definition; false when there was none.
     */
    public boolean delete( final StoreKey key )
        throws IOException
    {
        final File file = getFile( key );
        synchronized ( this )
        {
            if ( stores.remove( key ) == null )
            {
                return false;
            }
            // The map entry is already gone when this runs, so a failing delete leaves the file on
            // disk but the store gone from memory.
            Files.deleteIfExists( file.toPath() );
        }
        fire( file, "Delete " + key );
        return true;
    }

    public File getFile( final StoreKey key )
    {
        // Example: hosted:local maps to <data>/hosted/local.json.
        return new File( new File( dataDir, key.getType()
                                               .name() ), key.getName() + ".json" );
    }

    private void fire( final File file, final String summary )
    {
        for ( final StoreDataListener listener : listeners )
        {
            listener.storeChanged( file, summary );
        }
    }
}
