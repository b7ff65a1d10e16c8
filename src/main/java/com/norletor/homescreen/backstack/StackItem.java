/*
 * Base for back-stack entries, holding one data value fixed at construction.
 */
package com.norletor.homescreen.backstack;

public abstract class StackItem<T>
{
    private final T mData;

    public StackItem(T data)
    {
        mData = data;
    }

    public T getData()
    {
        return mData;
    }

}
