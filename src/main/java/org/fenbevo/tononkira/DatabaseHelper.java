/*
 * Wraps a prebuilt SQLite database shipped as an app asset and runs the song, singer and favourite
 * queries against android_hira, android_mpihira and android_favorite. Short overloads supply
 * default search text, page size and offset, then delegate to a full version that builds the SQL,
 * binds search words and ids as ? parameters and returns an open Cursor. Count and favourite
 * methods close the database before returning. Cursor methods leave it open so the caller can
 * iterate, and the db field holds the handle most recently opened.
 */
package org.fenbevo.tononkira;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseHelper extends SQLiteAssetHelper {
  // database version
  private static final int DATABASE_VERSION = 14;
  // Database name
  private static final String DATABASE_NAME = "tononkira";
  private SQLiteDatabase db;
  
  public DatabaseHelper(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
      // SQLiteAssetHelper then replaces any installed copy older than DATABASE_VERSION with the
      // asset database instead of upgrading it in place.
      setForcedUpgradeVersion(DATABASE_VERSION);
  }

  /**
   * Returns how many favourite rows match h_id, so callers test for non-zero rather than exactly
   * 1.
   */
  public int isFavorite(String h_id){
    this.db = this.getReadableDatabase();
    String sql = "SELECT _id FROM android_favorite WHERE h_id=?";
    Cursor c = this.db.rawQuery(sql, new String[] {h_id});
    int cnt = c.getCount();
    c.close();
    db.close();
    return cnt;
  }
  
  public void removeFavorite(String h_id){
    this.db = this.getWritableDatabase();
    String sql = "DELETE FROM android_favorite WHERE h_id = ?";
    db.execSQL(sql, new String[]{h_id});
    db.close();
  }

  public void saveFavorite(String h_id){    
    this.db = this.getWritableDatabase();
    String sql = "INSERT INTO android_favorite (_id, h_id) VALUES (?, ?)";
    db.execSQL(sql, new String[]{h_id, h_id});
    db.close();
  }
  
  /**
   * The LEFT JOINs keep a favourite even when its song or singer row is missing, leaving those
   * text columns null; the caller closes the returned cursor.
   */
  public Cursor getFavoriteList(){
    String query = "SELECT f.h_id, h.lohateny, a.anarana  FROM android_favorite f ";
    query += " LEFT JOIN android_hira h ON h._id=f.h_id ";
    query += " LEFT JOIN android_mpihira a ON a._id=h.mpihiraid ";
    query += " ORDER BY LOWER(a.anarana), LOWER(h.lohateny) ";
	this.db = this.getReadableDatabase();
    return this.db.rawQuery(query, null);
  }
  
  public Cursor getMpihiraList(){
	return getMpihiraList("", 50, 0);
  }
  
  public Cursor getMpihiraList(int start){
	return getMpihiraList("", 50, start);
  }
  
  /**
   * A limit and start of 0 add neither LIMIT nor OFFSET, so every matching singer is returned.
   */
  public Cursor getMpihiraList(String search){
	return getMpihiraList(search, 0, 0);
  }
  
  
  /**
   * Each space-separated word adds a.anarana LIKE ?, joined with AND, so a name must contain every
   * word. Example: search "ab cd", limit 50, start 100 gives args {"%ab%", "%cd%"} and LIMIT 50
   * OFFSET 100.
   */
  public Cursor getMpihiraList(String search, int limit, int start){
    String[] mySelectionArgs = null;
	String selectQuery =  "SELECT  a._id, a.anarana, count(h._id) as cnt FROM android_mpihira a ";
	selectQuery += " LEFT JOIN android_hira h ON a._id = h.mpihiraid ";
    if (!search.trim().equals("")) {
      // Doubled or leading spaces leave empty tokens, whose pattern "%%" matches any non-null
      // name.
      String[] arr_search = search.split(" ");
      mySelectionArgs = new String[arr_search.length];
      selectQuery += " WHERE ";
      for (int i=0; i < arr_search.length; i++) {
        if (i>0) selectQuery += " AND ";
        selectQuery += " a.anarana LIKE ? ";
        mySelectionArgs[i] = "%"+arr_search[i]+"%";
      }
    }
    // A singer with no songs gets cnt 0 from the LEFT JOIN and is dropped here.
    selectQuery += " GROUP BY a._id, a.anarana HAVING cnt > 0";
    selectQuery += " ORDER BY LOWER(a.anarana) ";
    if (limit != 0) selectQuery += " LIMIT " + limit;
    if (start != 0) selectQuery += " OFFSET " + start;
    this.db = this.getReadableDatabase();
    return this.db.rawQuery(selectQuery, mySelectionArgs);
  }
	
  public Cursor getMpihiraItem(String a_id){
    db = this.getReadableDatabase();
    return db.query("android_mpihira", new String[] { "_id", "anarana", "momba"}, "_id=?", new String[] {a_id}, null, null, null, null);
  }
  
  public int getHiraCount() {
    return getHiraCount("");
  }
  
  /**
   * A null a_id gives h.mpihiraid = NULL, which SQL never treats as true, so the count is 0. The
   * no-argument overload passes the literal "", the same interned object this reference test
   * checks, so no filter is added.
   */
  public int getHiraCount(String a_id) {
    String query = "SELECT count(h._id) FROM android_hira h ";
    String[] args = null;
    if (a_id != "") {
      query += " WHERE h.mpihiraid = " + (a_id == null ? "NULL" : "CAST(? AS INTEGER)");
      if (a_id != null) args = new String[]{a_id};
    }
    this.db = this.getReadableDatabase();
    Cursor c = this.db.rawQuery(query, args);
    // count() without GROUP BY yields exactly one row, so column 0 of the first row is the total.
    c.moveToFirst();
 	int result = c.getInt(0);
    c.close();
    this.db.close();
    return result;
  }

  public Cursor getHiraList() {
    return getHiraList("", 50, 0);
  }
	
  public Cursor getHiraList(int limit, int start){
    return getHiraList("", limit, start);
  }

  public Cursor getHiraList(String a_id){
    return getHiraList(a_id, 0, 0);
  }

  public Cursor getHiraList(String a_id, int limit, int start){
    // A limit of 0 becomes 100, so getHiraList(a_id) returns at most 100 songs.
    if (limit == 0) limit = 100;
    String query = "SELECT h._id, h.lohateny, a.anarana  FROM android_hira h ";
	query += " LEFT JOIN android_mpihira a ON a._id=h.mpihiraid ";
    String[] args = null;
	if (a_id != "") {
	  query += " WHERE h.mpihiraid=" + (a_id == null ? "NULL" : "CAST(? AS INTEGER)");
	  if (a_id != null) args = new String[]{a_id};
	}
    query += " ORDER BY LOWER(a.anarana), LOWER(h.lohateny) ";
    query += " LIMIT " + limit;
	if (start != 0) query += " OFFSET " + start;
	this.db = this.getReadableDatabase();
    return this.db.rawQuery(query, args);
  }
  
  public Cursor getHiraItem(String h_id) {
    String query = "SELECT h._id, h.lohateny, a.anarana, h.mpandefa ";
    query += " FROM android_hira h ";
    query += " LEFT JOIN android_mpihira a ON a._id=h.mpihiraid ";
    // the id is bound as a parameter and cast like a numeric literal
    query += " WHERE h._id=" + (h_id == null ? "NULL" : "CAST(? AS INTEGER)");
    query += " LIMIT 1";
    this.db = this.getReadableDatabase();
    return this.db.rawQuery(query, h_id == null ? null : new String[]{h_id});
  }
  
  /**
   * WHERE 1 lets the search clause start with AND. A row matches when its title contains every
   * word or its singer name does. Example: "ab cd" gives args {"%ab%", "%cd%", "%ab%", "%cd%"},
   * with the title patterns first. A limit of 0 is appended as LIMIT 0 and returns no rows.
   */
  public Cursor getResultList(String search, int limit, int start){
    String[] mySelectionArgs = null;
    String query = "SELECT h._id, h.lohateny, a.anarana ";
    query += " FROM android_hira h ";
    query += " LEFT JOIN android_mpihira a ON a._id=h.mpihiraid";
    query += " WHERE 1 ";
    if (!search.trim().equals("")) {
	  String[] arr_search = search.split(" ");
      mySelectionArgs = new String[arr_search.length*2];
      query += " AND ((";
      int i;
      for (i=0; i < arr_search.length; i++) {
        if (i>0) query += " AND ";
		query += " h.lohateny LIKE ? ";
		mySelectionArgs[i] = "%"+arr_search[i]+"%";
      }
	  query += ") OR (";
	  // j starts at the word count, so the name patterns fill the second half of the argument
	  // array.
	  int j = i;
	  for (i=0; i < arr_search.length; i++) {
		if (i>0) query += " AND ";
	    query += " a.anarana LIKE ? ";
		mySelectionArgs[j] = "%"+arr_search[i]+"%";
		j++;
	  }
	  query += " )) ";
    }
    query += " ORDER BY LOWER(a.anarana), LOWER(h.lohateny) ";
    query += " LIMIT " + limit;
	query += " OFFSET " + start;
    this.db = this.getReadableDatabase();
    return this.db.rawQuery(query, mySelectionArgs);
  }

  public Cursor getHiraListFromSearch(String search, int limit, int start){
    return getHiraListFromSearch("", search, limit, start);
  }

  /**
   * a.anarana NOT NULL drops songs with no matching singer row. A non-null a_id takes slot 0 and
   * shifts each title pattern by one. Example: a_id "7" and search "ab cd" give args {"7", "%ab%",
   * "%cd%"}.
   */
  public Cursor getHiraListFromSearch(String a_id, String search, int limit, int start){
    if (limit == 0) limit = 50;
    String[] mySelectionArgs = null;
    String query = "SELECT h._id, h.lohateny, a.anarana  FROM android_hira h ";
    query += " LEFT JOIN android_mpihira a ON a._id=h.mpihiraid";
    query += " WHERE a.anarana NOT NULL ";
    int offset = 0;
    if (a_id != "") {
      query += " AND h.mpihiraid = " + (a_id == null ? "NULL" : "CAST(? AS INTEGER)");
      if (a_id != null) {
        offset = 1;
        mySelectionArgs = new String[]{a_id};
      }
    }
    if (!search.trim().equals("")) {
	  String[] arr_search = search.split(" ");
      // The array is rebuilt here, so a_id is copied back into slot 0.
      mySelectionArgs = new String[arr_search.length + offset];
      if (offset == 1) mySelectionArgs[0] = a_id;
      query += " AND ";
      for (int i=0; i < arr_search.length; i++) {
		if (i>0) query += " AND ";
	    query += " h.lohateny LIKE ? ";
		mySelectionArgs[i + offset] = "%"+arr_search[i]+"%";
      }
    }
    query += " ORDER BY LOWER(a.anarana), LOWER(h.lohateny) ";
    query += " LIMIT " + limit;
	query += " OFFSET " + start;
    this.db = this.getReadableDatabase();
    return this.db.rawQuery(query, mySelectionArgs);
  }
  
}
