/*
 * Turns an event's globals XML into typed settings and keeps each result in a process-wide cache.
 * The asset configuration is parsed once into sContainerGlobals by getContainerGlobals. The public
 * constructor either copies those values or parses the event's own file, and only a successful
 * parse of an event file is stored in sParsedGlobals under the requested app id. parse reads the
 * root attributes, then the trustedDomains, locales, style, layout and components sections;
 * parseComponent recurses through nested components and registers their icons in the one shared
 * layout. Lookups check the container first, then the event map.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.text.TextUtils;

import com.dralatix.core.QMContext;
import com.dralatix.core.dagger.Injector;
import com.dralatix.core.tools.file.QMFileManager;
import com.dralatix.core.tools.file.QMFileManagerCore;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.event.QMListItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the configuration ("globals") of an event app. The container's own configuration ships
 * in the assets (container/globals.xml); a downloaded event's is globals.xml in the event's root
 * folder. Constructing a parser reads the file and keeps the result for the app id, where
 * QMMultiEventManager finds it when it loads the event; getParsedGlobals gives it back. The format
 * is described in assets/container/globals.xml.
 */
public class QMGlobalsXMLParser {

    public static final String CONTAINER_GLOBALS_ASSET = "container/globals.xml";
    public static final String GLOBALS_FILE_NAME = "globals.xml";

    /**
     * Event configurations by app id; every access in this class locks on the map itself.
     */
    private static final Map<String, QMGlobalsXMLParser> sParsedGlobals = new HashMap<String, QMGlobalsXMLParser>();
    /**
     * Set only after a successful asset parse; a failed read leaves it null, so the next
     * getContainerGlobals call tries again.
     */
    private static QMGlobalsXMLParser sContainerGlobals;

    private String appId = "";
    private String appShortName = "";
    private boolean containerEnabled = false;
    private String singleEventAppId = "";
    private boolean globalLogin = false;
    private boolean localeEnabled = true;
    private boolean messagingAvailable = false;
    private String timezone = "";
    private String rpcUrl = "";
    private int dataUpdateIntervalMinutes = 0;
    private final List<String> trustedDomains = new ArrayList<String>();
    private final LinkedHashMap<String, String> locales = new LinkedHashMap<String, String>();
    private final Map<String, String> style = new HashMap<String, String>();
    private final QMLayout layout = new QMLayout();
    private final List<ComponentConfig> components = new ArrayList<ComponentConfig>();
    /**
     * Set true only as the last step of parse, so it stays false for an event whose file was
     * missing or threw partway, even if some fields were filled before the failure.
     */
    private boolean parsed = false;

    /**
     * Settings of one configured component.
     */
    public static class ComponentConfig {
        public String name;
        public String id;
        public String title;
        public String subTitle;
        public String stringKey;
        public String icon;
        public boolean visible;
        public boolean requireLogin;
        public final Map<String, String> fields = new HashMap<String, String>();
        public final List<QMListItem> listItems = new ArrayList<QMListItem>();
        /**
         * Components shown as list entries of this one.
         */
        public final List<ComponentConfig> subComponents = new ArrayList<ComponentConfig>();
    }

