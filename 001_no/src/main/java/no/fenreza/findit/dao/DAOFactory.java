/*
 * Abstract factory that hands out the data access interfaces. A caller obtains a concrete factory
 * by passing its Class to instance, then calls the typed getter for the DAO it needs. HIBERNATE
 * names the Hibernate-backed subclass, so instance(DAOFactory.HIBERNATE) builds that
 * implementation.
 */
package no.fenreza.findit.dao;

import no.fenreza.findit.dao.hibernate.HibernateDAOFactory;
import no.fenreza.sf.hibernate.GenericDAO;

/**
 * DAO Factories are abstract factories for GenericDAOs.
 */
public abstract class DAOFactory {

    /**
     * A Class rather than an instance, and public, static and not final, so any code can reassign
     * which factory class it names.
     */
    public static Class<? extends DAOFactory> HIBERNATE = HibernateDAOFactory.class;

    /**
     * Builds a fresh factory on every call through the class's no-argument constructor, so this
     * method caches and shares nothing between callers.
     */
    public static DAOFactory instance(Class<? extends DAOFactory> factory) {
        try {
            return factory.newInstance();
        } catch (Exception ex) {
            // Any failure, for example an abstract class or one without an accessible no-argument
            // constructor, surfaces as an unchecked RuntimeException whose message names the
            // class.
            throw new RuntimeException("Couldn't create DAOFactory: " + factory);
        }
    }

    /**
     * Takes an untyped Object and returns a raw GenericDAO, so the caller must pick the type and
     * cast. The typed getters below need no cast.
     */
    public abstract GenericDAO getDAO(Object type);

    public abstract AssetRelationDAO getAssetRelationDAO();

    public abstract SubscriptionMessageDAO getSubscriptionMessageDAO();

    public abstract SensorDeviceDAO getSensorDeviceDAO();

    public abstract SensorDeviceConfigurationDAO getSensorDeviceConfigurationDAO();

    public abstract AccessTokenDAO getAccessTokenDAO();

    public abstract AssetDeviceLinkDAO getAssetDeviceLinkDAO();
    
    public abstract AssetPropertyDAO getAssetPropertyDAO();

    public abstract AssetPropertyTypeDAO getAssetPropertyTypeDAO();

    public abstract AssetTypePropertyDAO getAssetTypePropertyDAO();

    public abstract PositionDAO getPositionDAO();

    public abstract EventDAO getEventDAO();

    /**
     * AssetListDAO, AssetListItemDAO and ChangelogDAO do not extend GenericDAO, so they can be
     * reached only through their own getters.
     */
    public abstract AssetListDAO getAssetListDAO();
    
    public abstract AssetListItemDAO getAssetListItemDAO();

    public abstract CustomerDAO getCustomerDAO();

    public abstract LocationDAO getLocationDAO();

    public abstract AlarmDAO getAlarmDAO();
    
    public abstract RuleDAO getRuleDAO();
    
    public abstract RuleTemplateDAO getRuleTemplateDAO();

    public abstract FinditUserDAO getFinditUserDAO();

    public abstract RelationDAO getRelationDAO();

    public abstract SubscriptionDAO getSubscriptionDAO();

    public abstract ChangelogDAO getChangelogDAO();

    public abstract AssetDAO getAssetDAO();

    public abstract AssetRecordDAO getAssetRecordDAO();

    public abstract AssetGroupDAO getAssetGroupDAO();

    public abstract AssetTypeDAO getAssetTypeDAO();

    public abstract LocationTypeDAO getLocationTypeDAO();

    public abstract RuleCacheDAO getRuleCacheDAO();

    public abstract ClassNameDAO getClassNameDAO();

    public abstract BillingLogDAO getBillingLogDAO();

    public abstract BeaconDAO getBeaconDAO();

    public abstract ServiceProviderDAO getServiceProviderDAO();

    public abstract TagDAO getTagDAO();

    public abstract DeviceCommandDAO getDeviceCommandDAO();

    public abstract CustomerAlarmCenterConfigDAO getCustomerAlarmCenterConfigDAO();
    
    public abstract IndoorLocationDAO getIndoorLocationDAO();
    
    public abstract UserNotificationSubscriptionDAO getUserNotificationSubscriptionDAO();
    
    public abstract ContactListDAO getContactListDAO();
    
    public abstract ContactListItemDAO getContactListItemDAO();
    
    public abstract LabelDAO getLabelDAO();
    
    public abstract CustomerGroupDAO getCustomerGroupDAO();

}
