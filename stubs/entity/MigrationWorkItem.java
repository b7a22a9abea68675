package entity;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

/**
 * Stand-in for the PolicyCenter work item entity that the project's work queue creates: one per payload group.
 */
public class MigrationWorkItem extends WorkItem {

    public static final Supplier<IType> TYPE = () -> TypeSystem.get(MigrationWorkItem.class);

    public MigrationWorkItem(Bundle bundle) {
        super(bundle);
    }

    public String getGroupId() {
        return (String) getFieldValue("GroupId");
    }

    public void setGroupId(String groupId) {
        setFieldValue("GroupId", groupId);
    }
}
