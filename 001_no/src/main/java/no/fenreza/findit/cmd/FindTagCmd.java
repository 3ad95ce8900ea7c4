package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.TagDAO;
import no.fenreza.findit.domain.Tag;

/**
 * Command for finding a specific tag by ID
 * @see Tag
 * @see TagDAO
 *
 */
public class FindTagCmd extends DataAccessCommand 
{
	private Long tagId = null;
	private Tag tag = null;
	
	/**
	 * Constructor for searching by tag ID
	 * @param tagId ID of the tag to search
	 */
	public FindTagCmd(Long tagId)
	{
		// Null is rejected so execute() never queries with a null id.
		if (tagId == null) throw new IllegalArgumentException("id cannot be null");
		this.tagId = tagId;
	}
	
    /**
     * Returns the tag found by execute(). Also check for null :)
     * @return the tag
     * @see Tag
     */
	public Tag getTag()
	{
		return tag;
	}
	
	@Override
	public void execute() throws CommandException
	{
		try
		{
			TagDAO tagDao = daoFactory.getTagDAO();
			tag = tagDao.findById(tagId);
			// Caught below and replaced with the generic message, so a missing tag and a DAO
			// failure look the same to callers.
			if (tag == null) throw new CommandException("tag with id " + tagId + " not found");
			
			// Eager initialize name
			tag.getName();
		}
		catch (Exception e)
		{
			throw new CommandException("failed to find tag with id= "+tagId);
		}
	}
}
