/*
 * Shows a paged list of search results for the text in the SEARCH_FROM_HOME intent extra, with a
 * search box to rerun the query and a footer button to load more. Each loadResultList task opens
 * its own DatabaseHelper and reads 50 rows at offset currentStart. It then posts a Runnable that
 * appends the rows to fList, rebuilds the adapter and advances currentStart, and onPostExecute
 * closes that helper. doSearch resets fList and currentStart before starting a new task, and
 * tapping a row opens HiraItemActivity with that row's h_id.
 */
package org.fenbevo.tononkira;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultActivity extends BaseActivity {

	/**
	 * Page size and offset passed to getResultList; currentStart grows by limit after each page is
	 * displayed.
	 */
	int limit = 50;
	int currentStart = 0;
	
	DatabaseHelper db;
	ArrayList<HashMap<String, String>> fList;
	ListView lv;
	String tosearch = "";
	
	String search_from_home;
	String[] sqliteIds;
	Spinner spinner;
	Button btnLoadMore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search_result);
		
		fList = new ArrayList<HashMap<String, String>>();
		
		Intent intent = getIntent();
		// Without this extra, tosearch stays empty and the first query runs with it as it is.
		if( intent.hasExtra( "org.fenbevo.tononkira.SEARCH_FROM_HOME") ) {
			tosearch = intent.getStringExtra("org.fenbevo.tononkira.SEARCH_FROM_HOME");
		}
		
		EditText et = findViewById(R.id.tosearch);
		et.setText(tosearch);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                // Only the keyboard's search action reruns the query; other actions return
	                // false and keep their default handling.
	                doSearch( v );
	                handled = true;
	            }
	            return handled;
	        }
	    });
		
		// lv is assigned only below. This works because lv is used in a Runnable posted to the UI
		// thread, which runs after onCreate returns.
		new loadResultList().execute();
		
		lv = findViewById(R.id.list);

		btnLoadMore = new Button(this);
		btnLoadMore.setText( R.string.list_load_more );
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// load the next page of results
            	new loadResultList().execute();
            }
        });
		// The footer is added here, in onCreate, before the task's posted Runnable first calls
		// setAdapter.
		lv.addFooterView(btnLoadMore);
		
		lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String h_id = ((TextView) view.findViewById(R.id.h_id)).getText().toString();

				// Open the selected song
				Intent in = new Intent(getApplicationContext(), HiraItemActivity.class);
				in.putExtra("org.fenbevo.tononkira.h_id", h_id);
				startActivity(in);
			}
		});
    }
	
	
	public void doSearch(View v) {
		
		EditText et = findViewById(R.id.tosearch);
		tosearch = et.getText().toString();
		// The reset makes the next task's Runnable build a fresh list whose numbering starts at 1.
		fList = new ArrayList<HashMap<String, String>>();
		currentStart = 0;
		new loadResultList().execute();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // db holds the helper of the most recent task; each task also closes its own helper in
        // onPostExecute.
        if (db != null) db.close();
    }
	 
	class loadResultList extends AsyncTask<String, String, String> {
		
		ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SearchResultActivity.this);
			pDialog.setMessage( "Mampiditra ny mpihira ..." );
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			
			// Each task creates a new helper and stores it in the shared db field, so
			// onPostExecute and onDestroy can close it.
			db = new DatabaseHelper( SearchResultActivity.this );
			Cursor c = db.getResultList( tosearch, limit, currentStart );
			sqliteIds = new String[ c.getCount() ];
			// The page is read here, off the UI thread, and added to fList there.
			final ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String, String>>();
			
			if(c.moveToFirst()) {

				int i = 0;
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("h_id",        		c.getString(0));
					// This number has no trailing dot: row i = 0 with currentStart 50 is labelled
					// 51.
					map.put("h_num",       		"" + (i + 1 + currentStart));
					map.put("h_lohateny",       c.getString(1));
					map.put("h_anarana",        c.getString(2));
					page.add(map);
					sqliteIds[i] = c.getString(0);
					i++;
			    } while (c.moveToNext());
			}
			
			c.close();
			
			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					fList.addAll(page);
					// An empty page switches the footer text to the no-more-songs string, though
					// currentStart still grows below.
					if(!page.isEmpty()) {
						btnLoadMore.setText( R.string.list_load_more );
					}
					else {
						btnLoadMore.setText( R.string.list_no_more_song );
					}
					
					ListAdapter adapter = new SimpleAdapter(SearchResultActivity.this, fList,
	                        R.layout.row_hira,
	                        new String[] { "h_id", "h_num", "h_lohateny", "h_anarana" },
	                        new int[] { R.id.h_id, R.id.h_num, R.id.h_lohateny, R.id.h_anarana });
						
					// save the scroll position
					int currentPosition = lv.getFirstVisiblePosition();
					
					// Adding data into listview
					lv.setAdapter(adapter);
					
					// restore the scroll position
					if (currentStart == 0)
						lv.setSelectionFromTop(currentPosition, 0);
					else
						lv.setSelectionFromTop(currentPosition + 1, 0);
					
					// The offset advances only after the rows are added, for example from 50 to
					// 100 on the second load, so the next query starts past them.
					currentStart += limit;
				}
			});
			return null;
		}
		
		@Override
		protected void onPostExecute(String args) {
			// Each task owns its own dialog, so every load shows and dismisses its own progress
			// dialog.
			pDialog.dismiss();
			// The query ran in doInBackground, so the helper is closed only after it.
			if (db != null) db.close();
		}
	}

}
