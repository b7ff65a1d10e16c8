package com.norletor.homescreen.clientapi;

// Defines the places where a shortcut can be stored.
public enum Where {
    /**
     * ClientAPI maps no table to FILES, so calls using it fail.
     */
    RECENT,
    FAVOURITES,
    FILES
}
