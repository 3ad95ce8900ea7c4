package no.fenreza.findit.domain;

import java.util.Date;

/**
 * Cached compiled form of a customer's rules, together with the rules it was
 * built from.
 */
public interface RuleCache {
	
	public Date getLastModified();
	
	public void setLastModified(Date lastModified);
	
	public Customer getOwner();
	
	public void setOwner(Customer owner);
	
	/**
	 * Compiled form as raw bytes; getRules holds the rules it was built from.
	 */
	public byte[] getCache();
	
	public void setCache(byte[] cache);
	
	public String getRules();
	
	public void setRules(String rule);

}
