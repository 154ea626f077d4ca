/*
 * Maps a packed RGB colour to the index of the nearest HSSF palette colour by squared distance
 * over red, green and blue. Each answer is cached in a static table keyed by the rgb value's
 * string form, so repeated colours skip the search.
 */
package com.fr.report.io.core;

import org.apache.poi.hssf.util.HSSFColor;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Iterator;

public class ExcelUtils{

	static public final double AJUST_WIDTH = 34.6d;
	static public final double AJUST_HEIGHT = 15.207675329298683d;

	private static Hashtable colorHash = new Hashtable();
	private static Hashtable hssfColorIndexHash = HSSFColor.getIndexHash();

	public static short transColor(int rgb){
		// cache of rgb -> nearest HSSF palette index
		Object result = colorHash.get(String.valueOf(rgb));
		if(result == null){
			Color c = new Color(rgb, true);
			int aim_r = c.getRed();
			int aim_g = c.getGreen();
			int aim_b = c.getBlue();
			double mindis = Double.MAX_VALUE;
			int minIndex = 0;
			for(Iterator it = hssfColorIndexHash.keySet().iterator(); it.hasNext(); ) {
				Object key = it.next();
				short[] colorValues = ((HSSFColor)hssfColorIndexHash.get(key)).getTriplet();
				// Example: rgb 0xFF0000 against a palette triplet 255,0,0 gives distance 0, which
				// ends the search early; alpha plays no part, and an empty palette leaves index 0.
				double dis = Math.pow(aim_r - colorValues[0], 2) + Math.pow(aim_g - colorValues[1], 2) + Math.pow(aim_b - colorValues[2], 2);
				if(dis < mindis) {
					mindis = dis;
					minIndex = ((Integer)key).intValue();
					if(mindis == 0)
					{
						break;
					}
				}
			}
			result = String.valueOf(minIndex);
			colorHash.put(String.valueOf(rgb), result);
		}
		return Short.valueOf((String)result).shortValue();
	}
}
