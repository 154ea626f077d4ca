/*
 * Keeps one DBCP BasicDataSource per distinct driver, URL, user and password, created on the first
 * request for those values and returned again on later ones, all through a single shared manager
 * instance.
 */
package com.fr.data.pool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class ConnectionPoolManager {
	
	private static ConnectionPoolManager connectionPoolManager;

	 /**
	  * 取得实例
	  */
	public static ConnectionPoolManager getConnectionPoolManager(){

		if(connectionPoolManager==null)
			connectionPoolManager = new ConnectionPoolManager();
		return connectionPoolManager;
	}

	private ConnectionPoolManager() {
		m_poolTable = new HashMap();
	}

	 /**
	  * 取得数据源
	  */
	public synchronized DataSource getDataSource(String driverClassName, String connURL,
										String userName, String password){

		// The four values are kept as separate elements of the key; calls with equal values reuse
		// the same pool.
		Object key = Arrays.asList(new Object[]{driverClassName, connURL, userName, password});

		DataSource tempDataSource = (DataSource)m_poolTable.get(key);

		//没有就重新构造DataSource
		if(tempDataSource==null){
			// A new pool allows up to 50 active and 10 idle connections, and a borrower waits at
			// most 10000 ms for a free connection before failing.
			tempDataSource = new 	BasicDataSource();
			((BasicDataSource)tempDataSource).setDriverClassName(driverClassName);
			((BasicDataSource)tempDataSource).setUrl(connURL);
			((BasicDataSource)tempDataSource).setUsername(userName);
			((BasicDataSource)tempDataSource).setPassword(password);

			((BasicDataSource)tempDataSource).setMaxActive(50);
			((BasicDataSource)tempDataSource).setMaxIdle(10);
			((BasicDataSource)tempDataSource).setMaxWait(10000L);

			m_poolTable.put(key, tempDataSource);
		}

		return tempDataSource;

	}

	/**
	 * Maps each four-value key list to its DataSource; all reads and writes happen inside the
	 * synchronized getDataSource.
	 */
	private Map m_poolTable = null;

}
