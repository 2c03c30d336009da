/*
 * Reads and writes string metadata for the projects of a workspace. Each handler resolves the
 * workspace first and stops on null. Incoming JSON objects pass through strings, which flattens
 * every value to text. Outgoing maps pass through json, which sorts the keys. getCollation groups
 * all of the workspace's projects into sections by their values for a chosen set of keys.
 */
package org.norlevik.aprox.depgraph.vertx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.depgraph.model.Workspace;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

/**
 * String metadata per project of a workspace: reading, merging, and grouping projects by it.
 */
public class MetadataResource
    extends AbstractDepgraphResource
{
    public MetadataResource( final Map<String, Workspace> workspaces )
    {
        super( workspaces );
    }

    public void getMetadata( final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            ResponseUtils.json( request, 200, json( ws.getMetadata( gav( request ) ) ) );
        }
    }

    public void getMetadataValue( final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            final String key = request.params()
                                      .get( "key" );
            // A key that is absent from the project's metadata gives null here, and that becomes a
            // 404 below.
            final String value = ws.getMetadata( gav( request ) )
                                   .get( key );
            if ( value == null )
            {
                ResponseUtils.error( request, 404, "No " + key + " for " + gav( request ) );
            }
            else
            {
                ResponseUtils.json( request, 200, new JsonObject().putString( key, value ) );
            }
        }
    }

    public void updateMetadata( final Buffer body, final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            // The body must be a JSON object of key/value pairs. The answer is the map that
            // updateMetadata returns, not the request body.
            ResponseUtils.json( request, 200,
                                json( ws.updateMetadata( gav( request ), strings( new JsonObject( body.toString() ) ) ) ) );
        }
    }

    public void batchUpdate( final Buffer body, final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            final JsonObject batch = new JsonObject( body.toString() );
            // Every top-level field name is taken as a gav, and its value as the object of updates
            // for that project.
            for ( final String gav : batch.getFieldNames() )
            {
                ws.updateMetadata( gav, strings( batch.getObject( gav ) ) );
            }
            // The answer lists the gavs that were updated, sorted. It does not include their
            // resulting metadata.
            ResponseUtils.json( request, 200, projects( new TreeSet<>( batch.getFieldNames() ) ) );
        }
    }

    public void getCollation( final Buffer body, final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            // Without a "keys" field the list is empty. The retainAll below then empties every
            // map, so all projects fall into one section with empty metadata.
            final JsonArray keys = new JsonObject( body.toString() ).getArray( "keys", new JsonArray() );
            final Map<Map<String, String>, List<String>> sections = new LinkedHashMap<>();
            for ( final String gav : ws.getProjects() )
            {
                final Map<String, String> values = ws.getMetadata( gav );
                values.keySet()
                      .retainAll( keys.toList() );
                // Maps with equal entries are equal keys, so projects with the same values for the
                // chosen keys share a section. For example, with keys ["scm"], projects A and B
                // with scm=x form one section and C with scm=y another. The LinkedHashMap keeps
                // the sections in the order they were first met.
                sections.computeIfAbsent( values, k -> new ArrayList<>() )
                        .add( gav );
            }
            final JsonArray array = new JsonArray();
            for ( final Map.Entry<Map<String, String>, List<String>> section : sections.entrySet() )
            {
                // Each section is an object with a "projects" array and a "metadata" object
                // holding the shared values.
                array.addObject( projects( section.getValue() ).putObject( "metadata", json( section.getKey() ) ) );
            }
            ResponseUtils.json( request, 200, new JsonObject().putArray( "sections", array ) );
        }
    }

    private static JsonObject json( final Map<String, String> values )
    {
        return new JsonObject( new TreeMap<String, Object>( values ) );
    }

    private static Map<String, String> strings( final JsonObject json )
    {
        final Map<String, String> values = new TreeMap<>();
        for ( final String key : json.getFieldNames() )
        {
            final Object value = json.getValue( key );
            // Non-string values become their text. For example 3 becomes "3", true becomes "true",
            // and a JSON null becomes "null".
            values.put( key, String.valueOf( value ) );
        }
        return values;
    }
}
