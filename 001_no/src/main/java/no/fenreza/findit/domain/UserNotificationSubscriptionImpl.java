/*
 * Stores a notification subscription in push_subscription using property access, with @Id on
 * getId. The filter list and the sound, vibrate and light maps are each kept as one string column.
 * Their list and map accessors are @Transient and convert through ListToStringUtil or
 * MapToStringUtil on every call. Because of that, the stored string changes only through a setter,
 * never by editing a returned collection. User and customer are lazy many-to-one links.
 */
package no.fenreza.findit.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.util.ListToStringUtil;
import no.fenreza.findit.util.MapToStringUtil;

@Entity
@Table(name = "push_subscription")
public class UserNotificationSubscriptionImpl implements UserNotificationSubscription, Serializable {

	private static final long serialVersionUID = 1337769578087062015L;

	private Long id;
	private String resourceId;
	private String filtersString;
	private String soundString;
	private String defaultSound;
	private String vibrateString;
	private String defaultVibrate;
	private String lightString;
	private String defaultLight;

	private String name;

	/**
	 * Boxed and never initialised, so it stays null until setExpired is called.
	 */
	private Boolean expired;

	FinditUser user;
  String token;

	String appID; //to store device app id
	DeviceType type;
	Customer customer;

	public static final String DEFAULT_APNS_APP_ID = "APNS_APP_ID_PLACEHOLDER";
	public static final String DEFAULT_GCM_APP_ID = "GCM_APP_ID_PLACEHOLDER";

	@Id
	@GeneratedValue
	public Long getId() { return id; }

	public void setId(Long id) { this.id = id; }

    @Override
    public String getResourceId() {
        // When unset, a WEB application gets a random UUID on the first call, which is then
        // kept in the field. The provider persists whichever value the getter returns at flush. Other
        // application types get null.
        return resourceId == null ? (Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString()) : null) : resourceId;
    }

    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

	@Override
	public DeviceType getDeviceType() { return type; }

	@Override
	public void setDeviceType(DeviceType type) { this.type = type; }

	@Override
	public String getName() { return name; }

	@Override
	public void setName(String name) { this.name = name; }

	@Override
  public String getToken() { return token; }

  @Override
  public void setToken(String token) { this.token = token; }

  /**
   * Lazy: the user is fetched only when accessed, which needs an open persistence context once the
   * subscription is loaded.
   */
  @Override
  @ManyToOne(targetEntity = FinditUserImpl.class, fetch = FetchType.LAZY)
  public FinditUser getUser() { return user; }

  @Override
  public void setUser(FinditUser user) { this.user = user; }

	@Override
  @ManyToOne(targetEntity = CustomerImpl.class, fetch = FetchType.LAZY)
	public Customer getCustomer() { return customer; }

  @Override
	public void setCustomer(Customer customer) { this.customer = customer; }

  @Override
  public String getAppID() {
    return appID;
  }

  @Override
  public void setAppID(String id) {
    this.appID = id;
  }

  @Override
  public String getFiltersString() { return filtersString; }

  @Override
  public void setFiltersString(String filtersString) { this.filtersString = filtersString; }

  /**
   * Parses filtersString on each call, so the filters have no column of their own and share
   * storage with the string view.
   */
  @Override
  @Transient
  public List<String> getFilters() { return ListToStringUtil.deserialize(getFiltersString()); }

	@Override
	@Transient
	public void setFilters(List<String> vars) { setFiltersString(ListToStringUtil.serialize(vars)); }

  @Override
  public Boolean isExpired() { return expired; }

	@Override
	public void setExpired(Boolean expired) { this.expired = expired; }

	@Override
	public String getSoundString() { return soundString; }

	@Override
	public void setSoundString(String soundString) { this.soundString = soundString; }

	/**
	 * Parses soundString on each call. setSoundFilter writes the serialized map back to
	 * soundString, so both views share one column. The vibrate and light pairs below follow the
	 * same pattern.
	 */
	@Override
	@Transient
	public Map<String, String> getSoundFilter() { return MapToStringUtil.deserializeMapFromString(getSoundString()); }

	@Override
	@Transient
	public void setSoundFilter(Map<String, String> vars) { setSoundString(MapToStringUtil.serializeMapToString(vars)); }

	@Override
	public String getDefaultSound() { return defaultSound; }

	@Override
	public void setDefaultSound(String defaultSound) { this.defaultSound = defaultSound; }

	@Override
	public String getVibrateString() { return vibrateString; }

	@Override
	public void setVibrateString(String vibrateString) { this.vibrateString = vibrateString; }

	@Override
	@Transient
	public Map<String, String> getVibrateFilter() { return MapToStringUtil.deserializeMapFromString(getVibrateString()); }

	@Override
	@Transient
	public void setVibrateFilter(Map<String, String> vars) { setVibrateString(MapToStringUtil.serializeMapToString(vars));	}

	@Override
	public String getDefaultVibrate() { return defaultVibrate; }

	@Override
	public void setDefaultVibrate(String defaultVibrate) { this.defaultVibrate = defaultVibrate; }

	@Override
	public String getLightString() { return lightString; }

	@Override
	public void setLightString(String lightString) { this.lightString = lightString; }

	@Override
	@Transient
	public Map<String, String> getLightFilter() { return MapToStringUtil.deserializeMapFromString(getLightString()); }

	@Override
	@Transient
	public void setLightFilter(Map<String, String> vars) { setLightString(MapToStringUtil.serializeMapToString(vars)); }

	@Override
	public String getDefaultLight() { return defaultLight; }

	@Override
	public void setDefaultLight(String defaultLight) { this.defaultLight = defaultLight; }
}
