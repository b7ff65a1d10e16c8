/*
 * Four entitlement kinds, declared with NONE first.
 */
package com.norletor.userservice;

/**
 * The kinds of entitlement the user service reports for a signed-in user.
 */
public enum EntitlementType {
    NONE,
    FREEMIUM,
    SUBSCRIPTION,
    SUBSCRIPTION_B2C_PREMIUM
}
