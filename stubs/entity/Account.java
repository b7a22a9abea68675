package entity;

import gw.pl.persistence.core.Bundle;

/**
 * Stand-in for the PolicyCenter Account entity.
 */
public class Account extends KeyableBean {

    public Account(Bundle bundle) {
        super(bundle);
    }
}
