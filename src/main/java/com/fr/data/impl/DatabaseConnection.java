package com.fr.data.impl;

/**
 * A connection to a database: opens java.sql connections, and may convert text between two
 * charsets (original and new) for databases that store it in the wrong one.
 */
public interface DatabaseConnection extends Connection {
    /**
     * Opens a java.sql.Connection; the caller closes it.
     */
    public java.sql.Connection createConnection() throws Exception;

    /**
     * Throws when no connection can be opened.
     */
    public void testConnection() throws Exception;

    public String getOriginalCharsetName();

    public void setOriginalCharsetName(String originalCharsetName);

    public String getNewCharsetName();

    public void setNewCharsetName(String newCharsetName);
}
