package com.norletor.homescreen.clientapi;

import android.content.Context;

// Class with static functions used to create a HomeScreen shortcut manager.
public class ClientAPIFactory {

    /**
     * Returns a new ClientAPI on every call; nothing is shared.
     */
    public static IHomeScreenAPI getHomeScreenAPI(Context context) {
        return new ClientAPI(context);
    }
}
