/*
 * An empty class with no state or behaviour, present in the shown code.
 */
package com.norletor.homescreen;

public class MainPresenter {
}
