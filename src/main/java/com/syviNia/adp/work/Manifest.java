/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.syviNia.adp.work;

public final class Manifest 
{

    public static final class permission 
    {
        public static final String C2D_MESSAGE = "com.syviNia.adp.work.permission.C2D_MESSAGE";
    }
}
