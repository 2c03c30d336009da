/*
 * Mirrors the store definition files of the data folder in a git repository and gives their
 * history. As a StoreDataListener, storeChanged stages the written or deleted file and commits it
 * with the change summary. getChangelog turns the log of a path into JSON items, and push and pull
 * move commits to and from the configured remote. All four public methods are synchronized on the
 * manager, so calls from listeners and HTTP handlers reach the one repository one at a time. A
 * successful pull reloads the definitions through the StoreDataManager, so memory follows the
 * merged files.
 */
package org.norlevik.aprox.revisions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.api.MergeResult;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.norlevik.aprox.core.data.StoreDataListener;
import org.norlevik.aprox.core.data.StoreDataManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vertx.java.core.json.JsonObject;

/**
 * Keeps the store definitions in a git repository: commits each change, gives the changelog of a
 * path, and pushes to and pulls from the remote in the settings.
 */
public class RevisionsManager
    implements StoreDataListener
{
    private final Logger logger = LoggerFactory.getLogger( getClass() );

    /**
     * Gives the data folder, which is both the git work tree and the base of every path, and is
     * reloaded after a pull.
     */
    private final StoreDataManager data;

    private final Git git;

    /**
     * Name or URL of the remote; when it is null, push and pull return null without touching git.
     */
    private final String remote;

    public RevisionsManager( final StoreDataManager data, final String remote, final String user )
        throws IOException, GitAPIException
    {
        this.data = data;
        this.remote = remote;
        final File dir = data.getDataDir();
        // An existing .git folder is reopened, so earlier history is kept; otherwise a new
        // repository is made in the data folder.
        git = new File( dir, Constants.DOT_GIT ).isDirectory() ? Git.open( dir ) : Git.init()
                                                                                        .setDirectory( dir )
                                                                                        .call();
        // commits and merges are made as the user of the settings
        final StoredConfig config = git.getRepository()
                                       .getConfig();
        // The repository config is rewritten and saved on every start, so a changed user applies
        // to later commits only, and earlier commits keep their author.
        config.setString( "user", null, "name", user );
        config.setString( "user", null, "email", "" );
        config.save();
    }

    @Override
    public synchronized void storeChanged( final File file, final String summary )
    {
        final String path = path( file );
        try
        {
            // A file that no longer exists was deleted, so it is removed from the index instead of
            // added.
            if ( file.exists() )
            {
                git.add()
                   .addFilepattern( path )
                   .call();
            }
            else
            {
                git.rm()
                   .addFilepattern( path )
                   .call();
            }
            git.commit()
               .setMessage( summary )
               .call();
        }
        catch ( final GitAPIException e )
        {
            // A failing add, rm or commit is only logged, and storeChanged does not throw, so the
            // caller is not told.
            logger.error( "Cannot commit: " + summary, e );
        }
    }

    /**
     * The commits that touched the file or folder under the data folder (the data folder: all),
     * newest first.
     */
    public synchronized List<JsonObject> getChangelog( final File file )
        throws IOException, GitAPIException
    {
        final String path = path( file );
        final List<JsonObject> items = new ArrayList<>();
        // A repository with no commit has no HEAD, and git log needs one, so an empty list is
        // returned instead.
        if ( git.getRepository()
                .resolve( Constants.HEAD ) == null )
        {
            return items;
        }
        final LogCommand log = git.log();
        if ( !path.isEmpty() )
        {
            log.addPath( path );
        }
        for ( final RevCommit commit : log.call() )
        {
            // getCommitTime is in seconds. Multiplying by 1000L in long arithmetic gives
            // milliseconds without int overflow: 5,000,000 s gives 5,000,000,000 ms, above the int
            // limit of 2,147,483,647.
            items.add( new JsonObject().putString( "id", commit.getName() )
                                       .putNumber( "timestamp", commit.getCommitTime() * 1000L )
                                       .putString( "user", commit.getAuthorIdent()
                                                                 .getName() )
                                       .putString( "summary", commit.getFullMessage() ) );
        }
        return items;
    }

    /**
     * Pushes the current branch to the remote; the head commit, or null when no remote is set.
     * Throws IllegalStateException with the reason when the remote rejects the push.
     */
    public synchronized String push()
        throws IOException, GitAPIException
    {
        if ( remote == null )
        {
            return null;
        }
        final List<String> rejected = new ArrayList<>();
        // Only the current branch is pushed, by its short name, to the ref of the same name on the
        // remote.
        for ( final PushResult result : git.push()
                                           .setRemote( remote )
                                           .add( git.getRepository()
                                                    .getBranch() )
                                           .call() )
        {
            for ( final RemoteRefUpdate update : result.getRemoteUpdates() )
            {
                final RemoteRefUpdate.Status status = update.getStatus();
                // OK and UP_TO_DATE count as success; every other status, for each ref of each
                // result, is collected so one exception reports them all.
                if ( status != RemoteRefUpdate.Status.OK && status != RemoteRefUpdate.Status.UP_TO_DATE )
                {
                    // Each entry reads ref, status, then a hint: a non-fast-forward gets ", pull
                    // first", and other statuses get the remote's message if it sent one, for
                    // example "refs/heads/main REJECTED_NONFASTFORWARD, pull first".
                    rejected.add( update.getRemoteName() + " " + status
                                    + ( status == RemoteRefUpdate.Status.REJECTED_NONFASTFORWARD ? ", pull first"
                                                    : update.getMessage() == null ? "" : ", " + update.getMessage() ) );
                }
            }
        }
        if ( !rejected.isEmpty() )
        {
            throw new IllegalStateException( "Push to " + remote + " rejected: " + rejected );
        }
        return head();
    }

    /**
     * Fetches and merges from the remote, then re-reads the definitions; the head commit, or null
     * when no remote is set. A merge that fails is undone, and throws IllegalStateException naming
     * the files in conflict.
     */
    public synchronized String pull()
        throws IOException, GitAPIException
    {
        if ( remote == null )
        {
            return null;
        }
        // The full ref name, such as refs/heads/main, serves both as the fetch refspec and as the
        // key that picks the fetched ref out of what the remote advertised.
        final String branch = git.getRepository()
                                 .getFullBranch();
        final MergeResult result = git.merge()
                                      .include( git.fetch()
                                                   .setRemote( remote )
                                                   .setRefSpecs( branch )
                                                   .call()
                                                   .getAdvertisedRef( branch ) )
                                      .call();
        // Up-to-date, fast-forward and merged results count as successful; the rest are undone
        // here.
        if ( !result.getMergeStatus()
                    .isSuccessful() )
        {
            // a failed merge leaves HEAD where it was: back to it, with no merge under way
            git.reset()
               .setMode( ResetCommand.ResetType.HARD )
               .call();
            // Conflicts name the files whose content clashed; when that map is null, the failing
            // paths are listed instead.
            throw new IllegalStateException( "Merge from " + remote + " " + result.getMergeStatus() + ", files in conflict: "
                            + ( result.getConflicts() == null ? result.getFailingPaths() : result.getConflicts()
                                                                                                  .keySet() ) );
        }
        // The reload happens only after a successful merge, so the in-memory definitions match the
        // files now in the work tree.
        data.reload();
        return head();
    }

    /**
     * Expects a file under the data folder, since a file outside it gives a path starting with
     * "..". With '\' as separator, remote\central.json under the data folder becomes
     * remote/central.json, and the data folder itself gives an empty string.
     */
    private String path( final File file )
    {
        return data.getDataDir()
                   .toPath()
                   .relativize( file.toPath() )
                   .toString()
                   .replace( File.separatorChar, '/' );
    }

    /**
     * Gives the hex id of the HEAD commit, which relies on a commit existing, as it does after a
     * push or a successful merge.
     */
    private String head()
        throws IOException
    {
        return git.getRepository()
                  .resolve( Constants.HEAD )
                  .getName();
    }
}
