/*
 * Seeds the database with demo data inside one Hibernate transaction. It creates an admin user, a
 * service provider and two rule templates read from text resources. For each entry in a
 * configuration list it adds a customer with its own user, a number of sensor devices each paired
 * with an asset, and optionally two rules. initFromConfig drives the run and sets the logger and
 * DAO factory fields that createRuleTemplates, createRules and emptyRule's callers rely on, so
 * those helpers work only after it has started. It returns a data tree of the created customers,
 * devices and assets with their names and ids.
 */
package no.fenreza.findit.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.UUID;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.DAOFactory;
import no.fenreza.findit.domain.Asset;
import no.fenreza.findit.domain.AssetImpl;
import no.fenreza.findit.domain.Customer;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.DomainFactory;
import no.fenreza.findit.domain.FinditUser;
import no.fenreza.findit.domain.FinditUserImpl;
import no.fenreza.findit.domain.Location;
import no.fenreza.findit.domain.LocationImpl;
import no.fenreza.findit.domain.PositionImpl;
import no.fenreza.findit.domain.RuleImpl;
import no.fenreza.findit.domain.RuleTemplateImpl;
import no.fenreza.findit.domain.SensorDevice;
import no.fenreza.findit.domain.SensorDeviceImpl;
import no.fenreza.findit.domain.ServiceProvider;
import no.fenreza.findit.domain.ServiceProviderImpl;
import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataHandleImpl;
import no.fenreza.lib.data.DataValueNode;
import no.fenreza.lib.data.MetaGroupNode;
import no.fenreza.lib.data.serialize.JsonSerializer;
import no.fenreza.lib.log.Flog;
import no.fenreza.lib.log.Logger;

public class DatabaseInit {

    /**
     * Set by initFromConfig; falls back to a named logger when the caller passes none.
     */
    Logger log;
    DAOFactory daoFactory;

