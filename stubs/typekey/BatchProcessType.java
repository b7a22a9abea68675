package typekey;

import gw.entity.TypeKey;

/**
 * Stand-in for the PolicyCenter batch process typelist: the one process the project's work queue runs.
 */
public enum BatchProcessType implements TypeKey {
    TC_POLICYMIGRATION("PolicyMigration");

    private final String code;

    BatchProcessType(String _code) {
        code = _code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
