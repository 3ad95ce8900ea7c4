/*
 * Holds one command sent toward a device and the acknowledgement trail that comes back for it, as
 * a JPA entity mapped through its getters. The getter annotations choose the generated key, the
 * TEXT columns, the many-to-one links to customer, user, sensor device and service provider, and
 * the storage of statuses by enum name. Four groups of key/value properties (command, response,
 * ack and delivery ack) are stored as serialized strings, and the Map accessors convert through
 * MapToStringUtil on every call. getStatusCode folds the edge flag, both statuses and the error
 * code into one string, and getResourceId may fill in a missing resource id on first read.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import no.fenreza.findit.cfg.Environment;
import no.fenreza.findit.common.command.CommandStatus;
import no.fenreza.findit.common.command.DeliveryStatus;
import no.fenreza.findit.util.MapToStringUtil;

/**
 * DeviceCommand implementation. Contains a command message. <code>deliveryAck</code>, <code>ack</code>, <code>sent</code> etc. should not be used when
 * adding a command (i.e. creating an instance). Also note that the getter/setter methods for the Map object are not persisted.
 *
 */
@Entity
public class DeviceCommandImpl implements DeviceCommand {
	
	private Long id;
	private String resourceId;
	private String command = null;
	private String edge = null;
	private String uuid = null;
	private String deviceType = null;
	private Customer owner;
	private FinditUser user;
	private SensorDevice sensorDevice;
	private ServiceProvider serviceProvider;
	/**
	 * Counters start at zero, so a new command reports no SMS or email sent instead of null.
	 */
	private Integer smsSent = 0;
	private Integer emailSent = 0;
	/**
	 * Both statuses start as UNACKABLE; if successfullyReceivedByEdge is then set to TRUE and
	 * neither status changes, getStatusCode reports "sent".
	 */
	private CommandStatus status = CommandStatus.UNACKABLE;
	private DeliveryStatus deliveryStatus = DeliveryStatus.UNACKABLE;
	/**
	 * Timestamps and ack codes stay null on a new instance and are filled only as delivery and
	 * acknowledgement happen.
	 */
	private Date sent = null;
	private Date acked = null;
	private Date deliveryAcked = null;
	private String ackCode = null;
	private String deliveryAckCode = null;
	/**
	 * Attribute that indicates if this command have been accepted by the edge server.
	 */
	public Boolean successfullyReceivedByEdge = Boolean.FALSE;	
	private String errorCode = null;
	private String errorData = null;
	
	/**
	 * Serialized property strings, each persisted through a getter that turns null into an empty
	 * string and mapped to a TEXT column.
	 */
	public String responsePropertiesString = null;
	public String commandPropertiesString = null;
	public String ackPropertiesString = null;
	private String deliveryAckPropertiesString = null;

