/*
 * Native bridge for listener creation, adding and deleting fd triggers, and sending data; the
 * static block loads databus_session when the class is first initialized, before any call.
 */
package com.hihonor.hwddmp.servicebus;

public class DataBusSessionNative {
    public static native long createListenerNative(Object arg0, String arg1, int arg2);

    public static native int delTriggerNative(long arg0, int arg1);

    public static native int addTriggerNative(long arg0, int arg1, int arg2);

    public static native long sendDataNative(int arg0, byte[] arg1, long arg2, long arg3, int arg4);

    static {
        System.loadLibrary("databus_session");
    }
}
