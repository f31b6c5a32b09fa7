/*
 * Two compile-time string constants, inlined where used: an action and an extra key.
 */
package com.peltetec.mezone.b.contants;

public class Actions {

    public static final String INTENTFILTER_XMPP_MSG = "XMPP_ACTION_SENDMSG";
    public static final String EXTRA_XMPP_MSG = "XMPP_EXTRA_MSG";
}
