/*
 * Wraps a UserEntitlement so that results and failures travel through the same Rx streams, which
 * reject null items. A null entitlement is the error marker, so createWith(null) also yields a
 * state for which isError returns true.
 */
package com.norletor.userserviceclient;

import com.norletor.userservice.UserEntitlement;

public class UserEntitlementState {
    UserEntitlement userEntitlement;

    private UserEntitlementState() {
    }

    public static UserEntitlementState createWith(UserEntitlement userEntitlement) {
        UserEntitlementState userEntitlementState = new UserEntitlementState();
        userEntitlementState.userEntitlement = userEntitlement;
        return userEntitlementState;
    }

    public static UserEntitlementState createErrorState() {
        UserEntitlementState userEntitlementState = new UserEntitlementState();
        userEntitlementState.userEntitlement = null;
        return userEntitlementState;

    }

    public boolean isError() {
        return userEntitlement == null;
    }

    public UserEntitlement getEntitlement() {
        return userEntitlement;
    }
}
