/*
 * Loads the shared reference data (units, device commands, device properties, device types, and
 * optionally countries and classifications) from XML documents into in-memory maps. It then
 * publishes those maps to DeviceLibrary, CountryLibrary and ClassificationLibrary. configure
 * stores the document locations in static fields, and reload must run after it, because reload
 * reads those fields. Each location is fetched over a URL when it starts with "http"; otherwise it
 * is read from a file, and failing that from the classpath. reload parses the documents in a fixed
 * order because later sections look up entries built by earlier ones.
 */
package no.fenreza.findit.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import no.fenreza.findit.common.classification.Classification;
import no.fenreza.findit.common.classification.ClassificationLibrary;
import no.fenreza.findit.common.country.CountryDescription;
import no.fenreza.findit.common.country.CountryLibrary;
import no.fenreza.findit.common.device.DeviceCommandDescription;
import no.fenreza.findit.common.device.DeviceCommandParameterDescription;
import no.fenreza.findit.common.device.DeviceDescription;
import no.fenreza.findit.common.device.DeviceLibrary;
import no.fenreza.findit.common.device.DeviceParameterDescription;
import no.fenreza.findit.common.device.DevicePropertyDescription;
import no.fenreza.findit.common.device.DevicePropertyListItem;
import no.fenreza.findit.common.device.unit.ConverterGroup;
import no.fenreza.findit.common.device.unit.UnitDescription;
import no.fenreza.findit.common.device.validator.DevicePropertyRangeValidator;
import no.fenreza.findit.common.device.validator.DevicePropertyStringValidator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class FenrezaCommonLoader {


    /**
     * Document locations set by configure and read by reload; the shared static state means the
     * most recent configure call decides what every later reload loads.
     */
    private static String deviceCommandFile;
    private static String deviceTypeFile;
    private static String devicePropertyFile;
    private static String unitFile;
    private static String countryFile;
    private static String classificationsFile;


    /**
     * The two optional locations may be null; reload then skips those documents and publishes
     * empty country or classification maps.
     */
    public static void configure(String deviceCommand,String deviceType,
                                 String deviceProperty, String unit, String country,
                                 String classifications) {
        deviceCommandFile=deviceCommand;
        deviceTypeFile=deviceType;
        devicePropertyFile = deviceProperty;
        unitFile=unit;
        countryFile=country;
        classificationsFile = classifications;
    }

    /**
     * Leaves classifications unset by passing null to the full overload.
     */
    public static void configure(String deviceCommand, String deviceType,
                                 String deviceProperty, String unit, String country) {
        configure(deviceCommand, deviceType, deviceProperty,unit, country, null);
    }

    /**
     * Passes null for the country location, which the five-argument overload turns into null for
     * classifications too.
     */
    public static void configure(String deviceCommand, String deviceType,
                                 String deviceProperty, String unit) {
        configure(deviceCommand, deviceType, deviceProperty, unit, null);
    }

    /**
     * Any location starting with "http" (including "https") is fetched as a URL. Everything else
     * goes through getFileAsStream. A null uri throws NullPointerException here, so reload fails
     * if configure was never called for a required document.
     */
    private static Document getDocument(SAXBuilder builder, String uri) throws Exception {
        if (uri.startsWith("http")) {
            return builder.build(new URL(uri));
        }
        return builder.build(getFileAsStream(uri));
    }

    /**
     * Builds every map locally and hands them to the library setters only at the very end. If a
     * document is missing or malformed, the exception leaves before any setter runs, so the
     * libraries keep what they held. Units are parsed before properties and commands before
     * devices, because those later sections resolve ids against the earlier maps.
     */
    public static void reload() throws Exception {
        Map<String, DeviceDescription> devices = new HashMap<>();
        Map<String, DeviceCommandDescription>  deviceCommands = new HashMap<>();
        Map<String, DevicePropertyDescription>  deviceProperties = new HashMap<>();
        Map<String, UnitDescription>  units = new HashMap<>();
        Map<String, CountryDescription>  countries = new HashMap<>();
        Map<String, Classification> classifications = new HashMap<>();

        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities in the loaded documents
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        // The unit document's root must have a "Units" child; otherwise getChildren is called on
        // null.
        Document unitdoc = getDocument(builder, unitFile);
        Element unitroot = unitdoc.getRootElement();
        for (Object unitnode: unitroot.getChild("Units").getChildren()) {
            Element c = (Element) unitnode;
            UnitDescription unit = new UnitDescription();
            unit.setName(c.getAttributeValue("id"));
            unit.setType(c.getAttributeValue("type"));
            // Each child of a unit is one converter group. The digit at the end of its element
            // name (1 to 4) picks the slot. A child whose name ends in any other character is
            // parsed but then dropped.
            for (Object groupnode: c.getChildren()) {
                Element g = (Element) groupnode;
                ConverterGroup cg = new ConverterGroup();
                // When D is given without C, C defaults to 0. A C attribute that is present
                // overrides this below.
                if (g.getAttributeValue("C")==null && g.getAttributeValue("D")!=null) {
                    cg.C = .0;
                }
                // A coefficient whose text equals the unit's own id (ignoring case) is stored as
                // null rather than a number. For example, on unit "kg", A="kg" gives A=null, while
                // A="1000" gives 1000.0. Non-numeric text other than the id throws
                // NumberFormatException.
                if (g.getAttributeValue("A")!=null && g.getAttributeValue("A").equalsIgnoreCase(unit.getName())) {
                    cg.A = null;
                } else if (g.getAttributeValue("A")!=null)
                    cg.A = Double.parseDouble(g.getAttributeValue("A"));
                if (g.getAttributeValue("B")!=null && g.getAttributeValue("B").equalsIgnoreCase(unit.getName())) {
                    cg.B = null;
                } else if (g.getAttributeValue("B")!=null)
                    cg.B = Double.parseDouble(g.getAttributeValue("B"));
                if (g.getAttributeValue("C")!=null && g.getAttributeValue("C").equalsIgnoreCase(unit.getName())) {
                    cg.C = null;
                } else if (g.getAttributeValue("C")!=null)
                    cg.C = Double.parseDouble(g.getAttributeValue("C"));
                if (g.getAttributeValue("D")!=null && g.getAttributeValue("D").equalsIgnoreCase(unit.getName())) {
                    cg.D = null;
                } else if (g.getAttributeValue("D")!=null)
                    cg.D = Double.parseDouble(g.getAttributeValue("D"));
                if (g.getName().endsWith("1"))
                    unit.setGroup1(cg);
                else if (g.getName().endsWith("2"))
                    unit.setGroup2(cg);
                else if (g.getName().endsWith("3"))
                    unit.setGroup3(cg);
                else if (g.getName().endsWith("4"))
                    unit.setGroup4(cg);
            }
            // Units are keyed by id; a later unit with the same id replaces the earlier one.
            units.put(unit.getName(), unit);
        }

        Document devcom = getDocument(builder, deviceCommandFile);
        Element comRoot = devcom.getRootElement();
        for (Object commandXml: comRoot.getChild("Commands").getChildren()) {
            Element c = (Element) commandXml;
            DeviceCommandDescription devCommand = new DeviceCommandDescription();
            devCommand.setName(c.getAttributeValue("id"));
            // Only the literal "true" (any case) enables the flag; any other value or a missing
            // attribute leaves the default.
            if (c.getAttribute("allowFromAsset")!=null && c.getAttributeValue("allowFromAsset").equalsIgnoreCase("true"))
                devCommand.setAllowFromAsset(true);
            if (c.getChild("Parameters")!=null) {
                for (Object commandParamXml: c.getChild("Parameters").getChildren()) {
                    Element p = (Element) commandParamXml;
                    DeviceCommandParameterDescription devComParam = new DeviceCommandParameterDescription();
                    devComParam.setName(p.getAttributeValue("id"));
                    devComParam.setType(p.getAttributeValue("type"));
                    // Optional attributes fall back to whatever the parameter object already
                    // holds, so absent attributes keep its defaults instead of overwriting them
                    // with null.
                    devComParam.setDefault(p.getAttributeValue("default")!=null ? p.getAttributeValue("default") : devComParam.getDefault());
                    devComParam.setUnit(p.getAttributeValue("unit")!=null ? p.getAttributeValue("unit") : devComParam.getUnit());
                    devComParam.setRegex(p.getAttributeValue("regex")!=null ? p.getAttributeValue("regex") : devComParam.getRegex());
                    if (p.getChild("Values")!=null) {
                        for (Object commandParamValueXml : p.getChild("Values").getChildren()) {
                            Element pv = (Element) commandParamValueXml;
                            // Each child of Values contributes its text content as one allowed
                            // value, in document order.
                            devComParam.getValues().add(pv.getText());
                        }
                    }
                    devCommand.getParameters().add(devComParam);
                }
            }
            deviceCommands.put(devCommand.getName(), devCommand);
        }


        // Properties sit two levels deep: DeviceProperties, then category elements, then property
        // elements. The category names themselves are not kept.
        Document devprop = getDocument(builder, devicePropertyFile);
        Element propRoot = devprop.getRootElement();
        if (propRoot.getChild("DeviceProperties") != null) {
            Element devPropsXml = propRoot.getChild("DeviceProperties");
            for (Object devPropCatXml : devPropsXml.getChildren()) {
                Element devPropCat = (Element) devPropCatXml;
                for (Object devPropXml : devPropCat.getChildren()) {
                    Element p = (Element) devPropXml;
                    DevicePropertyDescription devProp = new DevicePropertyDescription();
                    devProp.setName(p.getAttributeValue("id"));
                    // Only "number" changes the type; any other type value leaves the property's
                    // default type.
                    if (p.getAttributeValue("type") != null && p.getAttributeValue("type").equalsIgnoreCase("number"))
                        devProp.setType(DevicePropertyDescription.DevicePropertyType.NUMBER);
                    // The unit is resolved from the map built above, so an id that matches no
                    // loaded unit sets null.
                    if (p.getAttributeValue("unit") != null) devProp.setUnit(units.get(p.getAttributeValue("unit")));
                    if (p.getAttributeValue("dataValue") != null && p.getAttributeValue("dataValue").equalsIgnoreCase("true"))
                        devProp.setDataValue(true);
                    if (p.getAttributeValue("subType") != null && p.getAttributeValue("subType").equalsIgnoreCase("list"))
                        devProp.setSubType(DevicePropertyDescription.DevicePropertySubType.LIST);
                    else if (p.getAttributeValue("subType") != null && p.getAttributeValue("subType").equalsIgnoreCase("integer"))
                        devProp.setSubType(DevicePropertyDescription.DevicePropertySubType.INTEGER);
                    else if (p.getAttributeValue("subType") != null && p.getAttributeValue("subType").equalsIgnoreCase("float"))
                        devProp.setSubType(DevicePropertyDescription.DevicePropertySubType.FLOAT);
                    // Child elements refine the property. AlternativeId adds a name, Range adds a
                    // numeric validator, and String or ListItem add a string validator. Any other
                    // child element is ignored.
                    for (Object devPropModXml : p.getChildren()) {
                        Element devPropMod = (Element) devPropModXml;
                        if (devPropMod.getName().equals("AlternativeId") && devPropMod.getAttributeValue("value") != null) {
                            devProp.getAlternativeNames().add(devPropMod.getAttributeValue("value"));
                        } else if (devPropMod.getName().equals("Range")) {
                            // Both min and max must be present and numeric, or parseDouble throws
                            // and the whole reload fails.
                            devProp.getValidators().add(new DevicePropertyRangeValidator(Double.parseDouble(devPropMod.getAttributeValue("min")), Double.parseDouble(devPropMod.getAttributeValue("max"))));
                        } else if (devPropMod.getName().equals("String") || devPropMod.getName().equals("ListItem")) {

                            // A ListItem also records a list entry with its alternative values and
                            // highlight flags. It still falls through to the string validator
                            // below, so list values are accepted by validation.
                            if (devPropMod.getName().equals("ListItem")) {
                                DevicePropertyListItem li = new DevicePropertyListItem();
                                for (Object devPropAltItemXml : devPropMod.getChildren()) {
                                    Element devPropAltItem = (Element) devPropAltItemXml;
                                    if (devPropAltItem.getName().equals("AlternativeValue") && devPropAltItem.getAttributeValue("value") != null) {
                                        li.getAlternativeValues().add(devPropAltItem.getAttributeValue("value"));
                                    }
                                }
                                li.setValue(devPropMod.getAttributeValue("value"));
                                if (devPropMod.getAttributeValue("highlight") != null && devPropMod.getAttributeValue("highlight").equalsIgnoreCase("true"))
                                    li.setHighlight(true);
                                if (devPropMod.getAttributeValue("highlightValid") != null && devPropMod.getAttributeValue("highlightValid").equalsIgnoreCase("true"))
                                    li.setHighlightValid(true);
                                devProp.getListValues().add(li);
                            }

                            // ignoreCase is true only when the attribute reads "true" (any case).
                            devProp.getValidators().add(new DevicePropertyStringValidator(devPropMod.getAttributeValue("value"),
                                    devPropMod.getAttributeValue("ignoreCase") != null && devPropMod.getAttributeValue("ignoreCase").equalsIgnoreCase("true")));
                        }
                    }
                    deviceProperties.put(devProp.getName(), devProp);
                }
            }
        }

        Document devlib = getDocument(builder, deviceTypeFile);
        Element libRoot = devlib.getRootElement();
        for (Object devXml: libRoot.getChild("Devices").getChildren()) {
            Element d = (Element) devXml;
            DeviceDescription dev = new DeviceDescription();
            dev.setName(d.getAttributeValue("id"));
            // The device type is always the same as its id.
            dev.setType(dev.getName());
            dev.setEdge(d.getAttributeValue("edge"));
            dev.setService(d.getAttributeValue("service"));
            dev.setImageUrl(d.getAttributeValue("imageUrl"));
            // Kept as a name here and resolved below against the device's own command list.
            String setupCommandName = d.getAttributeValue("setupCommand");
            if (d.getChild("Parameters")!=null) {
                for (Object deviceParamXml : d.getChild("Parameters").getChildren()) {
                    Element dp = (Element) deviceParamXml;
                    DeviceParameterDescription devParam = new DeviceParameterDescription();
                    devParam.setName(dp.getAttributeValue("id"));
                    // The type starts as "unknown", becomes "phoneNumber" for a parameter named
                    // msisdn (any case), and an explicit type attribute overrides both. For
                    // example, msisdn with type="string" ends as "string".
                    devParam.setType("unknown");
                    if (devParam.getName().equalsIgnoreCase("msisdn"))
                        devParam.setType("phoneNumber");
                    if (dp.getAttributeValue("type")!=null)
                        devParam.setType(dp.getAttributeValue("type"));
                    // If several parameters are marked as lookup, the last one wins. The prefix is
                    // trimmed of surrounding whitespace.
                    if (dp.getAttributeValue("isLookup")!=null && dp.getAttributeValue("isLookup").equalsIgnoreCase("true")) {
                        dev.setLookup(devParam.getName());
                        if (dp.getAttributeValue("lookupPrefix")!=null)
                            dev.setLookupPrefix(dp.getAttributeValue("lookupPrefix").trim());
                    }
                    if (dp.getAttributeValue("hidden")!=null && dp.getAttributeValue("hidden").equalsIgnoreCase("true"))
                        devParam.setHidden(true);
                    // A generated parameter only marks the device as generating and is not added
                    // to its parameter list; hidden parameters are still added.
                    if (dp.getAttributeValue("generate")!=null && dp.getAttributeValue("generate").equalsIgnoreCase("true")) {
                        dev.setGenerate(true);
                    }
                    else {
                        dev.getParameters().add(devParam);
                    }
                }
            }
            if (d.getChild("Commands")!=null) {
                for (Object deviceComXml : d.getChild("Commands").getChildren()) {
                    Element dc = (Element) deviceComXml;
                    // Command ids that are not in the command document are skipped without error.
                    // The same command object is shared by every device that lists it.
                    DeviceCommandDescription dcd = deviceCommands.get(dc.getAttributeValue("id"));
                    if (dcd != null) {
                        dev.getCommands().add(dcd);
                        // The setup command is matched case-insensitively, and only among commands
                        // that exist and are listed on this device.
                        if (setupCommandName != null && setupCommandName.equalsIgnoreCase(dcd.getName()))
                            dev.setSetupCommand(dcd);
                    }
                }
            }
            devices.put(dev.getName(), dev);
        }

        // Optional section; without a location the published country map stays empty.
        if (countryFile!=null) {
            Document countrydoc = getDocument(builder, countryFile);
            Element countryRoot = countrydoc.getRootElement();
            for (Object countryXml: countryRoot.getChild("Countries").getChildren()) {
                Element c = (Element) countryXml;
                CountryDescription country = new CountryDescription();
                country.setIsoCode(c.getAttributeValue("iso"));
                country.setLanguageCode(c.getAttributeValue("language"));
                country.setPhoneCode(c.getAttributeValue("phone"));
                country.setDefaultPhoneCode(c.getAttributeValue("defaultPhone"));
                country.setPhoneRegexValidation(c.getAttributeValue("phoneValidation"));
                if (c.getAttribute("translated")!=null && c.getAttributeValue("translated").equalsIgnoreCase("true"))
                    country.setTranslated(true);
                if (c.getChild("LanguageMappings")!=null) {
                    for (Object langMapXml : c.getChild("LanguageMappings").getChildren()) {
                        Element p = (Element) langMapXml;
                        // Each mapping element adds its full text value as another language code
                        // for the country.
                        country.getAlternateLanguageCodes().add(p.getValue());
                    }
                }
                // Countries are keyed by ISO code; a duplicate code replaces the earlier entry.
                countries.put(country.getIsoCode(), country);
            }
        }

        if (classificationsFile != null) {
            Document classificationdoc = getDocument(builder, classificationsFile);
            Element classificationRoot = classificationdoc.getRootElement();
            // Builds every classification with its parent link first. Child lists are filled
            // afterwards from the finished map, so each code that survives in the map is added to
            // its parent exactly once.
            addClassificationsRecursively(classificationRoot.getChild("Classifications"), classifications, null);

            for (Classification c : classifications.values()) {
                if (c.getParent() != null)
                    c.getParent().getChildren().add(c);
            }
        }


        // Publishing happens only after all documents parsed without error, so the libraries are
        // switched to the new data together.
        DeviceLibrary.setDeviceCommands(deviceCommands);
        DeviceLibrary.setDeviceProperties(deviceProperties);
        DeviceLibrary.setDevices(devices);
        DeviceLibrary.setUnits(units);
        CountryLibrary.setCountries(countries);
        ClassificationLibrary.setClassifications(classifications);


    }

    /**
     * Walks the element tree depth-first. Each element becomes a classification whose code is its
     * lowercased element name, and whose parent is the classification made for the enclosing
     * element (null at top level). Because the map is keyed by code, a repeated element name
     * anywhere in the tree replaces the earlier entry.
     */
    private static void addClassificationsRecursively(Element root, Map<String, Classification> classifications, Classification parent) {
        for (Object c : root.getChildren()) {
            Classification cl = new Classification();
            cl.setCode(((Element) c).getName().toLowerCase());
            cl.setParent(parent);
            classifications.put(cl.getCode(), cl);
            addClassificationsRecursively((Element) c, classifications, cl);
        }
    }


    /**
     * Tries three lookups in turn and returns the first stream found. First the thread's context
     * class loader with the leading slash removed. Then this class's getResourceAsStream with the
     * name as given, where a leading slash means the classpath root and no slash means relative to
     * this class's package. Last, this class's own class loader with the slash removed. The caller
     * must close the returned stream.
     */
    public static InputStream getResourceAsStream(String resource) throws Exception {
        String stripped = resource.startsWith("/") ?
                resource.substring(1) : resource;
        InputStream stream = null;
        ClassLoader classLoader =
                Thread.currentThread().getContextClassLoader();
        if (classLoader != null) {
            stream = classLoader.getResourceAsStream(stripped);
        }
        if (stream == null) {
            stream = FenrezaCommonLoader.class.getResourceAsStream(resource);
        }
        if (stream == null) {
            stream = FenrezaCommonLoader.class.getClassLoader().getResourceAsStream(
                    stripped);
        }
        // Reports a missing resource with its name instead of returning null.
        if (stream == null) {
            throw new Exception(resource + " not found");
        }
        return stream;
    }

    /**
     * A leading slash is removed before the file check, so "/conf/units.xml" is looked up as
     * "conf/units.xml" relative to the working directory. If no such file exists, the original
     * name is tried on the classpath.
     */
    public static InputStream getFileAsStream(String resource) throws Exception {
        String stripped = resource.startsWith("/") ?
                resource.substring(1) : resource;
        File resourceFile = new File(stripped);
        if (resourceFile.exists()) {
            try {
                return new FileInputStream(resourceFile);
            } catch (FileNotFoundException ex) {
                // The file can exist yet be unopenable, for example a directory or an unreadable
                // file; that case fails here rather than falling back to the classpath.
                throw new Exception(resource + " could not be read");
            }
        }
        return getResourceAsStream(resource);
    }



}
