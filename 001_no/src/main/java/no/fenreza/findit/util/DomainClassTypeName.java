/*
 * Translates between fully qualified domain class names and short lowercase type keys such as
 * "asset" or "zone", in both directions. getTypeString(Class) reduces a Class to its bare name by
 * removing the prefix that Class.toString adds and any "_$$_" suffix. It then hands that name to
 * getTypeString(String), which compares it against a fixed list and throws a RuntimeException when
 * nothing matches. getTypeClass goes the other way and uses its boolean flag to pick the
 * implementation or the interface name. Both directions build names from the same three package
 * prefix fields, so changing a prefix changes both lookups.
 */
package no.fenreza.findit.util;

public class DomainClassTypeName {

    /**
     * Package prefixes joined to simple class names in both lookups. The cassandra and jpa
     * prefixes are used only by the address, log, event, customerUser and role keys; every other
     * key uses the domain prefix.
     */
    static String domainClassPath = "no.fenreza.findit.domain.";
    static String domainCassandraClassPath = "no.fenreza.findit.services.cassandra.";
    static String domainJpaClassPath = "no.fenreza.security.jpa.";

    /**
     * Example: for the interface no.fenreza.findit.domain.Tag, String.valueOf yields "interface
     * no.fenreza.findit.domain.Tag"; the prefix is cut off and the lookup returns "tag". A null
     * type becomes the string "null" and ends in the unknown-type RuntimeException.
     */
    public static String getTypeString(Class<?> type) {

        String classNameString = String.valueOf(type);

        // Class.toString starts interface names with "interface " and class names with "class ",
        // so at most one of the two checks below strips anything.
        String interfacePart = "interface ";
        if (classNameString.startsWith(interfacePart))
            classNameString = classNameString.substring(interfacePart.length());

        String classPart = "class ";
        if (classNameString.startsWith(classPart))
            classNameString = classNameString.substring(classPart.length());

        // Names carrying the "_$$_" marker are cut at the first underscore, so
        // "no.fenreza.findit.domain.AssetImpl_$$_x1" becomes "no.fenreza.findit.domain.AssetImpl". A
        // class whose own name contains "_" would also be cut there.
        if (classNameString.contains("_$$_"))
            classNameString = classNameString.split("_", 2)[0];

        return getTypeString(classNameString);
    }

