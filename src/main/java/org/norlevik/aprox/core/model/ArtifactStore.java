package org.norlevik.aprox.core.model;

import java.util.ArrayList;
import java.util.List;

import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

/**
 * A store definition, kept as the JSON object it is saved as: key, type and name, a remote's url,
 * a group's constituents (store keys, in order).
 */
public final class ArtifactStore
{
    private final JsonObject json;

    public ArtifactStore( final JsonObject json )
    {
        this.json = json;
    }

    public StoreKey getKey()
    {
        return new StoreKey( StoreType.get( json.getString( "type" ) ), json.getString( "name" ) );
    }

    public String getUrl()
    {
        return json.getString( "url" );
    }

    public List<StoreKey> getConstituents()
    {
        final List<StoreKey> keys = new ArrayList<>();
        final JsonArray constituents = json.getArray( "constituents" );
        if ( constituents != null )
        {
            for ( final Object key : constituents )
            {
                keys.add( StoreKey.fromString( String.valueOf( key ) ) );
            }
        }
        return keys;
    }

    public JsonObject toJson()
    {
        return json;
    }
}
