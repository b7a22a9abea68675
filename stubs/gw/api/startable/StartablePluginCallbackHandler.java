package gw.api.startable;

/**
 * Stand-in for the PolicyCenter handler given to a starting plug-in; the project calls none of its members.
 */
public interface StartablePluginCallbackHandler {
}
