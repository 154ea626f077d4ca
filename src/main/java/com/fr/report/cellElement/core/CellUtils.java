/*
 * Static helpers that read or replace a cell's Present when it is a dictionary or barcode
 * presentation. Getters return null when the present is missing or of another type. Setters update
 * a matching present in place, remove it when given null, or install a new present wrapping a
 * non-null value.
 */
package com.fr.report.cellElement.core;

import com.fr.data.Dictionary;
import com.fr.report.CellElement;
import com.fr.report.cellElement.BarcodeAttr;
import com.fr.report.cellElement.BarcodePresent;
import com.fr.report.cellElement.DictPresent;
import com.fr.report.cellElement.Present;

/**
 * 关于单元格的工具类
 *
 */
public class CellUtils {

    /**
     * Private constructor; only the static methods are used.
     */
    private CellUtils() {

    }

    /**
     * 得到单元格中的字典
     * @param cell 单元格
     * @return 返回字典
     */
    public static Dictionary getDictionary(CellElement cell) {
        Present pt = cell.getPresent();
        if (pt instanceof DictPresent) {
            DictPresent dictPt = (DictPresent) pt;
            return dictPt.getDictionary();
        }
        return null;
    }

    /**
     * 设置单元格的字典
     * @param cell 单元格
     * @param dict 字典
     */
    public static void setDictionary(CellElement cell, Dictionary dict) {
        Present pt = cell.getPresent();
        if (pt instanceof DictPresent) {
            // A null dictionary removes the whole present, not just its dictionary.
            if (dict == null) {
                cell.setPresent(null);
            } else {
                DictPresent dictPt = (DictPresent) pt;
                dictPt.setDictionary(dict);
            }
        } else if (dict != null) {
            cell.setPresent(new DictPresent(dict));
        }
    }

    public static BarcodeAttr getBarcodeAttr(CellElement cell) {
        Present pt = cell.getPresent();
        if (pt instanceof BarcodePresent) {
            BarcodePresent barPt = (BarcodePresent) pt;
            return barPt.getBarcode();
        }
        return null;
    }

    public static void setBarcodeAttr(CellElement cell, BarcodeAttr barcode) {
        Present pt = cell.getPresent();
        if (pt instanceof BarcodePresent) {
            if (barcode == null) {
                // As with dictionaries, a null barcode clears the present only when it is already
                // a barcode present.
                cell.setPresent(null);
            } else {
                BarcodePresent barPt = (BarcodePresent) pt;
                barPt.setBarcode(barcode);
            }
        } else if (barcode != null) {
            cell.setPresent(new BarcodePresent(barcode));
        }
    }
}
