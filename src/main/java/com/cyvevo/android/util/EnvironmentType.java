/*
 * Categories assigned to each environment in Constants: FREE, LIKE_IN_FACEBOOK or IAP.
 */
package com.cyvevo.android.util;

public enum EnvironmentType {
    FREE,
    LIKE_IN_FACEBOOK,
    IAP
}
