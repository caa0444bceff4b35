/*
 * Adds a REAL rotation column to videos_metadata; the DEFAULT makes existing rows read 0.
 */
package com.selteza.android.rmms.database;

public class VideoRotationUpgrade implements StatementProvider {
    private static final String[] statements = {
            "PRAGMA foreign_keys = ON;",

            "ALTER TABLE videos_metadata ADD COLUMN rotation REAL DEFAULT 0"
    };

    @Override
    public String[] getStatements() {
        return statements;
    }
}
