/*
 * Declares a notification subscription: the device type and token it is delivered to, its user and
 * customer, a name, an app id, an expiry flag, and filter, sound, vibrate and light settings. Each
 * list or map setting has a string accessor and a parsed accessor. The implementation shown stores
 * only the string and converts it on each access. The nested DeviceType enum pairs each device key
 * with a transport name, and several keys can share one transport.
 */
package no.fenreza.findit.domain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface UserNotificationSubscription {

    public enum DeviceType {
        IOS_DEVICE("ios","push"),
        ANDROID_DEVICE("android","push"),
        WP8_DEVICE("wp8","push"),
        DEBUG_DEVICE("debug","push"),
        SMS("sms","sms"),
        MAIL("mail","mail");

        private String key;
        private String transport;

        DeviceType(String key, String transport) {
            this.key = key;
            this.transport = transport;
        }

        public String getKey() {
            return key;
        }

        public String getTransport() {
            return transport;
        }

        /**
         * Compares keys ignoring case. It returns null instead of throwing when nothing matches,
         * including for null input, so callers must check the result.
         */
        public static DeviceType fromKey(String s) {
            for (DeviceType bla : DeviceType.values()) {
                if (bla.getKey().equalsIgnoreCase(s)) {
                    return bla;
                }
            }
            return null;
        }

        /**
         * Returns every type that uses the given transport, in declaration order. For example,
         * "push" gives four types, "sms" gives one, and an unknown or null transport gives an
         * empty list.
         */
        public static List<DeviceType> fromTransport(String s){
            ArrayList<DeviceType> ts = new ArrayList<>();
            for (DeviceType bla : DeviceType.values()) {
                if (bla.getTransport().equalsIgnoreCase(s)) {
                    ts.add(bla);
                }
            }
            return ts;
        }

        /**
         * Collects the distinct transport names, which for the current constants are push, sms and
         * mail. They come back in a HashSet, so they have no defined order.
         */
        public static Set<String> availableTransports(){
            HashSet<String> ts = new HashSet<>();
            for (DeviceType bla : DeviceType.values()) {
                ts.add(bla.getTransport());
            }
            return ts;
        }
    }

    String getResourceId();
    void setResourceId(String resourceId);

    UserNotificationSubscription.DeviceType getDeviceType();
    void setDeviceType(UserNotificationSubscription.DeviceType type);

    String getToken();
    void setToken(String token);

    FinditUser getUser();
    void setUser(FinditUser user);

    Customer getCustomer();
    void setCustomer(Customer customer);

    String getName();
    void setName(String name);

    String getAppID();
    void setAppID(String appID);

    /**
     * Boxed result: the implementation returns its field unchanged, so this can be null when
     * expiry was never set.
     */
    Boolean isExpired();
    void setExpired(Boolean storedBoolean);

    String getFiltersString();
    void setFiltersString(String filters);

    List<String> getFilters();
    void setFilters(List<String> filters);

    String getSoundString();
    void setSoundString(String sound);

    Map<String,String> getSoundFilter();
    void setSoundFilter(Map<String,String> sound);

    String getDefaultSound();
    void setDefaultSound(String defaultSound);

    Map<String,String> getVibrateFilter();
    void setVibrateFilter(Map<String,String> vibrate);

    String getVibrateString();
    void setVibrateString(String vibrate);

    String getDefaultVibrate();
    void setDefaultVibrate(String defaultVibrate);

    String getLightString();
    void setLightString(String light);

    Map<String,String> getLightFilter();
    void setLightFilter(Map<String,String> light);

    String getDefaultLight();
    void setDefaultLight(String defaultLight);




}
