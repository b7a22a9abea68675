package gw.lang;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the PolicyCenter marker of plug-ins that run on every server of a cluster.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Distributed {
}
