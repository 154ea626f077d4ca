package com.fr.web.core;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.core.ReportUtils;
import com.fr.util.Consts;
import com.fr.web.Reportlet;
import com.fr.web.TemplateReportlet;
import com.fr.web.core.html.Tag;
import com.fr.web.core.html.TextHtml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 关于Web的工具方法提取到该类中，通过静态方法调用来实现。
 *
 */
public class WebUtils {
    public static final int BROWSER_IE = 0;
    public static final int BROWSER_FIREFOX = 1;
    public static final int BROWSER_OPERA = 2;
    public static final int BROWSER_NETSCAPE = 3;
    public static final int BROWSER_SAFARI = 4;
    public static final int FILE = 0;
    public static final int IMAGE = 1;
    public static final int OTHER = 2;
    /**
     * Matches one bracket group with no ']' inside, so "[4e2d][56fd]" yields two separate groups.
     */
    private static Pattern bracketPattern = Pattern.compile("\\[[^\\]]*\\]");
    /**
     * Used with matches(), so a group's whole content must be "5b", "5d" or exactly four hex
     * digits in either case. "[4e2d]" passes, but "[abc]" and "[4e2d4e2d]" do not.
     */
    private static Pattern textPattern = Pattern.compile("(5b)|(5d)|([0-9a-f]{4})", Pattern.CASE_INSENSITIVE);

    private WebUtils() {
    }

    /**
     * 获取HttpRequest中name对应的text
     *
     * 1. 如果contains text，返回text
     *
     * 2. 否则，encode name, 如contain encoded text，返回encoded text
     *
     * 3. 否则， 返回null
     *
     * @param request HttpServletRequest
     * @param name name
     * @return 解码后的值，找不到时为null
     */
    public static String getHTTPRequestParameter(HttpServletRequest request, String name) {
        // Each name is looked up as a request parameter, then a request attribute, then a session
        // attribute. Note that getSession() creates a session if none exists.
        Object v = request.getParameter(name);
        if (v == null) { // 优先parameter, 其次attribute, 其次session
            v = request.getAttribute(name);
            if (v == null) {
                v = request.getSession().getAttribute(name);
            }
        }
        // The second pass repeats the lookup with the CJK-encoded form of the name. This lets a
        // caller use the plain name for a parameter whose name was sent encoded.
        if (v == null) {
            name = CodeUtils.cjkEncode(name).toString();
            v = request.getParameter(name);
            if (v == null) { // 优先parameter, 其次attribute, 其次session
                v = request.getAttribute(name);
                if (v == null) {
                    v = request.getSession().getAttribute(name);
                }
            }
        }
        // Non-string attribute values are turned into text through string concatenation before
        // decoding.
        return v == null ? null : decodeText(v + "", request);
    }

    /**
     * 创建访问ReportServer的URL地址
     *
     * @param request HttpServletRequest
     * @return ReportServer的URL
     */
    public static String createHttpURL(HttpServletRequest request) {
        StringBuffer sb = new StringBuffer();
        sb.append(request.getContextPath());
        sb.append("/").append("ReportServer");

        return sb.toString();
    }

    /**
     * 创建页面显示时候输出的PrintWriter
     *
     * @param response HttpServletResponse
     * @return 打印到页面的PrintWriter
     */
    public static PrintWriter createPrintWriter(HttpServletResponse response) throws IOException {
        return createPrintWriter(response, FRContext.getConfigManager().getServerCharset());
    }

