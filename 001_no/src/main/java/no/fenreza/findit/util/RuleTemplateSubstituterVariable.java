/*
 * Holds one template variable declared by a //# line, together with the values later supplied for
 * it; substitute calls validate on every variable before replacing anything.
 */
package no.fenreza.findit.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleTemplateSubstituterVariable {
	public boolean mandatory = false;
	public boolean complex;
	
	public String type = "";
	public String key = "";
	public List<String> fields = new ArrayList<String>();
	public String defaultValue;
	public String value;
	public List<String> options;
	
	/**
	 * For complex variables this maps field names to values; simple variables also store their
	 * value under their own key.
	 */
	public Map<String, String> fieldValues;

	public RuleTemplateSubstituterVariable() {
		options = new ArrayList<String>();
		fieldValues = new HashMap<String, String>();
		defaultValue = "";
		value = "";
		complex = false; 
	}
	
	
	@Override
	public String toString() {
		return "{ mandatory = " + mandatory +", complex = " + complex + ", type = " + type + ", key = " + key + ", fields = " + fields + ", fieldValues = " + fieldValues + ", value = " + value + ", defaultValue = " + defaultValue + ", ";
	}
	
	/**
	 * Optional variables always pass. A mandatory simple variable needs a non-empty value. A
	 * mandatory complex variable needs a non-empty entry for each declared field, so one with no
	 * fields passes.
	 */
	public Boolean validate() {
		if (this.mandatory == false) return true;
		if (this.complex == false) {
			// simple types
			if (this.value.equals("")) return false;
		} else {
			for (String f : fields) {
				if (fieldValues.get(f) == null || fieldValues.get(f).equals("")) return false;	
			}
		}
		// all fields are filled out, return true (it is valid):
		return true;
	}
	
}
