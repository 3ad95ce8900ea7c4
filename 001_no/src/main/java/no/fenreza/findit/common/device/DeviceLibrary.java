/*
 * A shared registry of device types, commands, properties and units, each a map installed by its
 * setter and read directly by the lookups, so the setters must run first. Property lookups accept
 * either a map key or any alternative name, and strip an "@" suffix from the name being matched.
 * setUnits also rebuilds a by-type grouping of units, which stays in step only while units are
 * installed through it. Highlight lookups walk the supplied values from most significant down and
 * return the first highlighted list item that matches.
 */
package no.fenreza.findit.common.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.fenreza.findit.common.device.unit.UnitDescription;

public class DeviceLibrary {
    private static Map<String, DeviceDescription> devices;
    private static Map<String, DeviceCommandDescription> deviceCommands;
    private static Map<String, DevicePropertyDescription> deviceProperties;
    private static Map<String, UnitDescription> units;
    /**
     * Built only in setUnits and keyed by unit type; each list keeps the units map's iteration
     * order.
     */
    private static Map<String, List<UnitDescription>> categorizedUnits;

    public static UnitDescription getUnit(String name) {
        return units.get(name);
    }

    public static DevicePropertyDescription getDeviceProperty(String name) {
        return deviceProperties.get(name);
    }

    /**
     * Walks the values from last (most significant) to first. For each value it scans the
     * property's list items in order and returns the first item flagged highlight whose main or
     * alternative value equals it. Example: for values {"ok","alarm"}, "alarm" is checked first,
     * so a highlighted "alarm" item wins even if "ok" is also highlighted. An unknown property
     * name returns null.
     */
    public static DevicePropertyListItem getDevicePropertyValueToHighlight(String devicePropertyName, String[] valuesFromLeastSignificantToMostSignificant) {
        DevicePropertyDescription ddd = deviceProperties.get(devicePropertyName);
        if(ddd == null)
            return null;

        for (int v = valuesFromLeastSignificantToMostSignificant.length - 1; v >= 0; v--) {
            String value = valuesFromLeastSignificantToMostSignificant[v];

            for (DevicePropertyListItem li : ddd.getListValues()) {
                if (li.getHighlight() && (li.getValue().equals(value) || li.getAlternativeValues().contains(value))) {
                    return li;
                }
            }
        }

        return null;
    }

