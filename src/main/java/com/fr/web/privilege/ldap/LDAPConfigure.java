package com.fr.web.privilege.ldap;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * 如果要连LDAP服务器需要先配置地址与BaseDN
 */
public class LDAPConfigure implements XMLable {

    /**
     * The default URL ends in the base path after the last slash, which refreshPrincipalName turns
     * into the UPN suffix.
     */
    private String ldapURL = "ldap://192.168.100.100:389/dc=example,dc=com";
    private String baseDN = "";

    public LDAPConfigure() {

    }

    /**
     * 取ldap url
     *
     * @return ldap url
     */
    public String getLdapURL() {
        return this.ldapURL;
    }

    /**
     * 设置ldap url
     *
     * @param ldapURL ldap url
     */
    public void setLdapURL(String ldapURL) {
        this.ldapURL = ldapURL;
    }

    /**
     * 取BaseDN
     *
     * @return BaseDN
     */
    public String getBaseDN() {
        return this.baseDN;
    }

    /**
     * 设置BaseDN
     *
     * @param baseDN BaseDN
     */
    public void setBaseDN(String baseDN) {
        this.baseDN = baseDN;
    }

    /**
     * 读取配置文件
     *
     * @param element xml节点
     */
    public void readXML(Element element) {
        String tmpStr;

        // A missing attribute keeps the current value, so an element without "url" leaves the
        // default URL in place.
        if ((tmpStr = BaseUtils.getAttrValue(element, "url")) != null) {
            setLdapURL(tmpStr);
        }
        if ((tmpStr = BaseUtils.getAttrValue(element, "basedn")) != null) {
            setBaseDN(tmpStr);
        }
    }

    /**
     * 写配置文件
     *
     * @param writer 写流
     */
    public void writeXML(PrintWriter writer) {
        // Values are escaped for use in an XML attribute so that they read back as written.
        writer.println("<LDAPConfig url=\"" + BaseXMLUtils.xmlAttrEncode(getLdapURL()) + "\" basedn=\"" + BaseXMLUtils.xmlAttrEncode(getBaseDN()) + "\" />");
    }

    /**
     * clone
     *
     * @return Object
     */
    public Object clone() throws CloneNotSupportedException {
        // The fields are immutable strings, so the shallow copy from super.clone() is enough.
        return super.clone();
    }
}
