/*
 * Builds a single process-wide Hibernate session factory from a configuration file plus a fixed
 * list of annotated entity classes, and offers begin, commit and rollback helpers that act on that
 * factory's current session. Callers need no setup step: getSessionFactory builds the factory on
 * first use, and the transaction helpers reach it only through that method. The factory sits in a
 * volatile static field. setSessionFactory can swap it out, and shutdown closes and clears it,
 * after which the next access builds a fresh one. beginTransaction returns null when a transaction
 * is already active, so a caller can tell whether it started the transaction.
 */
package no.fenreza.findit.cfg;

import java.io.File;
import java.net.URL;

import no.fenreza.findit.FindItException;
import no.fenreza.findit.domain.AccessRestriction;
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
import no.fenreza.findit.domain.AuthenticationTicket;
import no.fenreza.findit.domain.AwaitingConfirmation;
import no.fenreza.findit.domain.BeaconImpl;
import no.fenreza.findit.domain.BillingDeviceSubscriptionImpl;
import no.fenreza.findit.domain.BillingLogImpl;
import no.fenreza.findit.domain.BootstrapNote;
import no.fenreza.findit.domain.BroadcastImpl;
import no.fenreza.findit.domain.BundleImpl;
import no.fenreza.findit.domain.BundleMembershipImpl;
import no.fenreza.findit.domain.ChangelogImpl;
import no.fenreza.findit.domain.CommentImpl;
import no.fenreza.findit.domain.ContactListImpl;
import no.fenreza.findit.domain.ContactListItemImpl;
import no.fenreza.findit.domain.CustomerAlarmCenterConfigImpl;
import no.fenreza.findit.domain.CustomerBundleAccessImpl;
import no.fenreza.findit.domain.CustomerGroupImpl;
import no.fenreza.findit.domain.CustomerGroupMembershipImpl;
import no.fenreza.findit.domain.CustomerImage;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.CustomerLogo;
import no.fenreza.findit.domain.CustomerOverlay;
import no.fenreza.findit.domain.DecorationImpl;
import no.fenreza.findit.domain.DeviceCommandImpl;
import no.fenreza.findit.domain.Event;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.findit.domain.HistoryFilterRelation;
import no.fenreza.findit.domain.IndoorLocation;
import no.fenreza.findit.domain.IndoorLocationImpl;
import no.fenreza.findit.domain.InvitationImpl;
import no.fenreza.findit.domain.LabelImpl;
import no.fenreza.findit.domain.LocationImpl;
import no.fenreza.findit.domain.LocationTypeImpl;
import no.fenreza.findit.domain.MetaDocumentImpl;
import no.fenreza.findit.domain.PersonalUserSettings;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.PositionProviderImpl;
import no.fenreza.findit.domain.RuleCacheImpl;
import no.fenreza.findit.domain.RuleImpl;
import no.fenreza.findit.domain.RuleTemplateImpl;
import no.fenreza.findit.domain.SavedHistoryFilter;
import no.fenreza.findit.domain.SavedSearch;
import no.fenreza.findit.domain.SensorDeviceConfigurationImpl;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.domain.ServiceProviderImpl;
import no.fenreza.findit.domain.SubscriptionImpl;
import no.fenreza.findit.domain.SubscriptionMessageImpl;
import no.fenreza.findit.domain.SupportPageImpl;
import no.fenreza.findit.domain.TagImpl;
import no.fenreza.findit.domain.TemplateImpl;
import no.fenreza.findit.domain.UserGroupImpl;
import no.fenreza.findit.domain.UserNotificationSubscriptionImpl;
import no.fenreza.findit.domain.Wapp;
import no.fenreza.findit.domain.Widget;
import no.fenreza.findit.domain.WidgetTemplate;
import no.fenreza.security.jpa.BaseAccount;
import no.fenreza.security.jpa.BaseAddress;
import no.fenreza.security.jpa.BaseRole;
import no.fenreza.security.jpa.BaseUser;
import no.fenreza.security.jpa.ClassName;
import no.fenreza.security.jpa.Permission;
import no.fenreza.security.jpa.Relation;

