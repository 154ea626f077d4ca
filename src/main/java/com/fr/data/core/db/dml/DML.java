package com.fr.data.core.db.dml;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A data manipulation statement (insert, update, delete, select) that prepares itself on a
 * connection with its values bound.
 */
public interface DML {
    /**
     * The prepared statement, or null when there is no connection or no table.
     */
    PreparedStatement createPreparedStatement(Connection con) throws SQLException;
}
