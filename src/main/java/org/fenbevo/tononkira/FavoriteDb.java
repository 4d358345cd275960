/*
 * Keeps the user's favourite songs in a separate SQLite database created on first use. Each row
 * stores the song id with copies of its title and singer name, so the favourites list can be shown
 * from this table alone. Reads and writes close their handle before returning. getFavoriteList
 * leaves the handle open for the returned cursor.
 */
package org.fenbevo.tononkira;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoriteDb extends SQLiteOpenHelper {
  // database version
  private static final int DATABASE_VERSION = 1;
  // Database name
  private static final String DATABASE_NAME = "FavoriteDB";
  
  public FavoriteDb(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }
 
  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
      String CREATE_FAVORITE_TABLE = "CREATE TABLE android_favorite ( " +
              "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
              "h_id INTEGER, "+ 
              "lohateny TEXT, anarana TEXT )";
 
      // create favorites table
      sqLiteDatabase.execSQL(CREATE_FAVORITE_TABLE);
  }
 
  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
                        int newVersion) {
  	  sqLiteDatabase.execSQL("DROP TABLE IF EXISTS books");
  	  onCreate(sqLiteDatabase);
  }

  /**
   * Counts the matching rows, so a result above 0 means the song is saved.
   */
  public int isFavorite(String h_id){
    SQLiteDatabase db = this.getReadableDatabase();
    String sql = "SELECT id FROM android_favorite WHERE h_id=?";
    Cursor c      = db.rawQuery(sql, new String[] {h_id});
    int cnt = c.getCount();
    c.close();
    db.close();
    return cnt;
  }
  
  public void removeFavorite(String h_id){
    SQLiteDatabase db = this.getWritableDatabase();
    String sql = "DELETE FROM android_favorite WHERE h_id = ?";
    db.execSQL(sql, new String[]{h_id});
    db.close();
  }

  /**
   * h_id fills both id and h_id, so the row key equals the song id. Saving the same song twice
   * breaks the primary key, and execSQL throws an SQLException.
   */
  public void saveFavorite(String h_id, String lohateny, String anarana){
    SQLiteDatabase db = this.getWritableDatabase();
    String sql = "INSERT INTO android_favorite (id, h_id, lohateny, anarana) VALUES (?, ?, ?, ?)";
    db.execSQL(sql, new String[]{h_id, h_id, lohateny, anarana});
    db.close();
  }
  
  /**
   * Rows are sorted by singer, then title, ignoring case. The caller must close the cursor and the
   * helper.
   */
  public Cursor getFavoriteList(){
    String query = "SELECT h_id, lohateny, anarana  FROM android_favorite ";
    query += " ORDER BY LOWER(anarana), LOWER(lohateny) ";
    SQLiteDatabase db = this.getReadableDatabase();
    return db.rawQuery(query, null);
  }
  
}
