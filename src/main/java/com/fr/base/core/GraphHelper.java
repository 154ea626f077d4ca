package com.fr.base.core;

import com.fr.base.Style;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.print.PrintService;
import javax.swing.SwingConstants;

/**
 * 绘图工具: 按线型画线和形状, 画字符串和图片, 量字符串, 等图片加载, 打印报表页.
 * <p>
 * 线型沿用Excel边框的编号: 0无, 1细, 2中, 3虚线, 4细点(hair), 5粗, 6双线, 7点线,
 * 8中虚线, 9点划线, 10中点划线, 11双点划线, 12中双点划线, 13斜点划线, 14细虚线, 15双线.
 * <p>
 * 图片布局: 0平铺, 1居中, 2拉伸, 3默认(原大小, 按样式的对齐放置, 没有样式时放在左上角).
 */
public class GraphHelper {

	// Only used as the target that MediaTracker and font metrics need.
	private static final Component TRACKER = new Component() {
	};
	private static final Graphics2D METRICS_GRAPHICS =
		new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

	private GraphHelper() {
	}

	/**
	 * 线型的宽度(像素): 0无线, 细线类1, 粗线5为3, 其余2.
	 * 双线6算2, 与Excel导入导出的双下划线相对应.
	 */
	public static int getLineStyleSize(int lineStyle) {
		switch (lineStyle) {
		case 0:
			return 0;
		case 1:
		case 3:
		case 4:
		case 7:
		case 14:
			return 1;
		case 5:
			return 3;
		default:
			return 2;
		}
	}

	/**
	 * The stroke of a single line style: solid or dashed, the dash lengths scaled by the width.
	 */
	private static Stroke createStroke(int lineStyle) {
		float w = getLineStyleSize(lineStyle);
		float[] dash;
		switch (lineStyle) {
		case 3:
		case 8:
			dash = new float[] {4, 2};
			break;
		case 4:
			dash = new float[] {1, 1};
			break;
		case 7:
			dash = new float[] {1, 2};
			break;
		case 9:
		case 10:
			dash = new float[] {4, 2, 1, 2};
			break;
		case 11:
		case 12:
			dash = new float[] {4, 2, 1, 2, 1, 2};
			break;
		case 13:
			dash = new float[] {4, 1, 2, 1};
			break;
		case 14:
			dash = new float[] {2, 2};
			break;
		default:
			return new BasicStroke(w);
		}
		for (int i = 0; i < dash.length; i++) {
			dash[i] *= w;
		}
		return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
	}

	/**
	 * 用Graphics当前的笔画出形状.
	 */
	public static void draw(Graphics g, Shape shape) {
		((Graphics2D) g).draw(shape);
	}

	/**
	 * 用线型画出形状, 线型0不画. 画完恢复原来的笔.
	 */
	public static void draw(Graphics g, Shape shape, int lineStyle) {
		if (lineStyle == 0) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		Stroke oldStroke = g2d.getStroke();
		if (lineStyle == 6 || lineStyle == 15) {
			// Double line: the two edges of a band 2 pixels wide, one pixel each side of the path.
			g2d.setStroke(new BasicStroke(1f));
			g2d.draw(new BasicStroke(2f).createStrokedShape(shape));
		} else {
			g2d.setStroke(createStroke(lineStyle));
			g2d.draw(shape);
		}
		g2d.setStroke(oldStroke);
	}

	public static void fill(Graphics g, Shape shape) {
		((Graphics2D) g).fill(shape);
	}

	public static void drawLine(Graphics g, double x1, double y1, double x2, double y2) {
		draw(g, new Line2D.Double(x1, y1, x2, y2));
	}

	public static void drawLine(Graphics g, double x1, double y1, double x2, double y2, int lineStyle) {
		draw(g, new Line2D.Double(x1, y1, x2, y2), lineStyle);
	}

	public static void drawRect(Graphics g, double x, double y, double width, double height) {
		draw(g, new Rectangle2D.Double(x, y, width, height));
	}

	public static void drawRect(Graphics g, double x, double y, double width, double height, int lineStyle) {
		draw(g, new Rectangle2D.Double(x, y, width, height), lineStyle);
	}

	public static void fillRect(Graphics g, double x, double y, double width, double height) {
		fill(g, new Rectangle2D.Double(x, y, width, height));
	}

	/**
	 * 在基线(x, y)处画字符串, null或空串不画.
	 */
	public static void drawString(Graphics g, String str, double x, double y) {
		if (str == null || str.length() == 0) {
			return;
		}
		((Graphics2D) g).drawString(str, (float) x, (float) y);
	}

	/**
	 * 以(x, y)为中心画旋转angle度的字符串, angle按Java的方向(屏幕上顺时针为正).
	 */
	public static void drawRotatedString(Graphics g, String str, double x, double y, int angle) {
		if (str == null || str.length() == 0) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		AffineTransform oldTransform = g2d.getTransform();
		g2d.translate(x, y);
		g2d.rotate(Math.toRadians(angle));
		Rectangle2D bounds = g2d.getFont().getStringBounds(str, g2d.getFontRenderContext());
		// bounds.getY() is minus the ascent, so this puts the middle of the text box on the centre.
		g2d.drawString(str, (float) (-bounds.getWidth() / 2), (float) (-bounds.getY() - bounds.getHeight() / 2));
		g2d.setTransform(oldTransform);
	}

	/**
	 * 从(x, y)为左上角往下画字符串, 按字符折行使每行不超过width; 一个字符也放不下时该行只放一个字符.
	 */
	public static void drawAutoWrapString(Graphics g, String str, double x, double y, double width) {
		if (str == null) {
			return;
		}
		FontMetrics fm = g.getFontMetrics();
		double baseline = y + fm.getAscent();
		int start = 0;
		for (int end = 1; end <= str.length(); end++) {
			if (end == str.length() || fm.stringWidth(str.substring(start, end + 1)) > width) {
				drawString(g, str.substring(start, end), x, baseline);
				baseline += fm.getHeight();
				start = end;
			}
		}
	}

