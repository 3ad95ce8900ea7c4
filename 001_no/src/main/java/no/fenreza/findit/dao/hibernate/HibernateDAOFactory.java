/*
 * Builds Hibernate-backed DAOs for the findit domain entities and binds each one to the session
 * that is current in HibernateUtil's session factory. Every typed getter, and the entity-driven
 * getDAO, goes through instantiateDAO. That method creates a fresh DAO object by reflection on
 * each call and sets the session before returning it, so nothing is cached between calls. The
 * static daoMap is consulted only by getDAO, which picks the DAO class from an entity's runtime
 * class. The typed getters name their DAO class directly.
 */
package no.fenreza.findit.dao.hibernate;

import java.util.HashMap;
import java.util.Map;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.AccessTokenDAO;
import no.fenreza.findit.dao.AlarmDAO;
import no.fenreza.findit.dao.AssetDAO;
import no.fenreza.findit.dao.AssetDeviceLinkDAO;
import no.fenreza.findit.dao.AssetGroupDAO;
import no.fenreza.findit.dao.AssetListDAO;
import no.fenreza.findit.dao.AssetListItemDAO;
import no.fenreza.findit.dao.AssetPropertyDAO;
import no.fenreza.findit.dao.AssetPropertyTypeDAO;
import no.fenreza.findit.dao.AssetRecordDAO;
import no.fenreza.findit.dao.AssetRelationDAO;
import no.fenreza.findit.dao.AssetTypeDAO;
import no.fenreza.findit.dao.AssetTypePropertyDAO;
import no.fenreza.findit.dao.BeaconDAO;
import no.fenreza.findit.dao.BillingLogDAO;
import no.fenreza.findit.dao.ChangelogDAO;
import no.fenreza.findit.dao.ClassNameDAO;
import no.fenreza.findit.dao.ContactListDAO;
import no.fenreza.findit.dao.ContactListItemDAO;
import no.fenreza.findit.dao.CustomerAlarmCenterConfigDAO;
import no.fenreza.findit.dao.CustomerDAO;
import no.fenreza.findit.dao.CustomerGroupDAO;
import no.fenreza.findit.dao.DAOFactory;
import no.fenreza.findit.dao.DeviceCommandDAO;
import no.fenreza.findit.dao.EventDAO;
import no.fenreza.findit.dao.FinditUserDAO;
import no.fenreza.findit.dao.IndoorLocationDAO;
import no.fenreza.findit.dao.LabelDAO;
import no.fenreza.findit.dao.LocationDAO;
import no.fenreza.findit.dao.LocationTypeDAO;
import no.fenreza.findit.dao.PositionDAO;
import no.fenreza.findit.dao.RelationDAO;
import no.fenreza.findit.dao.RuleCacheDAO;
import no.fenreza.findit.dao.RuleDAO;
import no.fenreza.findit.dao.RuleTemplateDAO;
import no.fenreza.findit.dao.SensorDeviceConfigurationDAO;
import no.fenreza.findit.dao.SensorDeviceDAO;
import no.fenreza.findit.dao.ServiceProviderDAO;
import no.fenreza.findit.dao.SubscriptionDAO;
import no.fenreza.findit.dao.SubscriptionMessageDAO;
import no.fenreza.findit.dao.TagDAO;
import no.fenreza.findit.dao.UserNotificationSubscriptionDAO;
import no.fenreza.findit.domain.AccessTokenImpl;
import no.fenreza.findit.domain.AlarmImpl;
import no.fenreza.findit.domain.AssetDeviceLinkImpl;
import no.fenreza.findit.domain.AssetGroupImpl;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.AssetListImpl;
import no.fenreza.findit.domain.AssetListItem;
import no.fenreza.findit.domain.AssetPropertyImpl;
import no.fenreza.findit.domain.AssetPropertyTypeImpl;
import no.fenreza.findit.domain.AssetRecordImpl;
import no.fenreza.findit.domain.AssetRelationImpl;
import no.fenreza.findit.domain.AssetTypeImpl;
import no.fenreza.findit.domain.AssetTypePropertyImpl;
import no.fenreza.findit.domain.BeaconImpl;
import no.fenreza.findit.domain.BillingLogImpl;
import no.fenreza.findit.domain.ChangelogImpl;
import no.fenreza.findit.domain.CustomerAlarmCenterConfigImpl;
import no.fenreza.findit.domain.CustomerGroupImpl;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.DeviceCommandImpl;
import no.fenreza.findit.domain.Event;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.findit.domain.IndoorLocationImpl;
import no.fenreza.findit.domain.LabelImpl;
import no.fenreza.findit.domain.LocationImpl;
import no.fenreza.findit.domain.LocationTypeImpl;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.RuleCacheImpl;
import no.fenreza.findit.domain.RuleImpl;
import no.fenreza.findit.domain.RuleTemplateImpl;
import no.fenreza.findit.domain.SensorDeviceConfigurationImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.domain.ServiceProviderImpl;
import no.fenreza.findit.domain.SubscriptionImpl;
import no.fenreza.findit.domain.SubscriptionMessageImpl;
import no.fenreza.findit.domain.UserNotificationSubscriptionImpl;
import no.fenreza.security.jpa.ClassName;
import no.fenreza.security.jpa.Relation;
import no.fenreza.sf.hibernate.GenericDAO;

