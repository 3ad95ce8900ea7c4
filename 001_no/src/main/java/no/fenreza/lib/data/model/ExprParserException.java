/*
 * Checked error from expression parsing, carrying the tokenizer line number, or -1 for context
 * errors.
 */
package no.fenreza.lib.data.model;

public class ExprParserException extends Exception {
	private static final long serialVersionUID = 1516263772365670050L;
	private int linenr;
	
	public ExprParserException(String message, int linenr) {
		super(message);
		this.linenr = linenr;
	}

	public int getLineNumber() {
		return linenr;
	}
}
