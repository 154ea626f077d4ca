/*
 * Holds static state that the core shares across the process: a cache of SQL table lists per
 * database connection, a formula calculator for each thread, a synchronized session-ID map, a
 * clipboard found on first need, and bytes decoded from an encrypted resource. The constructor is
 * private and every member is static, so the class only serves as a shared holder. Calculators are
 * keyed by the calling thread, so recordCalculator and releaseCalculator must be called on the
 * same thread or the entry stays in the table. Several methods read the environment path or
 * resources through FRContext.getCurrentEnv().
 */
package com.fr.base.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.util.tarray.RArrayUtils;
import com.fr.base.dav.Env;
import com.fr.data.core.db.SQLTable;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.awt.datatransfer.Clipboard;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.Key;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class FRCoreContext {
	/**
	 * Stays null while the reflective lookup in getClipboard succeeds; it is set only once that
	 * lookup fails, and from then on it is returned directly.
	 */
	private static Clipboard clipboard = null;

	/**
	 * Wrapped by Collections.synchronizedMap, so single get and put calls from several threads are
	 * serialized, but iterating the map still needs a lock on the map itself.
	 */
	private static Map sessionIDMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Cache for getBytes; a null or zero-length array makes the next call read and decode again.
	 */
	private static byte[] bytes = null;

	// 按数据库连接缓存的SQLTable
	private static Map databaseSQLTablesMap = new HashMap();

	// 按线程记录的公式计算器
	private static Hashtable calculators = new Hashtable();

	public static final Hashtable TMAP = new Hashtable();

	private FRCoreContext() {
	}

	/**
	 * 取得数据库连接对应的SQLTable, 第一次取得后缓存
	 *
	 * @param dc 数据库连接
	 * @return SQLTable数组
	 * @throws Exception 异常
	 */
	public static com.fr.data.core.db.SQLTable[] getDatabaseSQLTables(com.fr.data.impl.DatabaseConnection dc)
			throws Exception {
		// The lookup relies on DatabaseConnection's equals and hashCode; the first miss asks the
		// current Env and stores the answer, so later calls return the same array without querying
		// again.
		SQLTable[] sqlTables = (SQLTable[]) databaseSQLTablesMap.get(dc);
		if (sqlTables == null) {
			sqlTables = FRContext.getCurrentEnv().getSQLTables(dc);
			databaseSQLTablesMap.put(dc, sqlTables);
		}
		return sqlTables;
	}

	/**
	 * 为当前线程记录公式计算器
	 *
	 * @param calculator 计算器
	 */
	public static void recordCalculator(Calculator calculator) {
		// The key is the Thread object itself; Hashtable rejects null values, so recording a null
		// calculator throws NullPointerException.
		calculators.put(Thread.currentThread(), calculator);
	}

	/**
	 * 移除当前线程的公式计算器
	 */
	public static void releaseCalculator() {
		calculators.remove(Thread.currentThread());
	}

	/**
	 * 当前线程的公式计算器
	 *
	 * @return 计算器
	 */
	public static Calculator currentCalculator() {
		// Returns null when this thread has recorded nothing or has already called
		// releaseCalculator.
		return (Calculator) calculators.get(Thread.currentThread());
	}

	/**
	 * @return SessionID的Map
	 */
	public static Map getSessionIDMap() {
		return sessionIDMap;
	}

	/**
	 * 通过反射调用剪切动作的getClipboard方法取得剪贴板, 失败时退回系统剪贴板, 再失败则新建一个剪贴板
	 *
	 * @param c 传入的JComponent
	 * @return 剪贴板
	 */
	public static Clipboard getClipboard(JComponent c) {
		if (clipboard == null) {
			try {
				Action cutAction = TransferHandler.getCutAction();
				// Calls the non-public getClipboard of the cut action's class by reflection, so
				// the clipboard matches the one Swing's cut, copy and paste actions use.
				Method m = Utils.getDeclaredMethod(
						cutAction.getClass(), "getClipboard", new Class[]{JComponent.class});
				m.setAccessible(true);
				// The result is returned without being stored in the clipboard field, so each call
				// repeats the reflection while it keeps succeeding.
				return (Clipboard) m.invoke(cutAction, new Object[]{c});
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// First fallback is the system clipboard of the component's toolkit; this
					// call, like the one below, needs c to be non-null.
					clipboard = c.getToolkit().getSystemClipboard();
				} catch (Exception e2) {
					e2.printStackTrace();
					// Last fallback is a private clipboard local to this process.
					clipboard = new Clipboard("FR");
				}
			}
		}
		return clipboard;
	}

	/**
	 * Tries the default class loader first; only on ClassNotFoundException does it look in the
	 * "classes" directory under the current environment path, with this class's loader as parent.
	 */
	public static Class classForName(String className)
			throws ClassNotFoundException {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			String path = FRContext.getCurrentEnv().getPath();
			File file = new File(BaseCoreUtils.pathJoin(new String[]{path, "classes"}));
			ClassLoader cl;
			try {
				// A new URLClassLoader is built on every miss, and classes it loads are not shared
				// with loaders from earlier calls.
				cl = new URLClassLoader(new URL[] {file.toURL()},
						FRCoreContext.class.getClassLoader());
			} catch (MalformedURLException e2) {
				cl = ClassLoader.getSystemClassLoader();
			}
			// The true argument runs static initializers; if the class is still not found,
			// ClassNotFoundException reaches the caller.
			return Class.forName(className, true, cl);
		}
	}

	public static double convertChinaMillToInch(double px) {
		Locale locale = FRContext.getLocale();

		// Converts only when the locale equals Locale.CHINA; any other locale returns the input
		// unchanged.
		if (ComparatorUtils.equals(Locale.CHINA, locale)) {
			return BaseCoreUtils.convertMillimetersToInches(px);
		}

		return px;
	}

	/*
	 * 读取并解密lic文件, 解码后的内容缓存起来
	 */

	public static byte[] getBytes() {

		if (bytes == null || bytes.length == 0) {


			// Any failure in reading or decrypting is swallowed, leaving bytes as it was, so the
			// next call tries again.
			try {
				// Reads a serialized Key from a classpath resource and uses it to set up an AES
				// cipher for decryption.
				ObjectInputStream ois = new ObjectInputStream(BaseUtils.readResource("/com/fr/base/core/project/secret.key"));
				final java.security.Key k = (java.security.Key) ois.readObject();
				ois.close();

				final Cipher cp = Cipher.getInstance("AES");
				cp.init(Cipher.DECRYPT_MODE, k);
				InputStream is = null;
				Env env = FRContext.getCurrentEnv();
				// With no current environment or no such resource, nothing is read and the method
				// returns the previous value of bytes.
				if (env != null) {
					is = env.readResource("FineReport.lic");
				}
				if (is != null) {
					CipherInputStream cis = new CipherInputStream(is, cp);

					// readLine drops line terminators, so the decrypted lines are joined with no
					// newlines between them.
					BufferedReader bw = new BufferedReader(new InputStreamReader(cis));
					String str = bw.readLine();
					StringBuffer sb = new StringBuffer();
					while (str != null) {
						sb.append(str);
						str = bw.readLine();
					}
					// The joined text and two fixed numeric strings go to RArrayUtils.ND, and its
					// result becomes the cached value.
					bytes = RArrayUtils.ND("57876521293379318487989304629106083086794228252368934746046858249095250183251277399753871773477556941043500854814239904330480010470437597909717595313597506818092096869963185854700709515032143982472283308529220048000586239095441623342429847430797547692092260752477238147181148816136597228920512406014577446929151757017271749235784742932500961872185046897121108352721295907900437663487423717853202608084127378019621634580179484841867627062467802280043500857246325143967775391252570817105071845485625474893794746333429740001689911750667651451284340213049964768614029996977364493317987605303299999181997031333021789777387"
							, "37453649318515808903531576856162717065611773809151249635203608732545158257439158747288725388801820343807675929197606431531981032400932831209682027050439330118138909993994815295156630486585945114589170699269959779296939804134780623443894791862385213766926102282162092767714401305403568501219245891935023775757659416655097500562759687761469281166607678277958789267661489136111879337741975314227697647516091813519149388365215284034560200570251353288200777235475651424639950006433508384015271814095928461085038880569308969207717555002394793432537541345549322379714940988729972178651420586799411511942237231411792126139599"
							, sb.toString());


					bw.close();
					cis.close();
				}
			} catch (Exception ex) {
			}


		}

		return bytes;
	}

}
