package com.fr.web.privilege.core;

import com.fr.base.FRContext;
import com.fr.base.core.util.ListSet;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.report.CellElement;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.web.core.WebUtils;
import com.fr.web.face.FaceNode;
import com.fr.web.face.NodeDef;
import com.fr.web.privilege.Privilege;
import com.fr.web.privilege.PrivilegeConstants;
import com.fr.web.privilege.PrivilegeManager;
import com.fr.web.privilege.Role;
import com.fr.web.privilege.User;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * This utility class provides some common methods for privilege manipulation.
 *
 */
public class PrivilegeUtils {

    
    /**
	 * Get current logged-on user ID from the HttpServletRequest object.
	 * 
	 * @param request the HttpServletRequest object through which the user information is get
	 * @return the user id. null if no such information found.
	 */
    public static String getCurrentUserID(HttpServletRequest request) {
        
        String userID = null;
        try {
            userID = getSignedInValue(request, "FR_USER_ID");
        } catch(Exception e) {
            FRContext.getLogger().log(Level.WARNING, "No legal FineServer User has logged in!");
        }
        
        return userID;
    }
    
    /**
     * The value that sign-in keeps under the name: a request attribute set by the server, or else
     * the session's. Request parameters are not read, as the client sets them.
     */
    private static String getSignedInValue(HttpServletRequest request, String name) {
        Object value = request.getAttribute(name);
        if (value == null) {
            value = request.getSession().getAttribute(name);
        }
        return value == null ? null : WebUtils.decodeText(value + "", request);
    }

