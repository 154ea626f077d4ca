/*
 * Shared names and codes for privilege handling: string keys for user, organization and role
 * values, a role-name separator, and two integer selectors for view and form checks.
 */
package com.fr.web.privilege;

/**
 * 权限以及权限管理使用到的常量
 *
 */
public class PrivilegeConstants {
	
	/*
	 * 用户ID
	 */
	public static final String USER_ID = "FR_USER_ID";
	/*
	 * 用户名
	 */
	public static final String USER_NAME = "FR_USER_NAME";

	public static final String ORG_ID = "FR_ORG_ID";

	public static final String ORG_NAME = "FR_ORG_NAME";

	public static final String ROLE_NAME = "FR_ROLE_NAME";
	
	public static final String OLD_ROLE_NAME = "REPORTLET_ROLE";

	public static final String ROLE_NAME_SEPARTOR = ".,;";
	
	public static final int VIEW_CHECK = 0;
	public static final int FORM_CHECK = 1;
}