    /**
     * Matching is exact and case-sensitive, and the first matching branch wins. Most keys accept
     * both the interface name and its Impl name, so AssetRecord and AssetRecordImpl both give
     * "track". A null type throws a NullPointerException at the first equals call, and any name
     * not listed throws the RuntimeException at the end.
     */
    public static String getTypeString(String type) {


        // This type and the zone and location types below also accept the name from the
        // no.fenreza.findit.logic package.
        if (type.equals(domainClassPath + "Asset") || type.equals(domainClassPath + "AssetImpl") || type.equals("no.fenreza.findit.logic.Asset"))
            return "asset";

        if (type.equals(domainClassPath + "AssetRecord") || type.equals(domainClassPath + "AssetRecordImpl"))
            return "track";

        if (type.equals(domainClassPath + "AssetPropertyType") || type.equals(domainClassPath + "AssetPropertyTypeImpl"))
            return "propertyType";

        if (type.equals(domainClassPath + "IndoorLocation") || type.equals(domainClassPath + "IndoorLocationImpl") || type.equals("no.fenreza.findit.logic.IndoorLocation"))
            return "location";

        if (type.equals(domainClassPath + "Location") || type.equals(domainClassPath + "LocationImpl") || type.equals("no.fenreza.findit.logic.Location"))
            return "zone";

        if (type.equals(domainClassPath + "LocationType") || type.equals(domainClassPath + "LocationTypeImpl"))
            return "zoneType";

        if (type.equals(domainClassPath + "Rule") || type.equals(domainClassPath + "RuleImpl"))
            return "rule";

        if (type.equals(domainClassPath + "AssetGroup") || type.equals(domainClassPath + "AssetGroupImpl"))
            return "group";

        if (type.equals(domainClassPath + "FinditUser") || type.equals(domainClassPath + "FinditUserImpl"))
            return "user";

        if (type.equals(domainClassPath + "Tag") || type.equals(domainClassPath + "TagImpl"))
            return "tag";

        if (type.equals(domainClassPath + "UserGroup") || type.equals(domainClassPath + "UserGroupImpl"))
            return "userGroup";

        if (type.equals(domainClassPath + "SensorDevice") || type.equals(domainClassPath + "SensorDeviceImpl"))
            return "sensorDevice";

        if (type.equals(domainClassPath + "AssetList") || type.equals(domainClassPath + "AssetListImpl"))
            return "list";

        if (type.equals(domainClassPath + "AssetType") || type.equals(domainClassPath + "AssetTypeImpl"))
            return "type";

        if (type.equals(domainClassPath + "Beacon") || type.equals(domainClassPath + "BeaconImpl"))
            return "beacon";

        if (type.equals(domainClassPath + "Bundle") || type.equals(domainClassPath + "BundleImpl"))
            return "bundle";

        if (type.equals(domainClassPath + "Decoration") || type.equals(domainClassPath + "DecorationImpl"))
            return "decoration";

        if (type.equals(domainClassPath + "Comment") || type.equals(domainClassPath + "CommentImpl"))
            return "comment";

        // SavedSearch is accepted only under that one name; getTypeClass returns the same class
        // for both values of its flag.
        if (type.equals(domainClassPath + "SavedSearch"))
            return "savedSearch";

        if (type.equals(domainClassPath + "SensorDeviceConfiguration") || type.equals(domainClassPath + "SensorDeviceConfigurationImpl"))
            return "deviceConfiguration";

        if (type.equals(domainClassPath + "Customer") || type.equals(domainClassPath + "CustomerImpl"))
            return "customer";

        // Address, log and event names are matched under the jpa and cassandra prefixes rather
        // than the domain one, and each has a single class name.
        if (type.equals(domainJpaClassPath + "BaseAddress"))
            return "address";

        if (type.equals(domainCassandraClassPath + "ActivityLogItem"))
            return "log";

        if (type.equals(domainCassandraClassPath + "Event"))
            return "event";

        // PushSubscription and UserNotificationSubscription both map to the same key. getTypeClass
        // has no branch for that key, so passing it there throws.
        if (type.equals(domainClassPath + "PushSubscription") || type.equals(domainClassPath + "PushSubscriptionImpl"))
            return "userNotificationSubscription";

        if (type.equals(domainClassPath + "UserNotificationSubscription") || type.equals(domainClassPath + "UserNotificationSubscriptionImpl"))
            return "userNotificationSubscription";

        if (type.equals(domainClassPath + "DeviceCommand") || type.equals(domainClassPath + "DeviceCommandImpl"))
            return "deviceCommand";

        if (type.equals(domainClassPath + "BillingDeviceSubscription") || type.equals(domainClassPath + "BillingDeviceSubscriptionImpl"))
            return "deviceSubscription";

        if (type.equals(domainClassPath + "Template") || type.equals(domainClassPath + "TemplateImpl"))
            return "template";

        // The alarm key pairs the interface name LogEvent with the implementation name AlarmImpl;
        // getTypeClass returns the same pairing for "alarm".
        if (type.equals(domainClassPath + "LogEvent") || type.equals(domainClassPath + "AlarmImpl"))
            return "alarm";

        if (type.equals(domainClassPath + "MetaDocument") || type.equals(domainClassPath + "MetaDocumentImpl"))
            return "document";

        if (type.equals(domainClassPath + "CustomerGroup") || type.equals(domainClassPath + "CustomerGroupImpl"))
            return "customerGroup";

        if (type.equals(domainClassPath + "CustomerGroupMembership") || type.equals(domainClassPath + "CustomerGroupMembershipImpl"))
            return "customerGroupMembership";

        if (type.equals(domainClassPath + "ContactList") || type.equals(domainClassPath + "ContactListImpl"))
            return "contactList";

        // Relation names from the jpa package map to "customerUser" rather than to a key derived
        // from the class name.
        if (type.equals(domainJpaClassPath + "Relation") || type.equals(domainJpaClassPath + "RelationImpl"))
            return "customerUser";

        if (type.equals(domainJpaClassPath + "BaseRole"))
            return "role";

        if (type.equals(domainClassPath + "ServiceProvider") || type.equals(domainClassPath + "ServiceProviderImpl"))
            return "serviceProvider";

        // Like userNotificationSubscription, the alarmManagement and reportSchedule keys exist
        // only in this direction; getTypeClass throws for them.
        if (type.equals(domainClassPath + "CustomerAlarmCenterConfig") || type.equals(domainClassPath + "CustomerAlarmCenterConfigImpl"))
            return "alarmManagement";

        if (type.equals(domainClassPath + "ReportSchedule") || type.equals(domainClassPath + "ReportScheduleImpl"))
            return "reportSchedule";

        throw new RuntimeException("unknown object type: " + type);
    }

