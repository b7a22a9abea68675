package entity;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.function.Supplier;

/**
 * Stand-in for the PolicyCenter EffDated entity kind.
 */
public interface EffDated {
    Supplier<IType> TYPE = () -> TypeSystem.get(EffDated.class);
}
