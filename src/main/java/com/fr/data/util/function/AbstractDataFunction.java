package com.fr.data.util.function;

/**
 * Base class of the data functions.
 */
public abstract class AbstractDataFunction implements DataFunction {
    /**
     * The function of a summary code: 1 sum, 2 average, 3 max, 4 min, 5 count; any other code
     * gives NoneFunction.
     */
    public static DataFunction createDataFunction(int code) {
        switch (code) {
            case 1:
                return new SumFunction();
            case 2:
                return new AverageFunction();
            case 3:
                return new MaxFunction();
            case 4:
                return new MinFunction();
            case 5:
                return new CountFunction();
            default:
                return new NoneFunction();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
