package entity;

import gw.pl.persistence.core.Bundle;

/**
 * Stand-in for the PolicyCenter Contact entity.
 */
public class Contact extends KeyableBean {

    public Contact(Bundle bundle) {
        super(bundle);
    }
}
