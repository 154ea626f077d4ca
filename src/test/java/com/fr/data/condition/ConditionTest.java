package com.fr.data.condition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fr.data.core.Compare;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.Calculator;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class ConditionTest {

    private static ListCondition ageOver30OrBob() {
        CommonCondition age = new CommonCondition();
        age.setColumnName("AGE");
        age.setCompare(new Compare(2, new Integer(30)));
        FormulaCondition bob = new FormulaCondition();
        bob.setFormula(new Formula("=name = \"Bob\""));
        ListCondition list = new ListCondition();
        list.addJoinCondition(0, age);
        list.addJoinCondition(1, bob);
        return list;
    }

    private static EmbeddedTableData people() {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("name", String.class);
        td.addColumn("age", Integer.class);
        td.addRow(Arrays.asList(new Object[]{"Ann", new Integer(41)}));
        td.addRow(Arrays.asList(new Object[]{"Bob", new Integer(25)}));
        td.addRow(Arrays.asList(new Object[]{"Cid", new Integer(19)}));
        return td;
    }

    @Test
    public void rowsAreFilteredByColumnAndFormula() {
        Calculator c = new Calculator();
        assertArrayEquals(new int[]{0, 1}, ageOver30OrBob().evalTableData(people(), null, c));
        // only the candidate rows are tested, and an unknown column keeps none
        assertArrayEquals(new int[]{1}, ageOver30OrBob().evalTableData(people(), new int[]{1, 2}, c));
        CommonCondition unknown = new CommonCondition();
        unknown.setColumnName("weight");
        unknown.setCompare(new Compare(0, "x"));
        assertEquals(0, unknown.evalTableData(people(), null, c).length);
        // on a single value, a formula sees it as $$$
        FormulaCondition big = new FormulaCondition();
        big.setFormula(new Formula("=$$$ > 10"));
        assertTrue(big.eval(new Integer(11), c));
        assertFalse(big.eval(new Integer(9), c));
    }

    @Test
    public void conditionsSurviveXML() throws Exception {
        ListCondition list = ageOver30OrBob();
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        DataXMLUtils.writeXMLCondition(writer, list);
        writer.flush();
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))).getDocumentElement();
        Condition read = DataXMLUtils.readXMLCondition(element);
        assertEquals(list, read);
        assertArrayEquals(new int[]{0, 1}, read.evalTableData(people(), null, new Calculator()));
    }
}