import org.hibernate.Session;

public class HibernateDAOFactory extends DAOFactory {
  /**
   * Maps an entity's exact runtime class to the DAO class that handles it. It is filled once in
   * the static block below and afterwards only read, by getDAO. Keys are compared by Class
   * equality, so a subclass of a registered entity has no entry of its own.
   */
  private static Map<Class<?>, Class<? extends GenericHibernateDAO<?,Long>>> daoMap= new HashMap<Class<?>, Class<? extends GenericHibernateDAO<?,Long>>>();
  static {
    // Each entry must pair an entity with the DAO class for that same entity, because getDAO
    // returns whatever class it finds here. An entity that getDAO should serve needs a line in
    // this block as well as a typed getter. TagDAOHibernate, ContactListDAOHibernate and
    // ContactListItemDAOHibernate have getters below but are not registered here, so getDAO never
    // returns them.
    daoMap.put(AssetImpl.class, AssetDAOHibernate.class);
    daoMap.put(AssetDeviceLinkImpl.class, AssetDeviceLinkDAOHibernate.class);
    daoMap.put(AssetPropertyImpl.class, AssetPropertyDAOHibernate.class);
    daoMap.put(AssetPropertyTypeImpl.class, AssetPropertyTypeDAOHibernate.class);
    daoMap.put(AssetTypePropertyImpl.class, AssetTypePropertyDAOHibernate.class);
    daoMap.put(AccessTokenImpl.class, AccessTokenDAOHibernate.class);
    daoMap.put(SensorDeviceImpl.class, SensorDeviceDAOHibernate.class);
    daoMap.put(SensorDeviceConfigurationImpl.class, SensorDeviceConfigurationDAOHibernate.class);
    daoMap.put(CustomerImpl.class, CustomerDAOHibernate.class);
    daoMap.put(Event.class, EventDAOHibernate.class);
    daoMap.put(FinditUserImpl.class, FinditUserDAOHibernate.class);
    daoMap.put(IndoorLocationImpl.class, IndoorLocationDAOHibernate.class);
    daoMap.put(LocationImpl.class, LocationDAOHibernate.class);
    daoMap.put(AlarmImpl.class, AlarmDAOHibernate.class);
    daoMap.put(RuleImpl.class, RuleDAOHibernate.class);
    daoMap.put(RuleTemplateImpl.class, RuleTemplateDAOHibernate.class);
    daoMap.put(PositionImpl.class, PositionDAOHibernate.class);
    daoMap.put(SubscriptionImpl.class, SubscriptionDAOHibernate.class);
    daoMap.put(AssetGroupImpl.class, AssetGroupDAOHibernate.class);
    daoMap.put(AssetTypeImpl.class, AssetTypeDAOHibernate.class);
    daoMap.put(LocationTypeImpl.class, LocationTypeDAOHibernate.class);
    daoMap.put(AssetRecordImpl.class, AssetRecordDAOHibernate.class);
    daoMap.put(RuleCacheImpl.class, RuleCacheDAOHibernate.class);
    // Relation and ClassName come from the security package rather than the findit domain, yet
    // they are resolved the same way as the other entries.
    daoMap.put(Relation.class, RelationDAOHibernate.class);
    daoMap.put(ClassName.class, ClassNameDAOHibernate.class);
    daoMap.put(BillingLogImpl.class, BillingLogDAOHibernate.class);
    daoMap.put(BeaconImpl.class, BeaconDAOHibernate.class);
    daoMap.put(ServiceProviderImpl.class, ServiceProviderDAOHibernate.class);
    daoMap.put(AssetListImpl.class, AssetListDAOHibernate.class);
    daoMap.put(AssetListItem.class, AssetListItemDAOHibernate.class);
    daoMap.put(DeviceCommandImpl.class, DeviceCommandDAOHibernate.class);
    daoMap.put(CustomerAlarmCenterConfigImpl.class, CustomerAlarmCenterConfigDAOHibernate.class);
    daoMap.put(UserNotificationSubscriptionImpl.class, UserNotificationSubscriptionDaoHibernate.class);
    daoMap.put(ChangelogImpl.class, ChangelogDAOHibernate.class);
    daoMap.put(SubscriptionMessageImpl.class, SubscriptionMessageDAOHibernate.class);
    daoMap.put(AssetRelationImpl.class, AssetRelationDAOHibernate.class);
    daoMap.put(LabelImpl.class, LabelDAOHibernate.class);
    daoMap.put(CustomerGroupImpl.class, CustomerGroupDAOHibernate.class);

  }