    /**
	 * Get current logged-on user information from the HttpServletRequest object.
	 * 
	 * @param request the HttpServletRequest object through which the user information is get
	 * @return the user object. null if no such information found.
	 */
    public static User getCurrentUser(HttpServletRequest request) {
        String userID = getCurrentUserID(request);
        if(userID == null) {
            return null;
        }
        
        return FRContext.getPrivilegeManager().getUserWithID(userID);
    }
    
    
    /**
     * An array of all the roles granted to the current login user is returned. null is returned
     * if no role nor user information is found.
	 * <p>
	 * The role names are the signed-in value "FR_ROLE_NAME", or "REPORTLET_ROLE" if the former is
	 * absent, read as getSignedInValue reads them. The names are separated by ",", "." or ";".
	 * <p>
	 * If neither value is given, the roles of the user identified by "FR_USER_ID" are used.
	 * 
	 * @param request the servlet http request object
	 * @return An array of all the roles granted to the current login user
     */
    @SuppressWarnings("unchecked")
	public static Role[] getCurrentUserRoles(HttpServletRequest request) {
    	String pararoleNames = null;
        try {
        	pararoleNames = getSignedInValue(request, "FR_ROLE_NAME");
        	if(pararoleNames == null)
        		pararoleNames = getSignedInValue(request, "REPORTLET_ROLE");
        } catch(Exception e) {
            
        }

        List<Role> roleList = new ArrayList<Role>();
        
        PrivilegeManager pm = FRContext.getPrivilegeManager();
        if(pararoleNames != null) {
            String[] paraRoleNameList = pararoleNames.split("[.,;]");
            for(int i = 0, len = pm.getRoleCount(); i < len; i++) {
                Role role = pm.getRole(i);
                for(int j = 0, len2 = paraRoleNameList.length; j < len2; j++) {
                    if(role.getName().equals(paraRoleNameList[j]))
                        roleList.add(role);
                }
            }            
        } else {
            User authUser = PrivilegeUtils.getCurrentUser(request);
            if(authUser != null && authUser.getRoleNameCount() > 0) {       
                for(int i = 0; i < authUser.getRoleNameCount(); i++) {
                    Role roleToAdd = pm.getRoleWithName(authUser.getRoleName(i));
                    if(roleToAdd != null) 
                        roleList.add(roleToAdd);
                }
            } else
            	return null;
        }
        
        Role[] roles = null;
        if (roleList.size() > 0) {
            roles = new Role[roleList.size()];
            roleList.toArray(roles);
        }
        return roles;
    }
    
    
    /**
     * Judge a reportlet against a specified privilege list is accessiable or not.
     * 
     * @param request HttpServletRequest. Used to get current role info
     * @param reportletPath the full path of the reportlet name in the reportlet Tree
     * @param skipCheck if true, access is granted without checking
     * @return whether the current roles may access this reportlet
     */
    public static boolean accessReportlet(HttpServletRequest request, String reportletPath, boolean skipCheck){
    	if(reportletPath == null) {
    		return true;
    	} else if(reportletPath.indexOf(".") != -1
    			&& !reportletPath.endsWith(".cpt")) {
    		return true;
    	} else if (FRContext.getPrivilegeManager().isUsePrivilege() == false){
            return true;
        } else if(skipCheck == true) {
        	return true;
        }
        
        if(!reportletPath.startsWith("/"))
            reportletPath =  "/" + reportletPath;
        
        int checkType = PrivilegeUtils.createCheckType(request);
        boolean hasAuthority = PrivilegeUtils.hasLegalAccess(request, reportletPath, checkType);
        if(hasAuthority == false)
        	return false;
        
        return true;
    }
    
    
    // 0: view check, 1: form (write) check
    private static int createCheckType(HttpServletRequest request){
        String op = null;
        try {
            op = WebUtils.getHTTPRequestParameter(request, "op");
        } catch(Exception e) {
            
        }        
        
        if(op == null) {
        	return PrivilegeConstants.VIEW_CHECK;
        }
        
        if("write".equals(op)) {
        	return PrivilegeConstants.FORM_CHECK;
        }
        return PrivilegeConstants.VIEW_CHECK;
    }
    
    
    private static boolean hasLegalAccess(HttpServletRequest request, String reportPath, int checkType) {
    	Role[] roles = getCurrentUserRoles(request);
    	if(roles == null || roles.length <= 0)
    		return false;
    	
    	for(int i = 0; i < roles.length; i++){
    		Role role = roles[i];
    		if(role.removable() == false) {
    			return true;
    		} 
    		
    		Privilege privilege = role.getPrivilege();
    		if(privilege == null) {
    			continue;
    		}
    		if(checkType == PrivilegeConstants.VIEW_CHECK) {
    			for(int j = 0; j < privilege.getViewCount(); j++) {
    				if(privilege.getView(j).getPath().equals(reportPath)) {
    					return true;
    				}
    			}
    		} else if(checkType == PrivilegeConstants.FORM_CHECK) {
    			for(int j = 0; j < privilege.getFormCount(); j++) {
    				if(privilege.getForm(j).getPath().equals(reportPath)) {
    					return true;
    				}
    			}
    		}
    	}
    	return false;
    }
    
    
    /**
     * 参考accessReportlet()的注释
     */
    public static boolean hasFaceNodeAccessPrivilege(HttpServletRequest request, FaceNode node, boolean skipCheck) {
    	NodeDef nodeDef = node.getNodeDef();
    	if(nodeDef == null || skipCheck == true)
    		return true;
    	
    	if (FRContext.getPrivilegeManager().isUsePrivilege() == false)
            return true;
        
        int roleNameCount = nodeDef.getRoleNameCount();
        if(roleNameCount <= 0) {
            return true;
        }
        
        Role[] roles = PrivilegeUtils.getCurrentUserRoles(request);
        if(roles == null || roles.length <= 0) 
        	return false;
        
        for(Role role : roles) {
        	for(int i = 0; i < roleNameCount; i++) {
                if(nodeDef.getRoleName(i).equals(role.getName())) {
                	return true;
                }
            }
        }

        return false;
    }
    
    
    /**
     * Returns the writable, appendable and deletable privileges of the cell for the current roles.
     */
    public static boolean[] formCellPrivileges(HttpServletRequest request, CellElement cellElement) {
    	boolean[] cellPrivileges = null;
    	if (FRContext.getPrivilegeManager().isUsePrivilege() == false) {
    		cellPrivileges = new boolean[3];
    		cellPrivileges[0] = true; //writable
            cellPrivileges[1] = true; //appendable
            cellPrivileges[2] = true; //deletable
            return cellPrivileges;
        }
    	
        CellWriteAttr cwa = cellElement.getCellWriteAttr();
        if (cwa == null) {
            cellPrivileges = new boolean[3];
            cellPrivileges[0] = true; //writable
            cellPrivileges[1] = true; //appendable
            cellPrivileges[2] = true; //deletable
            return cellPrivileges;
        }
        
        Role[] roles = PrivilegeUtils.getCurrentUserRoles(request);
        if(roles == null || roles.length <= 0) {
        	cellPrivileges = new boolean[3];
            cellPrivileges[0] = false; //writable
            cellPrivileges[1] = false; //appendable
            cellPrivileges[2] = false; //deletable
            return cellPrivileges;
        }
        
        boolean[] privileges = new boolean[3];
        privileges[0] = false;  //writable
        privileges[1] = false;  //appendable
        privileges[2] = false;  //deletable
        
        int roleNameCount = cwa.getWritableRoleNameCount();
        if (roleNameCount > 0) {
            for (int i = 0; i < roleNameCount; i++) {
                String roleName = cwa.getWritableRoleName(i);
                for(int j = 0; j < roles.length; j++) {
                	if(roles[j].getName().equals(roleName)) {
                		privileges[0] = true;
                		break;
                	}
                }
            }
        }

        roleNameCount = cwa.getAppendableRoleNameCount();
        if (roleNameCount > 0) {
            for (int i = 0; i < roleNameCount; i++) {
                String roleName = cwa.getAppendableRoleName(i);
                for(int j = 0; j < roles.length; j++) {
                	if(roles[j].getName().equals(roleName)) {
                		privileges[1] = true;
                		break;
                	}
                }
            }
        }
        
        roleNameCount = cwa.getDeletableRoleNameCount();
        if (roleNameCount > 0)
            for (int i = 0; i < roleNameCount; i++) {
                String roleName = cwa.getDeletableRoleName(i);
                for(int j = 0; j < roles.length; j++) {
                	if(roles[j].getName().equals(roleName)) {
                		privileges[2] = true;
                		break;
                	}
                }
            }

        return privileges;
    }
    
    /**
     * 得到当前用户的服务器数据源
     */
    public static void getCurrentUserGlobalTableDataList(HttpServletRequest request, ListSet names, ListSet tableDatas) {
        if (names == null || tableDatas == null) {
            return;
        }

        User loginUser = PrivilegeUtils.getCurrentUser(request);
        if (loginUser == null) {
            return;
        }

        DatasourceManager dm = FRContext.getDatasourceManager();

        PrivilegeManager pm = FRContext.getPrivilegeManager();
        
        int len = loginUser.getRoleNameCount();
        for(int j = 0; j < len; j++){
        	Role role = pm.getRoleWithName(loginUser.getRoleName(j));
        	if(role == null)
        		continue;
        	Privilege pri = role.getPrivilege();
        	if(pri == null)
        		continue;
        	
        	int serverDSLength = pri.getServerDSCount();
    		for(int i = 0; i < serverDSLength; i++) {
    			String globalTableDataName = pri.getServerDS(i);
    			TableData tableData = dm.getTableData(globalTableDataName);
                if (tableData != null) {
                    names.add(globalTableDataName);
                    tableDatas.add(tableData);
                }
    		}
        }
    }
}
