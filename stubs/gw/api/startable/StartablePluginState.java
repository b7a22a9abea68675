package gw.api.startable;

/**
 * Stand-in for the PolicyCenter states of a startable plug-in.
 */
public enum StartablePluginState {
    Started,
    Stopped
}
