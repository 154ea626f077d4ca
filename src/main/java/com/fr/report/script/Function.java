package com.fr.report.script;

import java.io.Serializable;

/**
 * Function.
 */
public interface Function extends Serializable {
    /**
     * Set the calculator the method owned by.
     * 
     * @param c calculator
     */
    public void setCalculator(Calculator c);

    /**
     * Return current working calculator.
     * 
     * @return The current working calculator.
     */
    public Calculator getCalculator();
    
    /**
     * Called when function is called.
     * 
     * @param args Parameters of the function.
     * @return The value calculated by this function
     */
    public Object run(Object[] args);  
    
}
