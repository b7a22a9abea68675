package entity;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.function.Supplier;

/**
 * Stand-in for the PolicyCenter EffDatedBranch entity kind.
 */
public interface EffDatedBranch {
    Supplier<IType> TYPE = () -> TypeSystem.get(EffDatedBranch.class);
}
