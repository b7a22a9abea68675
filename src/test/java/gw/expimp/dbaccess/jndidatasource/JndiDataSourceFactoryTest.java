/*
 * Checks that JndiDataSourceFactory finds a data source bound directly under its name or bound
 * under java:/comp/env, and that an unbound name fails in the constructor. A proxy-based JNDI
 * context serves fixed bindings. For the length of each test, a system property points the initial
 * context factory at that context.
 */
package gw.expimp.dbaccess.jndidatasource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class JndiDataSourceFactoryTest {

    private static final DataSource DIRECT = new JdbcDataSource();
    private static final DataSource IN_ENV = new JdbcDataSource();
    /**
     * The env entry is itself a context, so jdbc/env is found only by looking up java:/comp/env
     * and then repeating the lookup on the result.
     */
    private static final Map<String, Object> BINDINGS = Map.of(
            "jdbc/direct", DIRECT,
            "java:/comp/env", context(Map.of("jdbc/env", IN_ENV)));

    /**
     * Public with an implicit no-argument constructor, because JNDI creates the initial context
     * factory by class name from the system property.
     */
    public static class TestContextFactory implements InitialContextFactory {
        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) {
            return context(BINDINGS);
        }
    }

    private static Context context(Map<String, Object> bindings) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[]{Context.class},
                (proxy, method, args) -> {
                    // Only lookup with the String name of a bound entry succeeds. Any other call
                    // throws NameNotFoundException carrying the name, or the method name when the
                    // call has no arguments.
                    if (method.getName().equals("lookup") && args[0] instanceof String && bindings.containsKey(args[0])) {
                        return bindings.get(args[0]);
                    }
                    throw new NameNotFoundException(String.valueOf(args == null ? method.getName() : args[0]));
                });
    }

    private String previous;

    @BeforeEach
    void useTestContext() {
        // Keeps the earlier value so restore can put back exactly what was there, or clear the
        // property if nothing was set.
        previous = System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestContextFactory.class.getName());
    }

    @AfterEach
    void restore() {
        if (previous == null) {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        } else {
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, previous);
        }
    }

    @Test
    void findsDataSourceBoundDirectly() {
        assertSame(DIRECT, new JndiDataSourceFactory("jdbc/direct").dataSource());
    }

    @Test
    void findsDataSourceBoundUnderCompEnv() {
        assertSame(IN_ENV, new JndiDataSourceFactory("jdbc/env").dataSource());
    }

    @Test
    void unboundNameFails() {
        // The failure comes from the constructor, so the lookup happens when the factory is built
        // and not when dataSource is called.
        final RuntimeException e = assertThrows(RuntimeException.class, () -> new JndiDataSourceFactory("jdbc/none"));
        assertEquals("Failed to initialize datasource for JNDI name: jdbc/none", e.getMessage());
    }
}
