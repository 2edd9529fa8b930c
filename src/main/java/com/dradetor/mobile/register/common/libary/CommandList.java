package com.dradetor.mobile.register.common.libary;

/**
 * Keys of outside services. Usage logging is switched off (CommonFunction.startLog does nothing),
 * so the analytics key is empty.
 */
public class CommandList {
    public static final String FlurryID = "";
}
