/*
 * Handles the designer client's HTTP requests by dispatching on the "op" parameter to handlers
 * that sign users in and out, lock and unlock files, read and write report templates and resource
 * files, and run database, table-data and report operations against the current environment. Every
 * op except sign-in first resolves the "id" parameter to a user name through the shared UserEnv
 * registry, and an unknown id gets INVALID_USER. A handler's exception is logged and mapped to a
 * short message, which dealWithRequest writes after RUNTIME_ERROR_PREFIX. Lock checks, lock
 * changes and file writes all synchronize on the static FILE_LOCK, so checking a file's owner and
 * acting on it cannot interleave with another request doing the same.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.base.dav.DavXMLUtils;
import com.fr.base.dav.Env;
import com.fr.base.dav.EnvException;
import com.fr.base.dav.FileNode;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.core.db.SQLTable;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.report.Report;
import com.fr.report.io.ZipTemplateExporter;
import com.fr.report.io.ZipTemplateImporter;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.FunctionManager;
import com.fr.util.Utils;
import com.fr.web.face.FaceManager;
import com.fr.web.privilege.PrivilegeManager;
import com.fr.web.privilege.User;
import com.fr.web.schedule.ScheduleManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class DesignProcessor {
	/**
	 * One instance per signed-in user name, shared by every id of that name, holding the paths
	 * that user currently locks.
	 */
	private static class UserInfo{
		private String userName = null;
		/**
		 * Starts as the shared immutable empty list and is replaced on the first lock. Removing
		 * from it while it is still empty just finds nothing.
		 */
		private List locks = Collections.EMPTY_LIST;
		UserInfo(String userName){
			this.userName = userName;
		}
		
		public void lockFile(String fileName){
			// The identity test against the shared empty list detects the first lock; adding to
			// the shared list itself would throw, since it is immutable.
			if(locks == Collections.EMPTY_LIST){
				locks = new ArrayList();
			}
			// UserEnv.setLockOwner unlocks a path before locking it again, so re-locking by the
			// same owner does not list the path twice.
			locks.add(fileName);
		}
		
		public void unlockFile(String fileName){
			locks.remove(fileName);
		}
	}
	
	/**
	 * In-memory registry of sign-ins and file locks. id_user_map maps a session id to its
	 * UserInfo, userName_user_map maps a name to the same UserInfo, lockingFiles maps a normalized
	 * path to its owner's UserInfo, and id_time_map holds each id's last-access time in
	 * milliseconds. Every method is synchronized on this one instance.
	 */
	private static class UserEnv{
		private final Map id_user_map = new HashMap();
		private final Map userName_user_map = new HashMap();
		private final Map lockingFiles = new HashMap();
		private final Map id_time_map = new HashMap();
		
		/**
		 * Always releases any current lock first, then assigns the path to the user only if that
		 * name is registered. Passing a null or unregistered user therefore only releases the
		 * lock, which is what release_lock relies on.
		 */
		public synchronized void setLockOwner(String fileName, String user){
			if(fileName == null)
				return;
			unlockFile(fileName);
			UserInfo info = (UserInfo)userName_user_map.get(user);
			if(info == null)
				return;
			// Backslashes become slashes, so "a\b.cpt" and "a/b.cpt" share one lock entry;
			// getLockOwner and unlockFile normalize the same way.
			fileName = fileName.replaceAll("\\\\", "/");
			lockingFiles.put(fileName, info);
			info.lockFile(fileName);
		}
		
		public synchronized void unlockFile(String fileName){
			if(fileName == null)
				return;
			fileName = fileName.replaceAll("\\\\", "/");
			UserInfo info = (UserInfo)lockingFiles.get(fileName);
			if(info == null)
				return;
			info.unlockFile(fileName);
			lockingFiles.remove(fileName);
		}
		
		/**
		 * Returns the owning user's name, or null when the path is unlocked or null.
		 */
		public synchronized String getLockOwner(String fileName){
			if(fileName == null)
				return null;
			fileName = fileName.replaceAll("\\\\", "/");
			UserInfo info = (UserInfo)lockingFiles.get(fileName);
			return info == null ? null : info.userName;
		}
		
		/**
		 * Besides resolving the id, a hit refreshes the id's last-access time. Each authenticated
		 * request passes through here, which keeps an active id from being timed out.
		 */
		public synchronized String getUserName(String id){
			if(id == null)
				return null;
			UserInfo info = (UserInfo)id_user_map.get(id);
			if(info != null){
				id_time_map.put(id, new Long(System.currentTimeMillis()));
			}
			return info == null ? null : info.userName;
		}
		
		/**
		 * Reuses an existing UserInfo for the name, so a second id of the same user shares its
		 * locks instead of getting a separate set.
		 */
		public synchronized void regUserName(String userName, String id){
			if(userName == null || id == null)
				return;
			UserInfo info = (UserInfo)userName_user_map.get(userName);
			if(info == null){
				info = new UserInfo(userName);
				userName_user_map.put(userName, info);
			}
			id_user_map.put(id, info);
			id_time_map.put(id, new Long(System.currentTimeMillis()));
		}
		
		/**
		 * Drops the id. The user's locks are released and the name unregistered only when no other
		 * id still maps to the same UserInfo. The result is true on every path.
		 */
		public synchronized boolean unRegUserID(String id){
			if(id == null)
				return true;
			UserInfo info = (UserInfo)id_user_map.get(id);
			if(info == null){
				return true;
			}
			id_user_map.remove(id);
			id_time_map.remove(id);
			// containsValue scans all registered ids linearly.
			if(id_user_map.containsValue(info)){
				return true;
			}
			// The locks are copied into an array first, because each unlockFile call removes from
			// info.locks, the list this loop would otherwise be walking.
			String[] files = new String[info.locks.size()];
			files = (String[])info.locks.toArray(files);
			for(int i=0; i<files.length; i++){
				unlockFile(files[i]);
			}
			userName_user_map.remove(info.userName);
			return true;
		}
		
		//signs out the user's ids that made no request for longer than timeout
		public synchronized void unRegTimeoutUserIDs(String userName, long timeout){
			// Only ids of the given user are removed; a timeout of zero or less disables removal.
			// Example: timeout 1800000, an id last seen 2400000 ms ago is unregistered because
			// 2400000 > 1800000. The keys are copied first because unRegUserID removes entries
			// during the loop. info is never null here, since ids enter and leave id_time_map
			// together with id_user_map.
			long now = System.currentTimeMillis();
			Object[] ids = id_time_map.keySet().toArray();
			for(int i=0; i<ids.length; i++){
				long time = ((Long)id_time_map.get(ids[i])).longValue();
				UserInfo info = (UserInfo)id_user_map.get(ids[i]);
				if(timeout > 0 && now - time > timeout && ComparatorUtils.equals(info.userName, userName)){
					unRegUserID((String)ids[i]);
				}
			}
		}
		
		public synchronized boolean isUserRegistrated(String userName){
			return userName_user_map.get(userName) != null;
		}
	}
	
	/**
	 * Process-wide registry shared by all requests.
	 */
	private final static UserEnv users = new UserEnv();
	/**
	 * Monitor held while lock ownership is checked and acted on in list_file, get_lock,
	 * release_lock, save_report and save_resource.
	 */
	private final static Object FILE_LOCK = new Object();
	
	public final static String INVALID_USER = "invalid user.";
	public static final String FILE_LOCKED = "file is locked by others.";
	/**
	 * Marks the response body as an error message, so the client can tell it apart from normal
	 * output.
	 */
	public static final String RUNTIME_ERROR_PREFIX = "___FR_RUNTIME_ERROR_PREFIX___";
	public static final String NO_SUCH_RESOURCE = "No_such_resource";
	
	//sign op
	public static final String SIGN_IN = "design_sign_in";
	public static final String SIGN_OUT = "design_sign_out";
	public static final String GET_LOCK = "design_get_lock";
	public static final String RELEASE_LOCK = "design_release_lock";
	
	//op of the file
	public static final String OPEN_REPORT = "design_open_report";
	public static final String SAVE_REPORT = "design_save_report";
	public static final String OPEN_RESOURCE = "design_open_resource";
	public static final String SAVE_RESOURCE = "design_save_resource";
	public static final String REPORT_EXIST = "design_report_exist";
	
	//op for dav
	public static final String CREATE_FOLDER = "design_create_folder";
	public static final String CREATE_FILE = "design_create_file";
	public static final String FILE_EXISTS = "design_file_exists";
	public static final String FILE_INPUTSTREAM = "design_file_inputstream";
	public static final String LIST_FILE = "design_list_file";
	
	//database ops
	public static final String TEST_CON = "design_test_con";
	public static final String GET_TABLES = "design_get_tables";
	
	//tabeldata ops
	public static final String TABLEDATA_PARS = "design_td_pars";
	public static final String PREVIEW_TABLEDATA = "design_preview_td";
	
	//report ops
	public static final String REPORT_PARS = "design_report_pars";
	public static final String EXECUTE_REPORT = "design_execute_report";
	
	private DesignProcessor(){
		//can't initialize
	}
	
	/**
	 * Runs the request and, only when a message comes back, writes RUNTIME_ERROR_PREFIX followed
	 * by it. A failure while writing that message is logged, not rethrown.
	 */
	public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res){
		String errorMessage = _dealWithRequest(req, res);
		if(errorMessage == null)
			return;
		try{
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print(DesignProcessor.RUNTIME_ERROR_PREFIX + errorMessage);
			pw.flush();
			pw.close();
		}catch (Exception e){
			FRContext.getLogger().warning(e.getMessage());
		}
	}
	
	/**
	 * Returns null on success or a fixed error message. Each handler's exception is logged and
	 * replaced by an op-specific message. A valid id with an unrecognized op does nothing and
	 * returns null.
	 */
	private static String _dealWithRequest(HttpServletRequest req, HttpServletResponse res){
		String errorMessage = null;
		String op = WebUtils.getHTTPRequestParameter(req, "op");
		String current_id = null;
		// Sign-in is the only op that needs no id; all others must present an id that is currently
		// registered.
		if(!SIGN_IN.equals(op)){
			current_id = WebUtils.getHTTPRequestParameter(req, "id");
			String user = get_signed_in_user(res, current_id);
			if(user == null){
				return INVALID_USER;
			}
			if(SIGN_OUT.equals(op)){
				try{
					sign_out(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Response encode error";
				}
			}else if(OPEN_REPORT.equals(op)){
				try{
					read_report(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Open report error";
				}
			}else if(SAVE_REPORT.equals(op)){
				try{
					save_report(req, res, user);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Save report error";
				}
			}else if(GET_LOCK.equals(op)){
				try{
					get_lock(req, res, user);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Get file lock error";
				}
			}else if(RELEASE_LOCK.equals(op)){
				try{
					release_lock(req, res, user);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Release file lock error";
				}
			}else if(OPEN_RESOURCE.equals(op)){
				try{
					read_resource(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Open resource error";
				}
			}else if(SAVE_RESOURCE.equals(op)){
				try{
					save_resource(req, res, user);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Save resource error";
				}
			}else if(REPORT_EXIST.equals(op)){
				try{
					is_report_exist(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Check report existing error";
				}
			}else if(CREATE_FOLDER.equals(op)){
				try{
					create_folder(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Create folder error";
				}
			}else if(CREATE_FILE.equals(op)){
				try{
					create_file(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Create file error";
				}
			}else if(FILE_EXISTS.equals(op)){
				try{
					file_exists(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Check file exists error";
				}
			}else if(FILE_INPUTSTREAM.equals(op)){
				try{
					file_inputstream(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Get file inputstreame error";
				}
			}else if(LIST_FILE.equals(op)){
				try{
					list_file(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "List files error";
				}
			}else if(TEST_CON.equals(op)){
				try{
					testConnection(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Test database connection error";
				}
			}else if(GET_TABLES.equals(op)){
				try{
					getSQLTables(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Get tables of the certain database error";
				}
			}else if(TABLEDATA_PARS.equals(op)){
				try{
					getTableDataParameters(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Get parameters of tabledata error";
				}
			}else if(PREVIEW_TABLEDATA.equals(op)){
				try{
					previewTableData(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Preview tabledata error";
				}
			}else if(REPORT_PARS.equals(op)){
				try{
					getReportParameters(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Get parameters of report error";
				}
			}else if(EXECUTE_REPORT.equals(op)){
				try{
					executeReport(req, res);
				}catch (Exception e){
					FRContext.getLogger().warning(e.getMessage());
					errorMessage = "Execute report error";
				}
			}
			return errorMessage;
		}
		
		// Reached only when op equals SIGN_IN.
		try{
			sign_in(req, res);
		}catch (Exception e){
			FRContext.getLogger().warning(e.getMessage());
			errorMessage = "Response encode error";
		}
		return errorMessage;
	}
	
	//successfully returns the current user name otherwise null
	private static String get_signed_in_user(HttpServletResponse res, String id){
		return users.getUserName(id); 
	}
	
	//successfully returns the true otherwise false
	private static boolean is_file_writable(HttpServletResponse res, String file, String user) throws Exception{
		String lockOwner = users.getLockOwner(file);
		if(lockOwner != null && !ComparatorUtils.equals(lockOwner, user)){			
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print(FILE_LOCKED);
			pw.flush();
			pw.close();
			return false;
		}
		return true;
	}
	
	/**
	 * Always answers with JSON: {"id": ...} on success, or {"exp": message} when the user name or
	 * password is missing, or carrying the message of the exception createUserID threw (already
	 * signed in, or wrong credentials).
	 */
	private static void sign_in(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String user = WebUtils.getHTTPRequestParameter(req, "user");
		String password = WebUtils.getHTTPRequestParameter(req, "password");
		//返回json格式
		JSONObject json = new JSONObject();
		try{
			String id = createUserID(user, password);
			if(id == null){
				json.put("exp", "invalid user or password.");
				FRContext.getLogger().warning(new StringBuffer().append("Failed to sign in----USER:[")
															   .append(user)
															   .append("].")
															   .toString());
			}
			else{
				FRContext.getCurrentEnv();
				json.put("id", id);
				FRContext.getLogger().info(new StringBuffer().append("Successfully sign in ----USER:[")
															 .append(user)
															 .append("].")
															 .toString());
			}
		}catch(Exception e){
			json.put("exp", e.getMessage());
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.println(json.toString());
		pw.flush();
		pw.close();
	}
	
	//returns user's id if successful, null if user name or password is missing; throws on failed sign in.
	private static String createUserID(String userName, String password) throws Exception{
		if(userName == null || password == null){
			return null;
		}
		
		PrivilegeManager pm = FRContext.getPrivilegeManager();
		if(!pm.isSupportMultiSignIn()){
			users.unRegTimeoutUserIDs(userName, FRContext.getConfigManager().getSessionTimeout());
		}
		if(!pm.isSupportMultiSignIn() && users.isUserRegistrated(userName)){
			throw new EnvException(new StringBuffer().append("user ").append(userName).append(" has signed in.").toString());
		}
		
		boolean isEqual = false;
		int size = pm.getUserCount();
		// Linear scan; both the ID and the password must be equal under ComparatorUtils.equals.
		for(int i=0; i<size; i++){
			User user = pm.getUser(i);
			if(ComparatorUtils.equals(user.getID(), userName)
					&& ComparatorUtils.equals(user.getPassword(), password)){
				isEqual = true;
				break;
			}
		}
		
		if(!isEqual){
			throw new EnvException("invalid username or password.");
		}
		
		// A random UUID string, registered under the user name so later requests can present it as
		// "id".
		String userID = createRandomUserIDString();
		users.regUserName(userName, userID);
		return userID;
	}
	
	private static String createRandomUserIDString(){
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Reads the name before unregistering, because afterwards the id no longer resolves; the name
	 * is only needed for the log line. "res" carries unRegUserID's result, which is always true.
	 */
	private static void sign_out(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String id = WebUtils.getHTTPRequestParameter(req, "id");
		String user = users.getUserName(id);
		JSONObject json = new JSONObject();
		try{
			json.put("res", Boolean.valueOf(users.unRegUserID(id)));
			FRContext.getLogger().info(new StringBuffer().append("Successfully sign out ----USER:[")
					 .append(user)
					 .append("].")
					 .toString());
		}catch(Exception e){
			json.put("exp", e.getMessage());
			FRContext.getLogger().warning(new StringBuffer().append("Failed to sign out ----USER:[")
															.append(user)
															.append("].")
															.toString());
		}

		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.println(json.toString());
		pw.flush();
		pw.close();
	}
	
	/**
	 * Reads a database connection from the request body's XML and writes "true" or "false" as
	 * UTF-8 text.
	 */
	private static void testConnection(HttpServletRequest req, HttpServletResponse res) throws Exception{
		ServletInputStream sis = req.getInputStream();
		DatabaseConnection dc = DavXMLUtils.readXMLDatabaseConnection(sis);
		Env env = FRContext.getCurrentEnv();
		boolean bool = env.testConnection(dc);
		PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
		pw.print(bool);
		pw.flush();
		pw.close();
	}
	
	/**
	 * Reads a connection from the request body and streams back the XML for that database's
	 * tables.
	 */
	private static void getSQLTables(HttpServletRequest req, HttpServletResponse res) throws Exception{
		ServletInputStream sis = req.getInputStream();
		DatabaseConnection dc = DavXMLUtils.readXMLDatabaseConnection(sis);
		SQLTable[] tables = FRCoreContext.getDatabaseSQLTables(dc);
		OutputStream os = res.getOutputStream();
		DavXMLUtils.writeXMLFileSQLTable(tables, os);
		os.flush();
		os.close();
	}
	
	/**
	 * Reads table data from the request body and streams back the XML for the parameters it
	 * declares.
	 */
	private static void getTableDataParameters(HttpServletRequest req, HttpServletResponse res) throws Exception{
		ServletInputStream sis = req.getInputStream();
		TableData td = DavXMLUtils.readXMLTableData(sis);
		Env env = FRContext.getCurrentEnv();
		Parameter[] pars = env.getTableDataParameters(td);
		OutputStream os = res.getOutputStream();
		DavXMLUtils.writeXMLFileParameters(pars, os);
		os.flush();
		os.close();
	}
	
	/**
	 * The row limit defaults to 200 and is overridden only by an all-digit "rowcount": "50" gives
	 * 50, while "-5" or "abc" keep 200. A digit string too large for an int makes parseInt throw,
	 * which the dispatcher reports as "Preview tabledata error".
	 */
	private static void previewTableData(HttpServletRequest req, HttpServletResponse res) throws Exception{
		ServletInputStream sis = req.getInputStream();
		TableData td = DavXMLUtils.readXMLTableData(sis);
		int mr = 200;
		String maxRow = WebUtils.getHTTPRequestParameter(req, "rowcount");
		if(maxRow != null && maxRow.matches("\\d+")){
			mr = Integer.parseInt(maxRow);
		}
		Map parameters = jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars"));
		Env env = FRContext.getCurrentEnv();
		TableData gained = env.previewTableData(td, parameters, mr);
		// The same limit is applied again when the result is converted to embedded data for
		// writing.
		EmbeddedTableData etd = EmbeddedTableData.embedify(gained, mr);
		OutputStream os = res.getOutputStream();
		DavXMLUtils.writeXMLFileTableData(etd, os);
		os.flush();
		os.close();
	}

	/**
	 * The request body is a zipped template. It is rebuilt into a Report, and the XML for its
	 * parameters is streamed back.
	 */
	private static void getReportParameters(HttpServletRequest req, HttpServletResponse res) throws Exception{
		ServletInputStream sis = req.getInputStream();
		ZipTemplateImporter zti = new ZipTemplateImporter(sis);
		Report report = zti.generateReport();
		Env env = FRContext.getCurrentEnv();
		Parameter[] pars = env.getReportParameters(report);
		OutputStream os = res.getOutputStream();
		DavXMLUtils.writeXMLFileParameters(pars, os);
		os.flush();
		os.close();
	}
	
	/**
	 * Rebuilds the zipped template from the body, executes it with the "pars" JSON values, and
	 * writes the result as a zipped template.
	 */
	private static void executeReport(HttpServletRequest req, HttpServletResponse res) throws Exception{
		ServletInputStream sis = req.getInputStream();
		ZipTemplateImporter zti = new ZipTemplateImporter(sis);
		Report report = zti.generateReport();
		Map parameters = jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars"));
		Report gained = report.execute(parameters);
		ZipTemplateExporter zte = new ZipTemplateExporter(res.getOutputStream());
		zte.exportReport(gained);
	}
	
	/**
	 * Converts a JSON object string into a map of its keys to their JSON values; for example
	 * {"a":1,"b":"x"} gives a to 1 and b to "x". Null gives an empty map, and malformed JSON is
	 * logged and also yields an empty map, since the constructor fails before anything is added.
	 */
	private static Map jsonString2Map(String json){
		Map map = new HashMap();
		if(json == null){
			return map;
		}
		try{
			JSONObject jo = new JSONObject(json);
			Iterator j_itr = jo.keys();
			Object k = null;
			while(j_itr.hasNext()){
				k = j_itr.next();
				map.put(k, jo.get(k.toString()));
			}
		}catch(JSONException exc){
			FRContext.getLogger().log(Level.WARNING, exc.getMessage(), exc);
			return map;
		}
		return map;
	}
	
	/**
	 * Null passes through unchanged. Otherwise the path is split on both separator kinds and any
	 * segment exactly equal to ".." raises EnvException. Example: "reports/../x.cpt" is rejected,
	 * but "a..b/c" passes because no segment is "..". The path is returned as given; backslashes
	 * are replaced only for the check.
	 */
	private static String checkEnvPath(String path) throws EnvException{
		if(path == null){
			return null;
		}
		String[] segments = path.replace('\\', '/').split("/");
		for(int i=0; i<segments.length; i++){
			if("..".equals(segments[i])){
				throw new EnvException("invalid path: " + path);
			}
		}
		return path;
	}
	
	/**
	 * Writes "true" or "false", the environment's result for creating the folder.
	 */
	private static void create_folder(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "folder_path"));
		Env env = FRContext.getCurrentEnv();
		boolean bool = env.createFolder(path);
		PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
		pw.print(bool);
		pw.flush();
		pw.close();
	}
	
	/**
	 * Writes "true" or "false", the environment's result for creating the file.
	 */
	private static void create_file(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "file_path"));
		Env env = FRContext.getCurrentEnv();
		boolean bool = env.createFile(path);
		PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
		pw.print(bool);
		pw.flush();
		pw.close();
	}
	
	/**
	 * Writes "true" or "false" depending on whether the environment has the file.
	 */
	private static void file_exists(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "file_path"));
		Env env = FRContext.getCurrentEnv();
		boolean bool = env.fileExists(path);
		PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
		pw.print(bool);
		pw.flush();
		pw.close();
	}
	
	/**
	 * Streams the file's raw bytes. When the environment returns no stream, the text
	 * NO_SUCH_RESOURCE is written instead, so the client must check for that marker.
	 */
	private static void file_inputstream(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "file_path"));
		Env env = FRContext.getCurrentEnv();
		InputStream is = env.fileInputStream(path);
		OutputStream os = null;
		try{
			os = res.getOutputStream();
			if(is == null){
				PrintWriter pw = WebUtils.createPrintWriter(res);
				pw.print(NO_SUCH_RESOURCE);
				pw.flush();
				pw.close();
			}else{
				Utils.copyBinaryTo(is, os);
			}
		}finally{
			if(os != null){
				os.close();
			}
		}
	}
	
	/**
	 * A missing path or "current_uid" returns without writing any body. Each listed node is tagged
	 * with its current lock owner, or null, under FILE_LOCK, so the tags match a single moment of
	 * the lock table.
	 */
	private static void list_file(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "file_path"));
		String current_uid = WebUtils.getHTTPRequestParameter(req, "current_uid");
		if(path == null || current_uid == null)
		return;
		Env env = FRContext.getCurrentEnv();
		FileNode[] files = env.listFile(path);
		
		//find out which file is locked by who
		synchronized(DesignProcessor.FILE_LOCK){
			for(int i=0; i<files.length;i++){
				files[i].setLock(users.getLockOwner(files[i].getEnvPath()));
			}
		}
		
		OutputStream os = res.getOutputStream();
		DavXMLUtils.writeXMLFileNodes(files, os);
		os.flush();
		os.close();
	}
	
	/**
	 * "pathes" is a JSON array of paths. Each is expanded by env.listFile, and the resulting
	 * nodes' env paths are what get locked. Locking is all-or-nothing. Example: if the expanded
	 * nodes are a/1.cpt, unlocked, and b/2.cpt, owned by someone else, the reply is "exp" and
	 * a/1.cpt stays unlocked.
	 */
	private static void get_lock(HttpServletRequest req, HttpServletResponse res, String user) throws Exception{
		Env env = FRContext.getCurrentEnv();
		List files = new ArrayList();
		String params = WebUtils.getHTTPRequestParameter(req, "pathes");
		JSONArray array = new JSONArray(params);
		int len = array.length();
		for(int i=0; i<len; i++){
			// Listing runs before FILE_LOCK is taken, so only the ownership check and the locking
			// below are atomic.
			FileNode[] nodes = env.listFile(checkEnvPath(array.getString(i)));
			files.addAll(Arrays.asList(nodes));
		}
		
		//check if have permission to lock the sepcific files
		synchronized(DesignProcessor.FILE_LOCK){
			// Files with no owner or owned by this user do not block; the first file owned by
			// another user stops the scan.
			boolean has_lock_permission = true;
			for(int i=0, size=files.size(); i<size; i++){
				FileNode node = (FileNode)files.get(i);
				String path = node.getEnvPath();
				String lockOwner = users.getLockOwner(path);
				if(lockOwner == null){
					continue;
				}else if(!ComparatorUtils.equals(lockOwner, user)){
					has_lock_permission = false;
					break;
				}
			}
			JSONObject json = new JSONObject();
			if(!has_lock_permission){
				json.put("exp", "some file is locked by others.");
			}else{
				// Reached only when no node belongs to another user; each node then becomes owned
				// by this user, replacing any earlier lock it held.
				for(int i=0, size=files.size(); i<size; i++){
					FileNode node = (FileNode)files.get(i);
					String path = node.getEnvPath();
					users.setLockOwner(path, user);
				}
				json.put("res", "success.");
			}
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print(json.toString());
			pw.flush();
			pw.close();
		}
	}
	
	/**
	 * Mirrors get_lock: it expands the "pathes" array the same way and refuses everything if any
	 * node is owned by another user. Otherwise every node is released, including ones that were
	 * never locked.
	 */
	private static void release_lock(HttpServletRequest req, HttpServletResponse res, String user) throws Exception{
		Env env = FRContext.getCurrentEnv();
		List files = new ArrayList();
		String params = WebUtils.getHTTPRequestParameter(req, "pathes");
		JSONArray array = new JSONArray(params);
		int len = array.length();
		for(int i=0; i<len; i++){
			FileNode[] nodes = env.listFile(checkEnvPath(array.getString(i)));
			files.addAll(Arrays.asList(nodes));
		}
		
		synchronized(DesignProcessor.FILE_LOCK){
			boolean has_lock_permission = true;
			for(int i=0, size=files.size(); i<size; i++){
				FileNode node = (FileNode)files.get(i);
				String path = node.getEnvPath();
				String lockOwner = users.getLockOwner(path);
				if(lockOwner == null){
					continue;
				}else if(!ComparatorUtils.equals(lockOwner, user)){
					has_lock_permission = false;
					break;
				}
			}
			JSONObject json = new JSONObject();
			if(!has_lock_permission){
				json.put("exp", "some file is locked by others.");
			}else{
				for(int i=0, size=files.size(); i<size; i++){
					FileNode node = (FileNode)files.get(i);
					String path = node.getEnvPath();
					// A null owner makes setLockOwner only remove the lock, because no UserInfo is
					// registered under null.
					users.setLockOwner(path, null);
				}
				json.put("res", "success.");
			}
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.print(json.toString());
			pw.flush();
			pw.close();
		}
	}
	
	/**
	 * Writes "true" or "false" for whether a template exists at "report_path".
	 */
	private static void is_report_exist(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "report_path"));
		Env env = FRContext.getCurrentEnv();
		boolean bool = env.isTemplateReportExist(path);
		PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
		pw.print(bool);
		pw.flush();
		pw.close();
	}
	
	/**
	 * Reads the template at "report_path" and writes it to the response as a zipped template.
	 */
	private static void read_report(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "report_path"));
		Env env = FRContext.getCurrentEnv();
		Report report = env.readTemplateReport(path);
		ZipTemplateExporter zte = new ZipTemplateExporter(res.getOutputStream());
		zte.exportReport(report);
	}
	
	/**
	 * The lock is looked up under the path joined after "reportlets", so this matches locks taken
	 * on env paths of that form. The check, the import and the write all run under FILE_LOCK, so
	 * another user cannot take the lock between the check and the write. An unlocked template can
	 * be saved by any signed-in user.
	 */
	private static void save_report(HttpServletRequest req, HttpServletResponse res, String user) throws Exception{
		String path = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "report_path"));
		synchronized(FILE_LOCK){
			if(!is_file_writable(res, BaseCoreUtils.pathJoin(new String[]{"reportlets", path}), user)){
				return;
			}
			
			// The request body is read only after the lock check passes; a refused save leaves it
			// unread.
			ZipTemplateImporter zti = new ZipTemplateImporter(req.getInputStream());
			Report report = zti.generateReport();
			Env env = FRContext.getCurrentEnv();
			env.writeTemplateReport(report, path);
		}
	}
	
	private static void read_resource(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String resource = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "resource"));
		Env env = FRContext.getCurrentEnv();
		InputStream is = env.readResource(resource);
		OutputStream os = null;
		try{
			os = res.getOutputStream();
			if(is == null){
				PrintWriter pw = WebUtils.createPrintWriter(res);
				pw.print(NO_SUCH_RESOURCE);
				pw.flush();
				pw.close();
			}else{
				Utils.copyBinaryTo(is, os);
			}
		}finally{
			if(os != null){
				os.close();
			}
		}
	}
	
	/**
	 * The lock is checked under the path joined after "resources". Only five exact resource names
	 * are recognized; any other name reads nothing, writes nothing and sends an empty reply.
	 */
	private static void save_resource(HttpServletRequest req, HttpServletResponse res, String user) throws Exception{
		String resource = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "resource"));
		synchronized(FILE_LOCK){
			if(!is_file_writable(
					res, 
					BaseCoreUtils.pathJoin(new String[]{"resources", resource}), 
					user)){
				return;
			}
			
			ServletInputStream sis = req.getInputStream();
			Env env = FRContext.getCurrentEnv();
			XMLFileManager xfm = null;
			// Each recognized resource is parsed into a new manager and installed into FRContext
			// before it is written. If the write then throws, the new manager is still in effect
			// in memory.
			if("datasource.xml".equals(resource)){
				DatasourceManager dm = new DatasourceManager();
				dm.readInputStreamXML(sis);
				FRContext.setDatasourceManager(dm);
				xfm = dm;
			}else if("face.xml".equals(resource)){
				FaceManager fm = new FaceManager();
				fm.readInputStreamXML(sis);
				FRContext.setFaceManager(fm);
				xfm = fm;
			}else if("privilege.xml".equals(resource)){
				PrivilegeManager pm = new PrivilegeManager();
				pm.readInputStreamXML(sis);
				FRContext.setPrivilegeManager(pm);
				xfm = pm;
			}else if("functions.xml".equals(resource)){
				FunctionManager fm = new FunctionManager();
				fm.readInputStreamXML(sis);
				FRContext.setFunctionManager(fm);
				xfm = fm;
			}else if("schedule.xml".equals(resource)){
				ScheduleManager sm = new ScheduleManager();
				sm.readInputStreamXML(sis);
				FRContext.setScheduleManager(sm);
				xfm = sm;
			}
			// xfm stays null exactly when no name matched, which is what skips the write.
			if(xfm != null){
				env.writeResource(xfm, resource);
			}
		}
	}
}
