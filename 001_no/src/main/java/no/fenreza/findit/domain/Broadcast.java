/*
 * Contract for a broadcast message identified by a resource id, with language, creation date and
 * active flag, all readable and writable.
 */
package no.fenreza.findit.domain;

import java.util.Date;

public interface Broadcast {
    String getResourceId();
    void setResourceId(String resourceId);
    String getLanguage();
    void setLanguage(String language);
    String getMessage();
    void setMessage(String message);
    Date getCreated();
    void setCreated(Date date);
    Boolean getActive();
    void setActive(Boolean active);

}
