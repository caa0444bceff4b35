/*
 * Contract for classes that supply an array of SQL statements.
 */
package com.selteza.android.rmms.database;

public interface StatementProvider {
    public String[] getStatements();
}
