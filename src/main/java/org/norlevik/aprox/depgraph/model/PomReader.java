/*
 * Builds a workspace's relationship graph by fetching POMs from a store through the content
 * manager and parsing them with the JDK's DOM parser. resolve walks outward from the start
 * projects. For each project, read fetches its POM, load assembles it with its parents' properties
 * and managed entries into a Model, and managed adds entries from imported BOMs. relationships
 * then turns the result into parent, dependency, plugin, plugin dependency, extension and BOM
 * relationships. Missing versions come from the first matching managed entry, ${...} references
 * from the model's properties, and a project that fails is stored with no relationships and its
 * error message.
 */
package org.norlevik.aprox.depgraph.model;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.norlevik.aprox.core.content.ContentManager;
import org.norlevik.aprox.core.content.StoreResource;
import org.norlevik.aprox.core.model.StoreKey;
import org.norlevik.aprox.depgraph.model.Relationship.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads projects' POMs from a store into a workspace, working out groupIds, versions and
 * properties through parents, and missing versions through managed entries and imported BOMs.
 */
public class PomReader
{
    /**
     * Matches one ${name} reference, with the name in group 1.
     */
    private static final Pattern VARIABLE = Pattern.compile( "\\$\\{([^}]+)\\}" );

    /**
     * The groupId given to plugins that name none.
     */
    private static final String PLUGIN_GROUP = "org.apache.maven.plugins";

    private final Logger logger = LoggerFactory.getLogger( getClass() );

    private final ContentManager content;

    public PomReader( final ContentManager content )
    {
        this.content = content;
    }

    /**
     * The repository path of the project's file with that extension: /g/as/dirs/a/v/a-v.ext.
     */
    public static String path( final String gav, final String extension )
    {
        // Needs at least three colon-separated parts. Example: "org.foo:bar:1.0" with "pom" gives
        // /org/foo/bar/1.0/bar-1.0.pom.
        final String[] parts = gav.split( ":" );
        return "/" + parts[0].replace( '.', '/' ) + "/" + parts[1] + "/" + parts[2] + "/" + parts[1] + "-" + parts[2]
            + "." + extension;
    }

    /**
     * With a store: reads the given projects not yet read and, in turn, every relationship target
     * not yet read, from that store. Without one: reads the given projects again, each from the
     * store it was read from. Gives the projects whose POM was read.
     */
    public List<String> resolve( final Workspace ws, final StoreKey from, final Collection<String> starts )
        throws IOException
    {
        final List<String> read = new ArrayList<>();
        final Set<String> seen = new HashSet<>();
        final Deque<String> todo = new ArrayDeque<>( starts );
        while ( !todo.isEmpty() )
        {
            final String gav = todo.poll();
            final StoreKey source = ws.getSource( gav );
            // With a store, only projects that have no source yet are read, so projects already
            // read are not fetched again; without one, each given project is read again from its
            // recorded source. A project whose POM the store lacks is left unread and out of the
            // result.
            if ( seen.add( gav ) && ( from == null || source == null ) && read( ws, from == null ? source : from, gav ) )
            {
                read.add( gav );
            }
            // Relationships are followed only when a store is given. They are also followed from
            // projects read earlier, so any of their targets not yet read are picked up too.
            for ( final Relationship rel : from == null ? List.<Relationship> of() : ws.getDeclared( gav ) )
            {
                if ( !seen.contains( rel.target() ) )
                {
                    todo.add( rel.target() );
                }
            }
        }
        return read;
    }

    /**
     * The packaging the project's POM in that store names: jar when it names none or can't be read.
     */
    public String packaging( final StoreResource pom )
    {
        try
        {
            return or( text( parse( pom ), "packaging" ), "jar" );
        }
        catch ( final Exception e )
        {
            // Any failure, including a file that isn't well-formed XML, falls back to jar.
            logger.debug( "Cannot read " + pom.getPath(), e );
            return "jar";
        }
    }