import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateUtil {
	protected static final Logger LOG = LoggerFactory.getLogger(HibernateUtil.class);

	// This is the (System wide) sessionFactory, common for all
	// requests/threads
	private static volatile SessionFactory sessionFactory;

    /**
     * Looks for the configuration in a fixed order and uses only the first source found. It tries
     * a file in a directory on disk, then a classpath resource next to this class, then
     * Hibernate's default lookup.
     */
    private static void configure(AnnotationConfiguration annotationConfiguration) {
        String filename = "hibernate.cfg.xml";
        // For example, CONFIGDIR=/etc/app gives /etc/app/hibernate.cfg.xml, while an unset
        // variable gives config/hibernate.cfg.xml relative to the working directory.
        String configDir = System.getenv("CONFIGDIR");
        if (configDir == null) {
            configDir = "config";
        }
        File file = new File(configDir, filename);
        
        if (file.exists()) {
            LOG.info("Hibernate config file {}", file);
            annotationConfiguration.configure(file);
            // Returning here means the later sources are never read, so a file on disk overrides
            // any packaged configuration.
            return;
        }
        // A name without a leading slash resolves against this class's package, so this looks for
        // no/fenreza/findit/cfg/hibernate.cfg.xml on the classpath.
        URL resource = HibernateUtil.class.getResource("hibernate.cfg.xml");
        if (resource != null) {
            LOG.info("Hibernate config from resource {}", resource);
            annotationConfiguration.configure(resource);
            return;
        }
        LOG.info("Hibernate config from default");
        // The no-argument configure reads hibernate.cfg.xml from the classpath root; if that is
        // also missing it throws, and the caller wraps the error.
        annotationConfiguration.configure();
    }

    /**
     * Being synchronized, together with the null check, means that threads racing on first use
     * build only one factory. Later calls return at once without rebuilding.
     */
    public static synchronized void initializeSessionFactory() {
        if (sessionFactory != null) {
            return;
        }
        try {
            AnnotationConfiguration annotationConfiguration = new AnnotationConfiguration();
            configure(annotationConfiguration);
            // Entities are registered one by one. A class left off this list is unknown to the
            // factory unless the configuration file maps it, and queries or saves on it then fail.
            annotationConfiguration.addAnnotatedClass(AuthenticationTicket.class);
            annotationConfiguration.addAnnotatedClass(AwaitingConfirmation.class);
            annotationConfiguration.addAnnotatedClass(CustomerImage.class);
            annotationConfiguration.addAnnotatedClass(HistoryFilterRelation.class);
            annotationConfiguration.addAnnotatedClass(SavedHistoryFilter.class);
            annotationConfiguration.addAnnotatedClass(SavedSearch.class);
            annotationConfiguration.addAnnotatedClass(Wapp.class);
            annotationConfiguration.addAnnotatedClass(Widget.class);
            annotationConfiguration.addAnnotatedClass(WidgetTemplate.class);
            annotationConfiguration.addAnnotatedClass(UserGroupImpl.class);
            annotationConfiguration.addAnnotatedClass(PersonalUserSettings.class);
            annotationConfiguration.addAnnotatedClass(BootstrapNote.class);
            annotationConfiguration.addAnnotatedClass(AssetGroupImpl.class);
            annotationConfiguration.addAnnotatedClass(AssetDeviceLinkImpl.class);
            annotationConfiguration.addAnnotatedClass(AssetPropertyImpl.class);
            annotationConfiguration.addAnnotatedClass(AssetPropertyTypeImpl.class);
            annotationConfiguration.addAnnotatedClass(AssetTypePropertyImpl.class);
            annotationConfiguration.addAnnotatedClass(AccessRestriction.class);
            annotationConfiguration.addAnnotatedClass(AssetImpl.class);
            annotationConfiguration.addAnnotatedClass(AssetListImpl.class);
            annotationConfiguration.addAnnotatedClass(AssetListItem.class);
            annotationConfiguration.addAnnotatedClass(AssetTypeImpl.class);
            annotationConfiguration.addAnnotatedClass(AssetRecordImpl.class);
            annotationConfiguration.addAnnotatedClass(CustomerImpl.class);
            annotationConfiguration.addAnnotatedClass(FinditUserImpl.class);
            annotationConfiguration.addAnnotatedClass(IndoorLocation.class);
            annotationConfiguration.addAnnotatedClass(IndoorLocationImpl.class);
            annotationConfiguration.addAnnotatedClass(LocationImpl.class);
            annotationConfiguration.addAnnotatedClass(LocationTypeImpl.class);
            annotationConfiguration.addAnnotatedClass(AlarmImpl.class);
            annotationConfiguration.addAnnotatedClass(PositionImpl.class);
            annotationConfiguration.addAnnotatedClass(PositionProviderImpl.class);
            annotationConfiguration.addAnnotatedClass(RuleImpl.class);
            annotationConfiguration.addAnnotatedClass(RuleTemplateImpl.class);
            annotationConfiguration.addAnnotatedClass(SensorDeviceImpl.class);
            annotationConfiguration.addAnnotatedClass(SensorDeviceConfigurationImpl.class);
            annotationConfiguration.addAnnotatedClass(Event.class);
            annotationConfiguration.addAnnotatedClass(ServiceProviderImpl.class);
            annotationConfiguration.addAnnotatedClass(SubscriptionImpl.class);
            annotationConfiguration.addAnnotatedClass(SubscriptionMessageImpl.class);
            annotationConfiguration.addAnnotatedClass(AccessTokenImpl.class);
            annotationConfiguration.addAnnotatedClass(RuleCacheImpl.class);
            annotationConfiguration.addAnnotatedClass(CustomerLogo.class);
            annotationConfiguration.addAnnotatedClass(DeviceCommandImpl.class);
            annotationConfiguration.addAnnotatedClass(CustomerOverlay.class);
            annotationConfiguration.addAnnotatedClass(CustomerAlarmCenterConfigImpl.class);
            annotationConfiguration.addAnnotatedClass(BillingLogImpl.class);
            annotationConfiguration.addAnnotatedClass(BeaconImpl.class);
            annotationConfiguration.addAnnotatedClass(TagImpl.class);
            annotationConfiguration.addAnnotatedClass(SupportPageImpl.class);
            annotationConfiguration.addAnnotatedClass(ChangelogImpl.class);
            annotationConfiguration.addAnnotatedClass(BroadcastImpl.class);
            annotationConfiguration.addAnnotatedClass(DecorationImpl.class);
            annotationConfiguration.addAnnotatedClass(InvitationImpl.class);

            // security framework classes
            annotationConfiguration.addAnnotatedClass(BaseAccount.class);
            annotationConfiguration.addAnnotatedClass(BaseAddress.class);
            annotationConfiguration.addAnnotatedClass(BaseUser.class);
            annotationConfiguration.addAnnotatedClass(BaseRole.class);
            annotationConfiguration.addAnnotatedClass(Relation.class);
            annotationConfiguration.addAnnotatedClass(Permission.class);
            annotationConfiguration.addAnnotatedClass(ClassName.class);

            annotationConfiguration.addAnnotatedClass(BillingDeviceSubscriptionImpl.class);
            annotationConfiguration.addAnnotatedClass(UserNotificationSubscriptionImpl.class);
            annotationConfiguration.addAnnotatedClass(ContactListImpl.class);
            annotationConfiguration.addAnnotatedClass(ContactListItemImpl.class);
            annotationConfiguration.addAnnotatedClass(BundleImpl.class);
            annotationConfiguration.addAnnotatedClass(CustomerBundleAccessImpl.class);
            annotationConfiguration.addAnnotatedClass(BundleMembershipImpl.class);
            annotationConfiguration.addAnnotatedClass(CommentImpl.class);
            annotationConfiguration.addAnnotatedClass(AssetRelationImpl.class);
            annotationConfiguration.addAnnotatedClass(LabelImpl.class);
            annotationConfiguration.addAnnotatedClass(TemplateImpl.class);
            annotationConfiguration.addAnnotatedClass(MetaDocumentImpl.class);
            annotationConfiguration.addAnnotatedClass(CustomerGroupImpl.class);
            annotationConfiguration.addAnnotatedClass(CustomerGroupMembershipImpl.class);
            
            // The field is assigned only after the build succeeds, so a failed build leaves it
            // null and the next getSessionFactory call tries the whole setup again.
            sessionFactory = annotationConfiguration.buildSessionFactory();
        } catch (Throwable ex) {
            // Throwable is caught so that errors such as a missing class are also turned into an
            // unchecked FindItException, with the original kept as the cause.
            LOG.error("Hibernate configuration failed: " + ex);
            throw new FindItException("Failed to configure Hibernate", ex);
        }
        LOG.debug("Hibernate session factory initialized");
    }

	/**
	 * Get hibernate session factory.
	 * 
	 * @return the session factory, initialized if needed
	 */
	public static SessionFactory getSessionFactory() {
	    // Reads the volatile field once into a local, so the common path takes no lock. Only a
	    // null value goes to the synchronized initializer, which checks again under the lock.
	    SessionFactory factory = sessionFactory;
	    if (factory == null) {
	        initializeSessionFactory();
	        // Re-reads the field after initialization, because the local still holds the null seen
	        // before.
	        factory = sessionFactory;
	    }
		return factory;
	}

	public static Transaction beginTransaction() {
		// The default identifier only shows up in the debug log line; it has no other effect.
		return beginTransaction("<no identifier added>");
	}

	/**
	 * Begins transaction unless one is already started. Transaction identifier
	 * must be added so the transaction can be identified later on when used
	 * 
	 * @return transaction started, or null if one was already active
	 */
	public static Transaction beginTransaction(String transactionIdentifier) {
		// Returns null when the current session already has an active transaction, so a nested
		// caller joins the outer transaction. In that case only the caller that got a non-null
		// result started it.
		Transaction t = null;
		SessionFactory sessionFactory = HibernateUtil.getSessionFactory();
		// getTransaction().isActive() decides the case. For example, with an outer transaction
		// open, this call starts nothing, logs nothing and returns null.
		if (sessionFactory != null
				&& sessionFactory.getCurrentSession().getTransaction()
						.isActive())
			t = null;
		else {
			// Asks getSessionFactory again instead of using the local variable. Either way the
			// transaction is bound to the current session of the shared factory.
			t = HibernateUtil.getSessionFactory().getCurrentSession()
					.beginTransaction();
			// The level check avoids building the concatenated message when debug logging is off.
			if (LOG.isDebugEnabled())
				LOG.debug("Transaction started: Identifier = "
						+ transactionIdentifier + ", object = " + t);
		}
		return t;

	}

	/**
	 * Rolls back only an active transaction, and otherwise just logs a warning. Every exception is
	 * caught and only its message is logged, so the caller carries on as if the rollback had
	 * finished.
	 */
	public static void rollback() {
		try {
			// Going through getSessionFactory means that calling this before any setup builds the
			// factory first.
			Transaction t = HibernateUtil.getSessionFactory()
					.getCurrentSession().getTransaction();
			// The null check guards the warning path; an inactive transaction is left untouched.
			if (t != null && t.isActive()) {
				t.rollback();
				if (LOG.isWarnEnabled())
					LOG.warn("Rollback performed:" + t);
			} else if (LOG.isWarnEnabled())
				LOG.warn("Rollback called, but not performed since transaction not active:"
						+ t);
		} catch (Exception ex) {
			if (LOG.isErrorEnabled())
				LOG.error("Rollback failed: " + ex.getMessage());
		}

	}

	/**
	 * Commits only when the current session's transaction is active; otherwise it does nothing and
	 * logs nothing. Unlike rollback, exceptions thrown by commit are not caught, so they reach the
	 * caller, which must roll back itself.
	 */
	public static void commit() {
		Transaction t = HibernateUtil.getSessionFactory().getCurrentSession()
				.getTransaction();
		if (t != null && t.isActive()) {
			t.commit();
			if (LOG.isDebugEnabled())
				LOG.debug("Transaction committed: " + t);
		}
	}

	/**
	 * Replaces the shared factory without taking the lock and without closing the previous one.
	 * Passing null makes the next getSessionFactory call build a new factory from the
	 * configuration.
	 */
	public static void setSessionFactory(SessionFactory factory) {
		sessionFactory = factory;
	}

	/**
	 * Shutdown the session factory and set it to null.
	 */
	public synchronized static void shutdown() {
		// Close caches and connection pools
		if (!getSessionFactory().isClosed())
			getSessionFactory().close();
		// Clearing the field after closing lets a later getSessionFactory call build a new
		// factory. The calls above go through getSessionFactory, so when no factory exists one is
		// built first and then closed.
		setSessionFactory(null);
	}

}