  /**
   * Each typed getter follows the same pattern: instantiateDAO builds a new instance of the named
   * DAO class, bound to the session that is current at that moment. The cast to the returned
   * interface succeeds only while that class implements it; otherwise the call fails with
   * ClassCastException.
   */
  @Override
  public AssetRelationDAO getAssetRelationDAO() {
    return (AssetRelationDAO) instantiateDAO(AssetRelationDAOHibernate.class);
  }

  @Override
  public LabelDAO getLabelDAO() {
    return (LabelDAO) instantiateDAO(LabelDAOHibernate.class);
  }

  @Override
  public CustomerGroupDAO getCustomerGroupDAO() {
    return (CustomerGroupDAO) instantiateDAO(CustomerGroupDAOHibernate.class);
  }

  @Override
  public SubscriptionMessageDAO getSubscriptionMessageDAO() {
    return (SubscriptionMessageDAO) instantiateDAO(SubscriptionMessageDAOHibernate.class);
  }

  @Override
  public ChangelogDAO getChangelogDAO() {
    return (ChangelogDAO) instantiateDAO(ChangelogDAOHibernate.class);
  }

  @Override
  public FinditUserDAO getFinditUserDAO() {
    return (FinditUserDAO) instantiateDAO(FinditUserDAOHibernate.class);
  }

  @Override
  public UserNotificationSubscriptionDAO getUserNotificationSubscriptionDAO() {
    return (UserNotificationSubscriptionDAO) instantiateDAO(UserNotificationSubscriptionDaoHibernate.class);
  }

  @Override
  public SensorDeviceDAO getSensorDeviceDAO() {
    return (SensorDeviceDAO)instantiateDAO(SensorDeviceDAOHibernate.class);
  }

  @Override
  public SensorDeviceConfigurationDAO getSensorDeviceConfigurationDAO() {
    return (SensorDeviceConfigurationDAO)instantiateDAO(SensorDeviceConfigurationDAOHibernate.class);
  }


  @Override
  public DeviceCommandDAO getDeviceCommandDAO() {
    return (DeviceCommandDAO)instantiateDAO(DeviceCommandDAOHibernate.class);
  }

  public CustomerDAO getCustomerDAO() {
    return (CustomerDAO) instantiateDAO(CustomerDAOHibernate.class);
  }

  public AssetDAO getAssetDAO() {
    return (AssetDAO)instantiateDAO(AssetDAOHibernate.class);
  }

  public EventDAO getEventDAO() {
    return (EventDAO)instantiateDAO(EventDAOHibernate.class);
  }

  public AssetDeviceLinkDAO getAssetDeviceLinkDAO() {
    return (AssetDeviceLinkDAO)instantiateDAO(AssetDeviceLinkDAOHibernate.class);
  }


  public AssetPropertyDAO getAssetPropertyDAO() {
    return (AssetPropertyDAO)instantiateDAO(AssetPropertyDAOHibernate.class);
  }

  public AssetPropertyTypeDAO getAssetPropertyTypeDAO() {
    return (AssetPropertyTypeDAO)instantiateDAO(AssetPropertyTypeDAOHibernate.class);
  }

  public AssetTypePropertyDAO getAssetTypePropertyDAO() {
    return (AssetTypePropertyDAO)instantiateDAO(AssetTypePropertyDAOHibernate.class);
  }

  public AssetListDAO getAssetListDAO() {
    return (AssetListDAO)instantiateDAO(AssetListDAOHibernate.class);
  }

  public AssetListItemDAO getAssetListItemDAO() {
    return (AssetListItemDAO)instantiateDAO(AssetListItemDAOHibernate.class);
  }

  public AccessTokenDAO getAccessTokenDAO() {
    return (AccessTokenDAO)instantiateDAO(AccessTokenDAOHibernate.class);
  }

  public LocationDAO getLocationDAO() {
    return (LocationDAO)instantiateDAO(LocationDAOHibernate.class);
  }

  public AlarmDAO getAlarmDAO() {
    return (AlarmDAO)instantiateDAO(AlarmDAOHibernate.class);
  }

  public BillingLogDAO getBillingLogDAO() {
    return (BillingLogDAO)instantiateDAO(BillingLogDAOHibernate.class);
  }

  public RuleDAO getRuleDAO() {
    return (RuleDAO)instantiateDAO(RuleDAOHibernate.class);
  }

  public RuleTemplateDAO getRuleTemplateDAO() {
    return (RuleTemplateDAO)instantiateDAO(RuleTemplateDAOHibernate.class);
  }

  public PositionDAO getPositionDAO() {
    return (PositionDAO)instantiateDAO(PositionDAOHibernate.class);
  }

