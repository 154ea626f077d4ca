/*
 * Keeps FileFrag entries in insertion order with no duplicates under FileFrag.equals, since
 * addFileFrag skips any equal entry; getFileFrag returns null instead of throwing for an
 * out-of-range index, and remove reports whether something was removed.
 */
package com.fr.web.privilege;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件碎片列表
 *
 */
public class FileFragList {
	
	private List ffList;
	
	public FileFragList() {
		ffList = new ArrayList();
	}
	
	public void addFileFrag(FileFrag ff) {
		if (!ffList.contains(ff))
			ffList.add(ff);
	}
	
	public FileFrag getFileFrag(int index) {
		if (index < 0 || index >= size())
			return null;
		return (FileFrag)ffList.get(index);
	}
	
	public boolean contains(FileFrag ff) {
		return ffList.contains(ff);
	}
	
	public void clear() {
		ffList.clear();
	}
	
	public int size() {
		return ffList.size();
	}
	
	public boolean remove(FileFrag ff) {
		return ffList.remove(ff);
	}
	
	public FileFrag[] toArray() {
		return (FileFrag[])ffList.toArray(new FileFrag[ffList.size()]);
	}

}
