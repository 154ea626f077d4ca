/*
 * Draws one dial gauge per category of the chart data, placing the dials side by side across the
 * plot bounds and reading each category's value from series 0. paint stores the chart's
 * MeterChartStyle in a field, splits the width into columns and hands each column to
 * drawLikeJFreeChart. That method paints a title, the dial background, the interval arcs, the
 * ticks, a value label and the needle. Every angle comes from valueToAngle, and the drawing
 * helpers read the meterChartStyle field, so paint must run before any of them.
 */
package com.fr.chart.plot;

import com.fr.base.FRFont;
import com.fr.base.core.util.ListMap;
import com.fr.chart.ChartDescriptor;
import com.fr.chart.Title;
import com.fr.chart.style.MeterChartStyle;
import com.fr.chart.style.MeterInterval;
import com.fr.data.ChartData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeterPlot extends AbstractPlot {

    /**
     * Set at the start of each paint call and read by every drawing helper below; it stays null
     * until paint has run once.
     */
    private MeterChartStyle meterChartStyle;

    public MeterPlot(ChartDescriptor cd) {
        super(cd);
    }

    public void paint(Graphics2D g2d, java.awt.geom.Rectangle2D plotBounds, ChartData data) {

        meterChartStyle = (MeterChartStyle)getChartDescriptor().getChartStyle();

        // Draws on a copy of the graphics context, so the clip, paint, stroke and hints set below
        // don't change the caller's context.
        Graphics2D g = (Graphics2D) g2d.create();
        g.setClip(plotBounds);

        ListMap values = new ListMap();

        // Returns without drawing when there are no categories or no series, since only series 0
        // is read below.
        if (data.getCategoryLabelCount() <= 0) return;
        if (data.getSeriesCount() <= 0) return;

        if (values == null)
            values = new ListMap();
        int numberOfFieldsToGraph = data.getCategoryLabelCount();
        for (int i = 0; i < numberOfFieldsToGraph; i++) {
            String fieldName = data.getCategoryLabel(i).toString();
            // Each category label becomes a key whose value is the series 0 value at that
            // category.
            double value = data.getValueAt(0, i).doubleValue();
            values.put(fieldName, new Double(value));
        }

        int numberOfFields = values.size();
        List rects = new ArrayList();
        double borderSize = 10;

        double left = plotBounds.getX();
        double top = plotBounds.getY();
        double height = plotBounds.getHeight();
        // Column width is the plot width less one 10-pixel border per column plus one, divided by
        // the column count; e.g. width 430 with 3 fields gives (430 - 40) / 3 = 130.
        double width = ((plotBounds.getWidth() - ((numberOfFields + 1) * borderSize)) / numberOfFields);
        if (width <= 0)
            return;

        for (int i = 0; i < numberOfFields; i++) {
            // Column i starts at left + 10 + i * width, so with width 130 the columns start at
            // left + 10, 140 and 270.
            rects.add(new Rectangle2D.Double(left + borderSize + (i * width), top, width, height));
        }

        int count = 0;
        // count pairs each entry with the column of the same index, following the map's iteration
        // order.
        for (Map.Entry entry : (Set<Map.Entry>) values.entrySet()) {
            String label = (String) entry.getKey();
            Number value = (Number) entry.getValue();

            drawLikeJFreeChart(g, (Rectangle2D) rects.get(count), label, value);
            count++;
        }
    }

    /**
     * Paints one complete gauge into bounds: a white backdrop, a 24-point title, the dial
     * background, a full-range outline, the style's intervals, the ticks, the value text and, if
     * the value is in range, the needle and hub.
     */
    private void drawLikeJFreeChart(Graphics2D g, Rectangle2D bounds, String label, Number value) {

        // The entry clip is restored both on the early return for a null value and at the end.
        Shape savedClip = g.getClip();
        g.clip(bounds);

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        double insetValue = 4.0;

        Paint paint = Color.white;

        g.setPaint(paint);

        g.fill(bounds);

        Rectangle2D plotArea = new Rectangle2D.Double();
        Title title = new Title(label);
        // Keeps the title font's name and style and changes only its size to 24.
        title.setFRFont(FRFont.getInstance(title.getFRFont().getName(), title.getFRFont().getStyle(), 24));
        if (title != null) {
            Dimension2D titleDimension = title.getTitleDimension();
            if ((titleDimension.getWidth() != 0.0) && (titleDimension.getHeight() != 0.0)) {

                // Centres the title horizontally at the top of the column; the plot area then
                // starts below the title plus the 4-pixel inset.
                title.paint(g, new Rectangle2D.Double(bounds.getX() + ((bounds.getWidth() - titleDimension.getWidth()) / 2), bounds.getY(), titleDimension.getWidth(), titleDimension.getHeight()), (bounds.getHeight() / titleDimension.getHeight() * 0.1));
                plotArea.setRect(bounds.getX(), bounds.getY() + titleDimension.getHeight() + insetValue, bounds.getWidth(), bounds.getHeight() - (titleDimension.getHeight() + insetValue));
            }
        }

        // Shrinks the plot area by the 4-pixel inset on every side.
        plotArea.setRect(plotArea.getX() + insetValue, plotArea.getY() + insetValue, plotArea.getWidth() - (insetValue * 2), plotArea.getHeight() - (insetValue * 2));

        double meterX = 6.0f;
        double meterY = 6.0f;
        double x = plotArea.getX() + meterX / 2;
        double y = plotArea.getY() + meterY / 2;
        double meterWidth = plotArea.getWidth() - meterX;
        // For non-circular dials of 180 degrees or less, the height is stretched so that the
        // square dial can be wider than the space below the title. For example, a 200x100 plot
        // area with a 180-degree PIE dial gives meterWidth 194 and meterHeight 94 + 80 = 174, so
        // the radius is 87.
        double meterHeight = plotArea.getHeight() - meterY + ((meterChartStyle.getMeterAngle() > 180 || meterChartStyle.getDialShape().equals(MeterChartStyle.CIRCLE)) ? 0 : (plotArea.getHeight() / 1.25));

        double radius = Math.min(meterWidth, meterHeight) / 2.0;
        // The dial is a square of side 2 * radius centred in the meter box; frame is the same
        // square grown by 4 pixels on each side.
        Rectangle2D meterArea = new Rectangle2D.Double(((x + x + meterWidth) / 2.0) - radius, ((y + y + meterHeight) / 2.0) - radius, radius * 2.0, radius * 2.0);
        Rectangle2D.Double frame = new Rectangle2D.Double(meterArea.getX() - 4, meterArea.getY() - 4, meterArea.getWidth() + 8, meterArea.getHeight() + 8);

        double midX = meterArea.getCenterX();
        double midY = meterArea.getCenterY();

        if (value == null) {
            g.setClip(savedClip);
            return;
        }

        double startValue = meterChartStyle.getStartValue();
        double endValue = meterChartStyle.getEndValue();

        Shape meterClip = g.getClip();
        // Clipping to frame keeps the background fill and the parts of the arcs outside the dial
        // from spreading over the rest of the column.
        g.clip(frame);

        Composite originalComposite = g.getComposite();

        paint = meterChartStyle.getBackgroundColor();
        if (paint != null) {
            // The background uses fromCenter true, so a CIRCLE dial gets a full disc and a CHORD
            // dial wider than 180 degrees gets a chord shape.
            fillArc(g, frame, startValue, endValue, paint, true);
        }

        // A full-range interval with the outline colour, a stroke width of 5 and no background
        // draws the dial rim and labelled ticks at both ends before the styled intervals.
        MeterInterval range = new MeterInterval("", startValue, endValue,
                                                meterChartStyle.getOutlineColor(),
                                                5f, null);
        drawArcForInterval(g, meterArea, range);

        int intervalCount = meterChartStyle.getIntervalCount();
        // Intervals are drawn in index order, so later intervals paint over earlier ones where
        // they overlap.
        for (int i = 0; i < intervalCount; i++) {
            MeterInterval interval = meterChartStyle.getInterval(i);

            drawArcForInterval(g, meterArea, interval);
        }

        drawTicks(g, meterArea, startValue, endValue);

        if (value != null) {
            double dvalue = value.doubleValue();
            drawValueLabel(g, meterArea, value);
            paint = meterChartStyle.getNeedleColor();
            // The value text is always drawn, but the needle appears only when the value lies
            // within the start and end values, inclusive.
            if ((dvalue >= meterChartStyle.getStartValue())
                && (dvalue <= meterChartStyle.getEndValue())) {

                g.setPaint(paint);
                g.setStroke(new BasicStroke(2.0F));

                double angle;
                // The needle reaches 18 pixels beyond the rim, while the outer end of a tick is
                // only 3 pixels beyond it.
                double angleLength = meterArea.getWidth() / 2.0 + 3 + 15;

                angle = valueToAngle(dvalue);
                double x1 = midX + angleLength * Math.cos(Math.PI * (angle / 180.0));
                // The sine is subtracted because screen y grows downward, so angles run
                // counterclockwise from the positive x axis, as in Arc2D.
                double y1 = midY - angleLength * Math.sin(Math.PI * (angle / 180.0));
                Polygon needle = new Polygon();

                // the needle base is turned across the needle direction
                if (((angle > 135.0) && (angle < 225.0)) || ((angle < 45.0) && (angle > -45.0))) {
                    // The two base points sit 2.5 pixels on either side of the centre, giving a
                    // 5-pixel-wide triangle that narrows to the tip.
                    double yy = midY - 2.5;
                    double yd = midY + 2.5;
                    needle.addPoint((int) midX, (int) yy);
                    needle.addPoint((int) midX, (int) yd);
                } else {
                    double xx = midX - 2.5;
                    double xd = midX + 2.5;
                    needle.addPoint((int) xx, (int) midY);
                    needle.addPoint((int) xd, (int) midY);
                }
                needle.addPoint((int) x1, (int) y1);
                g.fill(needle);

                // A 10-pixel hub is drawn over the needle base at the dial centre.
                Ellipse2D ellipse = new Ellipse2D.Double(midX - 5, midY - 5, 10, 10);
                g.fill(ellipse);

            }
        }

        // Restores the clip and composite in effect when this gauge began, so the next column
        // starts clean.
        g.setClip(meterClip);
        g.setComposite(originalComposite);
        g.setClip(savedClip);
    }

    protected void drawTicks(Graphics2D g2, Rectangle2D meterArea,
                             double startValue, double endValue) {
        // Steps from startValue by tickSize while the value stays at or below endValue; e.g. 0 to
        // 100 by 25 gives ticks at 0, 25, 50, 75 and 100. tickSize must be positive, or the loop
        // never ends.
        double value = startValue;
        while (value <= (endValue)) {
            drawTick(g2, meterArea, value);
            value += meterChartStyle.getTickSize();
        }
    }


    protected void drawTick(Graphics2D g2, Rectangle2D meterArea, double value) {
        drawTick(g2, meterArea, value, true);
    }

    /**
     * Draws a tick from radius + 3 inward to 95% of that length; the label is anchored at the
     * inner end, in a font sized at 10% of the tick radius.
     */
    protected void drawTick(Graphics2D g2, Rectangle2D meterArea, double value, boolean label) {
        double angle = valueToAngle(value);
        double cx = meterArea.getCenterX();
        double cy = meterArea.getCenterY();
        g2.setPaint(meterChartStyle.getTickColor());
        g2.setStroke(new BasicStroke(2.0F));
        double x;
        double y;
        double radius = meterArea.getWidth() / 2.0 + 3;
        double innerRadius = radius * 0.95;
        x = cx + radius * Math.cos(Math.PI * (angle / 180.0));
        y = cy - radius * Math.sin(Math.PI * (angle / 180.0));
        double x1 = cx + innerRadius * Math.cos(Math.PI * (angle / 180.0));
        double y1 = cy - innerRadius * Math.sin(Math.PI * (angle / 180.0));
        Line2D tick = new Line2D.Double(x, y, x1, y1);
        g2.draw(tick);

        if (meterChartStyle.isTickLabelsVisible() && label) {
            // The tick label format must be a NumberFormat, or the cast throws a
            // ClassCastException.
            String tickLabel = ((NumberFormat) meterChartStyle.getTickLabelsFormat()).format(value, new StringBuffer(), new FieldPosition(0)).toString();
            g2.setFont(meterChartStyle.getTickLabelsFont().deriveFont((float) (radius * 0.1)));
            g2.setPaint(meterChartStyle.getTickLabelColor());

            double tx = x1;
            double ty = y1;

            Rectangle2D bounds = getTextBounds(tickLabel, g2, g2.getFontMetrics());
            // Labels at exactly 90 or 270 degrees are centred on the tick, labels on the right
            // half are shifted left by their full width so they end at the tick, and labels on the
            // left half start at the tick.
            if ((angle == 90) || (angle == 270)) {
                tx -= bounds.getWidth() / 2;
            } else if ((angle < 90) || (angle > 270)) {
                tx -= bounds.getWidth();
            }
            // Labels near the horizontal axis are raised by half their height, and labels near the
            // vertical axis are lowered by half their height.
            if (((angle > 135.0) && (angle < 225.0)) || (angle > 315.0) || (angle < 45.0)) {
                ty -= bounds.getHeight() / 2;
            } else {
                ty += bounds.getHeight() / 2;
            }
            g2.drawString(tickLabel, (float) tx, (float) ty);
        }

    }


    /**
     * Maps a value linearly onto the dial sweep, which starts at 180 + (meterAngle - 180) / 2 and
     * decreases as the value grows. With start 0, end 100 and a 180-degree sweep, 0 maps to 180,
     * 50 to 90 and 100 to 0; with a 270-degree sweep, 0 maps to 225 and 100 to -45. Equal start
     * and end values divide by zero.
     */
    public double valueToAngle(double value) {
        value -= meterChartStyle.getStartValue();
        return (180 + (meterChartStyle.getMeterAngle() - 180) / 2) - value /
            (meterChartStyle.getEndValue() - meterChartStyle.getStartValue())
            * meterChartStyle.getMeterAngle();
    }

    /**
     * Writes the value, formatted with the tick label format and followed by the units, centred 10
     * pixels below the dial centre in a font sized at 10% of the dial width.
     */
    protected void drawValueLabel(Graphics2D g2, Rectangle2D dataArea, Number value) {

        g2.setFont(meterChartStyle.getValuesFRFont().deriveFont((float) (dataArea.getWidth() * 0.1)));
        g2.setPaint(meterChartStyle.getValuesFRFont().getForeground());

        // The "No value" text appears only when value is null, which drawLikeJFreeChart never
        // passes because it returns before reaching this call.
        String label = "No value";
        if (value != null) {
            Number n = value;
            if (n != null) {
                label = ((NumberFormat) meterChartStyle.getTickLabelsFormat()).format(n.doubleValue()) + " " + meterChartStyle.getUnits();
            }
        }

        float x = (float) dataArea.getCenterX();
        float y = (float) dataArea.getCenterY() + 10.0F;
        drawAlignedString(label, g2, x, y);
    }

    /**
     * Draws text centred horizontally on x, with its baseline at y; the returned bounds have their
     * top at y minus the ascent.
     */
    public Rectangle2D drawAlignedString(String text, Graphics2D g2, float x, float y) {
        Rectangle2D textBounds = new Rectangle2D.Double();
        float[] textBoundsAnchorOffsets = deriveTextBoundsAnchorOffsets(g2, text, textBounds);

        textBounds.setRect(x + textBoundsAnchorOffsets[0],
                           y + textBoundsAnchorOffsets[1] + textBoundsAnchorOffsets[2],
                           textBounds.getWidth(), textBounds.getHeight());

        g2.drawString(text, (float)(x + textBoundsAnchorOffsets[0]), (float)(y + textBoundsAnchorOffsets[1]));
        return textBounds;
    }

    /**
     * Returns three offsets: the x offset is minus half the text width, the y offset is 0, and the
     * third is minus the ascent, used to move from the baseline to the top of the bounds.
     */
    private static float[] deriveTextBoundsAnchorOffsets(Graphics2D graphics2D, String text, Rectangle2D resultBounds) {
        float[] retArray = new float[3];
        FontRenderContext fontRenderContext = graphics2D.getFontRenderContext();
        Font originalFont = graphics2D.getFont();

        FontMetrics fontMetrics = graphics2D.getFontMetrics(originalFont);
        Rectangle2D textBounds = getTextBounds(text, graphics2D, fontMetrics);


        LineMetrics lineMetrics = originalFont.getLineMetrics(text, fontRenderContext);
        float ascent = lineMetrics.getAscent();
        retArray[2] = -ascent;
        float halfAscent = ascent / 2.0f;
        float descent = lineMetrics.getDescent();
        float leading = lineMetrics.getLeading();
        float xOffset = 0.0f;
        float yOffset = 0.0f;

        // text is centered horizontally
        xOffset = - (float)textBounds.getWidth() / 2.0f;

        // 如果需要计算文字边框
        boolean isNeedTextBounds = resultBounds != null;
        if (isNeedTextBounds) {
            resultBounds.setRect(textBounds);
        }

        retArray[0] = xOffset;
        retArray[1] = yOffset;

        return retArray;
    }

    /**
     * Keeps the string's own bounds but replaces their height with the line-metrics height, the
     * sum of ascent, descent and leading.
     */
    public static Rectangle2D getTextBounds(String s, Graphics2D g, FontMetrics fm) {
        Rectangle2D bounds = fm.getStringBounds(s, g);
        Font font = fm.getFont();
        FontRenderContext frc = g.getFontRenderContext();
        LineMetrics lm = font.getLineMetrics(s, frc);
        bounds.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), lm.getHeight());
        return bounds;
    }

    /**
     * Fills the interval's band without a centre wedge, then draws its outline arc and labelled
     * ticks at both ends; an interval with no outline colour gets no arc and no end ticks.
     */
    protected void drawArcForInterval(Graphics2D g2, Rectangle2D meterArea,
                                      MeterInterval interval) {
        double startValue = interval.getBeginValue();
        double endValue = interval.getEndValue();
        Paint outline = interval.getOutlineColor();
        Stroke outlineStroke = new BasicStroke(interval.getOutlineStrokeSize());
        Paint background = interval.getBackgroundColor();
        if (background != null) {
            fillArc(g2, meterArea, startValue, endValue, background, false);
        }
        if (outline != null) {
            if (outlineStroke != null) {
                drawArc(g2, meterArea, startValue, endValue, outline, outlineStroke);
            }
            drawTick(g2, meterArea, startValue, true);
            drawTick(g2, meterArea, endValue, true);
        }
    }

    protected void drawArc(Graphics2D g2, Rectangle2D meterArea,
                           double startValue, double endValue, Paint outlinePaint, Stroke s) {

        // The start angle comes from endValue because angles decrease as values grow, which keeps
        // the extent positive; e.g. 0 to 100 over 180 degrees gives a start of 0 and an extent of
        // 180.
        double startAngle = valueToAngle(endValue);
        double endAngle = valueToAngle(startValue);
        double extent = endAngle - startAngle;
        double x = meterArea.getX();
        double y = meterArea.getY();
        double w = meterArea.getWidth();
        double h = meterArea.getHeight();
        g2.setPaint(outlinePaint);
        g2.setStroke(s);
        if (outlinePaint != null && s != null) {
            Arc2D arc = new Arc2D.Double(x, y, w, h, startAngle, extent, Arc2D.OPEN);
            g2.setPaint(outlinePaint);
            g2.setStroke(s);
            g2.draw(arc);
        }
    }

    protected void fillArc(Graphics2D g2, Rectangle2D meterArea,
                           double startValue, double endValue, Paint paint, boolean fromCenter) {
        if (paint == null) {
            throw new IllegalArgumentException("Null 'paint' argument");
        }
        double startAngle = valueToAngle(endValue);
        double endAngle = valueToAngle(startValue);
        double extent = endAngle - startAngle;
        double x = meterArea.getX();
        double y = meterArea.getY();
        double w = meterArea.getWidth();
        double h = meterArea.getHeight();
        // PIE and CIRCLE dials always fill pie wedges, and a CIRCLE background becomes a full
        // 360-degree disc. A CHORD dial uses a chord only for the background of a dial wider than
        // 180 degrees. Any other shape throws, as does a null paint.
        int style = Arc2D.OPEN;
        if (meterChartStyle.getDialShape().equals(MeterChartStyle.PIE)) {
            style = Arc2D.PIE;
        } else if (meterChartStyle.getDialShape().equals(MeterChartStyle.CHORD)) {
            if (fromCenter && meterChartStyle.getMeterAngle() > 180) {
                style = Arc2D.CHORD;
            } else {
                style = Arc2D.PIE;
            }
        } else if (meterChartStyle.getDialShape().equals(MeterChartStyle.CIRCLE)) {
            style = Arc2D.PIE;
            if (fromCenter)
                extent = 360D;
        } else {
            throw new IllegalStateException("DialShape not recognised.");
        }
        g2.setPaint(paint);
        Arc2D arc = new Arc2D.Double(x, y, w, h, startAngle, extent, style);
        g2.fill(arc);
    }
}
