package entity;

import gw.pl.persistence.core.Bundle;

/**
 * Stand-in for the PolicyCenter work item: its attempts and the text of its last exception.
 */
public abstract class WorkItem extends KeyableBean {

    private int attempts;
    private String exception;

    protected WorkItem(Bundle bundle) {
        super(bundle);
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int _attempts) {
        attempts = _attempts;
    }

    public String getException() {
        return exception;
    }

    public void setException(String _exception) {
        exception = _exception;
    }
}
