// Part of the stand-in for the shop's backend server (see StubServer): the push server, a small XMPP
// server on loopback for the xmpp account that /auth/login/ hands out. Vysper, the served one, offers
// SASL only after TLS, which the app turns off; this one talks plainly: no TLS, SASL PLAIN, resource
// binding and session, an empty roster, presence, and message delivery (held while the user is offline).
package com.peltetec.mezone.b.stub.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts loopback connections, reads each client's stream with its own small tag reader, and
 * passes messages between signed-in sessions, holding them for users with no available session.
 * Unlike a full XMPP server, it checks passwords only against the store's one "account" object,
 * sends no presence to other users, and silently ignores top-level elements it does not know where
 * a full server would answer with a stream error.
 */
public class XmppServer {
	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";

	private final StubServer server;
	private final ServerSocket socket;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	/** Messages (from, body) for users who were offline, by user name. */
	private final Map<String, List<String[]>> held = new HashMap<String, List<String[]>>();

	/** On the loopback port (0 for any free one); accounts are the store's "account" xmpp_username/xmpp_password. */
	XmppServer(StubServer server, int port) throws IOException {
		this.server = server;
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	void start() {
		Thread t = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Session s = new Session(socket.accept());
					sessions.add(s);
					Thread reader = new Thread(s, "stub-xmpp-session");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "stub-xmpp");
		t.setDaemon(true);
		t.start();
	}

	void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		for (Session s : sessions) {
			s.close();
		}
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** Whether the user has a session that announced its presence. */
	public boolean isOnline(String user) {
		for (Session s : sessions) {
			if (s.available && user.equals(s.user)) {
				return true;
			}
		}
		return false;
	}

	/** Sends a message from the server to the user; it is held until the user comes online. */
	public void send(String user, String body) {
		deliver(user, null, body);
	}

	private synchronized void deliver(String user, String from, String body) {
		boolean sent = false;
		for (Session s : sessions) {
			if (s.available && user.equals(s.user)) {
				s.message(from, body);
				sent = true;
			}
		}
		if (!sent) {
			held.computeIfAbsent(user, u -> new ArrayList<String[]>()).add(new String[] { from, body });
		}
	}

	private synchronized void online(Session s) {
		s.available = true;
		List<String[]> waiting = held.remove(s.user);
		if (waiting != null) {
			for (String[] m : waiting) {
				s.message(m[0], m[1]);
			}
		}
	}

	private boolean checkPassword(String user, String password) {
		JsonObject account = server.store().get("account");
		return account != null && user.equals(account.get("xmpp_username").getAsString())
				&& password.equals(account.get("xmpp_password").getAsString());
	}

	/** One client connection: reads its XML stream and answers stanza by stanza. */
	private class Session implements Runnable {
		private final Socket client;
		private Writer out;
		private String domain = "localhost";
		volatile String user;
		private String resource;
		volatile boolean available;

		Session(Socket client) {
			this.client = client;
		}

		@Override
		public void run() {
			try {
				Reader in = new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8);
				out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
				Deque<Element> open = new ArrayDeque<Element>();
				StringBuilder text = new StringBuilder();
				int c;
				while ((c = in.read()) >= 0) {
					if (c != '<') {
						text.append((char) c);
						continue;
					}
					if (!open.isEmpty()) {
						open.peek().text.append(unescape(text.toString()));
					}
					text.setLength(0);
					String tag = readTag(in);
					if (tag == null) {
						break;
					}
					if (tag.startsWith("?") || tag.startsWith("!")) {
						continue;
					}
					if (tag.startsWith("/")) {
						if (tag.substring(1).trim().equals("stream:stream")) {
							write("</stream:stream>");
							break;
						}
						Element done = open.pop();
						if (open.isEmpty()) {
							handle(done);
						}
						continue;
					}
					boolean empty = tag.endsWith("/");
					Element e = new Element(empty ? tag.substring(0, tag.length() - 1) : tag);
					if (e.name.equals("stream:stream")) {
						open.clear();
						openStream(e);
					} else if (!open.isEmpty()) {
						open.peek().children.add(e);
						if (!empty) {
							open.push(e);
						}
					} else if (empty) {
						handle(e);
					} else {
						open.push(e);
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
			}
		}

		void close() {
			available = false;
			sessions.remove(this);
			try {
				client.close();
			} catch (IOException e) {
				// already closed
			}
		}

		/** The text between '<' and '>', quotes respected; null at the end of the stream. */
		private String readTag(Reader in) throws IOException {
			StringBuilder tag = new StringBuilder();
			char quote = 0;
			int c;
			while ((c = in.read()) >= 0) {
				if (quote == 0 && c == '>') {
					return tag.toString().trim();
				}
				if (quote == 0 && (c == '"' || c == '\'')) {
					quote = (char) c;
				} else if (c == quote) {
					quote = 0;
				}
				tag.append((char) c);
			}
			return null;
		}

		private void openStream(Element e) throws IOException {
			if (e.attr("to") != null) {
				domain = e.attr("to");
			}
			StringBuilder features = new StringBuilder("<stream:features>");
			if (user == null) {
				features.append("<mechanisms xmlns='").append(SASL).append("'><mechanism>PLAIN</mechanism></mechanisms>");
			} else {
				features.append("<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>")
						.append("<session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>");
			}
			features.append("</stream:features>");
			write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
					+ " xmlns:stream='http://etherx.jabber.org/streams' from='" + escape(domain) + "' id='"
					+ server.token() + "' version='1.0'>" + features);
		}

