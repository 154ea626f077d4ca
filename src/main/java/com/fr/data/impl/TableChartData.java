/*
 * Turns the rows of a TableData into a grid of category and series labels, each cell holding its
 * own copy of a DataFunction that accumulates that cell's values. The constructor picks one of
 * three layouts: one label column with several value columns (one series per value column), two
 * label columns with one value column (the second label column's values become the series), or one
 * label column with one value column (a single series named after that column). Nothing is read
 * from the table until the first label, count or value getter calls checkInData. That call fills
 * both label sets and valueFunctionMap in one pass, sorts the labels, releases the table and
 * caches the result for every later call.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.util.ListSet;
import com.fr.chart.plot.PlotUtils;
import com.fr.data.AbstractChartData;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.util.SortOrder;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class TableChartData extends AbstractChartData {

    /**
     * Column whose row values become the category (x axis) labels in all three layouts.
     */
    private int categoryLabelIndex;//categoryList's label Index
    /**
     * Column read per row as the series label in the two-label layout; in the single-series layout
     * it only supplies the column name for the series label.
     */
    private int seriesIndex;//summay报表的列表字段
    /**
     * Value columns of the multi-column layout, each turned into its own series.
     */
    private int[] seriesIndexArray;
    private int summaryColumnIndex = -1;//统计列的index
    private int[] summaryColumnIndexArray = new int[]{-1};
    /**
     * Prototype functions, cloned once per category and series pair. A length of 1 selects the
     * single-function branch of checkInData; it stays null when the constructor returns early.
     */
    private DataFunction[] summaryFunctionArray;
    private ListSet categoryLabelListSet = new ListSet();
    private ListSet seriesLabelListSet = new ListSet();
    private SortOrder categorySortOrder;//分类标签的排序
    private SortOrder seriesSortOrder;//系列标签的排序

    /**
     * Maps each XlabelSeriesMultiKey to the cloned DataFunction that accumulates that grid cell.
     */
    private Map valueFunctionMap = new HashMap();
    /**
     * Set once checkInData has run, so the table is read only once per instance.
     */
    private boolean isCheckedIn = false;

    private TableData baseTableData;
    /**
     * True only in the single label, single value layout; it changes how series labels are built
     * and caps getSeriesCount at 1.
     */
    private boolean isthird = false;

    /**
     * Empty label or cell arrays leave every field at its default, so checkInData finds no
     * functions and all counts are 0. For example, labelIndexs {0, 2} with cellIndexs {3} goes to
     * secondChartData, which needs at least two sort orders. Only the first cell index and
     * function are used there.
     */
    public TableChartData(TableData tableData, int[] labelIndexs, SortOrder[] labelSortOrders, int[] cellIndexs, DataFunction[] cellFunctions) {
        if (labelIndexs.length <= 0 || cellIndexs.length <= 0) {
            return;
        }
        if (labelIndexs.length == 1) {
            if (cellIndexs.length == 1) {
                thirdChartData(tableData, labelIndexs[0], labelSortOrders[0], cellIndexs[0], cellFunctions[0]);
            } else {
                firstChartData(tableData, labelIndexs[0], labelSortOrders[0], cellIndexs, cellFunctions);
            }
        } else {
            secondChartData(tableData, labelIndexs, labelSortOrders, cellIndexs[0], cellFunctions[0]);
        }
    }

    public TableData getBaseTableData() {
        return this.baseTableData;
    }

    /**
     * Stores the value columns as both the series columns and the summary columns. checkInData
     * reads summaryFunctionArray[curCol] for every value column, so cellFunctions needs at least
     * as many entries as cellIndexs.
     */
    private void firstChartData(TableData tplTableData, int labelIndexs, SortOrder labelSortOrders, int[] cellIndexs, DataFunction[] cellFunctions) {
        this.baseTableData = tplTableData;
        this.categorySortOrder = labelSortOrders;
        setCategoryLabelIndex(labelIndexs);
        setSeriesIndexArray(cellIndexs);
        setSummaryColumnIndexArray(cellIndexs);
        setSummaryFunctionArray(cellFunctions);
    }

    /**
     * Only one value column and one function are kept. The first two label columns and sort orders
     * drive categories and series.
     */
    private void secondChartData(TableData tplTableData, int[] labelIndexs, SortOrder[] labelSortOrders, int cellIndexs, DataFunction cellFunctions) {
        this.baseTableData = tplTableData;
        this.categorySortOrder = labelSortOrders[0];
        this.seriesSortOrder = labelSortOrders[1];
        setCategoryLabelIndex(labelIndexs[0]);
        setSeriesIndex(labelIndexs[1]);
        setSummaryColumnIndex(cellIndexs);
        setSummaryFunctionArray(new DataFunction[]{cellFunctions});
    }

    /**
     * The value column doubles as seriesIndex, whose column name becomes the one series label.
     */
    private void thirdChartData(TableData tplTableData, int labelIndexs, SortOrder labelSortOrders, int cellIndexs, DataFunction cellFunctions) {
        this.isthird = true;
        this.baseTableData = tplTableData;
        this.categorySortOrder = labelSortOrders;
        setCategoryLabelIndex(labelIndexs);
        setSeriesIndex(cellIndexs);
        setSummaryColumnIndex(cellIndexs);
        setSummaryFunctionArray(new DataFunction[]{cellFunctions});
    }

    public int getCategoryLabelIndex() {
        return this.categoryLabelIndex;
    }

    public void setCategoryLabelIndex(int index) {
        this.categoryLabelIndex = index;
    }

    public int getSeriesIndex() {
        return this.seriesIndex;
    }

    public void setSeriesIndex(int index) {
        this.seriesIndex = index;
    }

    public int[] getSeriesIndexArray() {
        return this.seriesIndexArray;
    }

    public void setSeriesIndexArray(int[] indexs) {
        this.seriesIndexArray = indexs;
    }

    public int getSummaryColumnIndex() {
        return this.summaryColumnIndex;
    }

    public void setSummaryColumnIndex(int arrays) {
        this.summaryColumnIndex = arrays;
    }

    public int[] getSummaryColumnIndexArray() {
        return this.summaryColumnIndexArray;
    }

    public void setSummaryColumnIndexArray(int[] arrays) {
        this.summaryColumnIndexArray = arrays;
    }

    public DataFunction[] getSummaryFunctionArray() {
        return this.summaryFunctionArray;
    }

    /**
     * Nulls are swapped for NoneFunction in the caller's own array, which is then stored without a
     * copy.
     */
    public void setSummaryFunctionArray(DataFunction[] functions) {
        int len = functions.length;
        for (int i = 0; i < len; i++) {
            if (functions[i] == null) {
                functions[i] = new NoneFunction();
            }
        }

        this.summaryFunctionArray = functions;
    }

    public int getCategoryLabelCount() {
        checkInData();
        if (this.categoryLabelListSet == null) {
            return 0;
        } else {
            return this.categoryLabelListSet.size();
        }
    }

    /**
     * In the single-series layout every row yields the same series label, so the count is capped
     * at one.
     */
    public int getSeriesCount() {//series 就是自定义字段
        checkInData();
        if (this.seriesLabelListSet == null) {
            return 0;
        } else {
            if (isthird) {
                return Math.min(this.seriesLabelListSet.size(), 1);
            }
            return this.seriesLabelListSet.size();
        }
    }

    public Object getCategoryLabel(int index) {
        checkInData();
        Object object = ((ObjectName) this.categoryLabelListSet.get(index)).getObjectThing();
        // Blank cells are stored under a placeholder name starting with NULL_VALUE; callers see
        // them as empty text.
        if (object.toString().startsWith(NULL_VALUE)) {
            return "";
        } else {
            return object;
        }
    }

    public Object getSeriesLabel(int index) {
        checkInData();
        return ((ObjectName) this.seriesLabelListSet.get(index)).getObjectThing();
    }

    /**
     * Looks up the cell's function using the stored label objects. A category and series pair that
     * never occurred in any row gives null.
     */
    private Object innerGetValueAt(int seriesindex, int categoryindex) {
        checkInData();
        XlabelSeriesMultiKey key = getXlabelSeriesMultiKey((ObjectName) this.categoryLabelListSet.get(categoryindex), (ObjectName) this.seriesLabelListSet.get(seriesindex));

        DataFunction fun = (DataFunction) this.valueFunctionMap.get(key);

        if (fun == null) {
            return null;
        }

        return fun.getResult();
    }

    /**
     * A missing cell counts as 0 and numbers pass through unchanged. Other results are parsed from
     * their text, so "12.5" gives 12.5. When parsing fails, the same result is handed to
     * PlotUtils.dateToNumber.
     */
    public Number getValueAt(int seriesindex, int categoryindex) {
        Object result = innerGetValueAt(seriesindex, categoryindex);
        if (result == null) {
            return new Integer(0);
        }
        if (result instanceof Number) {
            return (Number) result;
        } else {
            try {//如果要字符串强制转换成number
                return Double.valueOf(Utils.objectToString(result));
            } catch (Exception e) {
                //result instanceOf Date
                return PlotUtils.dateToNumber(this.innerGetValueAt(seriesindex, categoryindex));
            }
        }
    }

    /**
     * Returns the raw function result, which may be null or non-numeric.
     */
    public Object getRangeLabel(int seriesindex, int categoryindex) {
        return innerGetValueAt(seriesindex, categoryindex);
    }

    private void checkInData() {
        if (isCheckedIn) {
            return;
        }

        // Clearing first means each label list and the map are rebuilt from empty.
        this.categoryLabelListSet.clear();
        this.seriesLabelListSet.clear();
        this.valueFunctionMap.clear();

        if (summaryFunctionArray == null) {
            this.isCheckedIn = true;
            return;
        }

        TableData data = getBaseTableData();

        try {

            // A single prototype function comes from the two-label and single-series layouts. Both
            // read one label pair per row.
            if (summaryFunctionArray.length == 1) {
                int cnt = data.getRowCount();

                for (int curRow = 0; curRow < cnt; curRow++) {
                    Object xlabelobject = data.getValueAt(curRow, categoryLabelIndex);
                    Object seriesobject = data.getValueAt(curRow, seriesIndex);
                    ObjectName xlabelObjectName = new ObjectName(xlabelobject);
                    ObjectName seriesObjectName;
                    // The series label is the column name, wrapped in the function's display name
                    // unless the function is NoneFunction. A display name D and column C give
                    // "D[C]".
                    if (this.isthird) {
                        StringBuffer sb = new StringBuffer();
                        if (!(summaryFunctionArray[0] instanceof NoneFunction)) {
                            sb.append(DataUtils.getFunctionDisplayName(this.summaryFunctionArray[0]));
                            sb.append("[");
                        }

                        sb.append(data.getColumnName(seriesIndex));

                        if (!(summaryFunctionArray[0] instanceof NoneFunction)) {
                            sb.append("]");
                        }
                        seriesObjectName = new ObjectName(sb.toString());

                    } else {
                        seriesObjectName = new ObjectName(seriesobject);
                    }
                    XlabelSeriesMultiKey key = getXlabelSeriesMultiKey(xlabelObjectName, seriesObjectName);
                    DataFunction fun = (DataFunction) valueFunctionMap.get(key);
                    // The first row seen for a pair registers both labels and clones a fresh
                    // accumulator for it. If cloning fails the row is skipped, but its labels are
                    // already registered.
                    if (fun == null) {
                        categoryLabelListSet.add(xlabelObjectName);
                        seriesLabelListSet.add(seriesObjectName);
                        try {
                            fun = (DataFunction) summaryFunctionArray[0].clone();
                        } catch (CloneNotSupportedException ex) {
                            continue;
                        }

                        this.valueFunctionMap.put(key, fun);
                    }

                    // An out-of-range summary column leaves the cell's function with no data. A
                    // NullPointerException while adding a value skips only that row.
                    if (summaryColumnIndex >= 0 && summaryColumnIndex < data.getColumnCount()) {
                        try {
                            fun.addData(data.getValueAt(curRow, summaryColumnIndex));
                        } catch (NullPointerException ex1) {
                            continue;
                        }
                    }
                }
            } else {
                // Multi-column layout: each row feeds every value column, and each column is its
                // own series labelled by its name and function.
                int colCount = this.seriesIndexArray.length;

                int rowCount = data.getRowCount();
                for (int curRow = 0; curRow < rowCount; curRow++) {
                    Object xlabelobject = data.getValueAt(curRow, categoryLabelIndex);

                    ObjectName xlabelObjectName = new ObjectName(xlabelobject);

                    for (int curCol = 0; curCol < colCount; curCol++) {

                        StringBuffer sb = new StringBuffer();
                        if (!(this.summaryFunctionArray[curCol] instanceof NoneFunction)) {
                            sb.append(DataUtils.getFunctionDisplayName(this.summaryFunctionArray[curCol]));
                            sb.append("[");
                        }
                        sb.append(data.getColumnName(seriesIndexArray[curCol]));

                        if (!(summaryFunctionArray[curCol] instanceof NoneFunction)) {
                            sb.append("]");
                        }

                        ObjectName seriesObjectName = new ObjectName(sb.toString());

                        XlabelSeriesMultiKey key = getXlabelSeriesMultiKey(xlabelObjectName, seriesObjectName);
                        DataFunction fun = (DataFunction) valueFunctionMap.get(key);
                        if (fun == null) {
                            categoryLabelListSet.add(xlabelObjectName);
                            seriesLabelListSet.add(seriesObjectName);
                            try {
                                fun = (DataFunction) summaryFunctionArray[curCol].clone();
                            } catch (CloneNotSupportedException ex) {
                                continue;
                            }

                            this.valueFunctionMap.put(key, fun);
                        }

                        // Here the series column itself supplies the value added to the cell.
                        fun.addData(data.getValueAt(curRow, seriesIndexArray[curCol]));
                    }
                }

            }

        } catch (TableDataException ex) {
            // A TableDataException stops the scan. The cells gathered so far are kept, sorted and
            // marked as loaded like a full result.
            FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
        } finally {
            try {
                // The table is released whether the scan finished or failed.
                data.release();
            } catch (Exception ex1) {
                FRContext.getLogger().log(Level.WARNING, ex1.getMessage(), ex1);
            }
        }

        // Sorting runs after the scan, so until then labels stay in the order their first row
        // appeared.
        sortLabels(this.categoryLabelListSet, this.categorySortOrder);
        sortLabels(this.seriesLabelListSet, this.seriesSortOrder);
        this.isCheckedIn = true;
    }

    /**
     * Order 1 sorts the labels ascending and order 2 descending, blank labels counting as empty
     * text; a null or any other order keeps them in first-seen order.
     */
    private void sortLabels(ListSet labelListSet, SortOrder sortOrder) {
        if (sortOrder == null || (sortOrder.getOrder() != 1 && sortOrder.getOrder() != 2)) {
            return;
        }
        final boolean ascending = sortOrder.getOrder() == 1;
        // Sorted in a separate list, then written back by clearing and re-adding, since the set
        // itself is not sorted in place.
        List labels = new ArrayList(labelListSet);
        Collections.sort(labels, new Comparator() {
            public int compare(Object o1, Object o2) {
                Object object1 = ((ObjectName) o1).getObjectThing();
                Object object2 = ((ObjectName) o2).getObjectThing();
                int i = ComparatorUtils.compare(object1.toString().startsWith(NULL_VALUE) ? "" : object1,
                        object2.toString().startsWith(NULL_VALUE) ? "" : object2);
                return ascending ? i : 0 - i;
            }
        });
        labelListSet.clear();
        labelListSet.addAll(labels);
    }

    private XlabelSeriesMultiKey getXlabelSeriesMultiKey(ObjectName xlabelobject, ObjectName seriesobject) {
        return new XlabelSeriesMultiKey(xlabelobject, seriesobject);
    }

    /**
     * Hash key for one grid cell. It is equal to another key only when both its category and its
     * series ObjectName match by ComparatorUtils.equals.
     */
    class XlabelSeriesMultiKey implements Serializable {//2*2数组的hashkey

        private ObjectName XlabelObjectName;
        private ObjectName SeriesMultiName;

        public XlabelSeriesMultiKey(ObjectName xlabelobject, ObjectName seriesobject) {
            setXlabelObjectName(xlabelobject);
            setSeriesMultiName(seriesobject);
        }

        public ObjectName getXlabelObjectName() {
            return this.XlabelObjectName;
        }

        public void setXlabelObjectName(ObjectName objectname) {
            this.XlabelObjectName = objectname;
        }

        public ObjectName getSeriesMultiName() {
            return this.SeriesMultiName;
        }

        public void setSeriesMultiName(ObjectName objectname) {
            this.SeriesMultiName = objectname;
        }

        /**
         * The hash sums both label hashes, so equal keys get equal hashes as long as each
         * ObjectName's hash matches its equality.
         */
        public int hashCode() {
            return this.XlabelObjectName.hashCode() + this.SeriesMultiName.hashCode();
        }

        public boolean equals(Object o) {
            if (!(o instanceof XlabelSeriesMultiKey)) {
                return false;
            }

            XlabelSeriesMultiKey p = (XlabelSeriesMultiKey) o;

            return ComparatorUtils.equals(p.getXlabelObjectName(), this.getXlabelObjectName()) && ComparatorUtils.equals(p.getSeriesMultiName(), this.getSeriesMultiName());

        }

        public String toString() {
            return new StringBuffer().append(this.getXlabelObjectName().toString()).append(" ").append(this.getSeriesMultiName().toString()).toString();
        }

    }
    /**
     * Prefix for generated names of blank labels; getCategoryLabel and sortLabels detect blanks by
     * it.
     */
    private static final String NULL_VALUE = "_N_U_L_L_V_A_L_U_E_$";
    /**
     * Shared counter that gives each blank value a different suffix within one chart-data
     * instance.
     */
    private int null_index = 0;

    /**
     * Wraps one label value and compares and hashes by that value. This lets equal cell values
     * from different rows land on the same category or series.
     */
    class ObjectName implements Serializable {

        private Object objectThing;

        public ObjectName(Object object) {
            setObjectThing(object);
        }

        public Object getObjectThing() {
            return this.objectThing;
        }

        public int hashCode() {
            return this.objectThing.hashCode();
        }

        public void setObjectThing(Object object) {
            // Every null or whitespace-only value gets a new name, such as the prefix plus "0" and
            // then plus "1". Two blank rows therefore become two separate categories instead of
            // merging into one.
            if (object == null || object.toString().trim().length() == 0) {
                StringBuffer name = new StringBuffer(NULL_VALUE);
                name.append(null_index);
                null_index++;
                this.objectThing = name.toString();
            } else {
                this.objectThing = object;
            }
        }

        public boolean equals(Object o) {

            return ((o instanceof ObjectName) && ComparatorUtils.equals(((ObjectName) o).getObjectThing(), getObjectThing()));

        }

        /**
         * objectThing is never null after setObjectThing, so this branch only guards direct field
         * changes.
         */
        public String toString() {
            if (objectThing == null) {
                return "";
            }
            StringBuffer strbuf = new StringBuffer();
            strbuf.append(objectThing.toString());
            return strbuf.toString();
        }
    }
}
