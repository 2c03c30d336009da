package org.norlevik.aprox.depgraph.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.norlevik.aprox.core.model.StoreKey;

/**
 * A named graph held in memory: the relationships each read project declares, the store each was
 * read from, the errors met reading them, and string metadata per project.
 */
public final class Workspace
{
    private final Map<String, List<Relationship>> declared = new TreeMap<>();

    private final Map<String, StoreKey> sources = new TreeMap<>();

    private final Map<String, String> errors = new TreeMap<>();

    private final Map<String, Map<String, String>> metadata = new TreeMap<>();

    public synchronized Workspace copy()
    {
        final Workspace copy = new Workspace();
        copy.declared.putAll( declared );
        copy.sources.putAll( sources );
        copy.errors.putAll( errors );
        for ( final Map.Entry<String, Map<String, String>> entry : metadata.entrySet() )
        {
            copy.metadata.put( entry.getKey(), new TreeMap<>( entry.getValue() ) );
        }
        return copy;
    }

    /**
     * Records a project read from the source store, replacing what it declared before; a null
     * error clears its error.
     */
    public synchronized void setProject( final String gav, final StoreKey source, final List<Relationship> rels,
                                         final String error )
    {
        sources.put( gav, source );
        declared.put( gav, rels );
        if ( error == null )
        {
            errors.remove( gav );
        }
        else
        {
            errors.put( gav, error );
        }
    }

    public synchronized StoreKey getSource( final String gav )
    {
        return sources.get( gav );
    }

    /**
     * The projects whose POM was read, sorted.
     */
    public synchronized Set<String> getRead()
    {
        return new TreeSet<>( sources.keySet() );
    }

    /**
     * Every project the workspace knows: read, declaring, targeted or given metadata; sorted.
     */
    public synchronized Set<String> getProjects()
    {
        final Set<String> projects = new TreeSet<>( sources.keySet() );
        projects.addAll( metadata.keySet() );
        for ( final Relationship rel : getRelationships() )
        {
            projects.add( rel.declaring() );
            projects.add( rel.target() );
        }
        return projects;
    }

    public synchronized Set<Relationship> getRelationships()
    {
        final Set<Relationship> all = new LinkedHashSet<>();
        for ( final List<Relationship> rels : declared.values() )
        {
            all.addAll( rels );
        }
        return all;
    }

    public synchronized List<Relationship> getDeclared( final String gav )
    {
        return declared.getOrDefault( gav, Collections.emptyList() );
    }

    public synchronized List<Relationship> getTargeting( final String gav )
    {
        final List<Relationship> rels = new ArrayList<>();
        for ( final Relationship rel : getRelationships() )
        {
            if ( rel.target()
                    .equals( gav ) )
            {
                rels.add( rel );
            }
        }
        return rels;
    }

    public synchronized Map<String, String> getErrors()
    {
        return new TreeMap<>( errors );
    }

    public synchronized Map<String, String> getMetadata( final String gav )
    {
        return new TreeMap<>( metadata.getOrDefault( gav, Collections.emptyMap() ) );
    }

    /**
     * Merges the values into the project's metadata; gives the result.
     */
    public synchronized Map<String, String> updateMetadata( final String gav, final Map<String, String> values )
    {
        metadata.computeIfAbsent( gav, k -> new TreeMap<>() )
                .putAll( values );
        return getMetadata( gav );
    }

    /**
     * The relationships reachable from the roots over relationships that are not managed (of the
     * given type only, when one is given).
     */
    public synchronized Set<Relationship> graphOf( final Collection<String> roots, final Relationship.Type type )
    {
        final Set<Relationship> graph = new LinkedHashSet<>();
        final Set<String> seen = new TreeSet<>();
        final Deque<String> todo = new ArrayDeque<>( roots );
        while ( !todo.isEmpty() )
        {
            final String gav = todo.poll();
            if ( seen.add( gav ) )
            {
                for ( final Relationship rel : getDeclared( gav ) )
                {
                    if ( !rel.managed() && ( type == null || rel.type() == type ) )
                    {
                        graph.add( rel );
                        todo.add( rel.target() );
                    }
                }
            }
        }
        return graph;
    }

    /**
     * The roots and every project in their graph, sorted.
     */
    public synchronized Set<String> projectsOf( final Collection<String> roots, final Relationship.Type type )
    {
        final Set<String> projects = new TreeSet<>( roots );
        for ( final Relationship rel : graphOf( roots, type ) )
        {
            projects.add( rel.target() );
        }
        return projects;
    }

    /**
     * The projects in the graph of the project, each after all it points to; a cycle is broken
     * where it is met.
     */
    public synchronized List<String> buildOrder( final String gav )
    {
        final List<String> order = new ArrayList<>();
        visit( gav, new TreeSet<>(), order );
        return order;
    }

    private void visit( final String gav, final Set<String> seen, final List<String> order )
    {
        if ( seen.add( gav ) )
        {
            for ( final Relationship rel : getDeclared( gav ) )
            {
                if ( !rel.managed() )
                {
                    visit( rel.target(), seen, order );
                }
            }
            order.add( gav );
        }
    }

    /**
     * The project, its parent, that one's parent and so on, ending before a repeat.
     */
    public synchronized List<String> ancestry( final String gav )
    {
        final List<String> line = new ArrayList<>();
        String next = gav;
        while ( next != null && !line.contains( next ) )
        {
            line.add( next );
            final String current = next;
            next = null;
            for ( final Relationship rel : getDeclared( current ) )
            {
                next = rel.type() == Relationship.Type.PARENT ? rel.target() : next;
            }
        }
        return line;
    }
}