    private boolean read( final Workspace ws, final StoreKey key, final String gav )
        throws IOException
    {
        final StoreResource pom = content.retrieve( key, path( gav, "pom" ) );
        if ( pom == null )
        {
            // Without a POM nothing is recorded and the project stays unread.
            return false;
        }
        try
        {
            ws.setProject( gav, key, relationships( key, gav, load( key, gav, Set.of() ) ), null );
        }
        catch ( final Exception e )
        {
            logger.debug( "Cannot read " + gav, e );
            // The project is kept with no relationships, and a failure with no message is stored
            // as "null". A single missing version anywhere in the POM therefore drops every
            // relationship the project declares.
            ws.setProject( gav, key, List.of(), String.valueOf( e.getMessage() ) );
        }
        return true;
    }

    /**
     * A POM with what it inherits: properties, and managed entries (its own first, then its
     * parents'). Null when the store doesn't have it, or can't parse it as a parent or import.
     */
    private Model load( final StoreKey key, final String gav, final Set<String> chain )
        throws Exception
    {
        // A fresh set per call holding each POM on the path down to this one, so one parent's
        // chain doesn't leak into a sibling import.
        final Set<String> seen = new HashSet<>( chain );
        if ( !seen.add( gav ) )
        {
            // Example: a POM whose parent names the POM itself, or A importing B which imports A.
            throw new IllegalStateException( "Cycle of parents or imports through " + gav );
        }
        final StoreResource pom = content.retrieve( key, path( gav, "pom" ) );
        if ( pom == null )
        {
            return null;
        }
        final Element root;
        try
        {
            root = parse( pom );
        }
        catch ( final SAXException e )
        {
            // Bad XML in the project being read, where the chain is empty, becomes that project's
            // recorded error.
            if ( chain.isEmpty() )
            {
                throw e;
            }
            // a parent or imported BOM that can't be parsed is its own project's error, as it is read
            logger.debug( "Cannot parse " + gav + ", read through " + chain, e );
            return null;
        }
        final Model model = new Model( root, seen );
        final Element parent = child( model.root, "parent" );
        if ( parent != null )
        {
            // The parent's coordinates are taken as written, with no property substitution.
            model.parent = text( parent, "groupId" ) + ":" + text( parent, "artifactId" ) + ":" + text( parent, "version" );
            // A parent the store lacks or can't parse gives null: the child is still read and
            // keeps its parent relationship, but inherits nothing.
            final Model up = load( key, model.parent, seen );
            if ( up != null )
            {
                // Parent properties go in first, so the child's own properties, written next,
                // override them.
                model.props.putAll( up.props );
                model.managedDeps.addAll( up.managedDeps );
                model.managedPlugins.addAll( up.managedPlugins );
            }
            // Put after the inherited properties, so it names this POM's own parent even when that
            // parent has a parent.
            model.props.put( "project.parent.version", text( parent, "version" ) );
        }
        for ( final Element prop : children( child( model.root, "properties" ) ) )
        {
            model.props.put( prop.getTagName(), prop.getTextContent()
                                                    .trim() );
        }
        // text of a null element is null, so with no parent element a POM missing groupId or
        // version gets null here. Example: a child with no groupId and parent org.foo:base:1 gets
        // project.groupId org.foo.
        model.props.put( "project.groupId", or( text( model.root, "groupId" ), text( parent, "groupId" ) ) );
        model.props.put( "project.artifactId", text( model.root, "artifactId" ) );
        model.props.put( "project.version", or( text( model.root, "version" ), text( parent, "version" ) ) );
        // Inserted at the front, so own entries come before inherited ones and win entry's
        // first-match lookup.
        model.managedDeps.addAll( 0, children( child( child( model.root, "dependencyManagement" ), "dependencies" ) ) );
        model.managedPlugins.addAll( 0, children( child( child( child( model.root, "build" ), "pluginManagement" ),
                                                         "plugins" ) ) );
        return model;
    }

