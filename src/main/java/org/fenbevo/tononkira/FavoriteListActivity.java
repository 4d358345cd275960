/*
 * Shows the saved favourites as a numbered list and opens a song's detail screen when a row is
 * tapped. An AsyncTask shows a progress dialog and queues the list building onto the main thread.
 * It then dismisses the dialog and closes the favourites database.
 */
package org.fenbevo.tononkira;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteListActivity extends BaseActivity {
  
  // Progress Dialog
  private ProgressDialog pDialog;

  String tosearch = "";
  Button btnLoadMore;
  ListView lv;
  TextView errorMessage;
  ArrayList<HashMap<String, String>> fList;
  /**
   * Song ids in list order, with index i matching row i of fList.
   */
  String[] sqliteIds;
  FavoriteDb db;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_favorite_list);
    
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
    fList = new ArrayList<HashMap<String, String>>();      

    // The task starts before lv is assigned. The list is filled in a Runnable posted to the main
    // thread, which cannot run until onCreate returns, so lv is set by then.
    new loadHiraList().execute();

    lv = findViewById(R.id.list);

    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
	  int position, long id) {
	// launch item
	String h_id = ((TextView) view.findViewById(R.id.h_id)).getText().toString();
	Intent in = new Intent(getApplicationContext(),
	    HiraItemActivity.class);
	in.putExtra("org.fenbevo.tononkira.h_id", h_id);
	startActivity(in);
      }
    });
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    
    if (db != null) db.close();
  }

  class loadHiraList extends AsyncTask<String, String, String> {

    int limit = 50;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Showing progress dialog before starting background task
      pDialog = new ProgressDialog(FavoriteListActivity.this);
      pDialog.setMessage("Mitady ny hira ...");
      pDialog.setIndeterminate(false);
      pDialog.setCancelable(false);
      pDialog.show();
    }

    protected String doInBackground(String... args) {
      // All cursor and view work runs on the main thread through this Runnable. It is queued
      // before the task posts its result, so onPostExecute runs after the list is built.
      runOnUiThread(new Runnable() {
	public void run() {
	  // updating UI from Background Thread
	  db = new FavoriteDb(FavoriteListActivity.this);
	  getApplicationContext().getSharedPreferences("tononkira", MODE_PRIVATE);

	  Cursor c = db.getFavoriteList();
	  sqliteIds = new String[c.getCount()];

	  int i = 0;
	  if (c.moveToFirst()) {
	    do {
	      HashMap<String, String> map = new HashMap<String, String>();
	      map.put("h_id", c.getString(0));
	      // A 1-based label, such as "1." for the first row.
	      map.put("h_num", (i + 1) + ".");
	      map.put("h_lohateny", c.getString(1));
	      map.put("h_anarana", c.getString(2));
	      // adding HashList to ArrayList
	      fList.add(map);
	      sqliteIds[i] = c.getString(0);
	      i++;
	    } while (c.moveToNext());
	  }
	  c.close();

	  ListAdapter adapter = new SimpleAdapter(
	      FavoriteListActivity.this, fList,
	      R.layout.row_hira, new String[]{
		"h_id",
		"h_num",
		"h_lohateny",
		"h_anarana"
	      },
	      new int[]{R.id.h_id, R.id.h_num, R.id.h_lohateny, R.id.h_anarana});

	  // updating listview
	  lv.setAdapter(adapter);
	}
      });
      return null;
    }

    protected void onPostExecute(String args) {
      // dismiss the dialog after loading the favorites
      pDialog.dismiss();
      if (db != null) db.close();
    }
  }
}
