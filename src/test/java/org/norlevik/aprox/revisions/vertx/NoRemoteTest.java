/*
 * Checks that, on a server started without the revisions remote property, both push and pull of
 * the revisions data answer 409 Conflict.
 */
package org.norlevik.aprox.revisions.vertx;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.norlevik.aprox.core.bind.vertx.TestServer;

public class NoRemoteTest
{
    @Rule
    public TestServer server = new TestServer();

    @Test
    public void pushAndPullNeedARemote()
        throws Exception
    {
        // A GET on these admin paths triggers the push or the pull.
        assertEquals( 409, server.send( "GET", "/admin/revisions/data/push", null )
                                 .statusCode() );
        assertEquals( 409, server.send( "GET", "/admin/revisions/data/pull", null )
                                 .statusCode() );
    }
}
