// Stand-in for the logging helper, written from its callers in this project.
package org.norlevik.util.logging;

import org.slf4j.LoggerFactory;

/**
 * Logs String.format-style messages over slf4j.
 */
public class Logger
{
    private final org.slf4j.Logger logger;

    public Logger( final Class<?> type )
    {
        logger = LoggerFactory.getLogger( type );
    }

    public void debug( final String format, final Object... args )
    {
        if ( logger.isDebugEnabled() )
        {
            logger.debug( String.format( format, args ) );
        }
    }
}
