/*
 * Holds a mutable global debug flag, false by default, and the file-type enum.
 */
package com.fenlara.m2acore;

public class M2aGlobalConstants {

    public static boolean IS_IN_DEBUG = false;

    public enum FILE_TYPE{
        image
        ,audio
        ,video
    }

}
