package com.belratix.app;

/** Build settings of this game. */
public class AppConfig {
    /** In-app purchases are offered (through the store the build uses). */
    public static boolean ENABLE_IAP = true;
}
