/*
 * Two distinct integer codes for messages: SEARCH and OPEN_MAIN_ACTIVITY.
 */
package com.jalmerel.ontop;

public class ServiceActivityMessaging {
    public static int  SEARCH =1;
    public static int  OPEN_MAIN_ACTIVITY =2;
}