	/**
	 * 字体的FontMetrics, 不需要屏幕.
	 */
	public static FontMetrics getFontMetrics(Font font) {
		synchronized (METRICS_GRAPHICS) {
			return METRICS_GRAPHICS.getFontMetrics(font);
		}
	}

	public static double stringWidth(String str, Font font, FontRenderContext frc) {
		return font.getStringBounds(str, frc).getWidth();
	}

	/**
	 * 字符串旋转angle度后的外接矩形的大小.
	 * 例如宽40高10的字符串转90度得到宽10高40.
	 */
	public static Dimension2D stringDimension(String str, Font font, int angle, FontRenderContext frc) {
		Rectangle2D bounds = font.getStringBounds(str, frc);
		double radians = Math.toRadians(angle);
		double cos = Math.abs(Math.cos(radians));
		double sin = Math.abs(Math.sin(radians));
		return new DoubleDimension2D(bounds.getWidth() * cos + bounds.getHeight() * sin,
				bounds.getWidth() * sin + bounds.getHeight() * cos);
	}

	/**
	 * 按布局把图片画在(0, 0, width, height)的区域里, 布局见类说明.
	 * 拉伸布局把图片拉成imageWidth x imageHeight, -1表示区域的宽或高; 其余布局用图片本身的大小.
	 * 图片为null或加载失败时不画.
	 */
	public static void paintImage(Graphics g, int width, int height, Image image, Style style,
			int layout, int imageWidth, int imageHeight) {
		if (image == null) {
			return;
		}
		waitForImage(image);
		int iw = image.getWidth(null);
		int ih = image.getHeight(null);
		if (iw <= 0 || ih <= 0) {
			return;
		}
		if (layout == 0) {
			for (int x = 0; x < width; x += iw) {
				for (int y = 0; y < height; y += ih) {
					g.drawImage(image, x, y, null);
				}
			}
		} else if (layout == 1) {
			g.drawImage(image, (width - iw) / 2, (height - ih) / 2, null);
		} else if (layout == 2) {
			g.drawImage(image, 0, 0, imageWidth < 0 ? width : imageWidth,
					imageHeight < 0 ? height : imageHeight, null);
		} else {
			int x = 0, y = 0;
			if (style != null) {
				if (style.getHorizontalAlignment() == SwingConstants.CENTER) {
					x = (width - iw) / 2;
				} else if (style.getHorizontalAlignment() == SwingConstants.RIGHT) {
					x = width - iw;
				}
				if (style.getVerticalAlignment() == SwingConstants.CENTER) {
					y = (height - ih) / 2;
				} else if (style.getVerticalAlignment() == SwingConstants.BOTTOM) {
					y = height - ih;
				}
			}
			g.drawImage(image, x, y, null);
		}
	}

	/**
	 * 等图片加载完, 之后getWidth和getHeight给出真实大小. null不等.
	 */
	public static void waitForImage(Image image) {
		if (image == null) {
			return;
		}
		MediaTracker tracker = new MediaTracker(TRACKER);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 不透明(RGB)的图片, 用于导出jpg等不支持透明的格式.
	 */
	public static BufferedImage createBufferedImage(int width, int height) {
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	/**
	 * 等图片加载完后复制到同样大小的ARGB图片中.
	 */
	public static BufferedImage createBufferedImageFromImage(Image image) {
		waitForImage(image);
		BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bi.createGraphics();
		g2d.drawImage(image, 0, 0, null);
		g2d.dispose();
		return bi;
	}

	/**
	 * 本机打印机的名字.
	 */
	public static List getSystemPrinterNameList() {
		List nameList = new ArrayList();
		PrintService[] services = PrinterJob.lookupPrintServices();
		for (int i = 0; i < services.length; i++) {
			nameList.add(services[i].getName());
		}
		return nameList;
	}

	/**
	 * 弹出打印对话框后打印各页(Printable, 如ReportPage).
	 */
	public static void print(Iterator pageIterator, PageFormat pageFormat) throws PrinterException {
		print(pageIterator, true, null, pageFormat);
	}

	/**
	 * 用默认打印机打印各页.
	 */
	public static void print(Iterator pageIterator, boolean showDialog, PageFormat pageFormat) throws PrinterException {
		print(pageIterator, showDialog, null, pageFormat);
	}

	/**
	 * 打印各页. printerName为null时用默认打印机, 找不到该名字的打印机时抛出PrinterException;
	 * pageFormat为null时用打印机的默认页面; showDialog时对话框取消则不打印.
	 */
	public static void print(Iterator pageIterator, boolean showDialog, String printerName,
			PageFormat pageFormat) throws PrinterException {
		PrinterJob job = PrinterJob.getPrinterJob();
		if (printerName != null) {
			PrintService service = null;
			PrintService[] services = PrinterJob.lookupPrintServices();
			for (int i = 0; i < services.length; i++) {
				if (printerName.equals(services[i].getName())) {
					service = services[i];
				}
			}
			if (service == null) {
				throw new PrinterException("Printer not found: " + printerName);
			}
			job.setPrintService(service);
		}
		if (pageFormat == null) {
			pageFormat = job.defaultPage();
		}
		Book book = new Book();
		while (pageIterator.hasNext()) {
			book.append((Printable) pageIterator.next(), pageFormat);
		}
		job.setPageable(book);
		if (!showDialog || job.printDialog()) {
			job.print();
		}
	}
}