    /**
     * The model's managed dependencies in its own terms, then those of the BOMs it imports.
     */
    private List<String[]> managed( final StoreKey key, final Model model )
        throws Exception
    {
        // Every element, inherited ones included, is interpolated with this model's properties.
        final List<String[]> entries = new ArrayList<>();
        final List<String[]> boms = new ArrayList<>();
        for ( final Element dep : model.managedDeps )
        {
            final String[] entry = entry( dep, model, null, null );
            ( isBom( entry ) ? boms : entries ).add( entry );
        }
        // Imported entries come after all of this POM's own entries, and a BOM's own imports come
        // after that BOM's entries, so earlier sources win a version lookup.
        for ( final String[] bom : boms )
        {
            // Passes the chain on, so an import that leads back to a POM on the path throws
            // instead of looping.
            final Model imported = load( key, gav( bom ), model.chain );
            if ( imported != null )
            {
                entries.addAll( managed( key, imported ) );
            }
        }
        return entries;
    }

    private List<Relationship> relationships( final StoreKey key, final String gav, final Model model )
        throws Exception
    {
        final List<Relationship> rels = new ArrayList<>();
        if ( model.parent != null )
        {
            rels.add( new Relationship( Type.PARENT, gav, model.parent, null, false ) );
        }
        final List<String[]> managed = managed( key, model );
        for ( final Element dep : children( child( model.root, "dependencies" ) ) )
        {
            final String[] entry = entry( dep, model, null, managed );
            // entry[3] is the scope; a dependency with no version and no managed match fails in
            // gav, and so fails the whole project.
            rels.add( new Relationship( Type.DEPENDENCY, gav, gav( entry ), entry[3], false ) );
        }
        // Only this POM's own management section gives relationships, not inherited entries; they
        // are marked managed and keep their versions as written.
        for ( final Element dep : children( child( child( model.root, "dependencyManagement" ), "dependencies" ) ) )
        {
            final String[] entry = entry( dep, model, null, null );
            rels.add( isBom( entry ) ? new Relationship( Type.BOM, gav, gav( entry ), null, true )
                            : new Relationship( Type.DEPENDENCY, gav, gav( entry ), entry[3], true ) );
        }
        final List<String[]> managedPlugins = new ArrayList<>();
        for ( final Element plugin : model.managedPlugins )
        {
            // Plugin management entries, own and inherited, serve only as version fallbacks for
            // plugins.
            managedPlugins.add( entry( plugin, model, PLUGIN_GROUP, null ) );
        }
        final Element build = child( model.root, "build" );
        // build/plugins gives unmanaged relationships and pluginManagement/plugins gives managed
        // ones; both fill versions the same way.
        plugins( rels, gav, model, children( child( build, "plugins" ) ), managedPlugins, managed, false );
        plugins( rels, gav, model, children( child( child( build, "pluginManagement" ), "plugins" ) ), managedPlugins,
                 managed, true );
        for ( final Element extension : children( child( build, "extensions" ) ) )
        {
            // Extensions get no version fallback, so one without a version fails the project.
            rels.add( new Relationship( Type.EXTENSION, gav, gav( entry( extension, model, null, null ) ), null, false ) );
        }
        return rels;
    }

    private void plugins( final List<Relationship> rels, final String gav, final Model model,
                          final List<Element> plugins, final List<String[]> managedPlugins,
                          final List<String[]> managed, final boolean isManaged )
    {
        for ( final Element plugin : plugins )
        {
            // A plugin's version falls back on plugin management, while its dependencies fall back
            // on dependency management.
            rels.add( new Relationship( Type.PLUGIN, gav, gav( entry( plugin, model, PLUGIN_GROUP, managedPlugins ) ), null,
                                        isManaged ) );
            for ( final Element dep : children( child( plugin, "dependencies" ) ) )
            {
                final String[] entry = entry( dep, model, null, managed );
                rels.add( new Relationship( Type.PLUGIN_DEP, gav, gav( entry ), entry[3], isManaged ) );
            }
        }
    }

