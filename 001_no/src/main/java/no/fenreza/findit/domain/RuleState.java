/*
 * Lifecycle states of a rule, each with a message key for display; RuleImpl stores them by name
 * and treats all but ACTIVATED as deactivated.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;

public enum RuleState implements Serializable {

	NOT_CONFIGURED("findit.lable.rule.not_configured"),
  CONFIGURED("findit.lable.rule.configured"),
  ACTIVATED("findit.lable.rule.activated"),
	FAILED("findit.lable.rule.failed");

	private String messageKey;

	RuleState(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getMessageKey() {
    return messageKey;
  }

}
