/*
 * Builds the home screen from two parts: a search field whose search key starts
 * SearchResultActivity with the typed text, and a list fed by a cursor from
 * DatabaseHelper.getMpihiraList. Tapping a list row starts MpihiraItemActivity with that row's id
 * as a string. The helper and the cursor are opened in onCreate and kept in fields so that
 * onDestroy can close them.
 */
package org.fenbevo.tononkira;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Home screen: the search box, the way to the favorites, the artists with their song counts and
 * the footer. Tapping an artist opens MpihiraItemActivity.
 */
public class MainActivity extends BaseActivity {

  /**
   * The helper and the cursor stay open for the activity's whole life because the adapter reads
   * its rows from the cursor.
   */
  DatabaseHelper db;
  Cursor c;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    EditText et = findViewById(R.id.tosearch);
    et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false for any other action leaves that action to the editor's default
        // handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
        Intent in = new Intent(getApplicationContext(), SearchResultActivity.class);
        in.putExtra("org.fenbevo.tononkira.SEARCH_FROM_HOME", v.getText().toString());
        startActivity(in);
        return true;
      }
    });

    db = new DatabaseHelper(this);
    // The cursor's _id is the artist id that each row click receives.
    c = db.getMpihiraList();
    ListView lv = findViewById(R.id.list);
    // Each row shows the artist name on the first line and the song count on the second, so the
    // cursor must provide these columns along with the _id column that SimpleCursorAdapter needs.
    lv.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
        new String[]{"anarana", "cnt"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent in = new Intent(getApplicationContext(), MpihiraItemActivity.class);
        // The id is sent as a string: the row whose _id is 1 sends "1", so the receiving activity
        // has to read a string extra.
        in.putExtra("org.fenbevo.tononkira.a_id", String.valueOf(id));
        startActivity(in);
      }
    });
  }

  public void openFavorites(View v) {
    startActivity(new Intent(getApplicationContext(), FavoriteListActivity.class));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The cursor is closed before the helper that produced it.
    c.close();
    db.close();
  }
}
