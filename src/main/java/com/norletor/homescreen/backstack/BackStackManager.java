/*
 * Keeps one process-wide stack of back-navigation items, reached through getInstance. Callers push
 * with goForward and pop with goBack, while addParentDirsToBackStack replaces the whole stack with
 * a folder's ancestors. Every public method is synchronized on the single instance, so calls from
 * different threads do not interleave.
 */
package com.norletor.homescreen.backstack;

import java.io.File;
import java.util.Stack;

public final class BackStackManager
{
    private static final String TAG = "BackStackManager";

    private Stack<StackItem> mBackStack;
    private static BackStackManager instance = new BackStackManager();

    private BackStackManager()
    {
        mBackStack = new Stack<StackItem>();
    }

    public static BackStackManager getInstance()
    {
        return instance;
    }

    public synchronized StackItem goForward(StackItem item)
    {
        return mBackStack.push(item);
    }

    public synchronized StackItem goBack()
    {
        // When the stack is empty, goBack returns a FolderItem with an empty path instead of
        // throwing EmptyStackException.
        StackItem stackItem = new FolderItem("");
        if (!mBackStack.isEmpty())
        {
            stackItem = mBackStack.pop();
        }
        return stackItem;
    }

    /**
     * Clears the stack and returns the parent of currentFolder as the next item to show. It stacks
     * the remaining ancestors so that goBack yields them nearest first, ending with the empty-path
     * root. For "/a/b/c" it returns "/a/b", and goBack then gives "/a", "/" and "". A path with no
     * parent returns an empty-path item, or null if the path is empty, and leaves the stack empty.
     */
    public synchronized StackItem addParentDirsToBackStack(String currentFolder)
    {
        while (!mBackStack.empty())
            mBackStack.pop();

        File fileDir = new File(currentFolder);
        File parentFile = fileDir.getParentFile();

        StackItem backItem = null;
        if (parentFile != null)
        {
            backItem = new FolderItem(parentFile.getPath());
        }
        else if (!currentFolder.equals(""))
        {
            backItem = new FolderItem("");
        }

        Stack pathStack = new Stack();

        if (parentFile != null)
        {
            parentFile = parentFile.getParentFile();     // We start on the grand-parent because backItem has been added

            while (parentFile != null)
            {
                pathStack.push(new FolderItem(parentFile.toString()));
                parentFile = parentFile.getParentFile();
            }
            pathStack.push(new FolderItem(""));          // Add the root item
        }

        // The pathStack items have been inserted in the least accessed order and now we push them into the backStack

        while (!pathStack.empty())
        {
            mBackStack.push((StackItem)pathStack.pop());
        }

        return backItem;
    }

    public synchronized boolean isBackStackEmpty()
    {
        return mBackStack.isEmpty();
    }

    public synchronized void clearBackStack()
    {
        mBackStack.clear();
    }
}
