/*
 * Persists a user account as a JPA entity in the findit_user table, using property access. The
 * mapping annotations sit on getters, so the persistence provider reads and writes state through
 * these accessors rather than the fields. Because of that, getters with fallbacks, such as
 * getResourceId, getType and getNotificationsEnabled, hand the provider their derived value when
 * the field is null. Approved IPs are stored as one text column and exposed as a set through
 * transient helpers.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.util.ListToStringUtil;
import no.fenreza.security.User;
import no.fenreza.security.jpa.BaseRole;
import no.fenreza.security.jpa.BaseUser;

@Entity
@Table(name = "findit_user")
public class FinditUserImpl implements FinditUser, Serializable
{
    private static final long serialVersionUID = 1337769578087062015L;
    
    private Long id;
    private String resourceId;
    private BaseUser baseUser;
    private String firstName;
    private String lastName;
    private Customer customer;
    private String language;
    private String confirmationKey;
    private String recoveryKey;
    private Boolean superUser;
    private Boolean serviceOwner;
    private Boolean demoUser;
    private Boolean notificationsEnabled;
    private Boolean limitedServiceOwner;
    private String serviceOwnerLimitation;
    private BaseRole serviceOwnerRole;
    private ServiceProvider serviceProvider;
    private Date lastLoggedIn;
    private Date lastActivity;
    private String timeZone;
    private AccessRestriction accessRestriction;
    private String phoneNumber;
    private String mobileNumber;
    private String mobileVerificationCode;
    private Boolean mobileVerified = false;
    private Date bannedUntil = null;
    private String approvedIpString;
    private Set<UserGroup> userGroups = new HashSet<>();
    private FinditUserType type;
    private String externalIdentifier;
    private Boolean allowedToBypassInvitations;
    
    /**
     * type, notificationsEnabled, allowedToBypassInvitations, timeZone and the relations are left
     * null here; the fallback getters cover type and notificationsEnabled.
     */
    public FinditUserImpl()
    {
       language = "en";
       superUser = false;
       serviceOwner = false;
       limitedServiceOwner = false;
       demoUser = false;
       serviceOwnerLimitation = "";
       externalIdentifier = "";
       lastLoggedIn = null;
       lastActivity = null;
    }

    /**
     * @return the id
     */
    @Override
	@Id
    @GeneratedValue
    public Long getId()
    {
        // Null until the persistence provider assigns the generated key on first persist.
        return id;
    }
    
    public void setId(Long id)
    {
        this.id = id;
    }

	/**
	 * As a mapped property, the UUID generated below is what the provider reads when saving, and
	 * later reads return the same UUID because the field is then non-null.
	 */
	@Override
	public String getResourceId() {
		// While the field is null in the web application, a random UUID is generated and kept in
		// the field. Outside the web application, the result is null.
		if(resourceId == null && Environment.getApplicationType() == Environment.Application.WEB)
		{
			resourceId = UUID.randomUUID().toString();
		}
		return resourceId;
	}

	@Override
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	
    @Override
    public String getExternalIdentifier() {
        return externalIdentifier;
    }

    @Override
    public void setExternalIdentifier(String externalIdentifier) {
        this.externalIdentifier = externalIdentifier;
    }

	@Override
	public Boolean getAllowedToBypassInvitations() {
		return allowedToBypassInvitations;
	}

	@Override
	public void setAllowedToBypassInvitations(Boolean allowedToBypassInvitations) {
		this.allowedToBypassInvitations = allowedToBypassInvitations;
	}
    
	/**
	 * A null type reads as NORMAL in the web application and stays null elsewhere; with
	 * EnumType.STRING the constant name, not its code, is what gets stored.
	 */
	@Override
	@Enumerated(EnumType.STRING)
	public FinditUserType getType() {
		return type==null?(Environment.getApplicationType() == Environment.Application.WEB?FinditUserType.NORMAL:null):type;
	}

	@Override
	public void setType(FinditUserType type) {
		this.type = type;
	}

	/**
	 * Embedded, so the restriction's fields are stored as columns of this user's row.
	 */
	@Override
	@Embedded 
	public AccessRestriction getAccessRestriction()
	{
	    return accessRestriction;
	}
	
	public void setAccessRestriction(AccessRestriction accessRestriction)
	{
	    this.accessRestriction = accessRestriction;
	}

    @Override
    public Date getBannedUntil() {
        return bannedUntil;
    }

    @Override
    public void setBannedUntil(Date bannedUntil) {
        this.bannedUntil = bannedUntil;
    }

    @Override
    public String getTimeZone()
    {
    	return timeZone;
    }

    public void setTimeZone(String timeZone)
    {
    	this.timeZone = timeZone;
    }

    @Override
    public Date getLastLoggedIn()
    {
        return lastLoggedIn;
    }
    
    public void setLastLoggedIn(Date lastLoggedIn)
    {
    	this.lastLoggedIn = lastLoggedIn;
    }

    @Override
    public Date getLastActivity()
    {
        return lastActivity;
    }
    
    public void setLastActivity(Date lastActivity)
    {
    	this.lastActivity = lastActivity;
    }
    
    /**
     * Inverse side of the many-to-many owned by UserGroupImpl's users, so membership is stored
     * from that side and adding a group to this set alone does not record it; loaded lazily.
     */
    @Override
    @ManyToMany(mappedBy = "users", targetEntity=UserGroupImpl.class, fetch=FetchType.LAZY)
    public Set<UserGroup> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(Set<UserGroup> userGroups) {
        this.userGroups = userGroups;
    }
    
    /**
     * An explicit setting wins. When it is unset, notifications are off for service owners,
     * limited service owners and users tied to a service provider, and on for everyone else. For
     * example, a null field with serviceOwner false, limitedServiceOwner false and no service
     * provider gives true.
     */
    @Override
    public Boolean getNotificationsEnabled()
    {
    	if(notificationsEnabled == null)
    	{
	    	if(getServiceOwner())
	    	{
	    		return false;
	    	}
	    	if(getLimitedServiceOwner())
	    	{
	    		return false;
	    	}
	    	if(getServiceProvider() != null)
	    	{
	    		return false;
	    	}
	    	return true;
    	}
    	return notificationsEnabled;
    }
    
    @Override
    public void setNotificationsEnabled(Boolean notificationsEnabled)
    {
    	this.notificationsEnabled = notificationsEnabled;
    }
    
    /**
     * Null reads as false; getServiceOwner and getDemoUser apply the same rule, while getSuperUser
     * returns the field as it is.
     */
    @Override
    public Boolean getLimitedServiceOwner()
    {
        return limitedServiceOwner == null ? false : limitedServiceOwner.booleanValue();
    }

    @Override
    public void setLimitedServiceOwner(Boolean limitedServiceOwner)
    {
        this.limitedServiceOwner = limitedServiceOwner;
    }

    @Override
    public Boolean getDemoUser() {
    	return demoUser == null ? false : demoUser.booleanValue();
    }
    
    @Override
    public void setDemoUser(Boolean demoUser) {
    	this.demoUser = demoUser;
    }

    @Override
    public String getServiceOwnerLimitation()
    {
        return serviceOwnerLimitation;
    }
    
    public void setServiceOwnerLimitation(String serviceOwnerLimitation)
    {
        this.serviceOwnerLimitation = serviceOwnerLimitation;
    }

    @Override
    public String getConfirmationKey()
    {
        return confirmationKey;
    }
    
    @Override
    public void setConfirmationKey(String confirmationKey)
    {
        this.confirmationKey = confirmationKey;
    }

    @Override
    public String getRecoveryKey()
    {
        return recoveryKey;
    }
    
    @Override
    public void setRecoveryKey(String recoveryKey)
    {
        this.recoveryKey = recoveryKey;
    }
    
    @Override
    public Boolean getSuperUser()
    {
        return superUser;
    }
    
    @Override
    public void setSuperUser(Boolean superUser)
    {
        this.superUser = superUser;
    }

    @Override
    public Boolean getServiceOwner()
    {
        return serviceOwner == null?false:serviceOwner.booleanValue();
    }
    
    @Override
    public void setServiceOwner(Boolean serviceOwner)
    {
        this.serviceOwner = serviceOwner;
    }

	/**
	 * Cascade ALL means persisting, merging or removing this user does the same to its BaseUser.
	 */
	@Override
	@OneToOne(targetEntity=BaseUser.class, cascade = CascadeType.ALL)
	public User getBaseUser() {
		return baseUser;
	}
	
	

	/**
	 * Customer, service provider and service owner role are lazy many-to-one links, fetched on
	 * first access rather than with the user.
	 */
	@Override
	@ManyToOne(targetEntity=CustomerImpl.class, fetch=FetchType.LAZY)
	public Customer getCustomer() {
		return customer;
	}

	@Override
	@ManyToOne(optional = true, targetEntity=ServiceProviderImpl.class, fetch=FetchType.LAZY)
	public ServiceProvider getServiceProvider() {
		return serviceProvider;
	}
	
	public void setServiceProvider(ServiceProvider serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	@Override
	@ManyToOne(optional = true, targetEntity=BaseRole.class, fetch=FetchType.LAZY)
	public BaseRole getServiceOwnerRole() {
		return serviceOwnerRole;
	}
	
	public void setServiceOwnerRole(BaseRole serviceOwnerRole) {
		this.serviceOwnerRole = serviceOwnerRole;
	}
	
	@Override
    public String getFirstName() {
        return firstName;
    }

	@Override
    public String getLastName() {
        return lastName;
    }
   
	public void setBaseUser(BaseUser baseUser) {
		this.baseUser = baseUser;
	}
	
	@Override
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	
	@Override
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@Override
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public String getLanguage() {
		return language;
	}
	
	@Override
	public void setLanguage(String language) {
		this.language = language;
	}
	
	@Override
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	@Override
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}	

    public String getMobileNumber()
    {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber)
    {
        this.mobileNumber = mobileNumber;
    }
    
    public String getMobileVerificationCode()
    {
        return mobileVerificationCode;
    }

    public void setMobileVerificationCode(String mobileVerificationCode)
    {
        this.mobileVerificationCode = mobileVerificationCode;
    }

    public Boolean getMobileVerified()
    {
        return mobileVerified;
    }

    public void setMobileVerified(Boolean mobileVerified)
    {
        this.mobileVerified = mobileVerified;
    }

	/**
	 * Stored as TEXT; getApprovedIp and setApprovedIp convert it to and from a set through
	 * ListToStringUtil.
	 */
	@Column(columnDefinition = "TEXT")
	public String getApprovedIpString()
	{
		return approvedIpString;
	}
	
	public void setApprovedIpString(String approvedIpString)
	{
		this.approvedIpString = approvedIpString;
	}
	
	/**
	 * Builds a new set on each call, so changes to it do not reach the stored string until passed
	 * to setApprovedIp; duplicates in the stored list collapse.
	 */
	@Transient
	public Set<String> getApprovedIp()
	{
		return new HashSet<String>(ListToStringUtil.deserialize(getApprovedIpString()));
	}
	
	/**
	 * The order in the stored string follows the set's iteration order.
	 */
	@Transient
    public void setApprovedIp(Set<String> approvedIp)
	{
		setApprovedIpString(ListToStringUtil.serialize(new ArrayList<>(approvedIp)));
	}
	
	/**
	 * Delegates to the base user, so baseUser must be set before calling this or getUsername.
	 */
	@Transient
    public String getEmailAddress()
    {
		return baseUser.getEmailAddress();
    }
	
	@Transient
    public String getUsername()
    {
		return baseUser.getUsername();
    }
}
