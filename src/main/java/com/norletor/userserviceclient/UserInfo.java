/*
 * Holds a user's display name and avatar value as immutable public fields; only code in this
 * package can create one.
 */
package com.norletor.userserviceclient;

public final class UserInfo {

    public final String userName;
    public final String userAvatar;

    UserInfo(String userName, String userAvatar) {
        this.userName = userName;
        this.userAvatar = userAvatar;
    }
}
