/*
 * Runs DatabaseInit against the real database and checks what it saved. It first clears the old
 * rule templates in their own transaction. It then seeds one customer that has rules and reads
 * back the ButtonPressed and GeoFence templates. Finally it feeds the customer's GeoFence rule
 * configuration into a RuleTemplateSubstituter and checks the code that comes out. The reading
 * part runs in a transaction that is always rolled back.
 */
package no.fenreza.findit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import no.fenreza.findit.cfg.HibernateUtil;
import no.fenreza.findit.dao.DAOFactory;
import no.fenreza.findit.domain.CustomerImpl;
import no.fenreza.findit.domain.RuleImpl;
import no.fenreza.findit.domain.RuleTemplate;
import no.fenreza.findit.domain.RuleTemplateImpl;
import no.fenreza.lib.data.DataGroupNode;
import no.fenreza.lib.data.DataHandle;
import no.fenreza.lib.data.DataHandleImpl;
import no.fenreza.lib.data.DataValueNode;
import no.fenreza.lib.data.serialize.JsonSerializer;

import org.junit.Test;

/**
 * Seeds the PostgreSQL database that hibernate.cfg.xml names (bin/start-postgres.sh starts it).
 */
public class DatabaseInitTest {

    /**
     * The Hibernate DAOs. These only work inside a transaction that HibernateUtil has opened.
     */
    private final DAOFactory daos = DAOFactory.instance(DAOFactory.HIBERNATE);

    /**
     * Turns JSON text into a DataHandle. It passes null as deSerialize's second argument, as the
     * other test here does, and ignores the parse errors.
     */
    private DataHandle parse(String json) throws Exception {
        return new DataHandleImpl(new JsonSerializer().deSerialize(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), null).data);
    }

    @Test
    public void seedingSavesBothRuleTemplatesAndTheirVariablesTakeTheRulesConfiguration() throws Exception {
        // Template names are unique: drop those that an earlier run saved.
        HibernateUtil.beginTransaction();
        // The templates are deleted and committed before seeding, so the seeding can save both
        // templates again under their unique names.
        for (RuleTemplateImpl old : daos.getRuleTemplateDAO().findAllUnique()) {
            daos.getRuleTemplateDAO().delete(old);
        }
        HibernateUtil.commit();

        // nanoTime makes the customer's postfix differ from run to run, so customers left by
        // earlier runs do not clash.
        String postfix = "Init" + System.nanoTime();
        // The configuration asks for one customer with one asset and with rules. initFromConfig
        // returns what it created, and the test reads the customer id from that.
        DataHandle created = new DatabaseInit().initFromConfig(
                parse("{\"customers\":[{\"postfix\":\"" + postfix + "\",\"assets\":1,\"rules\":true}]}"), null);
        Long customerId = created.getDataHandle("customers").getLong("id");

        HibernateUtil.beginTransaction();
        try {
            // Each template is looked up by name and version 1.
            RuleTemplate button = daos.getRuleTemplateDAO().findByNameAndVersion("ButtonPressed", 1L);
            assertEquals(DatabaseInit.readTemplate("drools/button_pressed_any.drl"), button.getRule());
            RuleTemplateSubstituter buttonSub = new RuleTemplateSubstituter(button.getRule());
            assertTrue(buttonSub.getVariables().isEmpty());
            assertTrue(buttonSub.getDisallowedActions().isEmpty());
            // ButtonPressed declares no variables, so only its action asset parameter is checked.
            assertEquals("$o.objectIds", buttonSub.getActionAssetParameter());

            RuleTemplate geo = daos.getRuleTemplateDAO().findByNameAndVersion("GeoFence", 1L);
            RuleTemplateSubstituter geoSub = new RuleTemplateSubstituter(geo.getRule());
            // GeoFence must declare exactly these three variables, no more and no fewer.
            assertEquals(new HashSet<>(Arrays.asList("zone", "minutes", "enable_track")), geoSub.getVariables().keySet());
            assertTrue(geoSub.getDisallowedActions().isEmpty());
            assertEquals("zone", geoSub.getActionZoneParameter());

            CustomerImpl customer = daos.getCustomerDAO().findById(customerId);
            // The customer's rule is found by the name "GeoFence" followed by the customer id, so
            // customer 42 gives "GeoFence42".
            RuleImpl rule = daos.getRuleDAO().findByNameAndOwner("GeoFence" + customerId, customer);
            DataHandle configuration = parse(rule.getConfigurationJSON()).getDataHandle("configuration");
            String zone = configuration.getString("zone");
            // Each child of the configuration group is a value node. Its name and string value
            // (empty if unset) become one substitution.
            DataGroupNode values = (DataGroupNode) configuration.getNode();
            for (int i = 0; i < values.childNodes(); i++) {
                DataValueNode value = (DataValueNode) values.getChildNode(i);
                geoSub.addSubstitution(value.getName(), value.getString(""));
            }
            String code = geoSub.substitute();
            // The zone value must appear both inside the contains() expression and as the zone
            // variable. The other two variables must come out as 0 and false.
            assertTrue(code, code.contains("contains(\"{\" + \"" + zone + "\".split(\",\")[0] + \"}\")"));
            assertTrue(code, code.contains("String zone = \"" + zone + "\";"));
            assertTrue(code, code.contains("int minutes = 0;"));
            assertTrue(code, code.contains("boolean enableTrack = false;"));
        } finally {
            // Rolling back in finally ends the transaction even when an assertion fails.
            HibernateUtil.rollback();
        }
    }
}
