/*
 * Renders report pages into a PDF with iText. Each ReportPage becomes one PDF page sized from its
 * paper dimensions and drawn through a Graphics2D that maps AWT fonts with a MyFontMapper. That
 * mapper is a static, lazily built cache filled by recursively registering system font
 * directories, with a default font chosen from FRContext's locale for Chinese, Japanese or Korean.
 * insertDirectory and setEmbeded change this same shared mapper, so their effect reaches every
 * later export in the JVM. Reports and workbooks are executed with an empty parameter map, and the
 * resulting page iterator drives the output.
 */
package com.fr.report.io;

import com.fr.base.FRContext;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.WorkBook;
import com.fr.report.io.pdf.MyFontMapper;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.fr.util.OperatingSystem;
import com.fr.util.Utils;

import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Exporter whose target format is PDF.
 *
 */
public class PDFExporter extends AbstractExporter
{
        /**
         * Shared by all instances; null until prepareFontMapper first runs.
         */
        private static MyFontMapper fontMapper = null;

        /**
         * Construct a PDFExporter.
         */
        public PDFExporter()
        {
                super();
        }

        /**
         * Create PDF exporter.
         */
        public PDFExporter(String name) throws IOException
    {
                this(new File(name));
        }

        /**
         * Create PDF exporter.
         */
        public PDFExporter(File file) throws IOException
        {
                this(new FileOutputStream(file));
        }

        /**
         * Convert output stream to PDF exporter.
         */
        public PDFExporter(OutputStream out)
        {
                super(out);
        }

        /**
         * Export work book.
         */
        public void exportWorkBook(WorkBook wbook) throws Exception
        {
                // A WorkBook is exported through the Report path.
                exportReport(wbook);
        }

        /**
         * Export report.
         */
        public void exportReport(Report report) throws Exception
        {
                // The report is executed with an empty parameter map before its pages are
                // generated.
                exportReport(report.execute(Collections.EMPTY_MAP).generateReportPageIterator());
        }

        /**
         * Export report's ReportPageIterator object.
         */
        public void exportReport(Iterator itPage) throws Exception
        {
                // The document is created from the first page so that its initial size matches
                // that page; an empty iterator creates no document and writes nothing to the
                // stream.
                Document document = null;
                PdfWriter writer = null;

                MyFontMapper fontMapper = prepareFontMapper();

                boolean isFirstPage = true;

                while (itPage.hasNext()) {
                        ReportPage page = (ReportPage)itPage.next();
                        // Paper units are scaled to three quarters, for example a paper width of
                        // 800 gives a 600.0-point page.
                        float w = page.getPaperWidth() * 3.0F / 4.0F;
                        float h = page.getPaperHeight() * 3.0F / 4.0F;

                        if ( document == null)
                        {
                                document = new Document(new Rectangle(w, h));
                                writer = PdfWriter.getInstance(document, getOutputStream());
                                document.open();
                        }

                        if (!isFirstPage)
                        {
                                // The size must be set before newPage so that it applies to the
                                // page being started.
                                document.setPageSize( new Rectangle(w, h));
                                document.newPage();
                        }

                        isFirstPage = false;

                        Graphics2D graphics2D = writer.getDirectContent().createGraphics(w, h, fontMapper);
                        // This scale matches the 3/4 used for w and h, so a page drawn in paper
                        // units fills exactly w by h points.
                        graphics2D.scale(0.75, 0.75);
                        page.printPaint(graphics2D, true);
                        // Disposing finishes this page's drawing before the next page is started.
                        graphics2D.dispose();
                }

                if ( document != null )
                {
                        document.close();
                }
        }

        /**
         * this method was used to insert directories.
         */
        public void insertDirectory(String s)
        {
                // Registers the directory and every subdirectory in the shared mapper, building
                // the mapper first if needed.
                InsertDirectory(prepareFontMapper(), new File(s));
        }

        /**
         * this method was used to set whether embeded.
     * @param b boolean.
     */
        public void setEmbeded(boolean b)
        {
                // Sets the embedded flag on the font parameters for every alias key; null keys and
                // aliases without parameters are skipped, and fonts registered later are not
                // affected.
                MyFontMapper fontMapper = prepareFontMapper();

                for(Iterator ite = fontMapper.getAliases().keySet().iterator(); ite.hasNext();)
                {
                        String key = (String)ite.next();
                        if ( key == null ) continue;

                        MyFontMapper.BaseFontParameters baseFontParameters = fontMapper.getBaseFontParameters(key );
                        if (baseFontParameters == null) continue;

                        baseFontParameters.embedded = b;
                }
        }

