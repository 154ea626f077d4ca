/*
 * Gathers report parameters from several sources: the current environment, the global
 * configuration, the report's parameter attributes, and the table data and dictionaries referenced
 * by cells and float elements. It also parses `[?name|default?]` placeholders out of query text
 * and prunes stale entries from a custom processor's unit map. The table-data collection works in
 * two steps: `collectValueTableData` and `addDictParameterToList` first fill a shared
 * name-to-`TableData` map, and only then are the parameters read from that map.
 * `refreshParameterProcessor` reuses the same collectors to decide which unit-processor keys are
 * still backed by a parameter.
 */
package com.fr.report.core;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.chart.core.ChartPainter;
import com.fr.data.Dictionary;
import com.fr.data.TableData;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.impl.NameDictionary;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.report.CellElement;
import com.fr.report.FloatElement;
import com.fr.report.Report;
import com.fr.report.ReportParameterAttr;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.cellElement.core.DSColumn;
import com.fr.report.parameter.CustomParameterProcessor;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ParameterProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for parameter related work, 如解析模板参数等.
 *
 */
public class ParameterHelper {
    /**
     * 查询[?para?]的基本Pattern，DefaultValue将在后续的analyzeParametersFromQuery中处理
     */
    private static final Pattern defaultParaPattern = Pattern.compile("\\[\\?[^\\]\\?]*\\?\\]");

    /**
     * Constructor
     */
    private ParameterHelper() {
    }

