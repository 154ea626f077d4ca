package com.fr.web.semantic;

import com.fr.base.FRContext;
import com.fr.data.impl.DatabaseConnection;

import java.util.Iterator;

/**
 * Helpers of the semantic (wizard) reports.
 */
public class SemanticUtils {

    private SemanticUtils() {
    }

    /**
     * The database that stores the semantic reports (table fr_semantic): the first database
     * connection of datasource.xml, or null when there is none.
     */
    public static DatabaseConnection getDatabaseConnection() {
        Iterator it = FRContext.getDatasourceManager().getConnectionNameIterator();
        while (it.hasNext()) {
            Object connection = FRContext.getDatasourceManager().getConnection((String) it.next());
            if (connection instanceof DatabaseConnection) {
                return (DatabaseConnection) connection;
            }
        }
        return null;
    }
}
