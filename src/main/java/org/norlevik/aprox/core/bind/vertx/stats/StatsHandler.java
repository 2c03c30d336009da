/*
 * Answers the read-only info routes: version and timestamp from the aprox-version.properties
 * resource, one entry per store with its key, type, name and a browse URL built from the request's
 * Host header, and the add-on names given at construction. The add-on names go out either as a
 * JSON items object or wrapped in a JavaScript assignment; both routes build their body from
 * addonList, so they list the same names.
 */
package org.norlevik.aprox.core.bind.vertx.stats;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.ArtifactStore;
import org.norlevik.aprox.core.model.StoreKey;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonObject;

/**
 * Version info, the stores' endpoints, and the add-ons that the launcher mounted.
 */
public class StatsHandler
{
    private final StoreDataManager data;

    /**
     * Read on each add-on request; the constructor keeps the list it was handed.
     */
    private final List<String> addons;

    public StatsHandler( final StoreDataManager data, final List<String> addons )
    {
        this.data = data;
        this.addons = addons;
    }

    public void getAProxVersion( final Buffer body, final HttpServerRequest request )
        throws IOException
    {
        final Properties props = new Properties();
        // getResourceAsStream gives null when the resource is absent, and Properties.load then
        // throws, so this route fails instead of answering.
        try (InputStream in = getClass().getResourceAsStream( "/aprox-version.properties" ))
        {
            props.load( in );
        }
        // A property missing from the file comes back from getProperty as null.
        ResponseUtils.json( request, 200, new JsonObject().putString( "version", props.getProperty( "version" ) )
                                                          .putString( "timestamp", props.getProperty( "timestamp" ) ) );
    }

    public void getAllEndpoints( final Buffer body, final HttpServerRequest request )
    {
        final List<JsonObject> items = new ArrayList<>();
        for ( final ArtifactStore store : data.getAll( null ) )
        {
            final StoreKey key = store.getKey();
            items.add( new JsonObject().putString( "key", key.toString() )
                                             .putString( "type", key.getType()
                                                                    .name() )
                                             .putString( "name", key.getName() )
                                             .putString( "resource_uri", "http://" + request.headers()
                                                                                           .get( "Host" ) + "/"
                                                 + key.getType() + "/" + key.getName() + "/" ) );
        }
        ResponseUtils.json( request, 200, ResponseUtils.items( items ) );
    }

    public void getAddonList( final Buffer body, final HttpServerRequest request )
    {
        ResponseUtils.json( request, 200, addonList() );
    }

    public void getAddonInjectionJavascript( final Buffer body, final HttpServerRequest request )
    {
        // No status is set, so the default goes out; the body assigns the same JSON that
        // getAddonList sends, e.g. var addons = {"items":[{"name":"x"}]};
        request.resume()
               .response()
               .putHeader( "Content-Type", "application/javascript" )
               .end( "var addons = " + addonList().encode() + ";" );
    }

    /**
     * Each name is wrapped as {"name": ...}, so ResponseUtils.items adds objects rather than plain
     * strings.
     */
    private JsonObject addonList()
    {
        final List<JsonObject> items = new ArrayList<>();
        for ( final String addon : addons )
        {
            items.add( new JsonObject().putString( "name", addon ) );
        }
        return ResponseUtils.items( items );
    }
}
