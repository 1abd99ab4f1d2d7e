/*
 * Holds this package's C2D message permission name as a constant.
 */
package com.misavik.bakerystory;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.misavik.bakerystory.permission.C2D_MESSAGE";
    }
}
