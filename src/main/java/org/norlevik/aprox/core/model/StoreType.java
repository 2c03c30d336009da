package org.norlevik.aprox.core.model;

/**
 * The kinds of artifact store: hosted (content stored here), remote (proxied over HTTP) and group
 * (searches its constituents in order).
 */
public enum StoreType
{
    hosted, remote, group;

    /**
     * The type of that name, or null when there is none.
     */
    public static StoreType get( final String name )
    {
        for ( final StoreType type : values() )
        {
            if ( type.name()
                     .equals( name ) )
            {
                return type;
            }
        }
        return null;
    }
}
