/*
 * Ties a repository path and the local file holding its content to the key of the store it came
 * from; all three are set once, in the constructor.
 */
package org.norlevik.aprox.core.content;

import java.io.File;

import org.norlevik.aprox.core.model.StoreKey;

/**
 * A stored file and the store that holds it.
 */
public final class StoreResource
{
    private final StoreKey key;

    private final String path;

    private final File file;

    public StoreResource( final StoreKey key, final String path, final File file )
    {
        this.key = key;
        this.path = path;
        this.file = file;
    }

    public StoreKey getKey()
    {
        return key;
    }

    public String getPath()
    {
        return path;
    }

    public File getFile()
    {
        return file;
    }
}
