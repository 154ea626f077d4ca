package com.fr.web.core.html;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TagTest {

    /** Attributes, classes and style are written in order; quotes in values are escaped. */
    @Test
    public void writesElement() {
        Tag td = new Tag("td").attr("config", "{a:\"b\"}").cls("fh").cls("tac").cls("fh")
                .css("height", "10px").css("color", "red").css("height", "12px");
        td.sub(new TextHtml("x"));
        assertEquals("<td config=\"{a:&quot;b&quot;}\" class=\"fh tac\" style=\"height:12px;color:red;\">x</td>",
                td.toHtml());
    }

    /** Void elements get no end tag; a tag without a name writes its children only. */
    @Test
    public void voidAndNamelessTags() {
        Tag div = new Tag(null).sub(new Tag("img").attr("src", "s.gif")).sub(new Tag("span"));
        assertEquals("<img src=\"s.gif\"><span></span>", div.toHtml());
    }
}
