/*
 * Extends the generic DAO for tags with lookup and deletion by owner, lookup and deletion by owner
 * id and tag code, and an update by id.
 */
package no.fenreza.findit.dao;

import java.util.Set;

import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.TagImpl;
import no.fenreza.sf.hibernate.GenericDAO;

public interface TagDAO extends GenericDAO<TagImpl, Long> {

	Set<TagImpl> findByOwner(Customer owner);
	
	Set<TagImpl> findByOwnerAndTagCode(Long ownerId, String tagCode);
	
	void deleteAllByOwner(Customer customer);

	void deleteByOwnerAndTag(Long ownerId, String tagCode);

	void updateById(TagImpl t);
	
}
