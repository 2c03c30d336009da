/*
 * Remembers, for each store key, a sorted set of paths. Every method is synchronized on the cache,
 * so adds, lookups and clears may come from several threads. Readers get copies rather than the
 * held sets. The two-argument clear drops a store's entry once its set would be empty, so every
 * held set has at least one path.
 */
package org.norlevik.aprox.core.content;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.norlevik.aprox.core.model.StoreKey;

/**
 * Paths that a remote store's upstream answered 404 for, so they are not asked again.
 */
public class NotFoundCache
{
    /**
     * Ordered by StoreKey's "type:name" string; a store's set is created on its first add only.
     */
    private final Map<StoreKey, Set<String>> missing = new TreeMap<>();

    public synchronized void addMissing( final StoreKey key, final String path )
    {
        missing.computeIfAbsent( key, k -> new TreeSet<>() )
               .add( path );
    }

    public synchronized boolean isMissing( final StoreKey key, final String path )
    {
        final Set<String> paths = missing.get( key );
        return paths != null && paths.contains( path );
    }

    public synchronized Set<String> getMissing( final StoreKey key )
    {
        final Set<String> paths = missing.get( key );
        // A fresh set either way, so callers may change the result without touching the cache.
        return paths == null ? new TreeSet<String>() : new TreeSet<>( paths );
    }

    public synchronized Map<StoreKey, Set<String>> getAllMissing()
    {
        final Map<StoreKey, Set<String>> all = new TreeMap<>();
        // Copies each set as well as the map.
        missing.forEach( ( key, paths ) -> all.put( key, new TreeSet<>( paths ) ) );
        return all;
    }

    public synchronized void clearMissing()
    {
        missing.clear();
    }

    /**
     * Drops that store's entries, or only the one path when it is not null.
     */
    public synchronized void clearMissing( final StoreKey key, final String path )
    {
        final Set<String> paths = missing.get( key );
        if ( paths != null && path != null )
        {
            paths.remove( path );
        }
        // Example: with {"/a"} held, clearMissing(key, "/a") empties the set and drops the key;
        // clearMissing(key, null) drops the key whatever it held.
        if ( paths != null && ( path == null || paths.isEmpty() ) )
        {
            missing.remove( key );
        }
    }
}
