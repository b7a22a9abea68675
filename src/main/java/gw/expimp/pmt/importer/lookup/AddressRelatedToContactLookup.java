/*
 * Resolves an address entity to a bean by going through the contact-address entity that references
 * it. It scans the payload's ContactAddress entities for the first one whose foreign keys point at
 * the address's id. It then asks the wrapped lookup for that contact-address bean and returns the
 * address the bean holds.
 */
package gw.expimp.pmt.importer.lookup;

import entity.ContactAddress;
import entity.KeyableBean;

import gw.expimp.common.datamodel.entity.Entity;
import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.entity.ForeignKey;
import gw.expimp.common.importer.lookup.BeanLookup;

import java.util.Collection;
import java.util.Optional;

public class AddressRelatedToContactLookup implements BeanLookup {

  /**
   * Type string used to pick contact-address entities out of the payload, taken from the class's
   * simple name.
   */
  public static final String CONTACT_ADDRESS_TYPE = ContactAddress.class.getSimpleName();

  private final BeanLookup contactAddressLookup;

  public AddressRelatedToContactLookup(final BeanLookup contactAddressLookup) {
    this.contactAddressLookup = contactAddressLookup;
  }

  @Override
  public Optional<KeyableBean> find(final Entity entity, final EntityPayload payload) {

    final Optional<Entity> relatedContactAddressEntity = findRelatedContactAddressEntity(entity, payload);

    // The result is empty when no contact address references the entity or when the wrapped lookup
    // finds nothing; the cast expects the wrapped lookup to return ContactAddress beans.
    return relatedContactAddressEntity
        .flatMap(value -> contactAddressLookup.find(value, payload)
            .map(contactAddress -> ((ContactAddress) contactAddress).getAddress())
        );
  }

  /**
   * Only the first match is used, so when several contact addresses reference the same address,
   * the payload's iteration order decides.
   */
  private Optional<Entity> findRelatedContactAddressEntity(final Entity addressEntity, final EntityPayload payload) {
    return payload.getByType(CONTACT_ADDRESS_TYPE).stream()
        .filter(contactAddress -> findRelatedFk(addressEntity, contactAddress.getForeignKeys()).isPresent())
        .findFirst();
  }

  /**
   * Compares ids only, not entity types, so a key whose target has an equal id matches whatever
   * its type.
   */
  private Optional<ForeignKey> findRelatedFk(final Entity entity, final Collection<ForeignKey> foreignKeys) {
    return foreignKeys.stream()
        .filter(fk -> fk.getEntityReference().getId().equals(entity.getId()))
        .findFirst();
  }
}
