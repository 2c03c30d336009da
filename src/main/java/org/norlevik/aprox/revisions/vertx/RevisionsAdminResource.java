/*
 * Handles the admin routes for the store definitions' git history. doGet answers with the
 * changelog of a path under the data folder. Push and pull go through head, which turns the
 * RevisionsManager result, or its IllegalStateException, into an HTTP answer.
 */
package org.norlevik.aprox.revisions.vertx;

import java.io.File;
import java.util.concurrent.Callable;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.norlevik.aprox.revisions.RevisionsManager;
import org.vertx.java.core.http.HttpServerRequest;
import org.vertx.java.core.json.JsonObject;

/**
 * The changelog of the store definitions, and pushing them to and pulling them from the remote.
 */
public class RevisionsAdminResource
{
    private final RevisionsManager revisions;

    private final StoreDataManager data;

    public RevisionsAdminResource( final RevisionsManager revisions, final StoreDataManager data )
    {
        this.revisions = revisions;
        this.data = data;
    }

    public void doGet( final HttpServerRequest request )
        throws Exception
    {
        // The path parameter is joined under the data folder: "/a/b" gives data/a/b, whose
        // changelog path is a/b.
        final File file = new File( data.getDataDir(), request.params()
                                                              .get( "path" ) );
        ResponseUtils.json( request, 200, ResponseUtils.items( revisions.getChangelog( file ) ) );
    }

    public void pushDataGitUpdates( final HttpServerRequest request )
        throws Exception
    {
        head( request, revisions::push );
    }

    public void pullDataGitUpdates( final HttpServerRequest request )
        throws Exception
    {
        head( request, revisions::pull );
    }

    /**
     * Answers with the head the call gives; 409 when it gives none (no remote) or throws
     * IllegalStateException (a push rejected, a merge that fails).
     */
    private void head( final HttpServerRequest request, final Callable<String> call )
        throws Exception
    {
        final String head;
        try
        {
            // Only IllegalStateException becomes a 409 here; IOException, GitAPIException and any
            // other failure propagate to the caller.
            head = call.call();
        }
        catch ( final IllegalStateException e )
        {
            ResponseUtils.error( request, 409, e.getMessage() );
            // Returning here keeps the null check below from sending a second response.
            return;
        }
        if ( head == null )
        {
            ResponseUtils.error( request, 409, "No remote is set in aprox.revisions.remote" );
        }
        else
        {
            // On success the answer is 200, with a JSON object whose head field holds the commit
            // id.
            ResponseUtils.json( request, 200, new JsonObject().putString( "head", head ) );
        }
    }
}
