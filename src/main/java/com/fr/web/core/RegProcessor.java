/*
 * Handles registration requests, choosing an action from the case-insensitive "op" parameter. The
 * registration page is shown only when the current environment has no license resource; otherwise
 * a registered notice is written. The intranet option writes the project details, version and MAC
 * address as newline-separated text, encrypted with AES under a key read from the classpath, and
 * sends it as a downloadable attachment. crypt is a standalone helper that pushes a stream through
 * a cipher block by block.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.dav.Env;
import com.fr.report.core.ReportUtils;
import com.fr.util.Consts;
import com.fr.web.ConfigManager;
import com.fr.web.core.html.Tag;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RegProcessor {

  private RegProcessor() {

  }

  /**
   * Process请求
   * @param request Servlet请求
   * @param response Servlet相应
   * @throws Exception 异常
   */
  public static void dealWithRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

    // With no op parameter nothing is written to the response.
    String chosenOp = request.getParameter("op");
    if (chosenOp == null) {
      return;
    }
    chosenOp = chosenOp.toLowerCase();
    if ("reg".equals(chosenOp)) {
      openRegPage(request, response);
    } else if ("reg_load".equals(chosenOp)) {
      loadRegPane(request, response);
    } else if ("reg_intranet".equals(chosenOp)) {
      regOnIntranet(request, response);
    } else if ("reg_successfully".equals(chosenOp)) {
      PrintWriter writer = WebUtils.createPrintWriter(response);
      writer.println("Registration successfully! please restart your server!");
      writer.flush();
      writer.close();
    } else if ("reg_failed".equals(chosenOp)) {
      PrintWriter writer = WebUtils.createPrintWriter(response);
      writer.println("Registration failed! please contact finereport!");
      writer.flush();
      writer.close();
    }
  }

  /**
   * Registration is judged only by whether the license resource can be read; with no current
   * environment the server is treated as unregistered.
   */
  private static void openRegPage(HttpServletRequest req, HttpServletResponse res) throws Exception {

    Env cur_env = FRContext.getCurrentEnv();
    InputStream in_license = null;
    if (cur_env != null) {
      in_license = cur_env.readResource("FineReport.lic");
    }
    ConfigManager manager = FRContext.getConfigManager();
    // The page is written in the server's configured charset, which is also passed to the
    // template.
    PrintWriter writer = WebUtils.createPrintWriter(res, manager.getServerCharset());

    if (in_license != null) {
      writer.println("This FineReport has been registered!");
    } else {
      Map map = WebUtils.createTemplateMap(req);
      map.put("charset", manager.getServerCharset());
      ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/reg.html", writer, map);
    }

    writer.flush();
    writer.close();
  }

  /**
   * When writeRegForm returns null, the response is closed with no body.
   */
  private static void loadRegPane(HttpServletRequest req, HttpServletResponse res) throws IOException {

    PrintWriter writer = WebUtils.createPrintWriter(res);
    Tag form = HTMLWriterUtils.writeRegForm(req);
    if (form != null) {
      form.writeHtml(writer);
      writer.flush();
      writer.close();
    }
    writer.flush();
    writer.close();
  }

  /**
   * Request parameters are joined by string concatenation, so a missing parameter appears as the
   * text "null".
   */
  private static void regOnIntranet(HttpServletRequest req, HttpServletResponse res) throws Exception {

    StringBuffer buffer = new StringBuffer();

    String projectName = WebUtils.getHTTPRequestParameter(req, "projectName");
    String companyName = WebUtils.getHTTPRequestParameter(req, "companyName");
    String concurrency = WebUtils.getHTTPRequestParameter(req, "concurrency");

    buffer.append("projectName=" + projectName).append("\n");
    buffer.append("companyName=" + companyName).append("\n");
    buffer.append("concurrency=" + concurrency).append("\n");
    buffer.append("version=" + Consts.getVersion()).append("\n");
    buffer.append("macaddress=" + BaseCoreUtils.getMacAddress()).append("\n");

    res.setHeader("Cache-Control", "public");
    // setHeader replaces the earlier Cache-Control value, so only max-age=180 is sent.
    res.setHeader("Cache-Control", "max-age=180");
    res.setContentType("application/octet-stream");
    res.setHeader("extension", "txt");
    res.setHeader("Content-disposition", "attachment; filename=RegistrationInformation.txt");

    try {
      // The key is a serialized Key object; any failure while reading it or encrypting is logged,
      // and the response then has the attachment headers but no body.
      ObjectInputStream keyin = new ObjectInputStream(BaseUtils.readResource("/com/fr/base/core/project/secret.key"));
      Key k = (Key) keyin.readObject();
      keyin.close();
      // "AES" with no mode or padding uses the provider's default transformation.
      Cipher c = Cipher.getInstance("AES");
      c.init(Cipher.ENCRYPT_MODE, k);
      CipherOutputStream out = new CipherOutputStream(res.getOutputStream(), c);
      out.write(buffer.toString().getBytes("UTF-8"));
      out.flush();
      // Closing the CipherOutputStream runs doFinal and writes the last padded block; without the
      // close those final bytes would be lost.
      out.close();
    } catch (Exception e) {
      FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
    }
  }

  /**
   * 用cipher处理INPUT并写到OUTPUT.
   * @param input 输入流
   * @param output 输出流
   * @param cipher 加解密器
   * @throws java.io.IOException
   * @throws GeneralSecurityException
   */
  public static void crypt(InputStream input, OutputStream output, Cipher cipher) throws IOException, GeneralSecurityException {
    // Full blocks go through update, and the first short read ends the loop; for a 16-byte block
    // and 40 bytes of input, two updates of 16 run, the third read gets 8, and doFinal handles
    // those 8.
    int blockSize = cipher.getBlockSize();
    // Sized for the cipher's output from one block, the most update can write on each pass.
    int outputSize = cipher.getOutputSize(blockSize);
    byte[] inBytes = new byte[blockSize];
    byte[] outBytes = new byte[outputSize];

    int inLength = 0;
    boolean more = true;
    while (more) {
      inLength = input.read(inBytes);
      if (inLength == blockSize) {
        int outLength = cipher.update(inBytes, 0, blockSize, outBytes);
        output.write(outBytes, 0, outLength);
      } else {
        more = false;
      }
    }
    if (inLength > 0) {
      outBytes = cipher.doFinal(inBytes, 0, inLength);
    } else {
      outBytes = cipher.doFinal();
    }
    output.write(outBytes);
  }
}
