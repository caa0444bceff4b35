/*
 * Maps each schema version from 1 to 7 to the StatementProvider that builds that version's schema
 * step. RmmsDbHelper applies the steps in order, one per version.
 */
package com.selteza.android.rmms.database;

import com.selteza.android.logging.Logger;

public class MigrationFactory {
  public MigrationFactory() {
    
  }
  
  /**
   * RmmsDbHelper also uses this as the database version, so it must match the highest version
   * createMigration handles.
   */
  public static int getSchemaVersion() {
    return 7;
  }
  
  /**
   * For any version outside 1 to 7, e.g. 0 or 8, this reports an error and returns null.
   */
  public StatementProvider createMigration(int schemaVersion) {
    StatementProvider statementProvider = null;
    
    if ((schemaVersion >= 1) && (schemaVersion <= 7)) {
      switch (schemaVersion) {
        case 1:
          statementProvider = new InitialSchema();
          break;
          
        case 2:
          statementProvider = new ArtistsAlbumsMapUpgrade();
          break;
          
        case 3:
          statementProvider = new ThumbnailTablesUpgrade();
          break;  
          
        case 4:
          statementProvider = new VideoRotationUpgrade();
          break;
          
        case 5:
          statementProvider = new AudioViewsUpgrade();
          break;
          
        case 6:
          statementProvider = new GenreArtistAlbumMapUpgrade();
          break;

        case 7:
          statementProvider = new AllPhotoAlbumsUpgrade();
          break;
          
        default:
          Logger.logErrorWithReport("Unknown schema version requested!", null, true);
          break;
      }
    } 
    else {
      Logger.logErrorWithReport("Unknown schema version requested!", null, true);
    }
    
    return statementProvider;
  }
}
