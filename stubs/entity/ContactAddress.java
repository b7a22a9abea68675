package entity;

import gw.pl.persistence.core.Bundle;

/**
 * Stand-in for the PolicyCenter ContactAddress entity: links a contact to an address.
 */
public class ContactAddress extends KeyableBean {

    public ContactAddress(Bundle bundle) {
        super(bundle);
    }

    public Address getAddress() {
        return (Address) getFieldValue("Address");
    }
}
