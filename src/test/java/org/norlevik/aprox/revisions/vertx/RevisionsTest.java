/*
 * Runs two TestServers that share one temporary bare git repository, passed to them as their
 * revisions remote through a system property. The tests check changelogs of store changes, which
 * come newest first. They also check push of the data head to the remote, pull into the other
 * server, a push refused once the remote has moved ahead, and a conflicting pull that is rolled
 * back. The rule chain makes sure the remote and the property exist before either server starts
 * and are removed only after both stop. The helpers at the end read the "head" field and the
 * "items" array from JSON answers.
 */
package org.norlevik.aprox.revisions.vertx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;
import org.norlevik.aprox.core.bind.vertx.TestServer;
import org.vertx.java.core.json.JsonObject;

/**
 * Two servers sharing a bare repository as their remote.
 */
public class RevisionsTest
{
    /**
     * Before the test, creates a bare repository in the folder and publishes its path; after the
     * test, removes the property and then the folder.
     */
    private final TemporaryFolder remote = new TemporaryFolder()
    {
        @Override
        protected void before()
            throws Throwable
        {
            // This must run first, because it creates the folder that getRoot() returns; getRoot()
            // fails before that.
            super.before();
            Git.init()
               .setBare( true )
               .setDirectory( getRoot() )
               .call()
               .close();
            // The property is set here, in the outermost rule, so it is already in place when the
            // two servers, which are inner rules, start.
            System.setProperty( "aprox.revisions.remote", getRoot().getPath() );
        }

        @Override
        protected void after()
        {
            // Clearing the property keeps the remote from leaking into other tests that run in the
            // same JVM.
            System.clearProperty( "aprox.revisions.remote" );
            super.after();
        }
    };

    private final TestServer server = new TestServer();

    private final TestServer other = new TestServer();

    /**
     * The remote rule wraps server, which wraps other, so setup runs remote, server, other, and
     * teardown runs in the reverse order.
     */
    @Rule
    public RuleChain chain = RuleChain.outerRule( remote )
                                      .around( server )
                                      .around( other );

    @Test
    public void changelogOfAPathNewestFirst()
        throws Exception
    {
        server.send( "POST", "/admin/hosted", "{\"name\":\"local\"}" );
        server.send( "POST", "/admin/remote", "{\"name\":\"central\",\"url\":\"http://127.0.0.1:1/\"}" );
        // Even an empty update counts as a change and produces its own changelog entry.
        server.send( "PUT", "/admin/hosted/local", "{}" );
        // Each summary is "Create", "Update" or "Delete" followed by type:name, and the newest
        // entry comes first.
        assertEquals( List.of( "Update hosted:local", "Create remote:central", "Create hosted:local" ),
                      summaries( server, "/admin/revisions/data/changelog/" ) );
        // Filtering by "hosted" drops the remote entry, so index 0 is the update and index 1 is
        // the creation.
        final JsonObject item = items( server, "/admin/revisions/data/changelog/hosted" ).get( 1 );
        assertEquals( "Create hosted:local", item.getString( "summary" ) );
        assertEquals( "aprox", item.getString( "user" ) );
        // A commit id is 40 characters, the length of a hex SHA-1.
        assertEquals( 40, item.getString( "id" )
                              .length() );
    }

    @Test
    public void storeChangelogFollowsCreateAndDelete()
        throws Exception
    {
        server.send( "POST", "/admin/hosted", "{\"name\":\"local\"}" );
        server.send( "POST", "/admin/hosted", "{\"name\":\"other\"}" );
        server.send( "DELETE", "/admin/hosted/local", null );
        // The changelog of one store leaves out the creation of hosted:other and still lists the
        // deleted store's history.
        assertEquals( List.of( "Delete hosted:local", "Create hosted:local" ),
                      summaries( server, "/revisions/changelog/store/hosted/local" ) );
    }

    @Test
    public void pushSendsTheHeadToTheRemote()
        throws Exception
    {
        server.send( "POST", "/admin/hosted", "{\"name\":\"local\"}" );
        // The push answers with the commit it sent, which must become HEAD of the bare remote.
        final String head = head( server, "/admin/revisions/data/push" );
        try (Git git = Git.open( remote.getRoot() ))
        {
            assertEquals( head, git.getRepository()
                                   .resolve( "HEAD" )
                                   .getName() );
        }
    }

