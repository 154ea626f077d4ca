/*
 * Builds the fixed, non-removable admin user in organization 0001, named Company, with the
 * Administrator role that SuperRole defines.
 */
package com.fr.web.privilege.core.impl;

public class SuperUser extends DefaultUser{
    public SuperUser() {
        this.setID("admin");
        this.setName("admin");
        this.setPassword("admin");
        this.addRoleName("Administrator");
        this.setOrgID("0001");
        this.setOrgNames(new String[]{"Company"});
        removable = false;
    }
}
