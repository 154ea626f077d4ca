package com.fr.data.core.db.dml;

/**
 * Each part gives SQL text with "?" placeholders for binding, and a literal form.
 */
public interface Fragment {
    String toStatementSQLString();

    /**
     * this method in common, toStatementSQLString() in preparedstatement.
     *
     * @return string
     */
    String toNormalSQLString();
}
