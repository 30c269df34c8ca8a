/*
 * Stand-in database server, test code only (not part of the driver): alarms (PLAN_START 22,
 * PLAN_ADD_ERRCODES 23, PLAN_DEL_ERRCODES 24: DmdbCSI.alarmRecvRequest, addAlarm, deleteAlarm).
 * Once a session has sent PLAN_START, every statement of any session of the same server that
 * fails with a code on its list (23 adds codes, 24 removes one; neither gets a reply) sends it an
 * unsolicited message whose SQLCODE field is that code.
 */
package standin;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Alarms {
	/** PLAN_ERRCODE, the statement type of a pushed alarm (the driver reads only SQLCODE). */
	private static final int PLAN_ERRCODE = 189;
	private static final Map<Session, Listener> LISTENERS = new ConcurrentHashMap<>();

	private static final class Listener {
		final Set<Integer> codes = ConcurrentHashMap.newKeySet();
		Transport.Link link;
	}

	private Alarms() {
	}

	/** PLAN_START: the session receives alarms from now on. */
	static Wire.Reply start(Session s, Transport.Link link, Wire.Request q) {
		LISTENERS.computeIfAbsent(s, k -> new Listener()).link = link;
		return new Wire.Reply(q.stmtId(), q.code());
	}

	/** PLAN_ADD_ERRCODES / PLAN_DEL_ERRCODES: the body is the codes, 4 bytes each. */
	static void codes(Session s, Wire.Request q) {
		Listener l = LISTENERS.computeIfAbsent(s, k -> new Listener());
		for (int i = 0; i < q.len() / 4; i++) {
			if (q.code() == 23)
				l.codes.add(q.i32());
			else
				l.codes.remove(q.i32());
		}
	}

	/** The session is closed: it listens no more. */
	static void stop(Session s) {
		LISTENERS.remove(s);
	}

	/** After each reply: a failure (negative SQLCODE) goes to the sessions listening for its code. */
	static void failed(Session s, Wire.Reply r) {
		int code = r == null ? 0 : Wire.getInt(r.buf, 22);
		if (code >= 0)
			return;
		for (Map.Entry<Session, Listener> e : LISTENERS.entrySet()) {
			Listener l = e.getValue();
			if (e.getKey().server != s.server || l.link == null || !l.codes.contains(code))
				continue;
			try {
				l.link.send(new Wire.Reply(0, PLAN_ERRCODE).sqlcode(code));
			} catch (IOException x) {
				LISTENERS.remove(e.getKey()); // that client is gone
			}
		}
	}
}
