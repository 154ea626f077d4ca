package com.fr.base;

import static org.junit.Assert.assertEquals;

import com.fr.base.dav.Env;
import com.fr.base.dav.LocalEnv;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class FRContextTest {

    @Test
    public void locTextIsEnglishOrTheKeyItself() {
        assertEquals("Cannot find the template file", Inter.getLocText("Cannot_Found_Template_File"));
        assertEquals("No-Such-Key", Inter.getLocText("No-Such-Key"));
    }

    @Test
    public void functionsXmlOfTheCurrentEnvDeclaresFormulaFunctions() throws Exception {
        File root = new File(System.getProperty("java.io.tmpdir"), "frContextTest" + System.nanoTime() + "/WEB-INF");
        File functions = new File(root, "resources/functions.xml");
        Utils.mkfile(functions);
        FileOutputStream out = new FileOutputStream(functions);
        out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<FunctionManager>\n"
                + "<Function name=\"BIGGEST\" class=\"com.fr.report.script.function.MAX\"/>\n"
                + "<Function name=\"NOCLASS\"/>\n</FunctionManager>").getBytes("UTF-8"));
        out.close();
        Env old = FRContext.getCurrentEnv();
        try {
            FRContext.setCurrentEnv(new LocalEnv(root.getPath()));
            assertEquals(1, FRContext.getFunctionManager().getFunctionDefCount());
            assertEquals("BIGGEST", FRContext.getFunctionManager().getFunctionDef(0).getName());
            assertEquals(7, ((Number) new Calculator().eval("=biggest(3, 7, 5)")).intValue());
        } finally {
            FRContext.setCurrentEnv(old);
            Utils.deleteFile(root.getParentFile());
        }
    }
}
