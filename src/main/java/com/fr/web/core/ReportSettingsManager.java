package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.util.ListMap;
import com.fr.base.dav.Env;
import com.fr.report.ReportSettings;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The page settings saved on the server, one for each set of reportlet paths, in an XML file
 * of the resources folder of the current Env.
 */
public class ReportSettingsManager extends XMLFileManager {

    // reportlet paths -> ReportSettings
    private ListMap settingsMap = new ListMap();

    /**
     * Saves the settings for the reportlet paths into the XML file xmlName, keeping the
     * settings of other paths the file already holds.
     */
    public static void adjustXML(String xmlName, String reportPaths, ReportSettings reportSettings) throws Exception {
        ReportSettingsManager manager = new ReportSettingsManager();
        Env env = FRContext.getCurrentEnv();
        InputStream in = null;
        try {
            in = env.readResource(xmlName);
        } catch (Exception e) {
            // no such file yet
        }
        if (in != null) {
            manager.readInputStreamXML(in);
            in.close();
        }
        manager.settingsMap.put(reportPaths, reportSettings);
        env.writeResource(manager, xmlName);
    }

    public void readXML(Element root) {
        NodeList children = root.getChildNodes();
        for (int i = 0, len = children.getLength(); i < len; i++) {
            Node child = children.item(i);
            if (!(child instanceof Element) || !"Item".equals(((Element) child).getTagName())) {
                continue;
            }
            String path = BaseUtils.getAttrValue((Element) child, "path");
            NodeList items = child.getChildNodes();
            for (int j = 0, jlen = items.getLength(); j < jlen; j++) {
                if (items.item(j) instanceof Element) {
                    ReportSettings settings = new ReportSettings();
                    settings.readXML((Element) items.item(j));
                    settingsMap.put(path, settings);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<ReportSettingsList>");
        for (Iterator it = settingsMap.keySet().iterator(); it.hasNext();) {
            String path = (String) it.next();
            writer.println("<Item path=\"" + BaseXMLUtils.xmlAttrEncode(path) + "\">");
            ((ReportSettings) settingsMap.get(path)).writeXML(writer);
            writer.println("</Item>");
        }
        writer.println("</ReportSettingsList>");
    }
}