    /**
     * Reads the configuration of the context's app id; an empty app id, or the container's, reads
     * the container's configuration. The injector is the one the event will be built with.
     */
    public QMGlobalsXMLParser(Context context, QMContext qmContext, Injector injector) {
        // A null QMContext is treated like an empty app id and yields the container's
        // configuration.
        String requestedAppId = qmContext == null ? null : qmContext.getAppId();
        // Reading the container first means a broken asset surfaces here as IllegalStateException,
        // even when an event was requested.
        QMGlobalsXMLParser container = getContainerGlobals(context);
        if (TextUtils.isEmpty(requestedAppId) || requestedAppId.equals(container.getAppId())) {
            // Copied rather than cached again, since getParsedGlobals answers the container's id
            // from sContainerGlobals.
            copyFrom(container);
        } else {
            File globalsFile = new QMFileManagerCore(context).getFile(new QMContext(requestedAppId),
                    QMFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot, GLOBALS_FILE_NAME);
            // Set before reading, so a missing or unreadable file still yields an object that
            // carries the requested app id, with isParsed false.
            appId = requestedAppId;
            if (globalsFile.exists()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(globalsFile);
                    parse(in);
                    // The folder decides which event this is, whatever the file says.
                    appId = requestedAppId;
                    // Only a full parse reaches this put; a failed one leaves any earlier entry
                    // for the app id in place.
                    synchronized (sParsedGlobals) {
                        sParsedGlobals.put(appId, this);
                    }
                } catch (Exception e) {
                    // Errors are logged, not thrown; callers learn of them only through isParsed.
                    QL.with(qmContext, this).e("Could not read " + globalsFile.getAbsolutePath(), e);
                } finally {
                    closeQuietly(in);
                }
            } else {
                QL.with(qmContext, this).w("No configuration found for " + requestedAppId);
            }
        }
    }

    private QMGlobalsXMLParser() {
    }

    /**
     * The container's configuration from the assets, read once per process.
     */
    public static synchronized QMGlobalsXMLParser getContainerGlobals(Context context) {
        // The method is static synchronized, so concurrent first calls cannot both parse; the
        // asset is read once unless reading fails.
        if (sContainerGlobals == null) {
            QMGlobalsXMLParser parser = new QMGlobalsXMLParser();
            InputStream in = null;
            try {
                in = context.getAssets().open(CONTAINER_GLOBALS_ASSET);
                parser.parse(in);
            } catch (Exception e) {
                throw new IllegalStateException("The container configuration " + CONTAINER_GLOBALS_ASSET + " could not be read", e);
            } finally {
                closeQuietly(in);
            }
            // Assigned only after parse returned without throwing.
            sContainerGlobals = parser;
        }
        return sContainerGlobals;
    }

    /**
     * The configuration last read for the app id, or null when none was read.
     */
    public static QMGlobalsXMLParser getParsedGlobals(String appId) {
        // The container's id is answered from sContainerGlobals, which the constructor never puts
        // into the map; until getContainerGlobals has run, that id falls through to the map and
        // yields null.
        if (sContainerGlobals != null && sContainerGlobals.getAppId().equals(appId)) {
            return sContainerGlobals;
        }
        synchronized (sParsedGlobals) {
            return sParsedGlobals.get(appId);
        }
    }

    /**
     * Forgets the configuration read for the app id (after its files were deleted).
     */
    public static void forgetParsedGlobals(String appId) {
        synchronized (sParsedGlobals) {
            sParsedGlobals.remove(appId);
        }
    }

    /**
     * Forgets the configurations read for every event; the container's stays.
     */
    public static void forgetAllParsedGlobals() {
        synchronized (sParsedGlobals) {
            sParsedGlobals.clear();
        }
    }

    public boolean isParsed() {
        return parsed;
    }

    private void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The default factory is not namespace aware, so tag names below are compared as written,
        // prefixes included.
        Document document = factory.newDocumentBuilder().parse(in);
        Element root = document.getDocumentElement();

        appId = attribute(root, "appId", "");
        appShortName = attribute(root, "appShortName", "");
        // Boolean.parseBoolean gives true only for "true" in any letter case; "yes" or "1" give
        // false, and for localeEnabled such a value overrides the true default.
        containerEnabled = Boolean.parseBoolean(attribute(root, "container", "false"));
        singleEventAppId = attribute(root, "singleEventAppId", "");
        globalLogin = Boolean.parseBoolean(attribute(root, "globalLogin", "false"));
        localeEnabled = Boolean.parseBoolean(attribute(root, "localeEnabled", "true"));
        messagingAvailable = Boolean.parseBoolean(attribute(root, "messagingAvailable", "false"));
        timezone = attribute(root, "timezone", "");
        rpcUrl = attribute(root, "rpcUrl", "");
        try {
            // A non-numeric value such as "15m" falls back to 0, while "15" gives 15; negative
            // numbers are kept as written.
            dataUpdateIntervalMinutes = Integer.parseInt(attribute(root, "dataUpdateInterval", "0"));
        } catch (NumberFormatException e) {
            dataUpdateIntervalMinutes = 0;
        }

        Element trustedDomainsElement = child(root, "trustedDomains");
        if (trustedDomainsElement != null) {
            for (Element domain : children(trustedDomainsElement, "domain")) {
                // Text is trimmed and empty entries are dropped, so a blank domain element adds
                // nothing.
                String value = domain.getTextContent().trim();
                if (!TextUtils.isEmpty(value)) {
                    trustedDomains.add(value);
                }
            }
        }

        Element localesElement = child(root, "locales");
        if (localesElement != null) {
            for (Element locale : children(localesElement, "locale")) {
                String code = attribute(locale, "code", "");
                // A locale without code is skipped; the name defaults to the code, so code="en_US"
                // name="English" maps "English" to "en_US" and a bare code="de" maps "de" to "de";
                // a repeated name replaces its code but keeps its first position.
                if (!TextUtils.isEmpty(code)) {
                    locales.put(attribute(locale, "name", code), code);
                }
            }
        }

        Element styleElement = child(root, "style");
        if (styleElement != null) {
            // Every attribute of the style element is copied verbatim; no colour format is checked
            // here.
            for (int i = 0; i < styleElement.getAttributes().getLength(); i++) {
                Node attributeNode = styleElement.getAttributes().item(i);
                style.put(attributeNode.getNodeName(), attributeNode.getNodeValue());
            }
        }

        Element layoutElement = child(root, "layout");
        if (layoutElement != null) {
            // A layout element without background stores "", the same result as having no layout
            // element at all.
            layout.setBackground(attribute(layoutElement, "background", ""));
        }

        Element componentsElement = child(root, "components");
        if (componentsElement != null) {
            for (Element componentElement : children(componentsElement, "component")) {
                // Only direct component children are read here; deeper ones are reached through
                // parseComponent's recursion.
                components.add(parseComponent(componentElement));
            }
        }
        parsed = true;
    }

    private ComponentConfig parseComponent(Element element) {
        ComponentConfig config = new ComponentConfig();
        config.name = attribute(element, "name", "");
        config.id = attribute(element, "id", "");
        // title, subTitle, stringKey and icon stay null when absent, unlike name and id, which
        // default to ""; list items below use "" for all three.
        config.title = attribute(element, "title", null);
        config.subTitle = attribute(element, "subTitle", null);
        config.stringKey = attribute(element, "stringKey", null);
        config.icon = attribute(element, "icon", null);
        config.visible = Boolean.parseBoolean(attribute(element, "visible", "true"));
        config.requireLogin = Boolean.parseBoolean(attribute(element, "requireLogin", "false"));
        for (Element field : children(element, "field")) {
            // Duplicate keys keep the last value, and a field without key is stored under "".
            config.fields.put(attribute(field, "key", ""), attribute(field, "value", ""));
        }
        for (Element listItemElement : children(element, "listItem")) {
            QMListItem listItem = new QMListItem(attribute(listItemElement, "name", ""),
                    attribute(listItemElement, "title", ""),
                    attribute(listItemElement, "stringKey", ""));
            for (Element field : children(listItemElement, "field")) {
                listItem.putField(attribute(field, "key", ""), attribute(field, "value", ""));
            }
            config.listItems.add(listItem);
        }
        for (Element subComponent : children(element, "component")) {
            // Recursion has no depth limit; each nested component becomes a subComponent, not an
            // entry of the top-level list.
            config.subComponents.add(parseComponent(subComponent));
        }
        // Icons go into the layout shared by the whole tree, keyed by component id; sub-components
        // register first, so a parent sharing an id with a child wins, and components without id
        // all land on the key "".
        if (!TextUtils.isEmpty(config.icon)) {
            layout.addComponentIcon(new QMIcon(config.id, config.icon));
        }
        return config;
    }

    private void copyFrom(QMGlobalsXMLParser other) {
        appId = other.appId;
        appShortName = other.appShortName;
        containerEnabled = other.containerEnabled;
        singleEventAppId = other.singleEventAppId;
        globalLogin = other.globalLogin;
        localeEnabled = other.localeEnabled;
        messagingAvailable = other.messagingAvailable;
        timezone = other.timezone;
        rpcUrl = other.rpcUrl;
        dataUpdateIntervalMinutes = other.dataUpdateIntervalMinutes;
        trustedDomains.addAll(other.trustedDomains);
        locales.putAll(other.locales);
        style.putAll(other.style);
        layout.setBackground(other.layout.getBackground());
        for (QMIcon icon : other.layout.getComponentIcons().values()) {
            layout.addComponentIcon(icon);
        }
        // Adds the container's ComponentConfig objects by reference, so both parsers hold the same
        // instances.
        components.addAll(other.components);
        parsed = other.parsed;
    }

    private static String attribute(Element element, String name, String defaultValue) {
        // An attribute present with an empty value returns "", not the default; hasAttribute tells
        // the two cases apart.
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    private static Element child(Element parent, String tagName) {
        List<Element> found = children(parent, tagName);
        // Only the first matching direct child counts; a second locales section, for example, is
        // ignored.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Direct children only, so nested components are not mixed into their parent's lists.
     */
    private static List<Element> children(Element parent, String tagName) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Text, comment and other non-element nodes are skipped.
            if (node.getNodeType() == Node.ELEMENT_NODE && tagName.equals(node.getNodeName())) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                // nothing left to do with a stream that cannot be closed
            }
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getAppShortName() {
        return appShortName;
    }

    public boolean isContainerEnabled() {
        return containerEnabled;
    }

    public String getSingleEventAppId() {
        return singleEventAppId;
    }

    public boolean isGlobalLogin() {
        return globalLogin;
    }

    public boolean isLocaleEnabled() {
        return localeEnabled;
    }

    public boolean isMessagingAvailable() {
        return messagingAvailable;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getRPCUrl() {
        return rpcUrl;
    }

    public int getDataUpdateIntervalMinutes() {
        return dataUpdateIntervalMinutes;
    }

    /**
     * Host names whose requests carry the app's credentials.
     */
    public List<String> getTrustedDomains() {
        return Collections.unmodifiableList(trustedDomains);
    }

    /**
     * Display name to locale code, in configuration order.
     */
    public LinkedHashMap<String, String> getLocales() {
        return locales;
    }

    /**
     * Colour settings by name (backgroundColor, barTintColor, primaryColor, secondaryColor,
     * tertiaryColor), as "#AARRGGBB".
     */
    public Map<String, String> getStyle() {
        return style;
    }

    public QMLayout getLayout() {
        return layout;
    }

    public List<ComponentConfig> getComponents() {
        return components;
    }
}
