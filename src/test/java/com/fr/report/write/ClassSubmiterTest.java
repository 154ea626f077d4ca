package com.fr.report.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fr.report.Report;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkSheet;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class ClassSubmiterTest {
    static Report submittedReport;
    static Map submittedParameters;

    public static class RecordingSubmiter extends AbstractSubmiter {
        public void execute(Report report, Map parameterMap) {
            submittedReport = report;
            submittedParameters = parameterMap;
        }

        public void readXML(org.w3c.dom.Element element) {
        }

        public void writeXML(PrintWriter writer) {
        }
    }

    @Test
    public void namedClassIsReadBackAndRunsTheSubmit() throws Exception {
        ClassSubmiter submiter = new ClassSubmiter();
        submiter.readXML(parse("<Submiter><ClassAttr className=\"" + RecordingSubmiter.class.getName() + "\" /></Submiter>"));
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.addSubmiter("mine", submiter);
        StringWriter text = new StringWriter();
        attr.writeXML(new PrintWriter(text, true));

        ReportWriteAttr read = new ReportWriteAttr();
        read.readXML(parse(text.toString()));
        assertEquals(1, read.getSubmiterCount());
        assertEquals("mine", read.getSubmiterNameList(0));
        WorkSheet sheet = new WorkSheet();
        Map parameters = new HashMap();
        read.submit(sheet, parameters);
        assertSame(sheet, submittedReport);
        assertSame(parameters, submittedParameters);
    }

    private static org.w3c.dom.Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }
}
