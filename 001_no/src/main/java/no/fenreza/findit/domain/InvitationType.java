/*
 * Lists the three invitation targets, each paired with a string code that fromCode maps back to
 * its constant.
 */
package no.fenreza.findit.domain;

public enum InvitationType {
    CUSTOMER("customer"),
    CUSTOMER_GROUP("customerGroup"),
    SERVICE_PROVIDER("serviceProvider");

    private String code;

    InvitationType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Scans the constants and compares codes with a case-sensitive equals. For example,
     * "customerGroup" yields CUSTOMER_GROUP, while an unknown code or null yields null.
     */
    public static InvitationType fromCode(String s) {
        for (InvitationType bla : InvitationType.values()) {
            if (bla.getCode().equals(s))
                return bla;
        }
        return null;
    }
}
