package com.norletor.homescreen.backstack;

// Back stack item that represents a source.
public class SourceItem extends StackItem<Object>
{
    /**
     * Its data is always an empty string.
     */
    public SourceItem()
    {
        super("");
    }
}
