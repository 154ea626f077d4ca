/*
 * Abstract factory for organization, user and role objects, with newInstance choosing the concrete
 * class.
 */
package com.fr.web.privilege;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.web.privilege.core.impl.PrivilegeFactoryImpl;

import java.util.logging.Level;

/**
 * 权限对象Factory
 *
 */
public abstract class PrivilegeFactory {

	/**
	 * 从工厂类全名的System属性中产生PrivilegeFactory实例.
	 *
	 * @return 权限对象Factory
	 */
	public static PrivilegeFactory newInstance() {
		// Each call builds a new factory, either the class named by this system property through
		// its no-argument constructor or PrivilegeFactoryImpl when the property is unset or
		// loading, creating or casting fails, with the failure logged as a warning.
		String factory = System.getProperty("com.fr.web.privilege.PrivilegeFactory");
		if (factory != null) {
			try {
				Class clazz = FRCoreContext.classForName(factory);
				return (PrivilegeFactory) clazz.newInstance();
			} catch (Exception ex) {
				FRContext.getLogger().log(Level.WARNING, ex.getMessage(), ex);
			}
		}
		
		return new PrivilegeFactoryImpl();
	}
	
	/**
	 * 创建Org实例
	 *
	 * @return Org实例
	 */
	public abstract Org createOrganization();
	
	/**
	 * 创建User实例
	 *
	 * @return User实例
	 */
	public abstract User createUser();
	
	/**
	 * 创建Role实例
	 *
	 * @return Role实例
	 */
	public abstract Role createRole();
}
