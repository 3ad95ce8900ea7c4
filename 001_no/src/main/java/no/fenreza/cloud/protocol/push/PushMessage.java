/*
 * Carries one push notification request: the target service and device token, an application
 * identifier, type, severity, title, text and time, two string property maps, optional sound,
 * vibrate and light settings, and optional related domain objects.
 */
package no.fenreza.cloud.protocol.push;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.fenreza.cloud.protocol.MinimalDomainObject;
import no.fenreza.cloud.protocol.ProtocolMessage;

public class PushMessage extends ProtocolMessage {
	public Service service;
	public String token;
	public String applicationIdentifier;
	public String type;
	public String severity;
	public String title;
	public String message;
	public Date time;

	public enum Service implements Serializable {
		GOOGLE, APPLE, DEBUG
	}

	public Map<String, String> notificationProperties = new HashMap<>();
	public Map<String, String> transientNotificationProperties = new HashMap<>();

	public String sound;
	public String vibrate;
	public String light;

	public MinimalDomainObject object = null;
	public MinimalDomainObject source = null;
	public List<MinimalDomainObject> data = null;


	public String getProperty(String k) {
		return getProperty(k, true);
	}

	/**
	 * With includeTransient, a key present in notificationProperties wins and
	 * transientNotificationProperties is read only when that key is absent. For example,
	 * persistent {a:1} and transient {a:2, b:3} give a→1 and b→3. Without includeTransient, only
	 * the persistent map is read.
	 */
	public String getProperty(String k, boolean includeTransient) {
		if (includeTransient) {
			return notificationProperties.getOrDefault(k, transientNotificationProperties.get(k));
		}
		return notificationProperties.get(k);
	}
}
