package no.fenreza.findit.cmd;

import no.fenreza.findit.dao.RuleDAO;
import no.fenreza.findit.domain.Rule;

/**
 * Command for finding a rule by ID
 * @see Rule
 * @see RuleDAO
 *
 */
public class FindRuleByIdCmd extends DataAccessCommand
{
	private Long ruleId = null;
	private Rule rule = null;
	
	/**
	 * Constructor
	 * @param ruleId ID of the rule to find
	 */
	public FindRuleByIdCmd(Long ruleId)
	{
		// Rejected here so execute() never queries with a null id.
		if (ruleId == null) throw new IllegalArgumentException("id cannot be null");
        this.ruleId = ruleId;
	}
	
	/**
	 * Returns the rule with ID given as constructor parameter
     * @see Rule
	 * @return the rule
	 */
	public Rule getRule()
	{
		return rule;
	}
	
	@Override
	public void execute() throws CommandException
	{
		try
		{
			RuleDAO ruleDAO = daoFactory.getRuleDAO();
			rule = ruleDAO.findById(ruleId);
			// Caught below and replaced by the generic message.
			if (rule == null) throw new CommandException("Rule with id " + ruleId + " not found");
			
			// Eager initialize probably used fields
			rule.getName();
			rule.getDescription();
			// Reading these three while the session is open lets callers use them after execute()
			// returns.
			rule.getRule();
		}
		catch (Exception e)
		{
			throw new CommandException("failed to find rule with id= " + ruleId);
		}
	}
}
