package com.fr.base.core.serializable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 把对象序列化到文件, 以及从文件读回.
 */
public class SerializableUtil {

	private SerializableUtil() {
	}

	/**
	 * 把对象写入文件, 文件原有内容被覆盖.
	 */
	public static void writeSerializable(File file, Serializable obj) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			out.writeObject(obj);
		} finally {
			out.close();
		}
	}

	/**
	 * 读回writeSerializable写入文件的对象.
	 */
	public static Object readSerializable(File file) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
