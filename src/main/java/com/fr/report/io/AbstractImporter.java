package com.fr.report.io;

import java.io.InputStream;

/**
 * @description: Importer( Interface ) 实现
 *
 */
public abstract class AbstractImporter implements Importer {

	//输入流.
	private InputStream inputStream = null;	
	
	/**
	 * Simple Constructor
	 */
	public AbstractImporter(){
	}
	
	/**
	 * Constructor.
	 * @param input: 输入流.
	 */
	public AbstractImporter(InputStream input){
		super();
		this.setInputStream(input);
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	
}
