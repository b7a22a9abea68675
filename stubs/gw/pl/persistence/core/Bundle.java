package gw.pl.persistence.core;

import entity.KeyableBean;

import gw.transaction.AbstractBundleTransactionCallback;

import java.util.Collection;

/**
 * Stand-in for a PolicyCenter bundle: the beans created in it, and the callbacks its commit runs.
 */
public interface Bundle {
    <T extends KeyableBean> T add(T bean);

    Collection<KeyableBean> getInsertedBeans();

    Collection<KeyableBean> getUpdatedBeans();

    Collection<KeyableBean> getRemovedBeans();

    void addBundleTransactionCallback(AbstractBundleTransactionCallback callback);

    void commit();
}
