/*
 * Holds shared chart defaults: a default chart style, layout gaps for legends and text, a series
 * colour palette, several marker sequences, fixed colours for background, 3D and alerts, and bar
 * spacing distances. Every member is a public static final field.
 */
package com.fr.chart.core;

import com.fr.chart.style.BarChartStyle;
import com.fr.chart.style.ChartStyle;
import com.fr.chart.style.marker.CircleFilledMarker;
import com.fr.chart.style.marker.CircleMarker;
import com.fr.chart.style.marker.CrossMarker;
import com.fr.chart.style.marker.DiamondFilledMarker;
import com.fr.chart.style.marker.DiamondMarker;
import com.fr.chart.style.marker.DowJonesMarker;
import com.fr.chart.style.marker.Marker;
import com.fr.chart.style.marker.MinusSignMarker;
import com.fr.chart.style.marker.NullMarker;
import com.fr.chart.style.marker.PlusSignMarker;
import com.fr.chart.style.marker.SquareFilledMarker;
import com.fr.chart.style.marker.SquareMarker;
import com.fr.chart.style.marker.StarMarker;
import com.fr.chart.style.marker.TriangleFilledMarker;
import com.fr.chart.style.marker.TriangleMarker;
import com.fr.chart.style.marker.XMarker;

import java.awt.Color;
import java.io.Serializable;

/**
 * a chart basic data. in order to  let user substitute themselves chart style, just override this data even if it is very easy
 */
public class ChartCoreConstants implements Serializable {
    /**
     * One BarChartStyle instance is shared by every user of this default.
     */
    public static final ChartStyle DEFAULT_CHART_CHART_STYLE = new BarChartStyle();
    /**
     * A plain integer gap; its unit depends on the drawing code that reads it.
     */
    public static final int ELEMENT_GAP = 4;
    public static final int LEGEND_ICON_WIDTH = 11;
    public static final int LEGEND_HOR_GAP = 5;
    public static final int LEGEND_HOR_GAP2 = 2;
    public static final int LEGEND_VER_GAP = 2;
    public static final int TEXT_WIDTH_GAP = 1;
    /**
     * 40 colours. Some entries appear twice, for example (100, 120, 58) and (156, 156, 219), so
     * two different indexes can give the same colour.
     */
    public static final Color[] CHART_COLOR_ARRAY =
            {
                    new Color(192, 69, 26), new Color(65, 191, 33), new Color(28, 151, 192), new Color(186, 146, 13), new Color(50, 84, 4), new Color(139, 40, 0),
                    new Color(192, 116, 26), new Color(33, 191, 111), new Color(28, 163, 191), new Color(119, 186, 13), new Color(182, 203, 4), new Color(150, 80, 80),
                    new Color(156, 156, 219), new Color(77, 85, 133), new Color(203, 219, 156), new Color(100, 120, 58), new Color(227, 203, 148), new Color(227, 186, 84),
                    new Color(140, 109, 52), new Color(227, 148, 155), new Color(212, 99, 107), new Color(171, 75, 75), new Color(133, 60, 60), new Color(219, 156, 212),
                    new Color(204, 108, 108), new Color(125, 67, 116), new Color(80, 77, 133), new Color(191, 219, 156), new Color(123, 163, 83), new Color(163, 83, 131),
                    new Color(153, 0, 137), new Color(58, 153, 34), new Color(158, 53, 53), new Color(180, 204, 106), new Color(139, 163, 83), new Color(100, 120, 58),
                    new Color(227, 203, 148),
                    new Color(156, 156, 219),
                    new Color(116, 116, 181), new Color(77, 85, 133)
            };

    /**
     * 13 markers, each of which draws a symbol; no NullMarker is included.
     */
    public static final Marker[] LINE_MARKER_ARRAY =
            {new DiamondFilledMarker(), new StarMarker(), new SquareFilledMarker(), new XMarker(),
                    new TriangleFilledMarker(), new CrossMarker(), new PlusSignMarker(), new CircleFilledMarker(),
                    new MinusSignMarker(), new DiamondMarker(), new SquareMarker(), new TriangleMarker(),
                    new CircleMarker()};

    /**
     * The same 13 markers in the same order as LINE_MARKER_ARRAY, with a NullMarker first. Index i
     * here is therefore the same marker as index i - 1 in LINE_MARKER_ARRAY, and index 0 means no
     * marker.
     */
    public static final Marker[] LINE_MARKER_ARRAY2 =
            {new NullMarker(), new DiamondFilledMarker(), new StarMarker(), new SquareFilledMarker(), new XMarker(),
                    new TriangleFilledMarker(), new CrossMarker(), new PlusSignMarker(), new CircleFilledMarker(),
                    new MinusSignMarker(), new DiamondMarker(), new SquareMarker(), new TriangleMarker(), new CircleMarker()};
    public static final String TextAttributes_Tag = "TextAttributes";


    /**
     * 15 markers with NullMarker first. This is the only array here that includes DowJonesMarker.
     */
    public static final Marker[] MarkerArray = new Marker[]  //点集合
            {new NullMarker(), new CircleFilledMarker(), new CircleMarker(), new CrossMarker(),
                    new DiamondFilledMarker(), new DiamondMarker(), new DowJonesMarker(), new MinusSignMarker(),
                    new PlusSignMarker(), new SquareFilledMarker(), new SquareMarker(), new StarMarker(),
                    new TriangleFilledMarker(), new TriangleMarker(), new XMarker()};

    public static final Color CHART_SHALLOW_COLOR = Color.BLACK; //浅色
    public static final Color CHART_DEFAUT_3D_COLOR = Color.LIGHT_GRAY; //默认3D颜色
    public static final Color BG_COLOR = new Color(171, 222, 239);
    public static final Color BG_BORDER_COLOR = new Color(82, 185, 219);
    /**
     * The colour used for the alert range of a ValueAxis.
     */
    public static final Color ALERTATION_COLOR = Color.RED;
    /**
     * Spacing between neighbouring bars and between a bar and a tick mark; both are doubles, so
     * they can be used directly in floating-point geometry.
     */
    public static final double DISTANCE_BETWEEN_BAR_AND_BAR = 1.0;
    public static final double DISTANCE_BETWEEN_BAR_AND_TICKMARK = 4.0;
}
