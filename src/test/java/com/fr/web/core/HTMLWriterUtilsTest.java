package com.fr.web.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.fr.base.core.FRCoreContext;
import com.fr.data.impl.CustomDictionary;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.parameter.Parameter;
import com.fr.web.WebDoubles;

public class HTMLWriterUtilsTest {

    /** A report's own CSS and JS imports point at this server's URL. */
    @Test
    public void importsTakeTheServletURL() {
        WorkSheet sheet = new WorkSheet();
        ReportWebAttr attr = sheet.getReportWebAttr();
        attr.setSpecifiedToolbar(true);
        attr.addCssImport("#(servletURL)?op=resource&resource=/a.css");
        attr.addJsImport("#(servletURL)?op=resource&resource=/a.js");
        List reports = new ArrayList();
        reports.add(sheet);
        SessionIDInfor infor = new SessionIDInfor("localhost", new ArrayList(), reports, new ArrayList(), false);

        assertEquals("<link rel=\"stylesheet\" type=\"text/css\" href=\"/app/ReportServer?op=resource&resource=/a.css\"></link>\n",
                HTMLWriterUtils.writeCssLink(infor, "/app/ReportServer"));
        assertEquals("<script type=\"text/javascript\" src=\"/app/ReportServer?op=resource&resource=/a.js\"></script>\n",
                HTMLWriterUtils.writeJsLink(infor, "/app/ReportServer"));
    }

    /** A combo's dictionary is filtered by the formula its template gives, not by another one the request names. */
    @Test
    public void dictionaryFiltersByTheTemplateFormula() throws Exception {
        ComboBoxCellEditorDef def = new ComboBoxCellEditorDef();
        def.setDictionary(new CustomDictionary(new Object[] {"A", "B", "C"}, new Object[] {"a", "b", "c"}));
        def.setFilter("=$$$ <> \"B\"");
        Parameter p = new Parameter("letter", "");
        p.setCellEditorDef(def);
        WorkSheet sheet = new WorkSheet();
        sheet.getReportParameterAttr().setShowWindow(true);
        sheet.getReportParameterAttr().addParameter(p);
        SessionIDInfor infor = WebDoubles.putSession("dict1", sheet, false);
        try {
            String op = "dict_" + infor.getDictionaryIndex(def.getDictionary(), true);
            assertEquals("[{value:\"A\",text:\"a\"},{value:\"C\",text:\"c\"}]",
                    dictionary(op, "{__fm__:\"=$$$ <> \\\"B\\\"\"}"));
            assertEquals("[{value:\"A\",text:\"a\"},{value:\"B\",text:\"b\"},{value:\"C\",text:\"c\"}]",
                    dictionary(op, "{__fm__:\"=$$$ = \\\"B\\\"\"}"));
        } finally {
            FRCoreContext.getSessionIDMap().remove("dict1");
        }
    }

    private static String dictionary(String op, String query) throws Exception {
        Map params = new HashMap();
        params.put("query", query);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HTMLWriterUtils.dealWithDictionary(WebDoubles.request(WebDoubles.newSession(), params),
                WebDoubles.response(out, new HashMap()), op, "dict1");
        return out.toString("UTF-8");
    }
}
