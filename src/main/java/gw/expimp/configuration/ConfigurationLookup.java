/*
 * Turns a class name stored in a property into a new instance of a required type, through the Gosu
 * type system. find reads the property and then runs its steps in a fixed order: the name is set,
 * the type exists, a no-argument constructor exists, the object is created, and the object has the
 * required type. Each failed step throws, naming the property or the class.
 */
package gw.expimp.configuration;

import gw.expimp.properties.PropertiesProvider;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import org.apache.commons.lang3.StringUtils;

public class ConfigurationLookup {
    private final PropertiesProvider propertiesProvider;

    public ConfigurationLookup() {
        propertiesProvider = PropertiesConfiguration.defaultPropertiesProvider();
    }

    /**
     * Lets a caller supply its own properties source in place of the default one.
     */
    ConfigurationLookup(PropertiesProvider propertiesProvider) {
        this.propertiesProvider = propertiesProvider;
    }

    public <T> T find(String classNameProperty, Class<T> clazz) {
        final String className = propertiesProvider.getProperty(classNameProperty);
        checkClassNameSet(className, classNameProperty);
        // A null result here is rejected by the next check.
        final IType configurationType = TypeSystem.getByFullNameIfValid(className);
        checkClassExistence(configurationType, className);
        checkConstructor(configurationType, className);
        final Object configuration = createConfigurationClassInstance(configurationType);
        // The type is tested on the created object, so a wrong class is still instantiated before
        // it is rejected.
        checkType(configuration, className, clazz);
        return clazz.cast(configuration);
    }


    private void checkClassNameSet(String className, String classNameProperty) {
        // Null, empty and whitespace-only values all count as not set. This case throws
        // IllegalStateException, while a bad class name throws IllegalArgumentException.
        if (StringUtils.isBlank(className)) {
            throw new IllegalStateException("Property '" + classNameProperty + "' not set");
        }
    }

    private void checkClassExistence(IType configurationType, String className) {
        if (configurationType == null) {
            throw new IllegalArgumentException("Configuration class: '" + className + "' was not found");
        }
    }

    private void checkConstructor(IType configurationType, String className) {
        // Only the parameter count is checked, so a constructor with zero parameters passes
        // whatever else it declares.
        if (configurationType.getTypeInfo().getConstructors().stream().noneMatch(constructorInfo -> constructorInfo.getParameters().length == 0)) {
            throw new IllegalArgumentException("Configuration class: '" + className + "' has no zero-argument constructor");
        }
    }

    private Object createConfigurationClassInstance(IType configurationType) {
        // The empty type array selects the no-argument constructor that checkConstructor
        // confirmed.
        return configurationType.getTypeInfo().getConstructor(new IType[0]).getConstructor().newInstance();
    }

    private <T> void checkType(Object configuration, String className, Class<T> configurationClass) {
        // Subtypes pass too; for example, clazz may be an interface that the loaded class
        // implements.
        if (!configurationClass.isAssignableFrom(configuration.getClass())) {
            throw new IllegalArgumentException("Configuration class: '" + className + "' is not an instance of: '" + configurationClass + "'");
        }
    }
}
