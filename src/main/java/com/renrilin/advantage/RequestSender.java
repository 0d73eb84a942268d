/*
 * Keeps a map of held-back get requests. commandSent records a deadline for each set command, and
 * isAllowed checks a reply's request name against every recorded deadline. The concurrent map lets
 * senders and reply threads use it at once without a lock.
 */
package com.renrilin.advantage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Screens show a new value as soon as they send a set command. A poll reply of the same data that
 * was already on its way would put the old value back, so for a short time after a set command
 * the replies of the matching get request are not parsed.
 */
class RequestSender {

	static final long HOLD_OFF_MS = 3000;
	/**
	 * Get request name, for example getZoneData, to the System.nanoTime until which its replies
	 * are refused.
	 */
	private static final ConcurrentHashMap<String, Long> heldUntil = new ConcurrentHashMap<>();

	/**
	 * Notes a set command: setZoneData holds back getZoneData replies, and so on for
	 * setSystemData, setScheduleData, setZoneTimer and setClock.
	 */
	static void commandSent(String requestString) {
		if (requestString.startsWith("set")) {
			// Deadlines use the monotonic System.nanoTime, which wall-clock changes do not move;
			// 3000 ms times 1,000,000 is 3,000,000,000 ns.
			heldUntil.put("get" + requestString.substring(3), System.nanoTime() + HOLD_OFF_MS * 1000000L);
		}
	}

	/**
	 * False for a reply of a get request whose set command was sent less than HOLD_OFF_MS ago;
	 * true for everything else. The request name is matched by contains, as ReplyHandler does.
	 */
	static boolean isAllowed(String requestString) {
		long now = System.nanoTime();
		for (Map.Entry<String, Long> held : heldUntil.entrySet()) {
			// Comparing now - deadline < 0, rather than now < deadline, stays right even if
			// nanoTime wraps. Expired entries are never removed; they simply stop matching.
			if (requestString.contains(held.getKey()) && now - held.getValue() < 0) {
				return false;
			}
		}
		return true;
	}
}
