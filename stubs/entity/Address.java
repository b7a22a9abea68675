package entity;

import gw.pl.persistence.core.Bundle;

/**
 * Stand-in for the PolicyCenter Address entity.
 */
public class Address extends KeyableBean {

    public Address(Bundle bundle) {
        super(bundle);
    }
}
