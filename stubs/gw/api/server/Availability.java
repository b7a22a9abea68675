package gw.api.server;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the PolicyCenter annotation giving the server run level at which a plug-in is available.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Availability {
    AvailabilityLevel value();
}