        /**
         * Initial font mapper.
         */
        private static MyFontMapper prepareFontMapper()
        {
                // The first call builds the mapper, and later calls return the same instance.
                if (fontMapper != null ) return fontMapper;

                fontMapper = new MyFontMapper();

                try
                {
                        if (OperatingSystem.isWindows())
                        {
                                String str = System.getProperty("java.library.path");
                                // On Windows, java.library.path is split on ";" and each entry's
                                // "Fonts" subfolder is scanned.
                                String[] aStr = Utils.splitString(str, ";");
                                for(int i = 0; i < aStr.length; i++)
                                {
                                        File fi = new File(aStr[i]);
                                        InsertDirectory(fontMapper, new File(fi, "Fonts"));
                                }

                                // If eight or fewer fonts were found, the two standard Windows
                                // font folders are also scanned.
                                if (fontMapper.getMapper().isEmpty() || fontMapper.getMapper().size() <= 8)
                                {
                                        InsertDirectory(fontMapper, new File("C:\\WINNT\\Fonts"));
                                        InsertDirectory(fontMapper, new File("C:\\WINDOWS\\Fonts"));
                                }

                                // also use the fonts in the JRE's lib/fonts directory
                                String jre_keywords = System.getProperty("java.home");
                                // The JRE's lib/fonts folder is added when it exists.
                                if(jre_keywords != null)
                                {
                                        File jre_font = new File(jre_keywords + File.separator + "lib" + File.separator + "fonts");
                                        if(jre_font.exists() && jre_font.isDirectory())
                                        {
                                                InsertDirectory(fontMapper, jre_font);
                                        }
                                }
                        } else {
                                // Unix and Linux font folders are tried in turn; missing folders
                                // are skipped by InsertDirectory.
                                InsertDirectory(fontMapper, new File("/usr/X11R6/lib/X11/fonts"));        // unix X11
                                InsertDirectory(fontMapper, new File("/usr/share/fonts"));                 // linux RedHat
                                InsertDirectory(fontMapper, new File("/usr/X/lib/X11/fonts/TrueType")); // unix CDE
                                InsertDirectory(fontMapper, new File("/usr/openwin/lib/X11/fonts/TrueType"));
                        }

                        // Only these locales set a default font; any other locale leaves
                        // MyFontMapper.defaultFont unchanged.
                        if (FRContext.getLocale() == Locale.CHINA || FRContext.getLocale() == Locale.CHINESE)
                        {
                                MyFontMapper.defaultFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",true);
                        } else if (FRContext.getLocale() == Locale.TAIWAN || FRContext.getLocale() == Locale.TRADITIONAL_CHINESE)
                        {
                                MyFontMapper.defaultFont = BaseFont.createFont("MSung-Light", "UniCNS-UCS2-H", true);
                        }
                        else if (FRContext.getLocale() == Locale.JAPAN || FRContext.getLocale() == Locale.JAPANESE)
                        {
                                MyFontMapper.defaultFont = BaseFont.createFont("HeiseiKakuGo-W5", "UniJIS-UCS2-H", true);
                        }
                        else if (FRContext.getLocale() == Locale.KOREA || FRContext.getLocale() == Locale.KOREAN)
                        {
                                MyFontMapper.defaultFont = BaseFont.createFont("HYGoThic-Medium", "UniKS-UCS2-H", true);
                        }
                }
                catch(Exception e)
                {
                        // Any failure is logged, and the mapper stays cached with whatever fonts
                        // were registered before the error.
                        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }

                return fontMapper;
        }

        /**
         * Insert directory.
         */
        private static void InsertDirectory(MyFontMapper fontMapper, File file)
        {
                // Anything that is not an existing directory is ignored, which also stops the
                // recursion at plain files.
                if (file == null || !file.exists() || !file.isDirectory())
                {
                        return ;
                }

                fontMapper.insertDirectory(file.getAbsolutePath());
                File[] subFiles = file.listFiles();
                // listFiles returns null on an I/O error; the directory itself is still
                // registered.
                if (subFiles == null)
                {
                        return ;
                }
                for(int i = 0; i < subFiles.length; i ++)
                {
                        // Subdirectories are visited depth-first, and each one is registered
                        // before its own children.
                        InsertDirectory(fontMapper, subFiles[i]);
                }
        }
}
