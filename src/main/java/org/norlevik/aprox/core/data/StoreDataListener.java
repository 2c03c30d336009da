package org.norlevik.aprox.core.data;

import java.io.File;

/**
 * Told of each store definition change that {@link StoreDataManager} writes or deletes.
 */
public interface StoreDataListener
{
    /**
     * @param file the definition file that changed (gone, for a delete)
     * @param summary what changed, such as "Create hosted:local"
     */
    void storeChanged( File file, String summary );
}
