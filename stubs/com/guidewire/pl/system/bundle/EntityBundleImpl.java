/*
 * Each bean added is kept in a list; commit only calls each callback's afterCommit with true, and
 * updated and removed beans are always empty.
 */
package com.guidewire.pl.system.bundle;

import entity.KeyableBean;

import gw.pl.persistence.core.Bundle;
import gw.transaction.AbstractBundleTransactionCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the PolicyCenter bundle: keeps the beans created in it; a commit calls each callback's afterCommit.
 */
public class EntityBundleImpl implements Bundle {

    private final List<KeyableBean> insertedBeans = new ArrayList<>();
    private final List<AbstractBundleTransactionCallback> callbacks = new ArrayList<>();

    @Override
    public <T extends KeyableBean> T add(T bean) {
        insertedBeans.add(bean);
        return bean;
    }

    @Override
    public Collection<KeyableBean> getInsertedBeans() {
        return Collections.unmodifiableList(insertedBeans);
    }

    @Override
    public Collection<KeyableBean> getUpdatedBeans() {
        return Collections.emptyList();
    }

    @Override
    public Collection<KeyableBean> getRemovedBeans() {
        return Collections.emptyList();
    }

    @Override
    public void addBundleTransactionCallback(AbstractBundleTransactionCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void commit() {
        callbacks.forEach(callback -> callback.afterCommit(this, true));
    }

    @Override
    public String toString() {
        return "EntityBundleImpl" + insertedBeans;
    }
}