    /**
     * parameterMap 包含环境中的变量 还包含sql中的所有参数
     *
     * @param parameterMap 预备的parameterMap
     * @return Map 处理之后的parameter,for calculate
     */
    public static Map preparedParaMap(Map parameterMap, Report report) {
        //判断Map不要为null.
        if (report == null || parameterMap == null) {
            // A null report or map gives null rather than an empty map, so callers must check the
            // result.
            return null;
        }
        // If the environment lookup fails, the error is logged and the method continues without
        // the environment values.
        try {
            //put the environment参数, 如果前台显式给出，则不用环境值
            Parameter[] ps = FRContext.getCurrentEnv().getReportParameters(report);
            for (int i = 0; i < ps.length; i++) {
                // Keys the caller already supplied win over environment values; the caller's map
                // is modified in place.
                if (!parameterMap.containsKey(ps[i].getName())) {
                    parameterMap.put(ps[i].getName(), ps[i].getValue());
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
        }
        ReportParameterAttr attr = report.getReportParameterAttr();
        if (attr != null && attr.getParameterProcessor() != null) {
            // The processor may return a different map, and that map is what the method returns.
            parameterMap = attr.getParameterProcessor().process(parameterMap);
        }
        return parameterMap;
    }

    public static Parameter[] analyzeParametersFromQuery(String query, List reconList) {
        // Parameters found through this overload are given type 0.
        return analyzeParametersFromQuery(query, reconList, 0);
    }

    /**
     * 从一段字符串中提取出参数来，注意这里是根据[?para|defaultValue?]这样的pattern 同名参数只返回第一个
     * 新参数用new Parameter(paraName, defaultValue)创建；paras不为null时把拆分后的字符串片段依次添加到paras中
     *
     * @param query  字符串
     * @param paras  字符串片段列表
     * @param index  参数的类型
     * @return 返回新增加的参数
     */
    public static Parameter[] analyzeParametersFromQuery(String query, List paras, int index) {
        List fps = new ArrayList();
        // The pattern matches `[?`, then any run of characters other than `]` and `?`, then `?]`;
        // in `a=[?x|1?] and b=[?y?]` it finds `[?x|1?]` and `[?y?]`.
        Matcher j = defaultParaPattern.matcher(query);
        int start = 0;
        //匹配所有的[?para|defaultValue?]
        while (j.find()) {
            // This is the literal text between the previous placeholder and this one; it is empty
            // when two placeholders touch.
            String beforeHold = query.substring(start, j.start());
            if (paras != null && beforeHold != null && beforeHold.length() > 0) {
                //如果当前区域的String不为空,增加一项String
                paras.add(beforeHold);
            }
            start = j.end();
            //取得[?...?]中间的部分
            String content = j.group().replaceAll("[\\[\\?\\?\\]]", "");//过滤掉[?和?]
            //如果[??]中间不为空
            String[] paraDefInfo = content.split("\\|");
            // A placeholder with an empty name, such as `[??]` or `[?|1?]`, is skipped. Since
            // start has already moved past it, its text appears neither in paras nor in the
            // trailing piece.
            if (paraDefInfo == null || paraDefInfo.length < 0 || paraDefInfo[0].length() <= 0) {
                continue;
            }
            //paraDefInfo[0]是参数名称，后面是默认值
            String paraName = paraDefInfo[0].replaceAll("[\\r\\n, \\n]*", "");
            boolean isFind = false;
            //查找是否出现过
            for (int m = 0; m < fps.size(); m++) {
                if (ComparatorUtils.equals(paraName, ((Parameter) fps.get(m)).getName())) {
                    isFind = true;
                    break;
                }
            }
            Parameter para = null;
            // `String.split` drops trailing empty pieces, so `x|` also yields one piece and gets
            // the default `""`. For `x|1|2`, only `1` is used.
            if (paraDefInfo.length == 1) {
                //省略"|"时默认值统一存成""
                para = new Parameter(paraName, "");
            } else {
                para = new Parameter(paraName, paraDefInfo[1]);
            }
            para.setType(index);
            if (paras != null) {
                // The placeholder is written back without its default, and this happens even when
                // the name is a duplicate.
                paras.add("[?" + paraName + "?]");
            }
            // Only the first occurrence of a name produces a Parameter; its default wins over
            // later ones.
            if (!isFind) {
                fps.add(para);
            }
        }
        if (paras != null) {
            // The tail after the last match is always added, even when empty; with no matches it
            // is the whole query.
            paras.add(query.substring(start, query.length()));
        }
        return (Parameter[]) fps.toArray(new Parameter[fps.size()]);
    }

    /**
     * 从Global配置中自动收集过来
     *
     * @param list 列表
     */
    public static void addGlobal_ParameterToList(List list) {
        Parameter[] globalPlist = FRContext.getConfigManager().getGlobal_Parameters();
        if (globalPlist != null) {
            // A null global parameter array adds nothing.
            list.addAll(Arrays.asList(globalPlist));
        }
    }

    /**
     * The report's own parameters are added first; when jpb is true, the non-null parameters of a
     * `CustomParameterProcessor` follow. Other processor types contribute nothing.
     */
    public static void addReportParameterAttrToList(List list, ReportParameterAttr rpattr, boolean jpb) {
        if (rpattr == null) {
            return;
        }
        //返回该Report对应的参数
        int count = rpattr.getParameterCount();
        for (int j = 0; j < count; j++) {
            list.add(rpattr.getParameter(j));
        }
        //把自定义参数加进去
        if (jpb) {
            ParameterProcessor pp = rpattr.getParameterProcessor();
            Parameter[] customParameters;
            if (pp instanceof CustomParameterProcessor) {
                customParameters = ((CustomParameterProcessor) pp).getParameters();
                if (customParameters != null && customParameters.length > 0) {
                    for (int j = 0; j < customParameters.length; j++) {
                        if (customParameters[j] != null) {
                            list.add(customParameters[j]);
                        }
                    }
                }
            }
        }
    }

    /**
     * 获得report对应report的Parameters列表
     */
    public static void addTableDataParameterToList(List list, Report rp, boolean ismr) throws Exception {
        if (rp == null) {
            return;
        }
        // The maps are seeded with the report's own named table data and dictionaries, so
        // collected references never replace them.
        Map tableDataMap = new HashMap();
        for (Iterator motit = rp.getTableDataNameIterator(); motit.hasNext(); ) {
            String name = (String) motit.next();
            tableDataMap.put(name, rp.getTableData(name));
        }
        Map dictionaryMap = new HashMap();
        for (Iterator dictit = rp.getDictionaryNameIterator(); dictit.hasNext(); ) {
            String name = (String) dictit.next();
            dictionaryMap.put(name, rp.getDictionary(name));
        }
        // After clearing, the loops below put back every seeded entry plus the ones collected from
        // cells and dictionaries.
        if (ismr) {
            // 清掉后下面重新放回收集到的tabledata和dictionary
            rp.clearAllTableData();
            rp.clearAllDictionary();
        }
        Iterator cellit = rp.cellIterator();
        while (cellit.hasNext()) {
            CellElement ce = (CellElement) cellit.next();

            Object value = ce.getValue();
            collectValueTableData(value, tableDataMap);
            Dictionary di = CellUtils.getDictionary(ce);
            // Only named dictionaries are gathered from cells, and only when no dictionary of that
            // name is already present.
            if (di instanceof NameDictionary) {
                String name = ((NameDictionary) di).getName();
                if (dictionaryMap.get(name) == null) {
                    dictionaryMap.put(name, di);
                }
            }
        }

        // Float elements contribute table data only, not dictionaries.
        Iterator flit = rp.floatIterator();
        while (flit.hasNext()) {
            FloatElement fe = (FloatElement) flit.next();
            collectValueTableData(fe.getValue(), tableDataMap);
        }

        // Dictionaries are handled before the table-data loop, because `addDictParameterToList`
        // can add named table data that the loop must then include.
        for (Iterator diit = dictionaryMap.entrySet().iterator(); diit.hasNext(); ) {
            Map.Entry entry = (Map.Entry) diit.next();
            String name = (String) entry.getKey();
            Dictionary di = (Dictionary) entry.getValue();
            addDictParameterToList(di, tableDataMap, list);
            if (ismr) {
                rp.putDictionary(name, di);
            }
        }

        for (Iterator it = tableDataMap.keySet().iterator(); it.hasNext(); ) {
            String name = (String) it.next();
            TableData td = (TableData) tableDataMap.get(name);
            if (ismr) {
                rp.putTableData(name, td);
            }
            // Each collected table data, including placeholder `NameTableData` entries, supplies
            // its non-null parameters.
            addParametersToParameterList(list, td.getParameters());
        }
    }

    public static void refreshParameterProcessor(Report report) {
        if (report == null || report.getReportParameterAttr() == null) {
            return;
        }
        ReportParameterAttr reportParameterAttr = report.getReportParameterAttr();
        // Only a `CustomParameterProcessor` has a unit map to prune. Custom parameters are
        // excluded from the collected list (false), so a key is kept only if it names a report,
        // table-data or global parameter.
        if (reportParameterAttr.getParameterProcessor() instanceof CustomParameterProcessor) {
            List list = new ArrayList();
            ParameterHelper.addReportParameterAttrToList(list, report.getReportParameterAttr(), false);
            try {
                ParameterHelper.addTableDataParameterToList(list, report, false);
            } catch (Exception e) {
                // If table-data collection fails, the map is left untouched.
                e.printStackTrace();
                return;
            }
            ParameterHelper.addGlobal_ParameterToList(list);
            Map map = ((CustomParameterProcessor) reportParameterAttr.getParameterProcessor()).getUnitProcessorMap();
            Iterator it = map.entrySet().iterator();
            // Keys are collected first and removed after the loop, because removing through
            // `map.remove` while iterating the entry set is not allowed by the standard
            // `java.util` maps.
            List needRemove = new ArrayList();
            while (it.hasNext()) {
                String key = (String) ((Map.Entry) it.next()).getKey();
                boolean isSame = false;
                for (int i = 0; i < list.size(); i++) {
                    if (((Parameter) list.get(i)).getName().equals(key)) {
                        isSame = true;
                    }
                }
                if (isSame == false) {
                    needRemove.add(key);
                }

            }
            for (int k = 0; k < needRemove.size(); k++) {
                map.remove(needRemove.get(k));
            }
        }
    }

    /**
     * A `DSColumn` registers a `NameTableData` placeholder under its dataset name. A chart whose
     * `ChartDataDefinition` uses `NameTableData` registers that object. Existing entries are never
     * overwritten, and any other value is ignored.
     */
    public static void collectValueTableData(Object value, Map tableDataMap) {
        if (value instanceof DSColumn) {
            DSColumn dsc = (DSColumn) value;
            String name = dsc.getDSName();
            TableData td = (TableData) tableDataMap.get(name);
            if (td == null) {
                tableDataMap.put(name, new NameTableData(name));
            }
        } else if (value instanceof ChartPainter) {
            ChartPainter cp = (ChartPainter) value;
            TableData td = null;
            if (cp.getDefinition() instanceof ChartDataDefinition) {
                td = ((ChartDataDefinition) cp.getDefinition()).getTableData();
            }
            if (td != null && td instanceof NameTableData) {
                String name = ((NameTableData) td).getName();
                if (tableDataMap.get(name) == null) {
                    tableDataMap.put(name, td);
                }
            }
        }
    }

    public static void addDictParameterToList(Dictionary di, Map tableDataMap, List list) throws Exception {
        if (di == null) {
            return;
        }
        if (di instanceof TableDataDictionary) {
            TableDataDictionary tdd = (TableDataDictionary) di;
            TableData dtd = tdd.getTableData();
            // Named table data is either registered in the shared map, or the dictionary is
            // rebound to the instance already registered there, so both refer to one object. Its
            // parameters are read later from the map.
            if (dtd instanceof NameTableData) {
                String name = ((NameTableData) dtd).getName();
                TableData ntd = (TableData) tableDataMap.get(name);
                if (ntd == null) {
                    tableDataMap.put(name, dtd);
                } else {
                    tdd.setTableData(ntd);
                }
            } else {
                // Unnamed table data is not put in the map, so its parameters are added to the
                // list directly here.
                if (dtd != null) {
                    Parameter[] ps = dtd.getParameters();
                    if (ps != null) {
                        list.addAll(Arrays.asList(ps));
                    }
                }
            }
        }
    }

    public static void addParametersToParameterList(List list, Parameter[] ps) {
        if (ps == null) {
            return;
        }
        // Null entries are skipped; duplicates are kept.
        for (int i = 0; i < ps.length; i++) {
            Parameter p = ps[i];
            if (p != null) {
                list.add(p);
            }
        }
    }

    /**
     * Returns clone of parameters array
     *
     * @param parameters parameter array
     * @return cloned parameter array
     * @throws CloneNotSupportedException if no clone support
     */
    public static Parameter[] cloneParameters(Parameter[] parameters) throws CloneNotSupportedException {
        if (parameters == null) {
            return null;
        }
        // The result has the same length as the input. A null element becomes a fresh `new
        // Parameter()`, so the copy has no null slots; every other element is replaced by its own
        // clone.
        Parameter[] nps = new Parameter[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            final Parameter parameter = parameters[i];
            if (parameter == null) {
                nps[i] = new Parameter();
                continue;
            }
            nps[i] = (Parameter) parameter.clone();
        }
        return nps;
    }

}
