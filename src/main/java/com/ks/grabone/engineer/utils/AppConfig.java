/*
 * Holds shared constants: two device-type codes and HTTP connect and socket timeouts in
 * milliseconds (60000 ms is 60 s).
 */
package com.ks.grabone.engineer.utils;

public class AppConfig {
    public final static int PHONE = 10;
    public final static int PAD = 20;
    public final static int HTTP_TIMEOUT_CONNECTION = 60000;
    public final static int HTTP_SOTIMOUT = 60000;
}