		private void handle(Element e) throws IOException {
			if (e.name.equals("auth")) {
				// PLAIN: [authzid] NUL authcid NUL password
				String[] parts = new String(Base64.getDecoder().decode(e.text.toString().trim()), StandardCharsets.UTF_8)
						.split("\0", -1);
				String name = parts.length >= 2 ? parts[parts.length - 2] : "";
				if ("PLAIN".equals(e.attr("mechanism")) && parts.length >= 2 && checkPassword(name, parts[parts.length - 1])) {
					user = name;
					write("<success xmlns='" + SASL + "'/>");
				} else {
					write("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
				}
			} else if (e.name.equals("iq")) {
				iq(e);
			} else if (e.name.equals("presence") && user != null && e.attr("to") == null) {
				// Presence is never broadcast to other users or to the user's other sessions; it
				// only marks this session as one that receives messages. Presence that carries a
				// to address is ignored.
				if (e.attr("type") == null) {
					online(this);
				} else if (e.attr("type").equals("unavailable")) {
					available = false;
				}
			} else if (e.name.equals("message") && user != null && e.attr("to") != null && e.child("body") != null) {
				String to = e.attr("to");
				if (to.contains("@")) {
					// Only the part of the address before @ counts here. The domain and resource
					// are dropped, and the message goes to every available session of that user,
					// whereas an XMPP server delivers to the one resource that a full address
					// names. A to address without @ is dropped without an answer.
					deliver(to.substring(0, to.indexOf('@')), user + "@" + domain + "/" + resource, e.child("body").text.toString());
				}
			}
		}

		private void iq(Element e) throws IOException {
			String type = e.attr("type");
			if (!"get".equals(type) && !"set".equals(type)) {
				return;
			}
			String id = escape(e.attr("id") == null ? "" : e.attr("id"));
			Element query = e.children.isEmpty() ? null : e.children.get(0);
			String ns = query == null ? null : query.attr("xmlns");
			if (user != null && "urn:ietf:params:xml:ns:xmpp-bind".equals(ns)) {
				Element r = query.child("resource");
				// The resource is taken as asked even when another session of the same user
				// already holds it; an XMPP server resolves that conflict instead.
				resource = r == null || r.text.toString().trim().isEmpty() ? "mezone" : r.text.toString().trim();
				write("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
						+ escape(user + "@" + domain + "/" + resource) + "</jid></bind></iq>");
			} else if (user != null && "urn:ietf:params:xml:ns:xmpp-session".equals(ns)) {
				write("<iq type='result' id='" + id + "'/>");
			} else if (user != null && "jabber:iq:roster".equals(ns) && "get".equals(type)) {
				write("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:roster'/></iq>");
			} else {
				write("<iq type='error' id='" + id + "'><error type='cancel'>"
						+ "<service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			}
		}

		void message(String from, String body) {
			try {
				write("<message to='" + escape(user + "@" + domain + "/" + resource) + "' from='"
						+ escape(from == null ? domain : from) + "'><body>" + escape(body) + "</body></message>");
			} catch (IOException e) {
				close();
			}
		}

		private synchronized void write(String xml) throws IOException {
			out.write(xml);
			out.flush();
		}
	}

	/** One element of a stanza: its name, attributes, children and text. */
	private static class Element {
		private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final List<Element> children = new ArrayList<Element>();
		final StringBuilder text = new StringBuilder();

		Element(String tag) {
			int space = 0;
			while (space < tag.length() && !Character.isWhitespace(tag.charAt(space))) {
				space++;
			}
			name = tag.substring(0, space);
			Matcher m = ATTR.matcher(tag.substring(space));
			while (m.find()) {
				attrs.put(m.group(1), unescape(m.group(2) != null ? m.group(2) : m.group(3)));
			}
		}

		String attr(String key) {
			return attrs.get(key);
		}

		Element child(String childName) {
			for (Element c : children) {
				if (c.name.equals(childName)) {
					return c;
				}
			}
			return null;
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	static String unescape(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder out = new StringBuilder();
		Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|amp|quot|apos);").matcher(s);
		int last = 0;
		while (m.find()) {
			out.append(s, last, m.start());
			String ref = m.group(1);
			if (ref.startsWith("#x")) {
				out.appendCodePoint(Integer.parseInt(ref.substring(2), 16));
			} else if (ref.startsWith("#")) {
				out.appendCodePoint(Integer.parseInt(ref.substring(1)));
			} else {
				out.append(ref.equals("lt") ? "<" : ref.equals("gt") ? ">" : ref.equals("amp") ? "&" : ref.equals("quot") ? "\"" : "'");
			}
			last = m.end();
		}
		return out.append(s.substring(last)).toString();
	}
}
