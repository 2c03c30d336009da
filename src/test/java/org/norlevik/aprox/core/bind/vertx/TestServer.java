/*
 * A JUnit rule that starts a Launcher for each test on a free loopback port, with a fresh
 * temporary home, and stops it afterwards. Tests reach the server through send or sendForBytes,
 * which share one HttpClient and one request builder. getHome lets tests inspect or plant files in
 * the server's storage.
 */
package org.norlevik.aprox.core.bind.vertx;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.rules.ExternalResource;

/**
 * A server started by the launcher on a free loopback port, with a temporary home; a JUnit rule.
 */
public class TestServer
    extends ExternalResource
{
    /**
     * Pinned to HTTP/1.1 so requests go out without the client's default attempt to upgrade to
     * HTTP/2.
     */
    private final HttpClient client = HttpClient.newBuilder()
                                                 .version( HttpClient.Version.HTTP_1_1 )
                                                 .build();

    private File home;

    private int port;

    private Launcher launcher;

    @Override
    protected void before()
        throws Exception
    {
        home = Files.createTempDirectory( "aprox-home" )
                    .toFile();
        // Port 0 makes the OS pick a free port; the socket is closed so the Launcher can bind that
        // port.
        try (ServerSocket socket = new ServerSocket( 0 ))
        {
            port = socket.getLocalPort();
        }
        launcher = Launcher.start( home, "127.0.0.1", port );
    }

    @Override
    protected void after()
    {
        // Stops only the launcher; home is left as is.
        launcher.stop();
    }

    public File getHome()
    {
        return home;
    }

    public String url( final String path )
    {
        // path is appended as given, so it must begin with "/".
        return "http://127.0.0.1:" + port + path;
    }

    /**
     * Sends the request (a body for any method when not null) and gives the answer as text.
     */
    public HttpResponse<String> send( final String method, final String path, final String body )
        throws Exception
    {
        return client.send( request( method, path, body ), HttpResponse.BodyHandlers.ofString() );
    }

    public HttpResponse<byte[]> sendForBytes( final String method, final String path, final String body )
        throws Exception
    {
        // For answers whose bytes must not pass through text decoding.
        return client.send( request( method, path, body ), HttpResponse.BodyHandlers.ofByteArray() );
    }

    private HttpRequest request( final String method, final String path, final String body )
    {
        // Each request times out after 30 seconds; a null body sends none, otherwise the text is
        // sent as UTF-8.
        return HttpRequest.newBuilder( URI.create( url( path ) ) )
                          .timeout( Duration.ofSeconds( 30 ) )
                          .method( method, body == null ? HttpRequest.BodyPublishers.noBody()
                                          : HttpRequest.BodyPublishers.ofString( body ) )
                          .build();
    }
}
