/*
 * Read contract for a comment, where only the text can be changed through the interface. The id
 * getter here carries the JPA @Id and @GeneratedValue annotations.
 */
package no.fenreza.findit.domain;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;

public interface Comment {
    @Id
    @GeneratedValue
    Long getId();

    String getName();
    String getResourceId();
    FinditUser getUser();
    String getCommentObjectClazz();
    Long getCommentObjectId();
    Customer getOwner();
    Date getDateCreated();
    Date getDateUpdated();
    String getText();
    void setText(String text);
}
