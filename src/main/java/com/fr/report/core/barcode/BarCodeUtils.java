package com.fr.report.core.barcode;

import com.fr.report.cellElement.BarcodeAttr;

import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.BarcodeFactory;

/**
 * 按BarcodeAttr的类型、条宽、条高和是否显示文字生成条形码.
 */
public class BarCodeUtils {

    private BarCodeUtils() {
    }

    /**
     * Encodes text as the barcode type of attr. A null text gives a barcode of one blank, that is
     * a barcode with no text. Text the type cannot encode, or a type outside 0 to 15, throws
     * BarcodeException.
     */
    public static BarcodeImpl getBarcodeImpl(BarcodeAttr attr, String text) throws BarcodeException {
        String data = text == null ? " " : text;
        Barcode barcode;
        try {
            barcode = createBarcode(attr.getType(), data);
        } catch (net.sourceforge.barbecue.BarcodeException e) {
            throw new BarcodeException(e.getMessage(), e);
        }
        barcode.setBarWidth(attr.getBarWidth());
        barcode.setBarHeight(attr.getBarHeight());
        barcode.setDrawingText(attr.isDrawingText());
        return new BarcodeImpl(barcode);
    }

    private static Barcode createBarcode(int type, String data) throws net.sourceforge.barbecue.BarcodeException {
        switch (type) {
        case BarcodeAttr.CODE39:
            return BarcodeFactory.createCode39(data, false);
        case BarcodeAttr.CODE39CHECK:
            return BarcodeFactory.createCode39(data, true);
        case BarcodeAttr.CODABAR:
            return BarcodeFactory.createCodabar(data);
        case BarcodeAttr.CODE128:
            return BarcodeFactory.createCode128(data);
        case BarcodeAttr.CODE128A:
            return BarcodeFactory.createCode128A(data);
        case BarcodeAttr.CODE128B:
            return BarcodeFactory.createCode128B(data);
        case BarcodeAttr.CODE128C:
            return BarcodeFactory.createCode128C(data);
        case BarcodeAttr.EAN128:
            return BarcodeFactory.createEAN128(data);
        case BarcodeAttr.USPS:
            return BarcodeFactory.createUSPS(data);
        case BarcodeAttr.SHIPMENT_ID:
            return BarcodeFactory.createShipmentIdentificationNumber(data);
        case BarcodeAttr.SSCC_18:
            return BarcodeFactory.createSSCC18(data);
        case BarcodeAttr.SCC_14:
            return BarcodeFactory.createSCC14ShippingCode(data);
        case BarcodeAttr.GTIN:
            return BarcodeFactory.createGlobalTradeItemNumber(data);
        case BarcodeAttr.PDF417:
            return BarcodeFactory.createPDF417(data);
        case BarcodeAttr.USD_4:
            return BarcodeFactory.createUSD4(data);
        case BarcodeAttr.NW_7:
            return BarcodeFactory.createNW7(data);
        default:
            throw new net.sourceforge.barbecue.BarcodeException("Unknown barcode type: " + type);
        }
    }
}
