package org.norlevik.aprox.core.bind.vertx;

import org.vertx.java.core.buffer.Buffer;
import org.vertx.java.core.http.HttpServerRequest;

/**
 * The API root, which points at the version info.
 */
public class RootResource
{
    public void rootStats( final Buffer body, final HttpServerRequest request )
    {
        request.resume()
               .response()
               .setStatusCode( 303 )
               .putHeader( "Location", "/stats/version-info" )
               .end();
    }
}
