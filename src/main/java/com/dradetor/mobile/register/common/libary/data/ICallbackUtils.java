package com.dradetor.mobile.register.common.libary.data;

/**
 * Marks an owner that a helper may call back.
 */
public interface ICallbackUtils {
}
