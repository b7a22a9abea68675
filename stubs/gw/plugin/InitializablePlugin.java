package gw.plugin;

import java.util.Map;

/**
 * Stand-in for the PolicyCenter plug-in that receives its configured parameters.
 */
public interface InitializablePlugin {
    void setParameters(Map params);
}
