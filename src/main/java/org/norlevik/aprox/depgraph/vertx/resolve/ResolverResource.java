/*
 * Reads project graphs into a workspace through the POM reader, from a store named by the route's
 * "from" parameter. Both handlers share resolve, which starts either from the route's project
 * alone or from every project of its current graph not yet marked as read. It then answers with
 * the project's graph as it stands after reading.
 */
package org.norlevik.aprox.depgraph.vertx.resolve;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.depgraph.model.PomReader;
import org.norlevik.aprox.depgraph.model.Workspace;
import org.norlevik.aprox.depgraph.vertx.AbstractDepgraphResource;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * Reads a project's graph into a workspace from the store the route names.
 */
public class ResolverResource
    extends AbstractDepgraphResource
{
    private final StoreDataManager data;

    private final PomReader reader;

    public ResolverResource( final Map<String, Workspace> workspaces, final StoreDataManager data,
                             final PomReader reader )
    {
        super( workspaces );
        this.data = data;
        this.reader = reader;
    }

    public void resolveGraph( final HttpServerRequest request )
        throws Exception
    {
        resolve( request, false );
    }

    public void resolveIncomplete( final HttpServerRequest request )
        throws Exception
    {
        resolve( request, true );
    }

    /**
     * Reads the project (or the incomplete projects of its graph) and what they lead to; answers
     * the project's graph.
     */
    private void resolve( final HttpServerRequest request, final boolean incomplete )
        throws Exception
    {
        final Workspace ws = workspace( request );
        // The store is looked up only for an existing workspace; a null here, for either reason,
        // ends the handler with no further output of its own.
        final StoreKey from = ws == null ? null : store( request, data, request.params()
                                                                              .get( "from" ) );
        if ( from != null )
        {
            final List<String> root = List.of( gav( request ) );
            final Set<String> starts = ws.projectsOf( root, null );
            if ( incomplete )
            {
                // Projects already in the workspace's read set are dropped, so only projects never
                // read serve as starting points.
                starts.removeAll( ws.getRead() );
            }
            reader.resolve( ws, from, incomplete ? starts : root );
            // The graph is taken after reading, so it includes whatever the reader added.
            ResponseUtils.json( request, 200, relationships( ws.graphOf( root, null ) ) );
        }
    }
}
