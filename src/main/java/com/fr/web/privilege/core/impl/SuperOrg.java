/*
 * Builds the fixed, non-removable root organization with ID 0001 and the name Company.
 */
package com.fr.web.privilege.core.impl;

public class SuperOrg extends DefaultOrg{
    public SuperOrg() {
        setID("0001");
        setName("Company");
        setDescription("");
        removable = false;
    }
}
