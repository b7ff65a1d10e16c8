/*
 * One mutable slot: code handed the holder can store a result with setValue, and whoever kept the
 * reference reads it back with getValue.
 */
package com.norletor.homescreen.provider.database;

import com.norletor.homescreen.addingapps.Holder;

/**
 * A Holder read and written through accessors, for values that a database call hands back.
 */
public class ObjectHolder<T> extends Holder<T> {
    public ObjectHolder(T value) {
        super(value);
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
