/*
 * Answers questions about one project of a workspace, named by the groupId, artifactId and version
 * path parameters. Every per-project handler goes through project, which writes a 404 when the
 * workspace does not hold that gav, and then stops on null. The four typed routes and
 * relationshipsSpecifiedBy all use declared, which differ only in the relationship type they
 * filter by. list answers for the whole workspace and skips the project check.
 */
package org.norlevik.aprox.depgraph.vertx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.depgraph.model.Relationship;
import org.norlevik.aprox.depgraph.model.Relationship.Type;
import org.norlevik.aprox.depgraph.model.Workspace;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonObject;

/**
 * One project of a workspace: what it declares, what targets it, its errors; and the read projects.
 */
public class ProjectResource
    extends AbstractDepgraphResource
{
    public ProjectResource( final Map<String, Workspace> workspaces )
    {
        super( workspaces );
    }

    public void list( final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            // Lists only the projects that have been read, not every project the workspace holds.
            ResponseUtils.json( request, 200, projects( ws.getRead() ) );
        }
    }

    public void dependenciesOf( final HttpServerRequest request )
    {
        declared( request, Type.DEPENDENCY );
    }

    public void parentOf( final HttpServerRequest request )
    {
        declared( request, Type.PARENT );
    }

    public void pluginsOf( final HttpServerRequest request )
    {
        declared( request, Type.PLUGIN );
    }

    public void extensionsOf( final HttpServerRequest request )
    {
        declared( request, Type.EXTENSION );
    }

    public void relationshipsSpecifiedBy( final HttpServerRequest request )
    {
        declared( request, null );
    }

    public void relationshipsTargeting( final HttpServerRequest request )
    {
        final Workspace ws = project( request );
        if ( ws != null )
        {
            ResponseUtils.json( request, 200, relationships( ws.getTargeting( gav( request ) ) ) );
        }
    }

    public void errors( final HttpServerRequest request )
    {
        final Workspace ws = project( request );
        if ( ws != null )
        {
            // A project with no recorded error still gets 200, with {"errors":{}}.
            final Map<String, Object> errors = new TreeMap<>();
            final String error = ws.getErrors()
                                   .get( gav( request ) );
            if ( error != null )
            {
                errors.put( gav( request ), error );
            }
            ResponseUtils.json( request, 200, new JsonObject().putObject( "errors", new JsonObject( errors ) ) );
        }
    }

    /**
     * Answers what the project declares: all of it, or the unmanaged relationships of one type (a
     * missing parent is 404).
     */
    private void declared( final HttpServerRequest request, final Type type )
    {
        final Workspace ws = project( request );
        if ( ws != null )
        {
            final List<Relationship> rels = new ArrayList<>();
            for ( final Relationship rel : ws.getDeclared( gav( request ) ) )
            {
                // && binds tighter than ||. A null type therefore keeps every relationship,
                // managed ones included, while a given type keeps only the unmanaged relationships
                // of that type.
                if ( type == null || rel.type() == type && !rel.managed() )
                {
                    rels.add( rel );
                }
            }
            // Only the parent route treats an empty result as 404. For example, a project with no
            // dependencies gets 200 with an empty relationships array.
            if ( type == Type.PARENT && rels.isEmpty() )
            {
                ResponseUtils.error( request, 404, "No parent: " + gav( request ) );
            }
            else
            {
                ResponseUtils.json( request, 200, relationships( rels ) );
            }
        }
    }

    /**
     * The workspace, when it has the project of the route; answers 400 or 404 and gives null
     * otherwise.
     */
    private Workspace project( final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        // A null ws means workspace has already answered 400 or 404, so the null is passed
        // straight on.
        if ( ws != null && !ws.getProjects()
                              .contains( gav( request ) ) )
        {
            ResponseUtils.error( request, 404, "No such project: " + gav( request ) );
            return null;
        }
        return ws;
    }
}
