/*
 * Supplies fixed sample chart data of four series over three categories of hard-coded integers.
 * getDesignChartData creates one shared instance on first use and reuses it.
 */
package com.fr.data.core;

import com.fr.data.ChartData;

/**
 * 图表的示例数据
 */
public class DesignModelChartData implements ChartData{
    /**
     * Created on the first getDesignChartData call and returned on every later call.
     */
    private static ChartData data;

    public static ChartData getDesignChartData(){
        if (data == null){
            data = new DesignModelChartData();
        } 
        return data;
    }

    public DesignModelChartData(){

    }

    public int getSeriesCount(){
        return 4;
    }

    public Object getSeriesLabel(int series){
        switch (series){
        case 0:
            return "BC";
        case 1:
            return "CA";
        case 2:
            return "NY";
        case 3:
            return "WA";
        default:
            // Indexes outside 0 to 3 fall back to the index as text; for example, 7 gives "7".
            return ""+series;
        }
    }

    /**
     * X labels reuse the category labels, so both views report the same three entries.
     */
    public int getXLabelCount(){
    	    return getCategoryLabelCount();
    }
    
    public int getCategoryLabelCount(){
        return 3;
    }

    public Object getXLabel(int category){
    	    return getCategoryLabel(category);
    }
    
    public Object getCategoryLabel(int category){
        switch (category){
        case 0:
            return "1003";
        case 1:
            return "1004";
        case 2:
            return "1005";
        default:
            // Categories outside 0 to 2 likewise return their index as text.
            return ""+category;
        }
    }

    /**
     * Value is (series + 1) * 100 + category * 100; for example, series 2, category 1 gives 300 +
     * 100 = 400. Unknown series always give 100.
     */
    public Number getValueAt(int series,int category){
        switch (series){
        case 0:
        	return new Integer(100+category*100);
        case 1:
        	return new Integer(200+category*100);
        case 2:
        	return new Integer(300+category*100);
        case 3:
        	return new Integer(400+category*100);
        default:
        	return new Integer(100);
        }
    }

    /**
     * Returns the same numbers as getValueAt, so each range label shows its value.
     */
    public Object getRangeLabel(int series,int category){
        switch (series){
        case 0:
        	return new Integer(100+category*100);
        case 1:
        	return new Integer(200+category*100);
        case 2:
        	return new Integer(300+category*100);
        case 3:
        	return new Integer(400+category*100);
        default:
        	return new Integer(100);
        }
    }

	public String getDataType() {
		return "nonDate";
	}
}
