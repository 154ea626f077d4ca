/*
 * Returns a new DefaultOrg, DefaultUser or DefaultRole on each call, the same classes that the
 * factory in the ds package creates.
 */
package com.fr.web.privilege.core.impl;

import com.fr.web.privilege.Org;
import com.fr.web.privilege.PrivilegeFactory;
import com.fr.web.privilege.Role;
import com.fr.web.privilege.User;

public class PrivilegeFactoryImpl extends PrivilegeFactory {

    public Org createOrganization() {
        return new DefaultOrg();
    }

    public User createUser() {
        return new DefaultUser();
    }

    public Role createRole() {
        return new DefaultRole();
    }
}
