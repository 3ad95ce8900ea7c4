/*
 * Defines the state of one command sent toward a sensor device: who it belongs to, where it goes,
 * what it says and how far it has got. Progress is tracked in two acknowledgement stages, a
 * delivery acknowledgement with a DeliveryStatus and a later acknowledgement with a CommandStatus,
 * each with its own code, date and property map. Alongside these sit the send date, the response
 * properties and the error fields. Almost every value has a getter and setter pair.
 */
package no.fenreza.findit.domain;

import java.util.Date;
import java.util.Map;

import no.fenreza.findit.common.command.CommandStatus;
import no.fenreza.findit.common.command.DeliveryStatus;

public interface DeviceCommand {
    
    public String                 getResourceId();
    public void                      setResourceId(String resourceId);
    
    /**
     * Parameters travel as a string-to-string map, separate from the command text set by
     * setCommand.
     */
    public void                      setCommandProperties(Map<String, String> commandProperties);
    public Map<String, String>       getCommandProperties();
    
    /**
     * A boxed Boolean, so besides true and false it can also be null.
     */
    public void                      setSuccessfullyReceivedByEdge(Boolean successfullyReceivedByEdge);
    public Boolean                   getSuccessfullyReceivedByEdge();
    
    public void                      setDeliveryAckCode(String deliveryCode);
    public String                    getDeliveryAckCode();
    
    public void                      setAckCode(String ackCode);
    public String                    getAckCode();
    
    public void                      setDeliveryStatus(DeliveryStatus status);
    public void                      setStatus(CommandStatus status);
    
    /**
     * Has no matching setter in this interface, unlike the two status values beside it.
     */
    public String                    getStatusCode();
    public DeliveryStatus            getDeliveryStatus();
    public CommandStatus             getStatus();
    
    /**
     * Stored as Integer values, not as booleans.
     */
    public void                      setEmailSent(Integer sent);
    public Integer                   getEmailSent();
    
    public void                      setSmsSent(Integer sent);
    public Integer                   getSmsSent();
    
    public void                      setServiceProvider(ServiceProvider serviceProvider);
    public ServiceProvider           getServiceProvider();

    public void                      setSensorDevice(SensorDevice device);
    public SensorDevice              getSensorDevice();
    
    public void             setOwner(Customer owner);
    public Customer                    getOwner();
      
    public void                      setDeviceType(String deviceType);
    public String                    getDeviceType();

    public void                      setEdge(String edge);
    public String                    getEdge();

    public void                      setCommand(String command);
    public String                    getCommand();

    /**
     * Kept apart from the resourceId; both are strings with their own setters.
     */
    public void                      setUuid(String uuid);
    public String                    getUuid();

    public void                      setDeliveryAcked(Date acked);
    public Date                      getDeliveryAcked();
    
    public void                      setAcked(Date acked);
    public Date                      getAcked();
    
    public void                      setSent(Date sent);
    public Date                      getSent();

    public Map<String, String>       getAckProperties();
    public void                      setAckProperties(Map<String, String> properties);

    public Map<String, String>       getDeliveryAckProperties();
    public void                      setDeliveryAckProperties(Map<String, String> properties);
    
    public Map<String, String>       getResponseProperties();
    public void                      setResponseProperties(Map<String, String> properties);

    /**
     * The FinditUser is held separately from the owning Customer and the ServiceProvider.
     */
    public FinditUser                getUser();
    public void                      setUser(FinditUser user);
    
    public String                    getErrorCode();
    public void                      setErrorCode(String code);
    
    public String                    getErrorData();
    public void                      setErrorData(String data);
}