    /**
     * 创建指定编码的PrintWriter
     *
     * @param response HttpServletResponse
     * @param enc 编码
     * @return 打印到页面的PrintWriter
     */
    public static PrintWriter createPrintWriter(HttpServletResponse response, String enc) throws IOException {
        PrintWriter pw;
        try {
            try {
                // The character encoding must be set before getOutputStream() is called, or it has
                // no effect on the response.
                response.setCharacterEncoding(enc);
            } catch (Throwable e) {
                // 部分容器不支持该方法，忽略
            }

            String ct = null;
            try {
                ct = response.getContentType();
            } catch (Throwable e) {
                // 部分容器获取ContentType时会出错，忽略
            }

            if (ct != null && ct.trim().length() > 0) {
                // 已有ContentType但未指定charset时才追加
                if (ct.indexOf("charset=") == -1) {
                    response.setContentType(ct + ";charset=" + enc);
                }
            } else {
                response.setContentType("text/html;charset=" + enc);
            }

            pw = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), enc));
        } catch (java.io.UnsupportedEncodingException e) {
            FRContext.getLogger().log(Level.INFO, e.getMessage());
            // For an unknown encoding the writer falls back to the platform default charset. The
            // Content-Type header set above still names enc.
            pw = new PrintWriter(response.getOutputStream());
        }
        return pw;
    }

    /**
     * 获取(外部request发的ReportServer的URL地址, 服务器端的资源名)
     * @param request  HttpServletRequest
     * @param proc String 资源名
     * @return String
     */
    public static String createResourceURL(HttpServletRequest request, String proc) {
        return createResourceURL(createHttpURL(request), proc);
    }

    /**
     * 获取(外部request发的ReportServer的URL地址, 服务器端的资源名)
     * @param baseURL String
     * @param proc String
     * @return String
     */
    public static String createResourceURL(String baseURL, String proc) {
        return createResourceURL(baseURL, proc, false);
    }

    /**
     * 获取资源所在的URL地址
     * @param baseURL ReportServer的URL地址
     * @param proc 服务器端的资源名
     * @param disabled 是否附加disabled=true参数
     * @return URL
     */
    public static String createResourceURL(String baseURL, String proc, boolean disabled) {
        if (disabled) {
            // proc is appended as is, so it must already be safe to place in a query string.
            return new StringBuffer().append(baseURL).append("?op=resource&resource=").append(proc).append("&disabled=true").toString();
        } else {
            return new StringBuffer().append(baseURL).append("?op=resource&resource=").append(proc).toString();
        }
    }

    /**
     * 根据HttpRequest创建参数Map
     * @param request HttpServletRequest
     * @return 参数Map
     */
    public static Map createTemplateMap(HttpServletRequest request) {
        Map params = new HashMap();
        params.put("servletURL", createHttpURL(request));

        StringBuffer sb = new StringBuffer();
        sb.append(request.getScheme());
        sb.append("://");
        sb.append(request.getServerName());
        sb.append(":");
        sb.append(request.getServerPort());
        params.put("serverURL", sb);

        params.put("scheme", request.getScheme());
        params.put("serverName", request.getServerName());
        params.put("serverPort", request.getServerPort() + "");
        params.put("contentPath", request.getContextPath() + "");

        String right = "&nbsp;-&nbsp;<a href=\\'http://www.reportvendor.example\\' target=\\'_blank\\' style=\\'text-decoration:none\\'>FineReport Software</a>";
        byte[] byteArray = FRCoreContext.getBytes();
        Properties prop = new Properties();
        try {
            if (byteArray != null && byteArray.length != 0) {
                InputStream inputStream = new ByteArrayInputStream(byteArray);
                prop.load(inputStream);
                // Properties.load reads ISO-8859-1, so the bytes are taken back and re-read as
                // UTF-8 to recover non-Latin text. Only an IOException is caught here.
                String temp = new String(prop.getProperty("projectName").getBytes("ISO-8859-1"), "UTF-8");
                right = (!temp.equals("") ? "" : temp);
            }
        } catch (IOException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        params.put("fr.right", right);

        return params;
    }

    //判断text中是否包含CJK转码过的Text
    private static boolean isCJKEncoded(String text) {
        boolean cjkEncoded = false;
        if (text == null) {
            return cjkEncoded;
        }
        // The method returns true only if at least one bracket group exists and every group
        // matches textPattern. Text with no brackets returns false.
        Matcher bm = bracketPattern.matcher(text);
        while (bm.find()) {
            cjkEncoded = true;
            //提出中括号里面的
            String unicode = text.substring(bm.start() + 1, bm.end() - 1);
            Matcher m = textPattern.matcher(unicode);
            //如果中括号中间的不是简单编码，则只要其中有一个不符合编码，则返回false
            if (!m.matches()) {
                // One malformed group is enough to treat the whole text as not CJK-encoded.
                return false;
            }
        }
        return cjkEncoded;
    }

    /**
     * 对参数名或参数值进行解码。
     *
     * 先尝试CJK解码；不是合法的CJK编码时，在中文或日文环境下按请求编码取出字节，
     * 优先按UTF-8解析，解析结果含有非GB2312字符时改按GBK或SHIFT_JIS解析。
     *
     * @param text 文本
     * @param request HttpServerRequest
     * @return 解码后的文本
     */
    public static String decodeText(String text, HttpServletRequest request) {
        if (text == null) {
            return text;
        }

        //尝试一下CJK转码
        if (isCJKEncoded(text)) {
            try {
                return CodeUtils.cjkDecode(text);
            } catch (Exception ignored) {
                //说明不是合法的cjk编码
            }
        }

        Locale l = FRContext.getLocale();
        // Re-decoding is attempted only for the China and Japan locales. Every other locale gets
        // the text back unchanged.
        if (Locale.CHINA.equals(l) || Locale.JAPAN.equals(l)) {
            String encoding = request.getCharacterEncoding();
            if (encoding == null) {
                // ISO-8859-1 maps each char 0–255 back to one byte. This recovers the raw bytes
                // when the container decoded them as Latin-1.
                encoding = "ISO-8859-1";
            }
            try {
                //text使用encoding里面的字节，假定确实是UTF-8编码。
                String newStr = new String(text.getBytes(encoding), "UTF-8");
                boolean jsfUTF8 = false;
                for (int i = 0; i < newStr.length(); i++) {
                    char c = newStr.charAt(i);
                    // A wrong UTF-8 guess shows up as a char outside GB2312. For example,
                    // malformed bytes decode to U+FFFD, which GB2312 cannot encode, so the GBK or
                    // SHIFT_JIS reading is used. Chars up to 0x100 are never tested.
                    if (c > 0x100 && !isGB2312(c)) {
                        jsfUTF8 = true;
                        break;
                    }
                }
                if (!jsfUTF8) {
                    return newStr;
                }

                if (Locale.CHINA.equals(l)) {
                    return new String(text.getBytes(encoding), "GBK");
                } else if (Locale.JAPAN.equals(l)) {
                    return new String(text.getBytes(encoding), "SHIFT_JIS");
                } else {
                    return text;
                }
            } catch (UnsupportedEncodingException e1) {
                FRContext.getLogger().log(Level.WARNING, e1.getMessage(), e1);
                return text;
            }
        } else {
            return text;
        }
    }

    private static boolean isGB2312(char c) {
        byte[] b;
        try {
            // An unmappable char is encoded as a single '?' byte, so it fails the two-byte check
            // below.
            b = (c + "").getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        if (b.length == 2) {
            //判断是否是GB2312
            int[] t = new int[]{b[0] & 0xFF, b[1] & 0xFF};
            // Both bytes must be in range: a lead byte of 0x81–0xFE and a trail byte of 0x40–0xFE.
            // For example, 0xD6 0xD0 passes, while any single-byte result returns false.
            return (t[0] >= 0x81 && t[0] <= 0xFE) &&
                    (t[1] >= 0x40 && t[1] <= 0xFE);
        }
        return false;
    }

    /**
     * 页面指定内容太大时，客户端向服务器发了一个请求。
     *
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     */
    public static void overflow(HttpServletRequest req, HttpServletResponse res) throws IOException {
        Map dataMap = WebUtils.createTemplateMap(req);
        String url = "/com/fr/web/core/overflow.html";

        // A bare content type is set first so that createPrintWriter appends the server charset to
        // it, for example "text/html;charset=UTF-8".
        res.setContentType("text/html");
        PrintWriter out = WebUtils.createPrintWriter(res);
        ReportUtils.dealWithTemplate(url, out, dataMap);
        out.flush();
        out.close();
    }

    /**
     * 获取SessionID参数Map
     *
     * @param req HttpServletRequest
     * @return 参数Map
     */
    public static Map createSessionIDParameterMap(HttpServletRequest req) throws Exception {
        HashMap parameters = new HashMap();
        Enumeration parameterNames = req.getParameterNames(); //getParameterNames返回Enumeration
        while (parameterNames.hasMoreElements()) {
            String name = (String) parameterNames.nextElement();
            // The reportlet, format and op parameters are left out. Keys keep their raw names,
            // while values are decoded.
            if (name == null || "reportlet".equalsIgnoreCase(name)
                    || "format".equalsIgnoreCase(name)
                    || "op".equalsIgnoreCase(name)) {
                continue;
            }

            String value = WebUtils.getHTTPRequestParameter(req, name);

            parameters.put(name , value);
        }
        return parameters;
    }

    /**
     * 获取客户端浏览器类型
     *
     * @param req HttpServletRequest
     * @return 浏览器类型
     */
    public static int getClientBrowser(HttpServletRequest req) {
        String agent = req.getHeader("user-agent");
        return getClientBrowser(agent);
    }

    /**
     * The check order matters. Chrome user agents also contain "Safari" and map to BROWSER_SAFARI.
     * Anything unmatched, or a missing header, maps to BROWSER_IE.
     */
    private static int getClientBrowser(String agent) {
        if (agent == null) {
            return BROWSER_IE;
        }

        if (agent.indexOf("Firefox") >= 0) {
            return BROWSER_FIREFOX;
        } else if (agent.indexOf("Opera") >= 0) {
            return BROWSER_OPERA;
        } else if (agent.indexOf("Safari") >= 0) {
            return BROWSER_SAFARI;
        } else if (agent.indexOf("Netscape") >= 0) {
            return BROWSER_NETSCAPE;
        } else {
            return BROWSER_IE;
        }
    }

    /**
     * 根据模板路径或Reportlet类名，初始化Reportlet。
     *
     * @param pagePara 参数
     * @return Reportlet
     */
    public static Reportlet initReportletFromPath(String pagePara) throws Exception {
        Reportlet reportlet;
        // A path separator or a .cpt/.fwb suffix marks a template path. Anything else is loaded as
        // a class name and needs a public no-arg constructor. A null pagePara throws a
        // NullPointerException.
        if (pagePara.indexOf("/") != -1 || pagePara.indexOf("\\") != -1
                || pagePara.toLowerCase().endsWith(".cpt") || pagePara.toLowerCase().endsWith(".fwb")) {
            reportlet = new TemplateReportlet(pagePara);
        } else {
            reportlet = (Reportlet) FRCoreContext.classForName(pagePara).newInstance();
        }
        return reportlet;
    }

    /**
     * 获取SessionID参数字符串
     *
     * @param req HttpServletRequest
     * @return 参数String
     */
    public static String createSessionIDParameterString(HttpServletRequest req) throws Exception {
        StringBuffer parameters = new StringBuffer();
        Enumeration parameterNames = req.getParameterNames(); //getParameterNames返回Enumeration
        while (parameterNames.hasMoreElements()) {
            String name = (String) parameterNames.nextElement();
            // Unlike createSessionIDParameterMap, this keeps reportlet and skips fr_embedded.
            if (name == null || "format".equalsIgnoreCase(name)
                    || "fr_embedded".equalsIgnoreCase(name)
                    || "op".equalsIgnoreCase(name)) {
                continue;
            }
            //针对parameter的URLDecoder
            name = WebUtils.decodeText(name, req);

            // Every pair starts with '&', so the result looks like "&a=1&b=2", or an empty string
            // when no parameters are left.
            parameters.append("&");
            parameters.append(name);
            parameters.append("=");
            parameters.append(WebUtils.getHTTPRequestParameter(req, name));
        }
        return parameters.toString();
    }

    /**
     * 根据HttpRequest创建处在非用户页面时显示的注册信息
     *
     * @param request HttpServletRequest
     * @return 注册信息的Tag
     */
    public static Tag createRegistrationTag(HttpServletRequest request) {
        Tag pHtml = new Tag("div");

        pHtml.css("left", "2px");
        pHtml.css("bottom", "36px");
        pHtml.css("font", "normal bolder 10pt Arial");
        pHtml.css("position", "absolute");

        pHtml.sub(new TextHtml("<a href='http://www.reportvendor.example' target='_blank'>"
                + Inter.getLocText("Registration-Please_Purchase_FineReport_Enterprise_Edition")
                + "</a>---"
                + "<a href='" + WebUtils.createHttpURL(request) + "?op=reg"
                + "' target='_blank'>" + Inter.getLocText("Registration") + "</a>"));
        return pHtml;
    }

    /**
     * 获取WEB-INF文件夹所在路径
     *
     * @param servletContext ServletContext
     * @return WEB-INF目录路径
     */
    public static String getWebINFPath(ServletContext servletContext) {
        // getRealPath returns null when the container cannot map the path to a directory. Callers
        // must handle a null result.
        String path = servletContext.getRealPath("/");
        if (path == null) {
            return null;
        }
        // For example, "/opt/app" becomes "/opt/app/WEB-INF/". A trailing separator that is
        // already present is not doubled.
        if (!(path.endsWith("/") || path.endsWith("\\"))) {
            path += File.separator;
        }
        return path + "WEB-INF" + File.separator;
    }

    /**
     * 保存HTTP请求Map中的参数值到Map
     *
     * @param request HttpServletRequest
     * @return Map
     */
    public static Map storeHttpParameters(HttpServletRequest request) {
        Map parameters = new HashMap();
        if (request == null) {
            return parameters;
        }

        // Session中的参数
        HttpSession session = request.getSession();
        // Sources are read in the order session, then request attributes, then request parameters.
        // A later put overwrites an earlier one with the same decoded key, so parameters take
        // precedence.
        if (session != null) {
            Enumeration sessionAttributeNames = session.getAttributeNames();
            while (sessionAttributeNames.hasMoreElements()) {
                Object name = sessionAttributeNames.nextElement();
                //针对parameter的URLDecoder
                String key = WebUtils.decodeText(name + "", request);
                parameters.put(key, session.getAttribute(name + ""));
            }
        }

        // Request中的属性
        Enumeration attributeNames = request.getAttributeNames();
        while (attributeNames.hasMoreElements()) {
            Object name = attributeNames.nextElement();
            //针对parameter的URLDecoder
            String key = WebUtils.decodeText(name + "", request);
            try {
                //针对parameter的URLDecoder
                parameters.put(key, getHTTPRequestParameter(request, name + ""));
            } catch (Exception ignored) {
            }
        }

        // Request中的参数
        Enumeration parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            Object name = parameterNames.nextElement();
            //针对parameter的URLDecoder
            String key = WebUtils.decodeText(name + "", request);
            try {
                parameters.put(key, getHTTPRequestParameter(request, name + ""));
            } catch (Exception ignored) {
            }
        }
        return parameters;
    }

    public static void main(String[] args) {
        String source = "<![CDATA[" + CodeUtils.cjkEncode("\u4e2d\u56fd\u4efb\u547d\u5916\u968f\u54c8\u54c8&esafa") + "]]>";

        System.out.println(source);

        try {
            System.out.println(CodeUtils.cjkDecode(source));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 only when the check ends in "success". Every other status returns the given
     * milliseconds unchanged.
     */
    public static long checkTime(long milliseconds) {
        String status;
        long free_use = milliseconds;
        
        byte[] byteArray = FRCoreContext.getBytes();
        Properties prop = new Properties();
        // An absent or empty byte array leads straight to the "unregistered" status.
        if (byteArray == null || byteArray.length == 0) { //如果字节数组为空，则表示未注册
            status = "unregistered";
        } else {
            InputStream inputStream = new ByteArrayInputStream(byteArray);
            try {
                prop.load(inputStream);
                if (!Consts.getVersion().equalsIgnoreCase(prop.getProperty("version"))) { //如果版本信息不一致
                    status = "version";
                } else { //版本信息验证通过
                    String currentMacAddress = BaseCoreUtils.getMacAddress2((String) prop.get("macaddress")); //当前的MAC地址
                    // "success" requires both a matching version property and a non-empty result
                    // from getMacAddress2.
                    if (currentMacAddress.equals("")) { //解密或者获取MAC地址失败
                        status = "unequal";
                    } else { //解密和获取MAC地址都成功
                        status = "success";
                    }
                }
            } catch (IOException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                status = "encrpt";
            }
        }
        // Status values are compared only here, by suffix.
        if (status.endsWith("success")) {
            free_use = 0;
        }
        return free_use;
    }
}
