package org.norlevik.aprox.folo.data;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.norlevik.aprox.core.content.StoreResource;
import org.norlevik.aprox.core.model.StoreKey;

/**
 * Tracking records, kept in memory, one per tracking id and store key: for "uploads" and
 * "downloads", each path with the file that was stored or served.
 */
public class FoloRecordManager
{
    private final Map<List<Object>, Map<String, SortedMap<String, StoreResource>>> records = new ConcurrentHashMap<>();

    public void record( final String id, final StoreKey key, final String kind, final StoreResource resource )
    {
        records.computeIfAbsent( Arrays.asList( id, key ),
                                 k -> Map.of( "uploads", new ConcurrentSkipListMap<>(), "downloads",
                                              new ConcurrentSkipListMap<>() ) )
               .get( kind )
               .put( resource.getPath(), resource );
    }

    /**
     * The record's "uploads" and "downloads", by path; null when nothing was tracked.
     */
    public Map<String, SortedMap<String, StoreResource>> getRecord( final String id, final StoreKey key )
    {
        return records.get( Arrays.asList( id, key ) );
    }

    public void clearRecord( final String id, final StoreKey key )
    {
        records.remove( Arrays.asList( id, key ) );
    }
}
