/*
 * Parses a rule template once and pulls out marker comments: //# lines declare variables, //!
 * lines list disallowed actions, and a //@ line names action parameters and is kept as a bare //@
 * in the inspected code. Other lines are trimmed and kept. Callers then supply values through
 * addSubstitution and call substitute, which validates mandatory variables and replaces %key% or
 * %key.field% placeholders inside ${...} blocks. setTemplateCode resets all parsed state and
 * supplied values before parsing again.
 */
package no.fenreza.findit.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleTemplateSubstituter {

	private String templateCode;
	private String inspectedCode;
	/**
	 * Keyed by lower-cased variable name, so a later //# line with the same name replaces the
	 * earlier one.
	 */
	private Map<String, RuleTemplateSubstituterVariable> variables = new HashMap<String, RuleTemplateSubstituterVariable>();
	private List<String> disallowedActions = new ArrayList<String>();
	private String actionAssetParameter;
	private String actionZoneParameter;
	private String actionObservationParameter;
	private String actionDataParameter;

	/**
	 * Leaves the template unset. setTemplateCode must run before substitute, which reads the
	 * inspected code.
	 */
	public RuleTemplateSubstituter() {

	}

	public RuleTemplateSubstituter(String templateCode) throws RuleTemplateSubstituterException {
		this();
		this.templateCode = templateCode;
		processTemplateCode();
	}

	public String getTemplateCode() {
		return templateCode;
	}

	/**
	 * The clearing is needed because processTemplateCode only adds to these collections.
	 */
	public void setTemplateCode(String templateCode) throws RuleTemplateSubstituterException {
		this.templateCode = templateCode;
		variables.clear();
		disallowedActions.clear();
		actionAssetParameter = null;
		actionZoneParameter = null;
		actionObservationParameter = null;
		actionDataParameter = null;
		processTemplateCode();
	}

	private void processTemplateCode() throws RuleTemplateSubstituterException {		
		StringBuffer out = new StringBuffer();
		String str;
		boolean actionPointFound = false;

		BufferedReader reader = new BufferedReader(new StringReader(templateCode));
		try {
			while ((str = reader.readLine()) != null) {
				str = str.trim();
				if (str.startsWith("//# ")) {

					/**
					 * Found context variable:
					 */
					str = str.substring(4);
					// Limit 5 keeps everything after the key as one fifth part, so "mandatory
					// simple text name = "a","b"" splits into mandatory, simple, text, name and
					// the default text. With fewer than four words, splitStr[3] throws an
					// unchecked exception that is not caught here.
					String[] splitStr = str.trim().split(" ", 5);
					RuleTemplateSubstituterVariable var = new RuleTemplateSubstituterVariable();
					var.key = splitStr[3].trim().toLowerCase();
					var.mandatory = splitStr[0].toLowerCase().trim().equals("mandatory");
					var.complex = splitStr[1].toLowerCase().trim().equals("complex");
					var.type = splitStr[2].toLowerCase().trim();
					
					if (var.complex) {
						// Parentheses and commas are dropped, so "(lat, lon)" gives the fields lat
						// and lon.
						String[] fieldSplit = splitStr[4].replace("(", "").replace(")", "").replace(",","").trim().split(" ");
						for (String field : fieldSplit) {
							if (field.trim().isEmpty() == false)
								var.fields.add(field.toLowerCase().trim());
						}
					} else {
						// non complex
						if (splitStr.length > 4 && splitStr[4].contains("=") && splitStr[4].contains(",") == false) {
							// default value, one option
							var.defaultValue = splitStr[4].replace("=", "").replace("\"", "").trim();
							// A single value after = becomes both the default and the only option.
							var.options.add(var.defaultValue);
						} 
						if (splitStr.length > 4 && splitStr[4].contains("=") && splitStr[4].contains(",")) {
							// default value, many options,
							String[] options = splitStr[4].replace("=","").replace("\"", "").split(",");
							var.defaultValue = options[0].trim();
							for (String s : options) 
								var.options.add(s.trim());
						} 
					}
					
					variables.put(var.key, var);
					
				} else if (str.startsWith("//!")) {
					/**
					 * Found disallowed action
					 */
					str = str.substring(3);
					// Commas and extra spaces are ignored, so "//! send, alert" adds send and
					// alert.
					String[] splitStr = str.trim().replace(",", "").split(" ");
					for (String action : splitStr) {
						if (action.trim().isEmpty() == false)
							disallowedActions.add(action.toLowerCase());
					}
				} else if (str.startsWith("//@")) {
					/**
					 * Found injection point in template
					 */
					str = str.substring(3);
					// Parameters are positional: asset, zone, observation, data. Missing trailing
					// ones stay null, and the getters turn those into the text "null".
					String[] actionParams = str.trim().split(" ");
					actionAssetParameter = actionParams[0].trim();
					if (actionParams.length > 1)
						actionZoneParameter = actionParams[1].trim();
					if (actionParams.length > 2)
						actionObservationParameter = actionParams[2].trim();
					if (actionParams.length > 3)
						actionDataParameter = actionParams[3].trim();
				    actionPointFound = true;
					// The marker line stays in the output, but its parameters do not.
					out.append("//@"); 
					out.append("\n");
				} else {
					/**
					 * Normal line, write back
					 */
					out.append(str);
					out.append("\n");
				}
			}
		} catch (IOException e) {
			throw new RuleTemplateSubstituterException("IO failure", e);
		}
		
		  
		// Without a //@ line, "all" is added to the disallowed actions.
		if (!actionPointFound) {
			disallowedActions.add("all");
		}
			

		inspectedCode = out.toString();
		
	}

	public Map<String, RuleTemplateSubstituterVariable> getVariables() {
		return variables;
	}

	public String getInspectedCode() {
		return inspectedCode;
	}

	public List<String> getDisallowedActions() {
		return disallowedActions;
	}

	public String getActionAssetParameter() {
		return actionAssetParameter;
	}

	public String getActionZoneParameter() {
		return actionZoneParameter == null ? "null" : actionZoneParameter;
	}

	public String getActionObservationParameter() {
		return actionObservationParameter == null ? "null" : actionObservationParameter;
	}

	public String getActionDataParameter() {
		return actionDataParameter == null ? "null" : actionDataParameter;
	}

	public void addSubstitution(String key, String value) throws RuleTemplateSubstituterException {
		addSubstitution(key, value, true);
	}

	public void addSubstitution(String key, String value, boolean throwErrorIfMissing) throws RuleTemplateSubstituterException {

		// A dot marks a field of a complex variable, so "pos.lat" stores a lat value on pos. The
		// field name is not checked against the declared fields. An unknown variable throws only
		// when throwErrorIfMissing is set, while a simple/complex mismatch always throws.
		if (key.contains(".")) {
			// is a complex type
			String[] kf = key.toLowerCase().split("\\.", 2);
			if (throwErrorIfMissing && variables.get(kf[0]) == null) throw new RuleTemplateSubstituterException("Invalid variable found for key: " + kf[0] + ". Variable not found.");
			if (variables.get(kf[0]) != null && variables.get(kf[0]).complex == false) throw new RuleTemplateSubstituterException("Invalid variable found for key: " + kf[0] + ". Variable is not complex");
			if (variables.get(kf[0]) != null) {
				variables.get(kf[0]).fieldValues.put(kf[1], value);
			}
		} else {
			// is a normal type
			key = key.toLowerCase();
			if (throwErrorIfMissing && variables.get(key) == null) throw new RuleTemplateSubstituterException("Invalid variable found for key: " + key + ". Variable not found");
			if (variables.get(key) != null && variables.get(key).complex) throw new RuleTemplateSubstituterException("Invalid variable found for key: " + key + ". Variable is complex");
			if (variables.get(key) != null) {
				// Simple values go into both fieldValues and value, and substitute reads value.
				variables.get(key).fieldValues.put(key, value);
				variables.get(key).value = value;
			}
		}

	}

	public String substitute() throws RuleTemplateSubstituterException {

		// check all validations for the variables
		for (RuleTemplateSubstituterVariable v : variables.values()) {
			if (v.validate() == false) throw new RuleTemplateSubstituterException("Variable failed to validate: " + v);
		}

		// Text before the first ${ is copied unchanged. Each later piece holds one block up to its
		// first }, followed by plain text. A ${ with no closing } leaves no index 1 and throws.
		String[] s = inspectedCode.split("\\$\\{");

		StringBuffer outString = new StringBuffer();
		outString.append(s[0]);
		for (int i = 1; i < s.length; i++) {
			String templatePart = s[i].split("}", 2)[0];
			String restPart = s[i].split("}", 2)[1];

			String before = templatePart;

			// for each variable, identify templates, replace and add to output:
			for (RuleTemplateSubstituterVariable var : variables.values()) {
				if (var.complex == false) {
					// An empty value falls back to the default. If both are empty, the placeholder
					// is left untouched.
					if ("".equals(var.value) && !"".equals(var.defaultValue)) {
						// use default value
						templatePart = templatePart.replace("%" + var.key + "%", var.defaultValue);
					} else if (!"".equals(var.value)) {
						templatePart = templatePart.replace("%" + var.key + "%", var.value);
					}
				} else {
					for (String f : var.fields) {
						if (var.fieldValues.get(f) != null && var.fieldValues.get(f).equals("") == false)		
							templatePart = templatePart.replace("%" + var.key + "." + f + "%", var.fieldValues.get(f));
					}
				}
			}

			// Only the block's inner text is written, without ${ and }, and only if some
			// replacement happened. So "${%name%}" with name Bob yields "Bob", and a block with
			// nothing replaced vanishes.
			if (before.equals(templatePart) == false)
				outString.append(templatePart);

			// The text after the closing brace is always kept.
			outString.append(restPart);
		}

		return outString.toString();
	}

}
