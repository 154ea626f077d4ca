/*
 * Implements a report formula function that returns the name of one column of a named data source,
 * with columns numbered from 1. The data source is resolved the same way as for the column count:
 * the current report's table data first, then a cloned copy from the global datasource manager. An
 * unresolvable source, an out-of-range position or a read failure each returns Primitive.NULL
 * instead of an error.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.util.logging.Level;

/**
 * COLNAME(数据源, 列号)
 * 返回某数据源指定列号的列名
 */
public class COLNAME extends AbstractFunction {
	
	public Object run(Object[] args) {
		if (args.length < 2) {
		    return Primitive.ERROR_NAME;
		}
		
		String name = args[0].toString();
		// The position is parsed from the argument's text, so it must be written as a plain
		// integer.
		int pos = Integer.parseInt(args[1].toString());
		TableData tableData = null;
		Calculator calculator = this.getCalculator();
		if (calculator != null && calculator.getCurrentReport() != null) {
			tableData = calculator.getCurrentReport().getTableData(name);
		}
		
		if (tableData == null) {
			DatasourceManager manager = FRContext.getDatasourceManager();
	        try {
		        tableData = DataUtils.getClonedTableData(manager, name);
	        } catch (Exception e) {
	        	FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
	        }
		}
		
		try {
			// Valid positions run from 1 to the column count inclusive, so for a 3-column source
			// both 0 and 4 return Primitive.NULL.
			if (tableData == null || pos < 1 || pos > tableData.getColumnCount()) {
				return Primitive.NULL;
			} else {
				// The 1-based position is converted to the 0-based index the table data uses, so
				// position 1 reads column 0.
				return tableData.getColumnName(pos - 1);
			}
        } catch (TableDataException e) {
	        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
		
	    return Primitive.NULL;
    }

}
