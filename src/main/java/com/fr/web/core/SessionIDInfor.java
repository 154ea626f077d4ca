/*
 * Keeps one web session's report request: the source reports, their paths and per-report parameter
 * maps. From these it builds an executed workbook on first access and caches its pages as they are
 * read. isShownParameterWindow computes the parameter-window list once; addParameterMap then uses
 * it to turn submitted display values back into real values before merging them into the map at
 * position 0. Page access begins with a page iterator over the executed workbook, which
 * getIndexAndReportPage drains into a cache. Page images, serialized byte arrays and dictionaries
 * sit in lists addressed by the index handed back when each was added. clearContent drops all
 * derived results so the next access executes the reports again, and release also empties the
 * input lists.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.data.Dictionary;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ParameterRef;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * 存储了Session到报表执行结果的映射关系，服务器端只需要缓存当前执行的[需要进行分页]网页报表执行结果.<br>
 *
 */
public class SessionIDInfor implements Serializable, Cloneable {

    private String remoteAddress;
    /**
     * Set to the construction time and changed only through setLastTime; nothing in this class
     * reads it apart from its getter.
     */
    private long lastTime;

    /**
     * Only the first path is used to derive a name, in getReportletName.
     */
    private List reportPathList;

    /**
     * Source reports; report i is executed with the map at the same position i in paraMapList.
     */
    private List reportList = null;
    /**
     * Null means not yet computed. After release it is emptied but not reset to null, so
     * isShownParameterWindow then returns false without computing it again.
     */
    private List shownParameterList = null;  // 所有请求会用到的参数列表
    /**
     * The constructor replaces this initial list with the caller's list. Position 0 also collects
     * the values merged in by addParameterMap.
     */
    private List paraMapList = new ArrayList(); // 每个请求会用到的参数map

    /**
     * Null until getExecutedWorkBook builds it; clearContent sets it back to null so the reports
     * are executed again.
     */
    private WorkBook executedWorkBook;  //执行过后的workBook

    // 是否是给填报用的
    private boolean write = false;

    /**
     * 是否是为打印而生成的PDF，而不是为显示所生成的PDF。
     * 这里用isGenPDF4Print来对它们进行区分。
     */
    private boolean isGenPDF4Print = false;


    /**
     * Dictionaries in first-added order; an index from getDictionaryIndex stays valid until
     * clearDictList.
     */
    private ArrayList dictList = new ArrayList();


    /**
     * Created lazily by initReportPageIterator; pages move from it into reportPageList only inside
     * getIndexAndReportPage.
     */
    private Iterator reportPageIterator = null;
    private List reportPageList = new ArrayList();
    /**
     * A cleared slot holds the shared NullImage rather than being removed, so indices handed out
     * earlier keep pointing at the same position.
     */
    private List reportPageImageList = new ArrayList();

    //保存当前session所需要的serializable的对象的名字和对应的byte数组
    private List sfilenameList = new ArrayList();
    /**
     * Parallel to sfilenameList: a name and its bytes always share one index.
     */
    private List serializableList = new ArrayList();


    /**
     * The given lists are kept as they are, not copied, so release clears the caller's list
     * objects too.
     */
    public SessionIDInfor(String remoteAddress, List reportPathList, List reportList, List paraMapList, boolean write) {
        this.lastTime = System.currentTimeMillis();

        this.remoteAddress = remoteAddress;

        this.reportPathList = reportPathList;

        this.reportList = reportList;

        this.paraMapList = paraMapList;

        this.write = write;
    }

    /**
     * 当参数map创建出来后就可以把相应的参数添加用户界面中到map中.
     */
    public void addParameterMap(Map m) {

        // A null map is ignored and changes nothing.
        if (m == null) {
            return;
        }

        //需要把参数窗口界面的显示的值还原一下
        if (isShownParameterWindow() && shownParameterList.size() > 0) {
            // For each window parameter whose name appears in m, the submitted value is replaced
            // by revertReality of its string form; names absent from m or mapped to null are left
            // untouched.
            for (int i = 0; i < shownParameterList.size(); i++) {
                Parameter p = (Parameter) shownParameterList.get(i);
                String name = p.getName();
                Object o = m.get(name);
                if (o != null) {
                    m.put(name, p.revertReality(o.toString()));
                }
            }
        }

        //参数窗口是各个报表公共的，所以不能直接add(m)，而是合并到0位置的map中
        if (paraMapList.size() <= 0 || !(paraMapList.get(0) instanceof Map)) {
            // When the list is empty, a fresh map is added so that position 0 exists to merge
            // into.
            Map newMap = new HashMap();
            paraMapList.add(newMap);
        }
        ((Map) paraMapList.get(0)).putAll(m);
    }


