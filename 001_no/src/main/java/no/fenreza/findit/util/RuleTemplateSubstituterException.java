/*
 * Checked exception thrown by RuleTemplateSubstituter for read failures, unknown or mismatched
 * variables and failed validation.
 */
package no.fenreza.findit.util;

public class RuleTemplateSubstituterException extends Exception {

	private static final long serialVersionUID = 1L;

	public RuleTemplateSubstituterException() {
	    super();
	}

	public RuleTemplateSubstituterException(String message) {
	    super(message);
	}

	public RuleTemplateSubstituterException(String message, Throwable cause) {
	    super(message, cause);
	}

}