    /**
     * The element's groupId (or the default group), artifactId, version (or the first managed
     * one), scope (default compile) and type (default jar), with the model's properties put in.
     */
    private static String[] entry( final Element element, final Model model, final String group,
                                   final List<String[]> managed )
    {
        final String groupId = or( value( element, "groupId", model ), group );
        final String artifactId = value( element, "artifactId", model );
        String version = value( element, "version", model );
        // Stops at the first entry whose groupId and artifactId match; a mismatch leaves version
        // null, so the search goes on. Example: with managed [[g, a, 1], [g, a, 2]], an
        // unversioned g:a gets 1.
        for ( int i = 0; version == null && managed != null && i < managed.size(); i++ )
        {
            final String[] entry = managed.get( i );
            version = Objects.equals( entry[0], groupId ) && Objects.equals( entry[1], artifactId ) ? entry[2] : null;
        }
        // The scope and type defaults mean isBom never meets a null.
        return new String[] { groupId, artifactId, version, or( value( element, "scope", model ), "compile" ),
            or( value( element, "type", model ), "jar" ) };
    }

    private static boolean isBom( final String[] entry )
    {
        // Only scope import together with type pom counts as a BOM.
        return entry[3].equals( "import" ) && entry[4].equals( "pom" );
    }

    /**
     * "g:a:v" of the entry; fails when a part is missing or names an unknown property.
     */
    private static String gav( final String[] entry )
    {
        // Built before the check, so a missing part shows as "null" in the message.
        final String gav = entry[0] + ":" + entry[1] + ":" + entry[2];
        if ( entry[0] == null || entry[1] == null || entry[2] == null || gav.contains( "${" ) )
        {
            throw new IllegalStateException( "Cannot work out the version of " + gav );
        }
        return gav;
    }

    private static String value( final Element element, final String name, final Model model )
    {
        String value = text( element, name );
        // Repeats substitution for up to ten rounds so that properties referring to other
        // properties resolve. An unknown reference is left in place and later makes gav fail.
        for ( int i = 0; value != null && value.contains( "${" ) && i < 10; i++ )
        {
            final Matcher matcher = VARIABLE.matcher( value );
            final StringBuilder result = new StringBuilder();
            while ( matcher.find() )
            {
                final String prop = model.props.get( matcher.group( 1 ) );
                // quoteReplacement makes any $ and \ in a property value literal.
                matcher.appendReplacement( result, Matcher.quoteReplacement( prop == null ? matcher.group() : prop ) );
            }
            value = matcher.appendTail( result )
                           .toString();
        }
        return value;
    }

    private static Element parse( final StoreResource pom )
        throws Exception
    {
        // A new factory with default settings on every call.
        return DocumentBuilderFactory.newInstance()
                                     .newDocumentBuilder()
                                     .parse( pom.getFile() )
                                     .getDocumentElement();
    }

    private static String or( final String value, final String fallback )
    {
        return value == null ? fallback : value;
    }

    private static String text( final Element parent, final String name )
    {
        final Element child = child( parent, name );
        return child == null ? null : child.getTextContent()
                                           .trim();
    }

    private static Element child( final Element parent, final String name )
    {
        for ( final Element child : children( parent ) )
        {
            if ( child.getTagName()
                      .equals( name ) )
            {
                return child;
            }
        }
        return null;
    }

    private static List<Element> children( final Element parent )
    {
        final List<Element> children = new ArrayList<>();
        // A null parent gives an empty list, which lets child and text be chained over missing
        // sections without null checks.
        for ( Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling() )
        {
            if ( node instanceof Element )
            {
                children.add( (Element) node );
            }
        }
        return children;
    }

    /**
     * A parsed POM with its inherited properties and managed entries, and the POMs read to reach it.
     */
    private static final class Model
    {
        private final Element root;

        /**
         * The POMs read to reach this one, itself included, passed on to imports for cycle
         * detection.
         */
        private final Set<String> chain;

        /**
         * Filled in the order parent properties, parent version, own properties, then project
         * coordinates, so later puts win.
         */
        private final Map<String, String> props = new HashMap<>();

        private final List<Element> managedDeps = new ArrayList<>();

        private final List<Element> managedPlugins = new ArrayList<>();

        /**
         * "g:a:v" of the parent element, or null when the POM has none.
         */
        private String parent;

        private Model( final Element root, final Set<String> chain )
        {
            this.root = root;
            this.chain = chain;
        }
    }
}