    /**
     * Uses the same value order, but tries every property in map iteration order for each value. A
     * more significant value therefore outranks which property holds it.
     */
    public static DevicePropertyListItem getDevicePropertyValueToHighlightFromAll(String[] valuesFromLeastSignificantToMostSignificant) {
        for (int v = valuesFromLeastSignificantToMostSignificant.length - 1; v >= 0; v--) {
            for (DevicePropertyDescription ddd : deviceProperties.values()) {
                String value = valuesFromLeastSignificantToMostSignificant[v];

                for (DevicePropertyListItem li : ddd.getListValues()) {
                    if (li.getHighlight() && (li.getValue().equals(value) || li.getAlternativeValues().contains(value))) {
                        return li;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Text from the first "@" on is dropped, e.g. "temp@sensor1" looks up "temp". Map keys are
     * checked before alternative names. Among alternatives, the first matching property in
     * iteration order wins.
     */
    public static DevicePropertyDescription findDeviceProperty(String name) {
        if(name.contains("@"))
            name = name.split("@")[0];

        if (deviceProperties.containsKey(name))
            return deviceProperties.get(name);

        for (DevicePropertyDescription dpd : deviceProperties.values()) {
            for (String s : dpd.getAlternativeNames()) {
                if (s.equals(name))
                    return dpd;
            }
        }

        return null;
    }

    /**
     * Resolves name to a property by map key, else by the first property in iteration order whose
     * alternative names contain it. Unlike findDeviceProperty, name is not cut at "@". Returns
     * true if the stripped observationProperty equals, ignoring case, the property's name or any
     * alternative. If nothing resolves, it falls back to a case-insensitive comparison with name.
     * Example: "temp@x" against a property "temperature" with alternative "temp" gives true.
     */
    public static boolean matchesDeviceProperty(String observationProperty, String name) {
        if(observationProperty.contains("@")) {
            observationProperty = observationProperty.split("@")[0];
        }

        DevicePropertyDescription d = null;
        if (deviceProperties.containsKey(name)) {
            d = deviceProperties.get(name);
        } else {
            for (DevicePropertyDescription dpd : deviceProperties.values()) {
                if (d == null) {
                    for (String s : dpd.getAlternativeNames()) {
                        if (s.equals(name)) {
                            d = dpd;
                        }
                    }
                }
            }
        }

        if (d != null) {
            if (observationProperty.equalsIgnoreCase(d.getName()))
                return true;

            for (String s : d.getAlternativeNames()) {
                if (observationProperty.equalsIgnoreCase(s))
                    return true;
            }
        } else {
            return observationProperty.equalsIgnoreCase(name);
        }

        return false;
    }

    /**
     * Returns a new list on each call, in map iteration order, so changes to it leave the registry
     * untouched. The unit, command and device list getters below behave the same way.
     */
    public static List<DevicePropertyDescription> getDeviceProperties() {
        return new ArrayList<>(deviceProperties.values());
    }

    public static List<UnitDescription> getUnits() {
        return new ArrayList<>(units.values());
    }

    public static Map<String, List<UnitDescription>> getCategorizedUnits() {
        return categorizedUnits;
    }

    public static DeviceCommandDescription getDeviceCommand(String name) {
        return deviceCommands.get(name);
    }

    public static List<DeviceCommandDescription> getDeviceCommands() {
        return new ArrayList<>(deviceCommands.values());
    }

    public static List<DeviceDescription> getDevices() {
        return new ArrayList<>(devices.values());
    }

    /**
     * Scans linearly and matches the description's type ignoring case, not the map key. The first
     * match in iteration order is returned.
     */
    public static DeviceDescription getDevice(String deviceType) {
        for (DeviceDescription d : devices.values()) {
            if (d.getType().equalsIgnoreCase(deviceType))
                return d;
        }

        return null;
    }

    /**
     * The filter is active only when "approvedOnly" equals "true", ignoring case. A "service" key
     * filters by case-insensitive equality. When approvedDevices is empty, the approval filter is
     * skipped and every type passes. Example: with approvedOnly "true" and ["a"], type "b" is
     * dropped; with [] both are kept. The type check on approvedDevices is exact and
     * case-sensitive.
     */
    public static List<DeviceDescription> findDevices(Map<String, String> criteria, List<String> approvedDevices) {
        List<DeviceDescription> foundDevices = new ArrayList<>();
        boolean approvedOnly = false;
        String service = null;

        if (criteria.containsKey("approvedOnly") && criteria.get("approvedOnly").equalsIgnoreCase("true")) {
            approvedOnly = true;
        }

        if (criteria.containsKey("service")) {
            service = criteria.get("service");
        }

        for (DeviceDescription dd : devices.values()) {
            boolean addDevice = true;

            if (service != null && !service.equalsIgnoreCase(dd.getService())) {
                addDevice = false;
            }

            if (approvedOnly && !approvedDevices.contains(dd.getType()) && approvedDevices.size() > 0) {
                addDevice = false;
            }

            if (addDevice)
                foundDevices.add(dd);
        }

        return foundDevices;
    }

    public static void setDevices(Map<String, DeviceDescription> devicesArg) {
        devices = devicesArg;
    }

    public static void setDeviceCommands(Map<String, DeviceCommandDescription> deviceCommandsArg) {
        deviceCommands = deviceCommandsArg;
    }

    public static void setDeviceProperties(Map<String, DevicePropertyDescription> devicePropertiesArg) {
        deviceProperties = devicePropertiesArg;
    }

    /**
     * Replaces units and rebuilds categorizedUnits from scratch, grouping units by getType. Units
     * of the same type share one list.
     */
    public static void setUnits(Map<String, UnitDescription> unitsArg) {
        units = unitsArg;

        categorizedUnits = new HashMap<>();
        for (UnitDescription ud : units.values()) {
            // Creates the list the first time each type is seen.
            if (!categorizedUnits.containsKey(ud.getType())) {
                categorizedUnits.put(ud.getType(), new ArrayList<>());
            }

            categorizedUnits.get(ud.getType()).add(ud);
        }
    }
}
