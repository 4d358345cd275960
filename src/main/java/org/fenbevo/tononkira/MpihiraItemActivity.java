/*
 * Shows one record's header text and a paged, searchable list of song rows read through
 * DatabaseHelper, and opens HiraItemActivity with the tapped row's h_id. onCreate reads the a_id
 * intent extra, fills the two header views, wires the search box and the footer button, and starts
 * the first loadHiraList task. Each task queries 50 rows at offset currentStart for a_id and
 * tosearch, then on the UI thread appends them to fList, rebuilds the adapter and advances
 * currentStart. doSearch resets fList and currentStart, so the next task starts a fresh list.
 */
package org.fenbevo.tononkira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MpihiraItemActivity extends BaseActivity {

	/**
	 * Row offset for the next query; it is advanced by 50 after each page is shown and reset to 0
	 * by doSearch.
	 */
	int currentStart = 0;
	
	DatabaseHelper db;
	/**
	 * Rows behind the list adapter: each page is appended to it, and doSearch replaces it with an
	 * empty list.
	 */
	ArrayList<HashMap<String, String>> fList;
	ListView lv;
	private ProgressDialog pDialog;
	String tosearch = "";
	
	String a_id;
	String f_page;
	String[] sqliteIds;
	Button btnLoadMore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {   
		
		super.onCreate(savedInstanceState);

		fList = new ArrayList<HashMap<String, String>>();

		setContentView(R.layout.activity_mpihira_item);
				
		db = new DatabaseHelper(this);
		
		Intent intent = getIntent();
		a_id = intent.getStringExtra("org.fenbevo.tononkira.a_id");

		// Only the first row is read; its columns 1 and 2 fill the two header views.
		Cursor c = db.getMpihiraItem(a_id);
		c.moveToFirst();
		
		TextView a_anarana = findViewById(R.id.a_anarana);
		a_anarana.setText( c.getString(1) );
		
		TextView a_momba = findViewById(R.id.a_momba);
		a_momba.setText( c.getString(2) );
		// ScrollingMovementMethod lets this TextView scroll its own text when the text is longer
		// than the view.
		a_momba.setMovementMethod(new ScrollingMovementMethod());
		
		c.close();
		
		lv = findViewById(R.id.list);

		EditText et = findViewById(R.id.tosearch);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Only the keyboard's search action runs a search; returning false for other
	            // actions leaves them to default handling.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                doSearch( v );
	                handled = true;
	            }
	            return handled;
	        }
	    });
		
		// The task's UI update is posted through runOnUiThread, so it cannot run before onCreate
		// returns, and the footer added below is in place before setAdapter is first called.
		new loadHiraList().execute();
				
		btnLoadMore = new Button(this);
		btnLoadMore.setText( R.string.list_load_more );
        btnLoadMore.setBackgroundResource(R.drawable.btn_load_more);
        btnLoadMore.setTextAppearance(this, R.style.ButtonText);
		lv.addFooterView(btnLoadMore);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// load the next page of songs
            	new loadHiraList().execute();
            }
        });
		

		lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id comes from the row's h_id view, which SimpleAdapter filled from the map's
				// h_id value.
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

		// A failure while hiding the keyboard is logged, and the search still goes ahead.
		try {
			InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(et.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch(Exception e) {
			Log.e("KEYBOARD", e.getMessage());
		}
		// A new empty list and offset 0 make the next task show only the new matches, numbered
		// from 1.
		fList = new ArrayList<HashMap<String, String>>();
		currentStart = 0;
		new loadHiraList().execute();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Every loadHiraList task uses this one helper, so it is closed only when the activity is
        // destroyed.
        if ( db != null )
        	db.close();
    }
	
	class loadHiraList extends AsyncTask<String, String, String> {
		
		int limit = 50;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MpihiraItemActivity.this);
			pDialog.setMessage( "Andraso kely ..." );
			pDialog.setIndeterminate(false);
			// Because the dialog cannot be cancelled, it stays up until onPostExecute dismisses
			// it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			
			// The query and list building happen here, off the UI thread. The page is added to
			// fList on the UI thread.
			Cursor c = db.getHiraListFromSearch( a_id, tosearch, limit, currentStart);
			sqliteIds = new String[ c.getCount() ];
			final ArrayList<HashMap<String, String>> page = new ArrayList<HashMap<String, String>>();
			
			if(c.moveToFirst()) {
				
				int i = 0;
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("h_id",        		c.getString(0));
					// Numbers continue across pages: with currentStart 50, the first row of the
					// page is labelled "51.".
					map.put("h_num",       		"" + (i + 1 + currentStart) + ".");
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
					// An empty page switches the footer text to the no-more-songs string;
					// currentStart is still advanced below.
					if(!page.isEmpty()) {
						btnLoadMore.setText( R.string.list_load_more );
					}
					else {
						btnLoadMore.setText( R.string.list_no_more_song );
					}
					
					ListAdapter adapter = new SimpleAdapter(MpihiraItemActivity.this, fList,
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
					
					// The offset moves only after the page is shown, giving 0, 50, 100 across
					// three loads, because the next query reads currentStart.
					currentStart += limit;
				}
			});
			return null;
		}
		
		@Override
		protected void onPostExecute(String args) {
			if(pDialog != null) pDialog.dismiss();
		}
	}
}