    @Test
    public void pulledStoresAreServed()
        throws Exception
    {
        server.send( "POST", "/admin/hosted", "{\"name\":\"local\"}" );
        final String head = head( server, "/admin/revisions/data/push" );
        // Before pulling, the second server does not know the store.
        assertEquals( 404, other.send( "GET", "/admin/hosted/local", null )
                                .statusCode() );
        // The pull answers with the head it reached, which is the commit the first server pushed.
        assertEquals( head, head( other, "/admin/revisions/data/pull" ) );
        assertEquals( 200, other.send( "GET", "/admin/hosted/local", null )
                                .statusCode() );
    }

    @Test
    public void pushBehindTheRemoteIsRefused()
        throws Exception
    {
        other.send( "POST", "/admin/hosted", "{\"name\":\"theirs\"}" );
        final String theirs = head( other, "/admin/revisions/data/push" );
        server.send( "POST", "/admin/hosted", "{\"name\":\"ours\"}" );
        final HttpResponse<String> push = server.send( "GET", "/admin/revisions/data/push", null );
        // The second server pushed first, so the first server's commit is not based on the remote
        // HEAD and its push is refused.
        assertEquals( 409, push.statusCode() );
        // The body is used as the failure message, so a failed check shows what the server said.
        assertTrue( push.body(), push.body()
                                     .contains( "pull first" ) );
        try (Git git = Git.open( remote.getRoot() ))
        {
            // A refused push leaves the remote HEAD at the other server's commit.
            assertEquals( theirs, git.getRepository()
                                     .resolve( "HEAD" )
                                     .getName() );
        }
    }

    @Test
    public void conflictingPullIsUndone()
        throws Exception
    {
        server.send( "POST", "/admin/hosted", "{\"name\":\"alpha\"}" );
        head( server, "/admin/revisions/data/push" );
        head( other, "/admin/revisions/data/pull" );
        server.send( "PUT", "/admin/hosted/alpha", "{\"description\":\"ours\"}" );
        other.send( "PUT", "/admin/hosted/alpha", "{\"description\":\"theirs\"}" );
        // Both servers started from the same commit and changed the same store file differently,
        // and only the second server has pushed.
        head( other, "/admin/revisions/data/push" );
        final HttpResponse<String> pull = server.send( "GET", "/admin/revisions/data/pull", null );
        assertEquals( 409, pull.statusCode() );
        // The conflict answer names the file that clashed.
        assertTrue( pull.body(), pull.body()
                                     .contains( "hosted/alpha.json" ) );
        final File file = new File( server.getHome(), "data/hosted/alpha.json" );
        // The pull was undone, so the local store file still holds "ours".
        assertEquals( "ours", new JsonObject( Files.readString( file.toPath() ) ).getString( "description" ) );
        server.send( "POST", "/admin/hosted", "{\"name\":\"later\"}" );
        // After the rollback, new changes still commit normally and appear as the newest changelog
        // entry.
        assertEquals( "Create hosted:later", summaries( server, "/admin/revisions/data/changelog/" ).get( 0 ) );
    }

    /**
     * Sends a GET and returns the "head" field of the JSON answer.
     */
    private static String head( final TestServer on, final String path )
        throws Exception
    {
        return new JsonObject( on.send( "GET", path, null )
                                 .body() ).getString( "head" );
    }

    /**
     * Collects the "items" array of a GET's JSON answer in its order, casting each element to a
     * JsonObject.
     */
    private static List<JsonObject> items( final TestServer on, final String path )
        throws Exception
    {
        final List<JsonObject> items = new ArrayList<>();
        new JsonObject( on.send( "GET", path, null )
                          .body() ).getArray( "items" )
                                   .forEach( item -> items.add( (JsonObject) item ) );
        return items;
    }

    /**
     * Maps the items from the answer to their "summary" strings, keeping their order.
     */
    private static List<String> summaries( final TestServer on, final String path )
        throws Exception
    {
        final List<String> summaries = new ArrayList<>();
        items( on, path ).forEach( item -> summaries.add( item.getString( "summary" ) ) );
        return summaries;
    }
}
