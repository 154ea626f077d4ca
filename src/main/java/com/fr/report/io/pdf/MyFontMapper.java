package com.fr.report.io.pdf;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;

import java.awt.Font;

/**
 * Maps AWT fonts to PDF fonts from the font folders inserted into it. A font not found there is
 * drawn with defaultFont when one is set (a CJK font for CJK locales), since the standard Type1
 * fonts that DefaultFontMapper falls back to have no CJK glyphs.
 */
public class MyFontMapper extends DefaultFontMapper {

	public static BaseFont defaultFont = null;

	public BaseFont awtToPdf(Font font) {
		if (defaultFont != null && getBaseFontParameters(font.getFontName()) == null) {
			return defaultFont;
		}
		return super.awtToPdf(font);
	}
}
