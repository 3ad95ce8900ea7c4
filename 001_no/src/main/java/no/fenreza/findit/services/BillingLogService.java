package no.fenreza.findit.services;

/**
 * Each call records one event. Every method except logMessageReceived is keyed by customer id, and
 * only logDeviceStart takes a dtid.
 */
public interface BillingLogService {

  void logMessageReceived(String message) throws ServiceException;

  void logSmsSent(Long customerId) throws ServiceException;

  void logEmailSent(Long customerId) throws ServiceException;

  void logDeviceStart(Long customerId, String imei, String dtid) throws ServiceException;

  void logDeviceStop(Long customerId, String imei) throws ServiceException;

  void logSelectMapProvider(Long customerId, String string) throws ServiceException;

}