    private void initReportPageIterator() {
        if (reportPageIterator == null) {
            // Built once per cache lifetime; getExecutedWorkBook executes the reports here if that
            // has not yet happened.
            reportPageIterator = this.getExecutedWorkBook().generateReportPageIterator_2();
        }
    }


    public String getRemoteAddress() {
        return remoteAddress;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public List getReportletPathList() {
        return reportPathList;
    }

    public String displayReportName() {
        // Lookup order: the first map with an "fr_filename" entry, then the first report title
        // that is not empty, then the title from the global config, then the reportlet name, and
        // finally the localized word "Reportlet".
        String displayName = null;
        int i = 0;

        //display、filename
        for (; i < paraMapList.size(); i++) {
            Object filename = ((Map) paraMapList.get(i)).get("fr_filename");
            if (filename != null) {
                displayName = (String) filename;
                break;
            }
        }

        //display、title
        for (i = 0; (displayName == null || displayName.length() == 0) && i < reportList.size(); i++) {
            ReportWebAttr reportWebAttr = ((Report) reportList.get(i)).getReportWebAttr();
            if (reportWebAttr != null) {
                displayName = reportWebAttr.getTitle();
            }
        }

        // display配置里的title
        if (displayName == null || displayName.length() == 0) {
            displayName = FRContext.getConfigManager().getReportWebAttr().getTitle();
        }

        //display、reportletName
        if (displayName == null || displayName.length() == 0) {
            displayName = getReportletName();
        }

        if (displayName == null || displayName.length() == 0) {
            displayName = Inter.getLocText("Reportlet");
        }

        return displayName;
    }

    /**
     * 采集当前的Reportlet的名字信息
     */
    public String getReportletName() {

        // With a null or empty path list the name is "Report".
        if (this.reportPathList != null && this.reportPathList.size() > 0) {
            String name = (String) this.reportPathList.get(0);
            // The suffix check ignores case. Example: "demo/sales.cpt" loses its 4-character
            // suffix to give "demo/sales", then the text after the last '/' gives "sales".
            if (name.toLowerCase().endsWith(".cpt")) {
                name = name.substring(0, name.length() - 4);
                int index = name.lastIndexOf("/");
                if (index != -1) {
                    name = name.substring(index + 1);
                }
            } else {
                int index = name.lastIndexOf(".");
                if (index != -1) {
                    name = name.substring(index);
                }
            }

            return name;

        } else {
            return "Report";
        }
    }

    /**
     * 采集当前的ReportSetting里的name信息.
     */
    public static String getReportSettingReportPaths(List reportPathList) {
        // Paths are joined with "_", e.g. ["a.cpt", "b.cpt"] gives "a.cpt_b.cpt"; an empty list
        // gives "".
        StringBuffer name_sb = new StringBuffer();
        for (int i = 0; i < reportPathList.size(); i++) {
            if (i != 0) {
                name_sb.append("_");
            }
            name_sb.append(reportPathList.get(i));
        }
        return name_sb.toString();
    }

    // 所有请求会用到的参数列表
    public List getShownParameterList() {
        // When there is no window, a new empty list is returned on every call, so additions to it
        // never reach this session.
        if (isShownParameterWindow()) {
            return shownParameterList;
        } else {
            //返回空列表而不是null，防止后续调用报错
            return new ArrayList();
        }
    }

    /**
     * 判断是否是报表需要显示参数窗口(只要其中有一张报表需要就认为需要)
     */
    public boolean isShownParameterWindow() {

        // Computed only on the first call; later calls just test the size. getOriginalWorkBook
        // builds a new workbook here from the unexecuted reports.
        if (shownParameterList == null) {
            shownParameterList = new ArrayList();
            ReportParameterAttr reportParameterAttr = this.getOriginalWorkBook().getReportParameterAttr();
            // If the window is not shown, the list stays empty and the result is false.
            if (reportParameterAttr.isShowWindow()) {
                WorkSheet parameterForm = reportParameterAttr.getParameterForm();
                if (reportParameterAttr.isUserDefineWindow() && parameterForm != null) {
                    //找到用户自定义参数窗口中的所有控件并设置好它们的值
                    List paraList = this.getOriginalParametersList();
                    List list = new ArrayList();
                    // All reports' parameters are flattened into one array so that a ParameterRef
                    // can resolve against a parameter from any report.
                    for (int i = 0; i < paraList.size(); i++) {
                        Parameter[] parameters = (Parameter[]) paraList.get(i);
                        for (int j = 0; j < parameters.length; j++) {
                            list.add(parameters[j]);
                        }
                    }
                    Parameter[] paras = (Parameter[]) list.toArray(new Parameter[list.size()]);
                    Iterator components = parameterForm.cellIterator();
                    while (components.hasNext()) {
                        CellElement cellWidget = (CellElement) components.next();
                        Object value = cellWidget.getValue();
                        // Each ParameterRef cell in the form is replaced by its resolved
                        // parameter, which is also recorded as a shown parameter.
                        if (value instanceof ParameterRef) {   //cellWidget是参数控件
                            value = ((ParameterRef) value).toParameter(paras);
                            cellWidget.setValue(value);
                            shownParameterList.add(value);
                        }
                    }
                    // This branch returns true even when the form holds no ParameterRef cells.
                    return true;
                } else {
                    Set set = new HashSet();
                    List paraList = this.getOriginalParametersList();

                    for (int i = 0; i < paraList.size(); i++) {
                        Parameter[] parameters = (Parameter[]) paraList.get(i);
                        for (int j = 0; j < parameters.length; j++) {
                            Parameter p = parameters[j];
                            String name = p.getName();
                            // Names are de-duplicated across reports, but only shown parameters
                            // enter the set. For example, a hidden "year" in report 0 does not
                            // block a shown "year" in report 1. A shown parameter whose value
                            // already exists in some request map is still recorded in the set, so
                            // later same-named parameters are skipped.
                            if (p.isShown() && set.add(name) && this.getRawParameterValue(p.getName()) == null) {
                                shownParameterList.add(p);
                            }
                        }
                    }
                }
            }
        }

        return shownParameterList.size() > 0;
    }

    public List getOriginalParametersList() {
        List list = new ArrayList();
        // A report whose getParameters throws is logged and skipped, so positions in the result
        // can fall out of line with reportList.
        for (int i = 0; i < reportList.size(); i++) {
            try {
                list.add(((Report) this.reportList.get(i)).getParameters());
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return list;
    }


    private Object getRawParameterValue(Object keyName) {
        // Maps are searched in list order, and the first non-null value wins.
        for (int i = 0; i < paraMapList.size(); i++) {
            Object value = ((Map) paraMapList.get(i)).get(keyName);
            if (value != null) {
                return value;
            }
        }
        return null;
    }


    /**
     * 获取当前的WorkBook非执行后的WorkBook
     */
    public WorkBook getOriginalWorkBook() {
        // A new workbook is built on every call, holding the unexecuted reports.
        WorkBook workBook = new WorkBook();
        for (int i = 0; i < this.reportList.size(); i++) {
            addReportIntoWorkBook(workBook, (Report) this.reportList.get(i), null);
        }
        return workBook;
    }

    /**
     * 获取ReportWebAttr,仅仅是一个报表
     */
    public ReportWebAttr getReportWebAttr() {
        ReportWebAttr rwa = null;
        // The first report's web attributes are used only if they specify a toolbar; otherwise the
        // global config attributes are returned.
        if (this.reportList.size() > 0) {
            rwa = ((Report) this.reportList.get(0)).getReportWebAttr();
        }
        if (rwa == null || !rwa.isSpecifiedToolbar()) {
            rwa = FRContext.getConfigManager().getReportWebAttr();
        }
        return rwa;
    }

    /**
     * 获取ReportSettings
     */
    public ReportSettings getReportSettings() {
        ReportSettings rs = null;
        // Falls back to a default ReportSettings when there are no reports or the first report has
        // none.
        if (this.reportList.size() > 0) {
            rs = ((Report) this.reportList.get(0)).getReportSettings();
        }
        if (rs == null) {
            rs = new ReportSettings();
        }
        return rs;
    }

    /**
     * 获取当前的WorkBook
     */
    public WorkBook getExecutedWorkBook() {
        // paraMapList must hold at least as many maps as reportList has reports. The write flag
        // chooses execute4Write over execute.
        if (executedWorkBook == null) {
            executedWorkBook = new WorkBook();
            for (int i = 0, size = this.reportList.size(); i < size; i++) {
                Report report = (Report) this.reportList.get(i);

                Map paraMap = (Map) this.paraMapList.get(i);

                Report executedReport;
                if (write) {
                    executedReport = report.execute4Write(paraMap);
                } else {
                    executedReport = report.execute(paraMap);
                }
                addReportIntoWorkBook(executedWorkBook, executedReport, null);
            }
        }

        return executedWorkBook;
    }

    private void addReportIntoWorkBook(WorkBook workBook, Report report, String sheetName) {
        // A null report or workbook is silently skipped.
        if (report == null || workBook == null) return;

        // Nested workbooks are flattened recursively and keep their own sheet names. A plain
        // report with no name is named by the current sheet count, e.g. "2" for the third sheet.
        if (report instanceof WorkBook) {
            for (int i = 0; i < ((WorkBook) report).getReportCount(); i++) {
                addReportIntoWorkBook(workBook, ((WorkBook) report).getReport(i), ((WorkBook) report).getSheetName(i));
            }
        } else {
            if (sheetName == null) {
                sheetName = workBook.getReportCount() + "";
            }
            workBook.addReport(sheetName, report);
        }
    }


    /**
     * 在分页预览的时候判断是否有前一页
     */
    public boolean hasPreviousReportPage(int pageIndex) {
        this.initReportPageIterator();

        // Only cached pages are counted: the result is true for indices 1 through size.
        return pageIndex > 0 && pageIndex <= reportPageList.size();
    }

    public boolean hasNextReportPage(int pageIndex) {
        this.initReportPageIterator();

        // At the last cached page the answer comes from the live iterator. Before it the answer is
        // true, and past it the answer is false.
        if (pageIndex == reportPageList.size() - 1) {
            return reportPageIterator.hasNext();
        } else {
            return pageIndex < reportPageList.size() - 1;
        }
    }


    /**
     * Counts cached pages only, so it stays 0 until getIndexAndReportPage first misses the cache.
     */
    public int getAccessedReportPageSize() {
        return this.reportPageList.size();
    }

    /**
     * 根据当前的数组大小修正index
     */
    public IndexAndReportPage getIndexAndReportPage(int index) {
        // A negative index yields null.
        if (index < 0) {
            return null;
        }
        this.initReportPageIterator();

        if (index < reportPageList.size()) {
            return new IndexAndReportPage(index, (ReportPage) reportPageList.get(index));
        } else {
            // On a cache miss the whole iterator is drained, not just up to the index, so the
            // first miss generates every page.
            while (reportPageIterator.hasNext()) {
                reportPageList.add(reportPageIterator.next());
            }
            // An index past the end is clamped to the last page, e.g. 10 pages and index 25 gives
            // 9.
            index = index < reportPageList.size() ? index : reportPageList.size() - 1;

            // 这里修正总页数
            final int totalPages = reportPageList.size();
            // Each page learns the total only now, once every page is known.
            for (int i = 0; i < reportPageList.size(); i++) {
                ReportPage reportPage = (ReportPage) reportPageList.get(i);
                reportPage.setTotalPages(totalPages);

            }
            return new IndexAndReportPage(index, (ReportPage) reportPageList.get(index));
        }
    }

    public int addReportPageImage(Image reportPageImage) {
        this.reportPageImageList.add(reportPageImage);
        //返回的index是列表最后一项的index，而不是列表的大小。
        return this.reportPageImageList.size() - 1;
    }

    public Image getReportPageImage(int index) {
        return (Image) this.reportPageImageList.get(index);
    }

    public void clearReportPageImages() {
        int size = this.reportPageImageList.size();
        for (int i = 0; i < size; i++) {
            // Slots are overwritten rather than removed so earlier indices stay valid and new
            // images keep appending after them.
            this.reportPageImageList.set(i, NullImage.getNullImageInstance());
        }
    }


    public int addSerializable(String sfilename, byte[] sbytes) {
        this.sfilenameList.add(sfilename);
        this.serializableList.add(sbytes);
        // Both lists grow together, so this index addresses both the name and the bytes.
        return this.serializableList.size() - 1;
    }

    public String getSerializableName(int index) {
        return (String) this.sfilenameList.get(index);
    }

    public byte[] getSerializable(int index) {
        return (byte[]) this.serializableList.get(index);
    }

    public void clearSerializable() {
        // Unlike the images, these lists are emptied outright, so indices handed out earlier
        // become invalid.
        this.sfilenameList.clear();
        this.serializableList.clear();
    }


    /**
     * Resets paging only; the executed workbook, dictionaries and serialized data are kept, and
     * the next page access starts a fresh iterator.
     */
    public synchronized void clearReportPage() {
        if (reportPageList != null) {
            reportPageList.clear();
        }

        this.clearReportPageImages();
        reportPageIterator = null;
    }

    /**
     * 添加报表所使用到的据源字典，并记住它的顺序。
     *
     * @param dict 字典
     * @param repeat 未使用
     * @return 返回此据源字典所在的位置
     */
    public int getDictionaryIndex(Dictionary dict, boolean repeat) {
        // indexOf matches by equals, so an equal dictionary added again reuses its existing index.
        int index = dictList.indexOf(dict);
        if (index < 0) {
            dictList.add(dict);
            index = dictList.size() - 1;
        }
        return index;
    }

    /**
     * 获得此页的据源字典
     *
     * @param index 位置索引
     * @return 对应的据源字典
     */
    public Dictionary getDictionary(int index) {
        // Returns null for any index outside 0 to size - 1.
        return dictList.size() > index && index > -1 ? (Dictionary) dictList.get(index) : null;
    }

    public void clearDictList() {
        dictList.clear();
    }


    /**
     * Like clearReportPage, but it also drops serialized data and the executed workbook, so the
     * reports run again with the current parameter maps.
     */
    public synchronized void clearContent() {
        if (reportPageList != null) {
            reportPageList.clear();
        }

        this.clearReportPageImages();
        this.clearSerializable();
        reportPageIterator = null;
        executedWorkBook = null;
    }

    public synchronized void release() {
        clearContent();

        clearDictList();

        // These are the same list objects that were given to the constructor.
        reportPathList.clear();
        reportList.clear();
        if (shownParameterList != null) {
            shownParameterList.clear();
        }
        paraMapList.clear();
    }

    /**
     * 进行缓存页面集合.
     *
     * @return 可以遍历的缓存结果集
     */
    public Iterator toReportPageIterator() {
        // Each call returns a new iterator that starts at page 0 and reads through this session's
        // cache.
        return new SessionInfoReportPagesIterator(this);
    }

    /**
     * 是否是为了打印
     * */
    public boolean isGenPDF4Print() {
        return isGenPDF4Print;
    }

    /**
     * 设置如果采用PDF的输出方式，则是否是为了打印而生成的PDF，还是为了预览而生成的PDF。
     *
     * @param genPDF4Print 生成是否是为了打印
     * */
    public void setGenPDF4Print(boolean genPDF4Print) {
        isGenPDF4Print = genPDF4Print;
    }

    public List getParaMapList() {
        return paraMapList;
    }


    /**
     * 用于替换已清除的页面图片的空图片
     */
    private static class NullImage extends Image {
        /**
         * Shared placeholder created on first request; the method is synchronized so only one
         * instance is ever made.
         */
        private static NullImage nullImage = null;


        public static synchronized NullImage getNullImageInstance() {
            if (nullImage == null) {
                nullImage = new NullImage();
            }

            return nullImage;
        }

        /**
         * The placeholder has zero width and height, and no graphics, source or properties.
         */
        public void flush() {
        }

        public Graphics getGraphics() {
            return null;
        }

        public int getHeight(ImageObserver observer) {
            return 0;
        }

        public Object getProperty(String name, ImageObserver observer) {
            return null;
        }

        public ImageProducer getSource() {
            return null;
        }

        public int getWidth(ImageObserver observer) {
            return 0;
        }
    }


    private static class SessionInfoReportPagesIterator implements Iterator {
        /**
         * Index of the next page that next() will return.
         */
        private int pageIndex = 0;

        private SessionIDInfor sessionIDInfor;

        public SessionInfoReportPagesIterator(SessionIDInfor sessionIDInfor) {
            this.sessionIDInfor = sessionIDInfor;
        }

        public boolean hasNext() {
            // pageIndex is the next page to hand out, so it asks whether a page follows pageIndex -
            // 1. For the first call that is -1, which only returns true when the cache is
            // non-empty or -1 equals size - 1, i.e. the cache is empty and the iterator has pages.
            return sessionIDInfor.hasNextReportPage(pageIndex - 1);
        }

        public Object next() {
            // Advances the index even past the end. Because getIndexAndReportPage clamps, calling
            // next after hasNext has returned false repeats the last page.
            return sessionIDInfor.getIndexAndReportPage(pageIndex++).getReportPage();
        }

        /**
         * Does nothing; pages stay in the session cache.
         */
        public void remove() {

        }
    }

}