  public SubscriptionDAO getSubscriptionDAO() {
    return (SubscriptionDAO)instantiateDAO(SubscriptionDAOHibernate.class);
  }

  public AssetRecordDAO getAssetRecordDAO() {
    return (AssetRecordDAO)instantiateDAO(AssetRecordDAOHibernate.class);
  }

  @Override
  public AssetGroupDAO getAssetGroupDAO() {
    return (AssetGroupDAO)instantiateDAO(AssetGroupDAOHibernate.class);
  }

  @Override
  public AssetTypeDAO getAssetTypeDAO() {
    return (AssetTypeDAO)instantiateDAO(AssetTypeDAOHibernate.class);
  }

  @Override
  public LocationTypeDAO getLocationTypeDAO() {
    return (LocationTypeDAO) instantiateDAO(LocationTypeDAOHibernate.class);
  }

  @Override
  public RuleCacheDAO getRuleCacheDAO() {
    return (RuleCacheDAO) instantiateDAO(RuleCacheDAOHibernate.class);
  }

  @Override
  public BeaconDAO getBeaconDAO() {
    return (BeaconDAO) instantiateDAO(BeaconDAOHibernate.class);
  }

  public IndoorLocationDAO getIndoorLocationDAO() {
    return (IndoorLocationDAO) instantiateDAO(IndoorLocationDAOHibernate.class);
  }

  /**
   * TagDAOHibernate is reachable only through this getter, since no daoMap entry points to it.
   */
  @Override
  public TagDAO getTagDAO() {
    return (TagDAO) instantiateDAO(TagDAOHibernate.class);
  }

  @Override
  public RelationDAO getRelationDAO() {
    return (RelationDAO) instantiateDAO(RelationDAOHibernate.class);
  }

  @Override
  public ClassNameDAO getClassNameDAO() {
    return (ClassNameDAO) instantiateDAO(ClassNameDAOHibernate.class);
  }

  @Override
  public CustomerAlarmCenterConfigDAO getCustomerAlarmCenterConfigDAO() {
    return (CustomerAlarmCenterConfigDAO) instantiateDAO(CustomerAlarmCenterConfigDAOHibernate.class);
  }

  /**
   * Resolves the DAO from an entity object alone, for callers that hold only a domain object. The
   * lookup uses entity.getClass(), so an entity whose runtime class is not a daoMap key gets no
   * DAO. Any failure inside the try, including the one instantiateDAO raises, is replaced by a
   * RuntimeException naming the entity's class, and the original exception is not attached as its
   * cause. A null entity ends in a NullPointerException instead, because the catch block's message
   * also calls getClass.
   */
  @Override
  public no.fenreza.sf.hibernate.GenericDAO getDAO(Object entity) {
    try {
      // An unregistered class leaves clazz null, and instantiateDAO then fails on newInstance;
      // that exception is caught below.
      Class clazz = daoMap.get(entity.getClass());
      return instantiateDAO(clazz);
    } catch (Exception e) {
      throw new RuntimeException("Can not instantiate DAO for "+entity.getClass());
    }
  }

  /**
   * Creates one DAO from its class by reflection and binds it to the current session. The class
   * needs an accessible no-argument constructor. A missing or inaccessible constructor, an
   * abstract class or a null daoClass each end in the RuntimeException below, which keeps the
   * original exception as its cause.
   */
  private GenericHibernateDAO instantiateDAO(Class daoClass) {
    try {
      GenericHibernateDAO dao = (GenericHibernateDAO) daoClass.newInstance();
      // The session is set once, at creation, so a DAO stays tied to the session that was current
      // when its getter ran, not to one obtained later.
      dao.setSession(getSession());
      return dao;
    } catch (Exception e) {
      throw new RuntimeException("Can not instantiate DAO: " + daoClass, e);
    }
  }

  /**
   * Delegates to the session factory's getCurrentSession, so which session is returned depends on
   * how HibernateUtil's factory defines the current session context. Every DAO this factory
   * creates receives this session.
   */
  public Session getSession() {
    return HibernateUtil.getSessionFactory().getCurrentSession();
  }

  public ServiceProviderDAO getServiceProviderDAO() {
    return (ServiceProviderDAO) instantiateDAO(ServiceProviderDAOHibernate.class);
  }

  /**
   * ContactListDAOHibernate and ContactListItemDAOHibernate, returned by this getter and the next,
   * have no daoMap entry, so getDAO cannot produce them.
   */
  @Override
  public ContactListDAO getContactListDAO() {
    return (ContactListDAO) instantiateDAO(ContactListDAOHibernate.class);
  }

  @Override
  public ContactListItemDAO getContactListItemDAO() {
    return (ContactListItemDAO) instantiateDAO(ContactListItemDAOHibernate.class);
  }
}
