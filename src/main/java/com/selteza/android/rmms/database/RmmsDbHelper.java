/*
 * Opens rmms.db through SQLiteOpenHelper at the version MigrationFactory reports, and builds or
 * upgrades the schema by replaying migration steps. A fresh database runs every step starting from
 * 1; an upgrade runs only the steps after the stored version. Every handle this helper returns has
 * foreign key enforcement switched on.
 */
package com.selteza.android.rmms.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selteza.android.logging.Logger;

import java.lang.ref.WeakReference;

public class RmmsDbHelper extends SQLiteOpenHelper {
  private static final int schemaVersion = MigrationFactory.getSchemaVersion();

  private WeakReference<Context> contextRef = null;
  
  public RmmsDbHelper(Context context) {
    super(context, "rmms.db", null, schemaVersion);
    contextRef = new WeakReference<Context>(context);
    Logger.logDebug("__RMMSDAO__");
  }

  private void applyMigrations(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Steps are applied one version at a time, e.g. an upgrade from 4 to 7 runs steps 5, 6 and 7.
    for (int stepVersion = oldVersion + 1; stepVersion <= newVersion; ++stepVersion) {
      MigrationFactory migrationFactory = new MigrationFactory();
      StatementProvider statementProvider = migrationFactory.createMigration(stepVersion);
      executeStatements(db, statementProvider.getStatements());
    }
  }

  private void executeStatements(SQLiteDatabase db, String[] statements) {
    for (String statement : statements) {
      // Runs of whitespace, including newlines, collapse to single spaces. Statements left empty
      // after trimming are skipped.
      String query = statement.replaceAll("\\s+", " ").trim();
      Logger.logDebug(query);
      if (!"".equals(query)) {
        Logger.logDebug("Executing..");
        db.execSQL(query);
      }
    }
  }
  
  @Override
  public SQLiteDatabase getReadableDatabase() {
    SQLiteDatabase db = super.getReadableDatabase();
    db.execSQL("PRAGMA foreign_keys=ON;");
    return db;
  }
  
  @Override
  public SQLiteDatabase getWritableDatabase() {
    SQLiteDatabase db = super.getWritableDatabase();
    db.execSQL("PRAGMA foreign_keys=ON;");
    return db;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Logger.logDebug("__onCreate__");
    applyMigrations(db, 0, schemaVersion);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Logger.logDebug("__onUpgrade__");
    applyMigrations(db, oldVersion, newVersion);
  }
}
