package com.norletor.settingsprovider.lockdown;

import com.norletor.settingsprovider.SettingsProviderUtils;

public enum LockdownBehavior {

    Disabled(0), // lockdown is disabled
    Invisible(1), // hidden field
    Accessible(2), // changes will always be accepted
    OwnerOnly(3), // session owner and non-shared user only
    UsersOnly(4), // non-shared user only
    OwnerValue(5); // preserve current value but display in disabled mode

    private final int value;
    LockdownBehavior(int value){ this.value = value; }
    public int toInteger(){ return this.value; }

    /**
     * isShared is the default-user check. Invisible and OwnerValue are always hidden, and Disabled
     * and Accessible never are. OwnerOnly is hidden for non-default users, and UsersOnly for the
     * default user.
     */
    public boolean isInvisible() {

        boolean isShared = SettingsProviderUtils.isDefaultUser();

        return equals(LockdownBehavior.Invisible) ||
                equals(LockdownBehavior.OwnerValue) ||
                ( !isShared && equals(LockdownBehavior.OwnerOnly)) ||
                ( isShared && equals(LockdownBehavior.UsersOnly));
    }

    /**
     * This matches the ordinal, not value. The two agree only while values run 0..5 in declaration
     * order, so reordering or renumbering breaks it. Anything outside 0..5 returns null.
     */
    public static LockdownBehavior fromInteger(int i){
        for (LockdownBehavior e : LockdownBehavior.values())
            if (e.ordinal() == i)
                return e;
        return null;
    }
}
