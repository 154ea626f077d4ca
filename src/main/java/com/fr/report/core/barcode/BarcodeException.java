package com.fr.report.core.barcode;

/**
 * 条形码不能由给定的类型和数据生成.
 */
public class BarcodeException extends Exception {

    public BarcodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
