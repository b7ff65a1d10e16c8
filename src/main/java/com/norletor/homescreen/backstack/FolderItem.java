/*
 * Back-stack item whose data is a folder path string.
 */
package com.norletor.homescreen.backstack;

public class FolderItem extends StackItem<String>
{
    public FolderItem(String item)
    {
        super(item);
    }
}
