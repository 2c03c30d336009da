/*
 * Turns the relationships stored in a workspace into three text forms. dotfile writes one labelled
 * edge per relationship of the route project's graph, and tree walks declared relationships
 * depth-first from each root in the body. The two BOM handlers differ only in where the POM's own
 * coordinates come from, the route or the body's "output" field, and both list the projects that
 * projectsOf yields for the body's roots.
 */
package org.norlevik.aprox.depgraph.vertx.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.norlevik.aprox.depgraph.model.Relationship;
import org.norlevik.aprox.depgraph.model.Workspace;
import org.norlevik.aprox.depgraph.vertx.AbstractDepgraphResource;
import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonObject;

/**
 * A workspace's graphs as Graphviz dot text, an indented text tree, or a BOM POM.
 */
public class GraphRenderingResource
    extends AbstractDepgraphResource
{
    public GraphRenderingResource( final Map<String, Workspace> workspaces )
    {
        super( workspaces );
    }

    public void dotfile( final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            // The route's project both names the digraph and is the only root of the graph drawn.
            final StringBuilder dot = new StringBuilder( "digraph \"" + gav( request ) + "\" {\n" );
            for ( final Relationship rel : ws.graphOf( List.of( gav( request ) ), null ) )
            {
                dot.append( "  \"" + rel.declaring() + "\" -> \"" + rel.target() + "\" [label=\"" + rel.type() + "\"];\n" );
            }
            text( request, "text/x-graphviz", dot.append( "}\n" )
                                                 .toString() );
        }
    }

    public void tree( final Buffer body, final HttpServerRequest request )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            final StringBuilder tree = new StringBuilder();
            for ( final String root : roots( new JsonObject( body.toString() ) ) )
            {
                // Each root starts at column zero; its children start two spaces in because branch
                // indents by the path length, which is one here.
                tree.append( root )
                    .append( '\n' );
                branch( ws, tree, new ArrayList<>( List.of( root ) ) );
            }
            text( request, "text/plain", tree.toString() );
        }
    }

    public void bomFor( final Buffer body, final HttpServerRequest request )
    {
        bom( request, gav( request ), new JsonObject( body.toString() ) );
    }

    public void bomForDTO( final Buffer body, final HttpServerRequest request )
    {
        final JsonObject json = new JsonObject( body.toString() );
        bom( request, json.getString( "output" ), json );
    }

    /**
     * Appends a line for each unmanaged relationship of the last project on the path, two spaces
     * in per level, expanding each target not already on the path.
     */
    private static void branch( final Workspace ws, final StringBuilder tree, final List<String> path )
    {
        // The path is shared and changed in place: its last element is the project being expanded
        // and its size sets the indentation.
        for ( final Relationship rel : ws.getDeclared( path.get( path.size() - 1 ) ) )
        {
            // Managed relationships are left out, along with any project reachable only through
            // them.
            if ( !rel.managed() )
            {
                tree.append( "  ".repeat( path.size() ) + rel.target() + " " + rel.type()
                    + ( rel.scope() == null ? "" : " " + rel.scope() ) + "\n" );
                // A target already on the path is still printed but not expanded, which stops
                // cycles: with a declaring b and b declaring a, the tree is a, then b two spaces
                // in, then a four spaces in, and the walk returns.
                if ( !path.contains( rel.target() ) )
                {
                    path.add( rel.target() );
                    branch( ws, tree, path );
                    // Removing the last element restores the path, so later siblings at this level
                    // see the same ancestors.
                    path.remove( path.size() - 1 );
                }
            }
        }
    }

    /**
     * A POM with those coordinates managing the roots and every project they reach through
     * dependencies.
     */
    private void bom( final HttpServerRequest request, final String gav, final JsonObject json )
    {
        final Workspace ws = workspace( request );
        if ( ws != null )
        {
            // The coordinates string is split on colons and coordinates reads the first three
            // parts, so "g:a:1.0" gives groupId g, artifactId a and version 1.0.
            final String[] output = gav.split( ":" );
            final StringBuilder pom =
                new StringBuilder( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project xmlns=\"http://maven.apache.org/POM/4.0.0\">\n"
                    + "  <modelVersion>4.0.0</modelVersion>\n" + coordinates( output, "  " )
                    + "  <packaging>pom</packaging>\n  <dependencyManagement>\n    <dependencies>\n" );
            for ( final String project : ws.projectsOf( roots( json ), Relationship.Type.DEPENDENCY ) )
            {
                pom.append( "      <dependency>\n" + coordinates( project.split( ":" ), "        " ) + "      </dependency>\n" );
            }
            text( request, "application/xml", pom.append( "    </dependencies>\n  </dependencyManagement>\n</project>\n" )
                                                 .toString() );
        }
    }

    private static String coordinates( final String[] gav, final String indent )
    {
        // Needs at least three parts: with fewer, reading gav[2] throws, and parts after the third
        // are ignored.
        return indent + "<groupId>" + gav[0] + "</groupId>\n" + indent + "<artifactId>" + gav[1] + "</artifactId>\n"
            + indent + "<version>" + gav[2] + "</version>\n";
    }
}
