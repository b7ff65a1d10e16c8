/*
 * Back-stack item that carries a String as its data.
 */
package com.norletor.homescreen.backstack;

public class SearchItem extends StackItem<String>
{
    public SearchItem(String item)
    {
        super(item);
    }
}
