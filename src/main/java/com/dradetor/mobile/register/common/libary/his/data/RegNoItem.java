package com.dradetor.mobile.register.common.libary.his.data;

/**
 * The answer to a next-number query, in the same shape as a booking's answer: msgId "0" and the
 * number the session would give, or the reason (cmsg) it can't be booked.
 */
public class RegNoItem extends RegBookingItem {
}
