package org.norlevik.aprox.depgraph.model;

import org.vertx.java.core.json.JsonObject;

/**
 * One relationship a project's POM declares: its type, the declaring and target projects
 * ("g:a:v"), the scope (dependencies and plugin dependencies only) and whether it is managed.
 */
public record Relationship( Type type, String declaring, String target, String scope, boolean managed )
{
    public enum Type
    {
        PARENT, DEPENDENCY, PLUGIN, PLUGIN_DEP, EXTENSION, BOM
    }

    public JsonObject toJson()
    {
        final JsonObject json = new JsonObject().putString( "type", type.name() )
                                                .putString( "declaring", declaring )
                                                .putString( "target", target );
        if ( scope != null )
        {
            json.putString( "scope", scope );
        }
        return json.putBoolean( "managed", managed );
    }
}
