package gw.api.startable;

/**
 * Stand-in for the PolicyCenter plug-in that the server starts and stops.
 */
public interface IStartablePlugin {
    void start(StartablePluginCallbackHandler pluginCallbackHandler, boolean serverStarting);

    void stop(boolean serverShuttingDown);

    StartablePluginState getState();
}