    /**
     * Reads a text resource whole. A plain file path is tried first, then the class path. A
     * FileNotFoundException is raised when neither finds it.
     */
    public static String readTemplate(String fileName) throws IOException {

        InputStream is = null;

        File resourceFile = new File(fileName);
        if (resourceFile.exists()) {
            is = new FileInputStream(resourceFile);
        } else {
            URL url = null;
            // The context class loader is tried first, then a lookup relative to this class, then
            // this class's own loader; the first URL found wins.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            if (classLoader != null)
                url = classLoader.getResource(fileName);
            if (url == null)
                url = DatabaseInit.class.getResource(fileName);
            if (url == null)
                url = DatabaseInit.class.getClassLoader().getResource(fileName);
            if (url == null)
                throw new FileNotFoundException("Resource not found in class path: " + fileName);
            is = url.openStream();
        }

        // Every line, including the last, is followed by the platform line separator. Bytes are
        // decoded with the default charset, and the reader closes the stream even when reading
        // fails.
        StringBuffer ruleTemp = new StringBuffer();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = reader.readLine()) != null) {
                ruleTemp.append(line).append(System.getProperty("line.separator"));
            }
        }

        return ruleTemp.toString();
    }

    /**
     * Everything from the user and provider creation to the last customer runs in a single
     * transaction that is committed only at the end.
     */
    public DataHandle initFromConfig(DataHandle config, Logger logger) throws Exception {
        log = logger;
        if (log == null) {
            log = Flog.getLogger("DatabaseInit");
            log.setLogLevel(6);
        }

        HibernateUtil.getSessionFactory(); // SessionFactory
        daoFactory = DAOFactory.instance(DAOFactory.HIBERNATE);

        HibernateUtil.beginTransaction("InitTestDB");

        FinditUser u = DomainFactory.createUser("admin", "password", "test@findit.example", null);
        ServiceProvider sp = DomainFactory.createServiceProvider(u, "provider", null);
        daoFactory.getFinditUserDAO().saveOrUpdate((FinditUserImpl) u);
        daoFactory.getServiceProviderDAO().saveOrUpdate((ServiceProviderImpl) sp);

        try {
            // A template failure is logged and the run continues, so customers and rules are still
            // created.
            createRuleTemplates();
        } catch (Exception e) {
            log.error("Failed creating rule templates", e);
        }

        DataGroupNode data = new DataGroupNode("");
        // Running number shared across all customers. With two assets per customer, the first
        // customer's devices get 1 and 2 and the next customer starts at 3.
        int deviceId = 0;

        DataHandle customers = config.getDataHandle("customers");
        // Each configuration node gives a postfix (default "X") used in every name it creates, an
        // asset count (default 1) and a rules flag (default false). nextNode is called at the end
        // of the loop body to advance.
        while (customers.hasNode()) {
            String postfix = customers.getString("postfix", "X");
            DataGroupNode custNode = new DataGroupNode("customers");
            custNode.addNode(new DataValueNode("name", "Customer" + postfix));
            u = DomainFactory.createUser("user" + postfix, "password", "test@findit.example", null);
            Customer c = DomainFactory.createCustomer(u, "Customer" + postfix, null);
            c.setServiceProvider(sp);
            daoFactory.getFinditUserDAO().saveOrUpdate((FinditUserImpl) u);
            daoFactory.getCustomerDAO().saveOrUpdate((CustomerImpl) c);

            int assets = customers.getInt("assets", 1);
            // A count of zero or less creates no devices or assets for that customer.
            for (int i = 0; i < assets; i++) {
                deviceId++;

                // Each device is created active and tied to this customer.
                SensorDevice sensor = DomainFactory.createSensorDevice("Device" + postfix + i, "description",
                        Integer.toString(deviceId), null, c, null);
                ((SensorDeviceImpl) sensor).setActive(true);

                Asset a = DomainFactory.createAsset("Asset" + postfix + i, "description", c, null);

                a.setPositionedBy(sensor);
                a.setResourceId(UUID.randomUUID().toString());
                // The sensor is saved before the asset that refers to it through setPositionedBy.
                daoFactory.getSensorDeviceDAO().saveOrUpdate((SensorDeviceImpl) sensor);
                daoFactory.getAssetDAO().saveOrUpdate((AssetImpl) a);

                // Records the device and asset under this customer's output node, including the
                // uuid the device was given.
                DataGroupNode node = new DataGroupNode("devices");
                node.addNode(new DataValueNode("name", sensor.getName()));
                node.addNode(new DataValueNode("id", sensor.getId()));
                node.addNode(new DataValueNode("deviceId", sensor.getUuid()));
                custNode.addNode(node);

                node = new DataGroupNode("assets");
                node.addNode(new DataValueNode("name", a.getName()));
                node.addNode(new DataValueNode("id", a.getId()));
                custNode.addNode(node);
            }
            // A rule failure is logged only as a warning without the exception, and the customer
            // is still committed.
            if (customers.getBoolean("rules", false))
                try {
                    createRules(c);
                } catch (Exception e) {
                    log.warn("Failed creating rules");
                }

            log.info("Created Customer: " + c.getId());
            // The customer's id is appended after its device and asset children.
            custNode.addNode(new DataValueNode("id", c.getId()));
            data.addNode(custNode);
            customers.nextNode();
        }

        HibernateUtil.commit();
        return new DataHandleImpl(data);
    }

    /**
     * Template names and version 1 must match the template name and version that createRules sets
     * on each rule. If the first template cannot be read, the second is not attempted.
     */
    protected void createRuleTemplates() throws Exception {
        RuleTemplateImpl rt = new RuleTemplateImpl();
        rt.setRule(readTemplate("drools/button_pressed_any.drl"));
        rt.setName("ButtonPressed");
        rt.setVersion(1L);
        daoFactory.getRuleTemplateDAO().saveOrUpdate(rt);

        rt = new RuleTemplateImpl();
        rt.setRule(readTemplate("drools/geofence_in.drl"));
        rt.setName("GeoFence");
        rt.setVersion(1L);
        daoFactory.getRuleTemplateDAO().saveOrUpdate(rt);
    }

    /**
     * Builds an unsaved, active, undeleted rule owned by the customer, with empty rule text;
     * callers set the template and configuration.
     */
    protected RuleImpl emptyRule(Customer c, String name) {
        RuleImpl rule = new RuleImpl();
        rule.setName(name);
        rule.setDescription("description");
        rule.setRule("");

        rule.setOwner(c);
        rule.setDeleted(false);
        rule.setDeactivated(false);

        return rule;
    }

    protected void createRules(Customer c) throws Exception {

        // Describes the configuration layout. Each rule's data is created from it, so both rules
        // start with the same groups.
        MetaGroupNode ruleConfigMeta = new MetaGroupNode("");
        ruleConfigMeta.putNode(new MetaGroupNode("configuration", 1));
        ruleConfigMeta.putNode(new MetaGroupNode("actions", 2));
        ruleConfigMeta.putNode(new MetaGroupNode("constraints", 1));

        // The alarm action is built once and cloned into each rule, so the two configurations do
        // not share nodes.
        DataGroupNode alarmAction = new DataGroupNode("actions");
        alarmAction.addNode(new DataValueNode("type", "alarm"));
        DataGroupNode config = new DataGroupNode("config");
        config.addNode(new DataValueNode("level", "1"));
        config.addNode(new DataValueNode("message", "test"));
        alarmAction.addNode(config);

        JsonSerializer jsonMaker = new JsonSerializer();

        // RULE 1. Button Pressed
        RuleImpl r = emptyRule(c, "ButtonPressed" + c.getId());
        r.setTemplateName("ButtonPressed");
        r.setTemplateVersion(1L);

        // Creates the group structure from the layout, then appends the alarm action before
        // serializing it to JSON.
        DataGroupNode ruleConfig = ruleConfigMeta.createData(false);
        ruleConfig.addNode(alarmAction.cloneNode());

        String configStr = jsonMaker.serialize(ruleConfig);
        log.debug(configStr);

        r.setConfigurationJSON(configStr);
        daoFactory.getRuleDAO().saveOrUpdate(r);

        log.info("Created ButtonPressed rule with id " + r.getId());

        // RULE 2.Geofence
        PositionImpl p = new PositionImpl();
        // The position is saved before the location that uses it is created.
        p.setLatitude(60d);
        p.setLongitude(10.4d);
        p.setAccuracy(0.01);

        daoFactory.getPositionDAO().saveOrUpdate(p);

        String locName = "Location" + c.getId();
        Location l = DomainFactory.createLocation(locName, "description", c, p, 20000d);
        daoFactory.getLocationDAO().saveOrUpdate((LocationImpl) l);
        log.info("Created Location with id " + l.getId());
        // Zone reference in "id,name" form. For example, location 42 for customer 7 gives
        // "42,Location7".
        String zoneStr = l.getId().toString() + "," + locName;

        r = emptyRule(c, "GeoFence" + c.getId());
        r.setTemplateName("GeoFence");
        r.setTemplateVersion(1L);

        // The first child of the created data receives the geofence settings: zone, minutes and
        // enable_track.
        ruleConfig = ruleConfigMeta.createData(false);
        ((DataGroupNode) ruleConfig.getChildNode(0)).addNode(new DataValueNode("zone", zoneStr));
        ((DataGroupNode) ruleConfig.getChildNode(0)).addNode(new DataValueNode("minutes", "0"));
        ((DataGroupNode) ruleConfig.getChildNode(0)).addNode(new DataValueNode("enable_track", "false"));

        ruleConfig.addNode(alarmAction.cloneNode());

        configStr = jsonMaker.serialize(ruleConfig);
        log.debug(configStr);

        r.setConfigurationJSON(configStr);

        daoFactory.getRuleDAO().saveOrUpdate(r);
        log.info("Created GeoFence rule with id " + r.getId());
    }
}
