/*
 * Names a store by type and name. Equality, hashing and ordering all go through the "type:name"
 * string, so they agree with one another and keys sort by type name, then by store name.
 */
package org.norlevik.aprox.core.model;

/**
 * Names one store as type and name; written as "type:name".
 */
public final class StoreKey
    implements Comparable<StoreKey>
{
    private final StoreType type;

    private final String name;

    public StoreKey( final StoreType type, final String name )
    {
        this.type = type;
        this.name = name;
    }

    /**
     * Parses "type:name"; null when the type is unknown or the name is missing.
     */
    public static StoreKey fromString( final String key )
    {
        // Splits at the first colon, so the name may itself hold colons: "hosted:a:b" gives hosted
        // and "a:b".
        final int idx = key == null ? -1 : key.indexOf( ':' );
        final StoreType type = idx < 0 ? null : StoreType.get( key.substring( 0, idx ) );
        // "foo:bar", "hosted" and "hosted:" all give null; "remote:central" gives remote and
        // central.
        return type == null || idx == key.length() - 1 ? null : new StoreKey( type, key.substring( idx + 1 ) );
    }

    public StoreType getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return type + ":" + name;
    }

    @Override
    public boolean equals( final Object other )
    {
        return other instanceof StoreKey && toString().equals( other.toString() );
    }

    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }

    @Override
    public int compareTo( final StoreKey other )
    {
        return toString().compareTo( other.toString() );
    }
}
