package no.fenreza.findit.services;

/**
 * Each call records one event. Every method except logMessageReceived is keyed by customer id, and
 * only logDeviceStart takes a device type.
 */
public interface BillingLogService {

  void logMessageReceived(String uuid) throws ServiceException;

  void logSmsSent(Long customerId) throws ServiceException;

  void logEmailSent(Long customerId) throws ServiceException;

  void logDeviceStart(Long customerId, String uuid, String deviceType) throws ServiceException;

  void logDeviceStop(Long customerId, String uuid) throws ServiceException;

  void logSelectMapProvider(Long customerId, String mapId) throws ServiceException;

}