    /**
     * Reverse of getTypeString: impl true picks the Impl class name and false picks the interface
     * name. Example: getTypeClass("zone", true) returns "no.fenreza.findit.domain.LocationImpl",
     * and getTypeString on that string returns "zone" again. "location" means IndoorLocation and
     * "zone" means Location. A null key throws a NullPointerException, and an unlisted key reaches
     * the RuntimeException at the end.
     */
    public static String getTypeClass(String type, boolean impl) {
        if (type.equals("asset"))
            return impl ? domainClassPath + "AssetImpl" : domainClassPath + "Asset";

        if (type.equals("track"))
            return impl ? domainClassPath + "AssetRecordImpl" : domainClassPath + "AssetRecord";

        if (type.equals("propertyType"))
            return impl ? domainClassPath + "AssetPropertyTypeImpl" : domainClassPath + "AssetPropertyType";

        if (type.equals("location"))
            return impl ? domainClassPath + "IndoorLocationImpl" : domainClassPath + "IndoorLocation";

        if (type.equals("zone"))
            return impl ? domainClassPath + "LocationImpl" : domainClassPath + "Location";

        if (type.equals("zoneType"))
            return impl ? domainClassPath + "LocationTypeImpl" : domainClassPath + "LocationType";

        if (type.equals("rule"))
            return impl ? domainClassPath + "RuleImpl" : domainClassPath + "Rule";

        if (type.equals("group"))
            return impl ? domainClassPath + "AssetGroupImpl" : domainClassPath + "AssetGroup";

        if (type.equals("user"))
            return impl ? domainClassPath + "FinditUserImpl" : domainClassPath + "FinditUser";

        if (type.equals("tag"))
            return impl ? domainClassPath + "TagImpl" : domainClassPath + "Tag";

        if (type.equals("userGroup"))
            return impl ? domainClassPath + "UserGroupImpl" : domainClassPath + "UserGroup";

        if (type.equals("sensorDevice"))
            return impl ? domainClassPath + "SensorDeviceImpl" : domainClassPath + "SensorDevice";

        if (type.equals("list"))
            return impl ? domainClassPath + "AssetListImpl" : domainClassPath + "AssetList";

        if (type.equals("type"))
            return impl ? domainClassPath + "AssetTypeImpl" : domainClassPath + "AssetType";

        if (type.equals("beacon"))
            return impl ? domainClassPath + "BeaconImpl" : domainClassPath + "Beacon";

        if (type.equals("bundle"))
            return impl ? domainClassPath + "BundleImpl" : domainClassPath + "Bundle";

        if (type.equals("decoration"))
            return impl ? domainClassPath + "DecorationImpl" : domainClassPath + "Decoration";

        if (type.equals("comment"))
            return impl ? domainClassPath + "CommentImpl" : domainClassPath + "Comment";

        if (type.equals("savedSearch"))
            return impl ? domainClassPath + "SavedSearch" : domainClassPath + "SavedSearch";

        if (type.equals("deviceConfiguration"))
            return impl ? domainClassPath + "SensorDeviceConfigurationImpl" : domainClassPath + "SensorDeviceConfiguration";

        if (type.equals("customer"))
            return impl ? domainClassPath + "CustomerImpl" : domainClassPath + "Customer";

        // Address, log, event and role ignore the impl flag and always return their one class
        // name.
        if (type.equals("address"))
            return domainJpaClassPath + "BaseAddress";

        if (type.equals("log"))
            return domainCassandraClassPath + "ActivityLogItem";

        if (type.equals("event"))
            return domainCassandraClassPath + "Event";

        if (type.equals("deviceCommand"))
            return impl ? domainClassPath + "DeviceCommandImpl" : domainClassPath + "DeviceCommand";

        if (type.equals("deviceSubscription"))
            return impl ? domainClassPath + "BillingDeviceSubscriptionImpl" : domainClassPath + "BillingDeviceSubscription";

        if (type.equals("template"))
            return impl ? domainClassPath + "TemplateImpl" : domainClassPath + "Template";

        if (type.equals("alarm"))
            return impl ? domainClassPath + "AlarmImpl" : domainClassPath + "LogEvent";

        if (type.equals("document"))
            return impl ? domainClassPath + "MetaDocumentImpl" : domainClassPath + "MetaDocument";

        if (type.equals("customerGroup"))
            return impl ? domainClassPath + "CustomerGroupImpl" : domainClassPath + "CustomerGroup";

        if (type.equals("customerGroupMembership"))
            return impl ? domainClassPath + "CustomerGroupMembershipImpl" : domainClassPath + "CustomerGroupMembership";

        if (type.equals("contactList"))
            return impl ? domainClassPath + "ContactListImpl" : domainClassPath + "ContactList";

        if (type.equals("customerUser"))
            return impl ? domainJpaClassPath + "RelationImpl" : domainJpaClassPath + "Relation";

        if (type.equals("serviceProvider"))
            return impl ? domainClassPath + "ServiceProviderImpl" : domainClassPath + "ServiceProvider";

        if (type.equals("role"))
            return domainJpaClassPath + "BaseRole";

        throw new RuntimeException("unknown object type: " + type);
    }
}
