package com.peltetec.mezone.b.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltetec.mezone.b.contants.Actions;

/**
 * Receives the push messages that PushService broadcasts and hands their text to onMsgReceived.
 */
public abstract class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Actions.INTENTFILTER_XMPP_MSG.equals(intent.getAction())) {
			String message = intent.getStringExtra(Actions.EXTRA_XMPP_MSG);
			if (message != null) {
				onMsgReceived(message);
			}
		}
	}

	/** message: the JSON text of one push message. */
	public abstract void onMsgReceived(String message);
}