    /**
     * Generated key: the provider assigns it through setId when the entity is persisted.
     */
    @Id 
    @GeneratedValue
    public Long getId() {
        return id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getResourceId() {
    	// A null resourceId is replaced on read by a random UUID only when running as the WEB
    	// application; other applications get null. The generated value is kept in the
    	// field.
    	return (resourceId == null) ? 
    			(Environment.getApplicationType() == Environment.Application.WEB ? (resourceId = UUID.randomUUID().toString()) : null) :
    			resourceId;
    }
    
    @Override
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Transient, so it is derived on each call and never stored. Status ACKED or NEGATIVE_ACK wins
     * over any delivery status, and the remaining delivery/status pairs are then tested in order.
     * Example: flag TRUE, deliveryStatus ACKED and status PENDING_ACK fail the first seven tests
     * and match only the last, giving "deliveredWaitingForAck".
     */
    @Override
    @Transient
    public String getStatusCode() {
		// Stays "unknown" when the edge accepted the command but the status pair matches none of
		// the branches below.
		String code = "unknown";

		// The Boolean is unboxed here, so it must not be null; when it is FALSE, the stored
		// errorCode, if any, becomes the code.
		if (successfullyReceivedByEdge) {
			if (status == CommandStatus.ACKED) {
				code = "deviceAckOk";
			} else if (status == CommandStatus.NEGATIVE_ACK) {
				code = "deviceAckNotOk";
			} else if (deliveryStatus == DeliveryStatus.UNACKABLE && status == CommandStatus.UNACKABLE) {
				code = "sent";
			} else if (deliveryStatus == DeliveryStatus.UNACKABLE && status == CommandStatus.PENDING_ACK) {
				code = "ackPending";
			} else if (deliveryStatus == DeliveryStatus.PENDING_ACK) {
				code = "deliveryPending";
			} else if (deliveryStatus == DeliveryStatus.NEGATIVE_ACK) {
				code = "deliveryFailed";
			} else if (deliveryStatus == DeliveryStatus.ACKED && status == CommandStatus.UNACKABLE) {
				code = "delivered";
			} else if (deliveryStatus == DeliveryStatus.ACKED && status != CommandStatus.UNACKABLE) {
				code = "deliveredWaitingForAck";
			}
		} else if (errorCode != null) {
			code = errorCode;
		} else {
			// Reached by a command with all default values: the edge flag is FALSE and no error
			// code has been set.
			code = "unknown_error";
		}

		return code;
	}

    @Override
    public Date getSent() {
        return sent;
    }
    
    @Override
    public void setSent(Date sent) {
        this.sent = sent;
    }

    @Override
    public Date getAcked() {
        return acked;
    }

    @Override
    public void setAcked(Date acked) {
        this.acked = acked;
    }

    @Override
    public Date getDeliveryAcked() {
        return deliveryAcked;
    }

    @Override
    public void setDeliveryAcked(Date deliveryAcked) {
        this.deliveryAcked = deliveryAcked;
    }

    @Override
    public String getUuid() {
        return uuid;
    }
    
    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Error code and data use TEXT columns; getStatusCode returns errorCode verbatim whenever the
     * edge flag is FALSE.
     */
    @Override
	@Column(columnDefinition = "TEXT")
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
	@Column(columnDefinition = "TEXT")
    public String getErrorData() {
        return errorData;
    }

    @Override
    public void setErrorData(String errorData) {
        this.errorData = errorData;
    }
    
    @Override
    public String getCommand() {
        return command;
    }

    @Override
    public void setCommand(String command) {
        this.command = command;
    }

    @Override
    public String getEdge() {
        return edge;
    }
    
    @Override
    public void setEdge(String edge) {
        this.edge = edge;
    }



    @Override
    public String getDeviceType() {
        return deviceType;
    }

    @Override
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Each relation is many-to-one and names the concrete entity class, because the property type
     * is an interface.
     */
    @Override
    @ManyToOne(targetEntity = no.fenreza.findit.domain.CustomerImpl.class)
    public Customer getOwner() {
        return owner;
    }

    @Override
    public void setOwner(Customer owner) {
        this.owner = owner;
    }

    @ManyToOne(targetEntity = no.fenreza.findit.domain.FinditUserImpl.class)
	@Override
	public FinditUser getUser() {
		return user;
	}

	@Override
	public void setUser(FinditUser user) {
		this.user = user;
	}

	@ManyToOne(targetEntity = no.fenreza.findit.domain.SensorDeviceImpl.class)
	@Override
	public SensorDevice getSensorDevice() {
		return sensorDevice;
	}

	@Override
	public void setSensorDevice(SensorDevice sensorDevice) {
		this.sensorDevice = sensorDevice;
	}

    @Override
    @ManyToOne(targetEntity = no.fenreza.findit.domain.ServiceProviderImpl.class)
    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    @Override
    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public Integer getSmsSent() {
        return smsSent;
    }

    @Override
    public void setSmsSent(Integer smsSent) {
        this.smsSent = smsSent;
    }

    @Override
	public Integer getEmailSent() {
		return emailSent;
	}

    @Override
	public void setEmailSent(Integer emailSent) {
		this.emailSent = emailSent;
	}

	/**
	 * Stored by enum constant name, so renaming a CommandStatus or DeliveryStatus constant leaves
	 * existing rows unreadable.
	 */
	@Override
    @Enumerated(EnumType.STRING)
	public CommandStatus getStatus() {
		return status;
	}

    @Override
	public void setStatus(CommandStatus status) {
		this.status = status;
	}

    @Override
    @Enumerated(EnumType.STRING)
    public DeliveryStatus getDeliveryStatus() {
		return deliveryStatus;
	}

    @Override
	public void setDeliveryStatus(DeliveryStatus deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}

	@Override
	public String getAckCode() {
		return ackCode;
	}

	@Override
	public void setAckCode(String ackCode) {
		this.ackCode = ackCode;
	}

    @Override
    public String getDeliveryAckCode() {
        return deliveryAckCode;
    }

    @Override
    public void setDeliveryAckCode(String deliveryAckCode) {
        this.deliveryAckCode = deliveryAckCode;
    }

    /**
     * Returns the raw Boolean, so null passes through here even though getStatusCode cannot handle
     * it.
     */
    @Override
    public Boolean getSuccessfullyReceivedByEdge() {
        return successfullyReceivedByEdge;
    }

    @Override

    public void setSuccessfullyReceivedByEdge(Boolean successfullyReceivedByEdge) {
        this.successfullyReceivedByEdge = successfullyReceivedByEdge;
    }


	/**
	 * Plain string setters, used by the persistence provider and by the Map setters below; they
	 * store the value as given, including null.
	 */
	public void setCommandPropertiesString(String commandPropertiesString) {
		this.commandPropertiesString = commandPropertiesString;
	}
	
	/**
	 * Null becomes an empty string; because the entity is mapped through getters, this is also the
	 * value written to the column, and the Map getter never hands null to the deserializer.
	 */
	@Column(columnDefinition = "TEXT")
	public String getResponsePropertiesString() {
		if (responsePropertiesString == null) return "";
		return responsePropertiesString;
	}
	
	public void setResponsePropertiesString(String responsePropertiesString) {
		this.responsePropertiesString = responsePropertiesString;
	}
	
	@Column(columnDefinition = "TEXT")
	public String getCommandPropertiesString() {
		if (commandPropertiesString == null) return "";
		return commandPropertiesString;
	}

	public void setAckPropertiesString(String ackPropertiesString) {
		this.ackPropertiesString = ackPropertiesString;
	}

	@Column(columnDefinition = "TEXT")
	public String getAckPropertiesString() {
		if (ackPropertiesString == null) return "";
		return ackPropertiesString;
	}

	public void setDeliveryAckPropertiesString(String deliveryAckPropertiesString) {
		this.deliveryAckPropertiesString = deliveryAckPropertiesString;
	}

	@Column(columnDefinition = "TEXT")
	public String getDeliveryAckPropertiesString() {
		if (deliveryAckPropertiesString == null) return "";
		return deliveryAckPropertiesString;
	}

	/**
	 * Not persisted itself: it is rebuilt from the stored string on each call, so only a Map
	 * passed to the matching setter reaches the database.
	 */
	@Override
	@Transient
	public Map<String, String> getCommandProperties() {
		return MapToStringUtil.deserializeMapFromString(getCommandPropertiesString());
	}

	/**
	 * Serializes the whole Map into commandPropertiesString, replacing the previous value instead
	 * of merging keys.
	 */
	@Override
	@Transient
	public void setCommandProperties(Map<String, String> props) {
		setCommandPropertiesString(MapToStringUtil.serializeMapToString(props));
	}

	/**
	 * Same string round trip as the command properties, backed by responsePropertiesString.
	 */
	@Override
	@Transient
	public Map<String, String> getResponseProperties() {
		return MapToStringUtil.deserializeMapFromString(getResponsePropertiesString());
	}

	@Override
	@Transient
	public void setResponseProperties(Map<String, String> props) {
		setResponsePropertiesString(MapToStringUtil.serializeMapToString(props));
	}

	/**
	 * Same round trip, backed by ackPropertiesString.
	 */
	@Override
	@Transient
	public Map<String, String> getAckProperties() {
		return MapToStringUtil.deserializeMapFromString(getAckPropertiesString());
	}

	@Override
	@Transient
	public void setAckProperties(Map<String, String> props) {
		setAckPropertiesString(MapToStringUtil.serializeMapToString(props));
	}

	/**
	 * Same round trip, backed by deliveryAckPropertiesString; the setter below replaces the whole
	 * stored string.
	 */
	@Override
	@Transient
	public Map<String, String> getDeliveryAckProperties() {
		return MapToStringUtil.deserializeMapFromString(getDeliveryAckPropertiesString());
	}

	@Override
	@Transient
	public void setDeliveryAckProperties(Map<String, String> props) {
		setDeliveryAckPropertiesString(MapToStringUtil.serializeMapToString(props));
	}
}
