package org.norlevik.aprox.bind.vertx;

import java.io.IOException;

import org.norlevik.aprox.core.bind.vertx.util.ResponseUtils;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * A call of a core method that may fail with an IOException, which the older routes let no further.
 */
public interface IoCall
{
    void call()
        throws IOException;

    /**
     * Makes the call; a failure answers 500 with its reason.
     */
    static void answer( final HttpServerRequest request, final IoCall call )
    {
        try
        {
            call.call();
        }
        catch ( final IOException e )
        {
            ResponseUtils.error( request, 500, e.getMessage() );
        }
    }
}
