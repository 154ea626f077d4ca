package com.fr.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CodeUtilsTest {

    @Test
    public void cjkEncodingIsOneBracketPerCharacterAndDecodesBack() throws Exception {
        String text = "a[\u4e2d]\u00e9 b";
        String encoded = CodeUtils.cjkEncode(text);
        // The bracket forms are the ones WebUtils.isCJKEncoded accepts: 5b, 5d or four hex digits.
        assertEquals("a[5b][4e2d][5d][00e9] b", encoded);
        assertEquals(text, CodeUtils.cjkDecode(encoded));
        try {
            CodeUtils.cjkDecode("[zz]");
            fail("a bracket without a hex code must not decode");
        } catch (Exception expected) {
        }
    }

    @Test
    public void urlHtmlAndJavascriptEncodings() {
        assertEquals("a%20b%2Bc%26d%3D%E4%B8%AD-_.!~*'()", CodeUtils.encodeURIComponent("a b+c&d=\u4e2d-_.!~*'()"));
        assertEquals("&lt;b&gt; &amp; &quot;x&quot;<br>y", CodeUtils.htmlEncode("<b> & \"x\"\r\ny"));
        assertEquals("it\\'s \\\"c:\\\\d\\\"\\n", CodeUtils.javascriptEncode("it's \"c:\\d\"\n"));
    }
}
