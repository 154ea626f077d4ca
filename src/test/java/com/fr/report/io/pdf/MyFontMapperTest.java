package com.fr.report.io.pdf;

import static org.junit.Assert.assertEquals;

import com.lowagie.text.pdf.BaseFont;

import java.awt.Font;

import org.junit.Test;

public class MyFontMapperTest {

    @Test
    public void unknownFontsUseTheDefaultFont() throws Exception {
        Font unknown = new Font("NoSuchFontAnywhere", Font.PLAIN, 12);
        MyFontMapper mapper = new MyFontMapper();
        assertEquals("Helvetica", mapper.awtToPdf(unknown).getPostscriptFontName());
        MyFontMapper.defaultFont = BaseFont.createFont(BaseFont.COURIER, BaseFont.CP1252, false);
        try {
            assertEquals("Courier", mapper.awtToPdf(unknown).getPostscriptFontName());
        } finally {
            MyFontMapper.defaultFont = null;
        }
    }
}
