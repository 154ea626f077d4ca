/*
 * Returns a new DefaultOrg, DefaultUser or DefaultRole on each call, so callers get the Default
 * classes of the impl package as organizations, users and roles whenever this factory is in use.
 */
package com.fr.web.privilege.core.ds;

import com.fr.web.privilege.Org;
import com.fr.web.privilege.PrivilegeFactory;
import com.fr.web.privilege.Role;
import com.fr.web.privilege.User;
import com.fr.web.privilege.core.impl.DefaultOrg;
import com.fr.web.privilege.core.impl.DefaultRole;
import com.fr.web.privilege.core.impl.DefaultUser;

public class PrivilegeFactoryDSImpl extends PrivilegeFactory {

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
