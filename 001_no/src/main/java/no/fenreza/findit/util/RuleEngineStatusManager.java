/*
 * Static maps, shared by all threads, mark which customers' rule engines are busy and count the
 * ready-requests refused while busy. The engine with the most refused requests is offered as the
 * next one to free.
 */
package no.fenreza.findit.util;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A customer id present in waitingRuleEngines marks its engine as in use. Requests made meanwhile are
 * counted per customer in ruleEngineWaitingMessages.
 */
public class RuleEngineStatusManager {
	private static final ConcurrentHashMap<Long, Boolean> waitingRuleEngines = new ConcurrentHashMap<Long, Boolean>();
	private static final ConcurrentHashMap<Long, Long> ruleEngineWaitingMessages = new ConcurrentHashMap<Long, Long>();

    public static void setRuleEngineWaiting(Long customerId)   {
        waitingRuleEngines.put(customerId, true);
    }
	
	/**
	 * Marks each id busy when newStatus is true and ready otherwise.
	 */
	public static void setRuleEnginesWaiting(List<Long> customerIds, boolean newStatus) {
		for(Long customerId : customerIds)
            if (newStatus)
                setRuleEngineWaiting(customerId);
            else
                setRuleEngineReady(customerId);
	}
	
	/**
	 * Only the busy mark is removed. The customer's refused-request count stays and still weighs
	 * in getNextRuleEngineToReady later.
	 */
	public static void setRuleEngineReady(Long customerId) {
        waitingRuleEngines.remove(customerId);
	}
	
	/**
	 * Returns null when no engine is busy. A busy engine with no recorded requests counts as 0,
	 * which beats the -1 start. Ties go to the first id in key-set order, since only a strictly
	 * larger count wins.
	 */
	public static Long getNextRuleEngineToReady() {
		Long r = null;
		Long maxWaiting = -1L;
		for (Long customerId : waitingRuleEngines.keySet()) {
			long waiting = ruleEngineWaitingMessages.containsKey(customerId) ? (ruleEngineWaitingMessages.get(customerId) == null ? 0 : ruleEngineWaitingMessages.get(customerId)) : 0;
			if (waiting > maxWaiting) {
				maxWaiting = waiting;
				r = customerId;
			}
		}
		return r;
	}
	
	public static int getNumberOfWaitingRuleEngines() {
		return waitingRuleEngines.size();
	}

	/**
	 * The check and the count update run as one step for callers of this method only; the set
	 * methods are not synchronized. A true result means the engine is free, but this call does not
	 * mark it busy.
	 */
	public static synchronized boolean requestRuleEngineReadyState(Long customerId) {
		if (customerId == null)
			return false;
		
		if (waitingRuleEngines.containsKey(customerId)) {
			if (!ruleEngineWaitingMessages.containsKey(customerId)) {
				ruleEngineWaitingMessages.put(customerId, 1L);
			} else {
				ruleEngineWaitingMessages.put(customerId, ruleEngineWaitingMessages.get(customerId) + 1L);
			}
			
			// rule engine in use
			return false;
		}
		
		// rule engine not in use
		return true;
	}

}
