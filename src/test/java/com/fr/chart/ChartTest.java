package com.fr.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fr.base.background.ColorBackground;
import com.fr.chart.core.ChartPainter;
import com.fr.chart.core.ChartUtils;
import com.fr.chart.style.BarChartStyle;
import com.fr.chart.style.StockChartStyle;
import com.fr.data.ChartData;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.core.define.ChartSummaryColumn;
import com.fr.data.core.define.SortColumn;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameTableData;
import com.fr.data.util.SortOrder;
import com.fr.data.util.function.SumFunction;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.data.impl.ArrayChartData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class ChartTest {

    private static Chart barChart() {
        BarChartStyle style = new BarChartStyle();
        style.setPlotBackground(ColorBackground.getInstance(Color.yellow));
        style.setPlotBorderLineStyle(1);
        Chart chart = new Chart(new ArrayChartData(new String[]{"s1", "s2"}, new String[]{"a", "b", "c"},
                new Object[][]{{new Integer(3), new Integer(5), new Integer(2)}, {new Integer(4), new Integer(1), new Integer(6)}}));
        chart.getChartDescriptor().setChartStyle(style);
        chart.getChartDescriptor().setChartFill(0, Color.red);
        return chart;
    }

    private static int count(BufferedImage img, Color color) {
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                if (img.getRGB(x, y) == color.getRGB()) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void barChartPaintsItsBarsOnThePlotBackground() {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        barChart().paint(g, 400, 300, null);
        g.dispose();
        assertTrue(count(img, Color.white) > 0);
        assertTrue(count(img, Color.yellow) > 1000);
        // the first series' bars take the first fill colour
        assertTrue(count(img, Color.red) > 500);
    }

    @Test
    public void chartInACellKeepsItsStyleThroughTheTemplate() throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new CellElement(0, 0, barChart()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TemplateExporter exporter = new TemplateExporter();
        exporter.setOutputStream(out);
        exporter.exportReport(sheet);
        Report read = new TemplateImporter(new ByteArrayInputStream(out.toByteArray())).generateReport();

        Chart chart = (Chart) read.getCellElement(0, 0).getValue();
        BarChartStyle style = (BarChartStyle) chart.getChartDescriptor().getChartStyle();
        assertEquals(ColorBackground.getInstance(Color.yellow), style.getPlotBackground());
        assertEquals(1, style.getPlotBorderLineStyle());
        assertEquals(Color.red, chart.getChartDescriptor().getChartFill(0));
    }

    @Test
    public void clonedChartKeepsItsOwnAxisTitle() throws Exception {
        Chart chart = barChart();
        BarChartStyle style = (BarChartStyle) chart.getChartDescriptor().getChartStyle();
        style.getXAxis().getTitle().setText("Month");
        Chart copy = (Chart) chart.clone();
        ((BarChartStyle) copy.getChartDescriptor().getChartStyle()).getXAxis().getTitle().setText("Week");
        assertEquals("Month", style.getXAxis().getTitle().getText());
    }

    private static ChartPainter salesChart(SortOrder regionOrder) {
        EmbeddedTableData sales = new EmbeddedTableData();
        sales.addColumn("region", String.class);
        sales.addColumn("amount", Integer.class);
        sales.addRow(Arrays.asList(new Object[]{"north", new Integer(2)}));
        sales.addRow(Arrays.asList(new Object[]{"east", new Integer(1)}));
        sales.addRow(Arrays.asList(new Object[]{"south", new Integer(3)}));
        SortColumn region = new SortColumn("region");
        region.setSortOrder(regionOrder);
        ChartSummaryColumn amount = new ChartSummaryColumn("amount");
        amount.setFunction(new SumFunction());
        ChartPainter painter = new ChartPainter(new ChartDataDefinition(sales, new SortColumn[]{region}, new ChartSummaryColumn[]{amount}));
        painter.setModel(1);
        return painter;
    }

    @Test
    public void chartFromATableSortsItsCategoriesDescending() {
        ChartData data = salesChart(new SortOrder(2)).getChartData();
        assertEquals(3, data.getCategoryLabelCount());
        assertEquals("south", data.getCategoryLabel(0));
        assertEquals("north", data.getCategoryLabel(1));
        assertEquals("east", data.getCategoryLabel(2));
        assertEquals(3, data.getValueAt(0, 0).intValue());
    }

    @Test
    public void chartOfAMissingNamedTableDataKeepsItsDefinition() {
        ChartPainter painter = salesChart(null);
        ChartDataDefinition definition = (ChartDataDefinition) painter.getDefinition();
        NameTableData named = new NameTableData("no such data");
        definition.setTableData(named);
        assertSame(named, ChartUtils.getTableDataOfChart(painter));
        assertSame(named, definition.getTableData());
    }

    @Test
    public void stockChartWithAnEmptyCellIsPainted() {
        // high, low and close of two days; the second day has no close
        Chart chart = new Chart(new ArrayChartData(new String[]{"high", "low", "close"}, new String[]{"mon", "tue"},
                new Object[][]{{new Integer(9), new Integer(8)}, {new Integer(5), new Integer(4)}, {new Integer(7), null}}));
        chart.getChartDescriptor().setChartStyle(new StockChartStyle());
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        chart.paint(g, 400, 300, null);
        g.dispose();
        assertEquals(2, chart.getChartDescriptor().getShapeMap().size());
    }
}
