/*
 * Carries the state passed between migration steps: the identified payload, the execution bundle
 * and, after import, the created root beans and a map from entity references to created beans.
 * Instances never change. fromImport returns a new context built from import results and keeps the
 * same payload and bundle. Before that call, the root-entity getter throws and the reference
 * mapping is null.
 */
package gw.expimp.pmt.migration;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.guidewire.pl.system.bundle.EntityBundleImpl;

import entity.KeyableBean;

import gw.expimp.common.datamodel.entity.EntityPayload;
import gw.expimp.common.datamodel.entity.EntityReference;
import gw.expimp.common.importer.ImportedEntities;
import gw.expimp.pmt.datamodel.IdentifiablePayload;
import gw.expimp.pmt.migration.stepcontext.Base;
import gw.expimp.pmt.migration.stepcontext.EntityReferenceMapping;
import gw.expimp.pmt.migration.stepcontext.FromImport;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class StepContext implements Base, EntityReferenceMapping, FromImport<StepContext> {

  private final IdentifiablePayload identifiablePayload;
  private final Collection<KeyableBean> createdRootEntities;
  private final EntityBundleImpl executionBundle;
  private final Map<EntityReference, KeyableBean> entityReferenceMapping;

  public StepContext(final IdentifiablePayload identifiablePayload, final EntityBundleImpl executionBundle) {
    // Pre-import form: root entities and the reference mapping stay null until fromImport supplies
    // them.
    this(identifiablePayload, null, null, executionBundle);
  }

  public StepContext(
      final IdentifiablePayload identifiablePayload,
      final Collection<KeyableBean> createdRootEntities,
      final Map<EntityReference, KeyableBean> entityReferenceMapping,
      final EntityBundleImpl executionBundle) {

    // Only the payload is mandatory; the bundle may be null.
    Objects.requireNonNull(identifiablePayload, "Identifiable payload should not be null");

    this.identifiablePayload = identifiablePayload;
    // Guava copies detach the context from later changes to the caller's collections, and they
    // reject null elements, keys or values with an exception.
    this.createdRootEntities = createdRootEntities == null
        ? null
        : ImmutableList.copyOf(createdRootEntities);
    this.executionBundle = executionBundle;
    this.entityReferenceMapping = entityReferenceMapping == null
        ? null
        : ImmutableMap.copyOf(entityReferenceMapping);
  }

  @Override
  public String getPayloadId() {
    return identifiablePayload.getPayloadId();
  }

  @Override
  public EntityPayload getEntityPayload() {
    return identifiablePayload.getEntityPayload();
  }

  @Override
  public Collection<KeyableBean> getCreatedRootEntities() {
    // Null marks the pre-import state, so reading roots too early fails at once instead of looking
    // like an empty import.
    if (createdRootEntities == null) {
      throw new IllegalStateException("Entites from input payload haven't been created yet.");
    }

    return createdRootEntities;
  }

  @Override
  public EntityBundleImpl getExecutionBundle() {
    return executionBundle;
  }

  @Override
  public IdentifiablePayload getIdentifiablePayload() {
    return identifiablePayload;
  }

  @Override
  public Map<EntityReference, KeyableBean> getEntityReferenceMapping() {
    // Unlike the root getter, this returns null rather than throwing before import.
    return entityReferenceMapping;
  }

  @Override
  public StepContext fromImport(final ImportedEntities importedEntities) {
    return new StepContext(
        getIdentifiablePayload(),
        importedEntities.allRootBeans(),
        importedEntities.createdBeansByReference(),
        getExecutionBundle());
  }
}
