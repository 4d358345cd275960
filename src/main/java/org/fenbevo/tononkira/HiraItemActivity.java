/*
 * Shows one song. The id from the launching intent selects the title, singer and submitter from
 * DatabaseHelper, and the lyrics come from an HTML asset named after that id. FavoriteDb supplies
 * the starting favourite state, which the star menu item toggles by saving or deleting the row.
 * The share item sends the title, the singer and a link built from the id. Both database helpers
 * live until onDestroy closes them.
 */
package org.fenbevo.tononkira;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class HiraItemActivity extends BaseActivity {

  DatabaseHelper db;
  FavoriteDb fdb;
  String h_id;
  String strLohateny, strMpihira, strHira;
  /**
   * Non-zero means the song is in the favourites table; the menu setup and the star toggle both
   * read it.
   */
  int isFavorite = 0;

  private ShareActionProvider mShareActionProvider;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_hira_item);
    
    // Keeps the display on while this window is visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    db = new DatabaseHelper(this);
    h_id = getIntent().getStringExtra("org.fenbevo.tononkira.h_id");
    Cursor c = db.getHiraItem(h_id);

    fdb = new FavoriteDb(this);

    // If no row matches, the title, singer and lyrics stay null, and the share text shows "null"
    // for them.
    if (c.moveToFirst()) {
      isFavorite = fdb.isFavorite(h_id);

	  strLohateny = c.getString(1);
      strMpihira = c.getString(c.getColumnIndex("anarana"));

      TextView h_title = findViewById(R.id.h_title);
      h_title.setText(strLohateny);

      TextView h_artist = findViewById(R.id.h_artist);
      String metatag = "<b>Mpihira:</b> " + strMpihira;
      h_artist.setText(Html.fromHtml(metatag + "<br><b>Nampiditra:</b> " + c.getString(c.getColumnIndex("mpandefa"))));

      TextView tv = findViewById(R.id.h_text);
      InputStream is;
      try {
        is = getAssets().open("files/" + h_id + ".html");
        int size = is.available();

        // Read the entire asset into a local byte buffer.
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        strHira = new String(buffer);

        tv.setText(Html.fromHtml(strHira));
        
      } catch (IOException e) {
        // A missing asset lands here and shows a fixed message instead of the lyrics.
        tv.setText("Tsy hita ny hira... miala tsiny");
      }
    }
    c.close();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.hira_item, menu);

    MenuItem bookmarkItem = menu.findItem(R.id.bookmarks);
    // The star starts lit when onCreate found a favourite row.
    if (isFavorite != 0) {
      bookmarkItem.setIcon(R.drawable.btn_star_big_on);
    }
    
    MenuItem shareItem = menu.findItem(R.id.action_share);
    mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);

    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
    sharingIntent.setType("text/plain");
    String text = "Lohateny: " + strLohateny + "\nMpihira: " + strMpihira + "\nRohy: http://songs.example/lyrics/id/" + h_id;
    sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, strMpihira + " - " + strLohateny);
    mShareActionProvider.setShareIntent(sharingIntent);
    
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Handle action bar item clicks here.
    boolean result = true;
    int itemId = item.getItemId();
    if (itemId == R.id.bookmarks) {
      // Saving passes the title and singer shown on screen, so the favourites list can display
      // them without the song database.
      if (isFavorite == 0) {
	item.setIcon(R.drawable.btn_star_big_on);
	// Save
	fdb.saveFavorite(h_id, strLohateny, strMpihira);
	Toast.makeText(this, "Voatahiry ho tianao ny hira.", Toast.LENGTH_LONG).show();
	isFavorite = 1;
      } else {
	item.setIcon(R.drawable.btn_star_big_off);
	// Remove
	fdb.removeFavorite(h_id);
	Toast.makeText(this, "Nesorina tao amin'ny hira tianao ny hira.", Toast.LENGTH_LONG).show();
	isFavorite = 0;
      }
    } else if (itemId == R.id.action_share) {
      // Populate the shareIntent with the same song text as onCreateOptionsMenu
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");

      intent.putExtra(Intent.EXTRA_TEXT, "Lohateny: " + strLohateny + "\nMpihira: " + strMpihira + "\nRohy: http://songs.example/lyrics/id/" + h_id);
      intent.putExtra(Intent.EXTRA_SUBJECT, strMpihira + " - " + strLohateny);

      mShareActionProvider.setShareIntent(intent);
    } else {
      result = super.onOptionsItemSelected(item);
    }
    
    return result;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (db != null) db.close();
    if (fdb != null) fdb.close();
  }
}
