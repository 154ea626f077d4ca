/*
 * Implements a report formula function that returns how many columns a named data source has. The
 * name is first resolved against the report the calculator is evaluating, and only when that gives
 * nothing is a cloned copy fetched from the global datasource manager. Lookup and counting
 * failures are logged and become a count of 0, so only a missing argument returns an error value.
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
 * COLCOUNT(''数据源'')
 * 计算某数据源的列数
 */
public class COLCOUNT extends AbstractFunction {
	
	public Object run(Object[] args) {
		if (args.length < 1) {
		    return Primitive.ERROR_NAME;
		}
		
		String name = args[0].toString();
		TableData tableData = null;
		Calculator calculator = this.getCalculator();
		// Either the calculator or its current report may be null, and either one being null skips
		// straight to the global lookup.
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
			// An unresolved name counts as 0 columns rather than as an error.
			return new Integer(tableData == null ? 0 : tableData.getColumnCount());
        } catch (TableDataException e) {
	        FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
		
	    return new Integer(0);
    }

}
