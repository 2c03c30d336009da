/*
 * Combines the relationship sets of several graphs of one workspace, each graph given as a JSON
 * object from which roots() takes its root projects, and answers the combined relationships with
 * every project they touch. calculate folds a list of graphs with one operation in order.
 * difference compares two graphs and reports what the second adds and what it lacks.
 */
package org.norlevik.aprox.depgraph.vertx.calc;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.depgraph.model.Relationship;
import org.norlevik.aprox.depgraph.model.Workspace;
import org.norlevik.aprox.depgraph.vertx.AbstractDepgraphResource;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonArray;
import org.vertx.java.core.json.JsonObject;

/**
 * Set operations over the relationships of graphs, each named by its roots.
 */
public class CalculatorResource
    extends AbstractDepgraphResource
{
    public CalculatorResource( final Map<String, Workspace> workspaces )
    {
        super( workspaces );
    }

    public void calculate( final Buffer body, final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws == null )
        {
            return;
        }
        final JsonObject json = new JsonObject( body.toString() );
        final String operation = json.getString( "operation" );
        // String.valueOf turns a missing operation into "null", so it fails this check and gets
        // 400 instead of reaching the equals calls below.
        if ( !Set.of( "ADD", "SUBTRACT", "INTERSECT" )
                 .contains( String.valueOf( operation ) ) )
        {
            ResponseUtils.error( request, 400, "Unknown operation: " + operation );
        }
        else
        {
            final JsonArray graphs = json.getArray( "graphs", new JsonArray() );
            final Set<Relationship> result = new LinkedHashSet<>();
            for ( int i = 0; i < graphs.size(); i++ )
            {
                final Set<Relationship> rels = ws.graphOf( roots( graphs.get( i ) ), null );
                // The first graph always seeds the result whatever the operation, and later graphs
                // are folded in order: for SUBTRACT with graphs A, B, C the result is A minus B
                // minus C. An empty graphs array yields no relationships and no projects.
                if ( i == 0 || operation.equals( "ADD" ) )
                {
                    result.addAll( rels );
                }
                else if ( operation.equals( "SUBTRACT" ) )
                {
                    result.removeAll( rels );
                }
                else
                {
                    result.retainAll( rels );
                }
            }
            // Both ends of each remaining relationship are collected into a TreeSet, so projects
            // come out sorted and each only once.
            final Set<String> projects = new TreeSet<>();
            for ( final Relationship rel : result )
            {
                projects.add( rel.declaring() );
                projects.add( rel.target() );
            }
            ResponseUtils.json( request, 200, projects( projects ).putArray( "relationships", array( result ) ) );
        }
    }

    public void difference( final Buffer body, final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            final JsonObject json = new JsonObject( body.toString() );
            final Set<Relationship> from = ws.graphOf( roots( json.getObject( "from" ) ), null );
            final Set<Relationship> to = ws.graphOf( roots( json.getObject( "to" ) ), null );
            // added is built from to minus the untouched from; from is cut down only afterwards,
            // otherwise relationships present in both graphs would be reported as added.
            final Set<Relationship> added = new LinkedHashSet<>( to );
            added.removeAll( from );
            from.removeAll( to );
            ResponseUtils.json( request, 200, new JsonObject().putArray( "added", array( added ) )
                                                              .putArray( "removed", array( from ) ) );
        }
    }
}
