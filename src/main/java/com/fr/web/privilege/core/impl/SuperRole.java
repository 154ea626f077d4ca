/*
 * Builds the fixed, non-removable Administrator role, bound to the Company organization group and
 * holding an empty anonymous Privilege subclass.
 */
package com.fr.web.privilege.core.impl;

import com.fr.web.privilege.Privilege;

public class SuperRole extends DefaultRole {

    public SuperRole() {
        this.setName("Administrator");
        this.setPrivilege(null);
        this.addOrgNames(new String[]{"Company"});
        this.setDescription("Administrator");
        removable = false;
        
        this.setPrivilege(new Privilege() {
        });
    }

}
