/*
 * User kinds, each carrying a lowercase code string that fromCode maps back.
 */
package no.fenreza.findit.domain;

public enum FinditUserType {
	NORMAL("normal"),
	API("api"),
	CONTACT("contact");
	

	private String code;
	
	private FinditUserType(String s) {
		code = s;
	}
	
	public String getCode() {
		return code;
	}	
	

	/**
	 * Exact, case-sensitive match; an unknown or null code returns null.
	 */
	public static FinditUserType fromCode(String s) {
		for(FinditUserType bla : FinditUserType.values())  {
			if (bla.getCode().equals(s)) {
				return bla;
			}			
		}
		return null;
	}
}
