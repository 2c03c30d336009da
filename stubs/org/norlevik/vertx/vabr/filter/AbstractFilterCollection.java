// Stand-in for the router library, written from its callers in this project.
package org.norlevik.vertx.vabr.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters a filter table registers, in registration order.
 */
public abstract class AbstractFilterCollection
{
    private final List<FilterBinding> filters = new ArrayList<FilterBinding>();

    protected void bind( final FilterBinding filter )
    {
        filters.add( filter );
    }

    public List<FilterBinding> getFilters()
    {
        return filters;
    }
}
