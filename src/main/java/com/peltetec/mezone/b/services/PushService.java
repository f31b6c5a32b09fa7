package com.peltetec.mezone.b.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.peltetec.mezone.b.contants.Actions;
import com.peltetec.mezone.b.utils.XMPPConnUtils;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Logs in to the push server with the XMPP account given in the extras "account" and "pass", and
 * broadcasts within the app the body of every message it receives (Actions.INTENTFILTER_XMPP_MSG,
 * text in Actions.EXTRA_XMPP_MSG).
 */
public class PushService extends Service {

	private static final String TAG = "PushService";

	private XMPPConnection connection;

	private final PacketListener messageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			// The cast relies on the Message filter the listener is added with.
			Message message = (Message) packet;
			String body = message.getBody();
			if (body != null && message.getType() != Message.Type.error) {
				Intent intent = new Intent(Actions.INTENTFILTER_XMPP_MSG);
				intent.setPackage(getPackageName());
				intent.putExtra(Actions.EXTRA_XMPP_MSG, body);
				LocalBroadcastManager.getInstance(PushService.this).sendBroadcast(intent);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String account = intent == null ? null : intent.getStringExtra("account");
		final String pass = intent == null ? null : intent.getStringExtra("pass");
		if (account == null || pass == null) {
			// No account means nothing to log in with; the system is not asked to restart the
			// service.
			return START_NOT_STICKY;
		}
		// Login does network work, so it runs off the main thread; being synchronized, overlapping
		// starts run one after another.
		new Thread(new Runnable() {
			@Override
			public void run() {
				login(account, pass);
			}
		}, TAG).start();
		// If the process dies, the intent with the account comes back and the login runs again.
		return START_REDELIVER_INTENT;
	}

	private synchronized void login(String account, String pass) {
		XMPPConnection conn = XMPPConnUtils.getConnection();
		try {
			boolean loggedIn = conn.isConnected() && conn.isAuthenticated()
					&& account.equals(userName(conn.getUser()));
			if (!loggedIn) {
				if (conn.isConnected()) {
					// another account, or a failed login: start afresh
					conn.disconnect();
				}
				conn.connect();
			}
			// A disconnect (e.g. on logout) drops the listeners, so it is added again each time,
			// before login: messages held while offline come right after the login's presence.
			conn.removePacketListener(messageListener);
			conn.addPacketListener(messageListener, new PacketTypeFilter(Message.class));
			if (!loggedIn) {
				conn.login(account, pass);
			}
			// Kept only after success, so onDestroy touches only a connection that got this far.
			connection = conn;
		} catch (XMPPException e) {
			Log.w(TAG, "XMPP login failed: " + e);
		}
	}

	/** The user name of a JID such as name@host/resource. */
	private static String userName(String jid) {
		if (jid == null) {
			return null;
		}
		int at = jid.indexOf('@');
		// A JID without @ is taken whole.
		return at < 0 ? jid : jid.substring(0, at);
	}

	@Override
	public void onDestroy() {
		if (connection != null) {
			// The connection stays open after the service is gone; only this listener is taken
			// off.
			connection.removePacketListener(messageListener);
			connection = null;
		}
		super.onDestroy();
	}
}
