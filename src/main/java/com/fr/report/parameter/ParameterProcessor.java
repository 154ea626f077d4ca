package com.fr.report.parameter;

import com.fr.base.FCloneable;

import java.io.Serializable;
import java.util.Map;

/**
 * Parameter preprocessing interface. Parameter values normally come from user input,
 * but sometimes they need to be processed before use; the processor receives the
 * complete collection of parameters.
 */
public interface ParameterProcessor extends Serializable, FCloneable {
	
	/**
	  * Default parameter preprocessing instance.
	  */
	static final ParameterProcessor defaultInstance = new AbstractParameterProcessor(){};
	
    /**
     * Process parameter values.
     * @param parameterMap parameter.
     * @return Results of the conversion.
     */
    Map process(Map parameterMap);    
}
