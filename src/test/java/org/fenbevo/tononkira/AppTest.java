/*
 * Drives the activities under Robolectric against the bundled song database. Each test builds an
 * activity, performs taps, searches and menu clicks, and then checks the intents it starts, the
 * list rows and the stored favorites. AsyncTasks go to a paused executor, so a test must call
 * runTasks, or bg.runAll followed by idling the main looper, before lists filled in the background
 * show their rows. The helpers open, row, openRow and search wrap the steps that several tests
 * repeat.
 */
package org.fenbevo.tononkira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The activities as the app joins them, on the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

  /**
   * Holds AsyncTask work until the test runs it, so a test can check state between the background
   * step and the main-thread step.
   */
  PausedExecutorService bg = new PausedExecutorService();

  @Before
  public void runAsyncTasksWhenAsked() {
    // Routing AsyncTasks to bg before each test means no list fills by itself, so the test decides
    // exactly when background work runs.
    ShadowPausedAsyncTask.overrideExecutor(bg);
  }

  /** Runs the pending AsyncTasks and what they post to the main thread. */
  void runTasks() {
    // Background work runs first and the main looper second, because results posted by a task
    // reach the views only once the looper is idled.
    bg.runAll();
    shadowOf(Looper.getMainLooper()).idle();
  }

  <T extends Activity> T open(Class<T> type, String extra, String value) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, value);
    // setup() takes the activity through create, start and resume, so any tasks started there are
    // queued on bg and then finished by runTasks.
    T activity = Robolectric.buildActivity(type, intent).setup().get();
    runTasks();
    return activity;
  }

  /** Adds 60 songs titled "Hira <n>" to the artist Tsiky Mena (id 3) in the app's song database. */
  void addSixtySongs() {
    DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
    // The writes go to the same database that DatabaseHelper opens for the activities, so the
    // added songs appear in their lists and searches.
    SQLiteDatabase db = helper.getWritableDatabase();
    // Sixty rows fill two pages at fifty per page: 50 then 10 for the search, or 50 then 12 on the
    // artist page, which also holds that artist's 2 bundled songs.
    for (int n = 1; n <= 60; n++) {
      db.execSQL("INSERT INTO android_hira (lohateny, mpihiraid, mpandefa) VALUES (?, 3, 'Test')",
          new Object[]{"Hira " + n});
    }
    helper.close();
  }

  static String row(ListView lv, int position, String key) {
    // Each list item is a map from a column key to its value, and the cast relies on the adapter's
    // getItem returning such maps.
    return ((Map<?, ?>) lv.getAdapter().getItem(position)).get(key).toString();
  }

  /** Taps a row and returns the song id of the HiraItemActivity it starts. */
  static String openRow(Activity activity, int position) {
    ListView lv = activity.findViewById(R.id.list);
    // The id argument is only the position, yet the returned song id differs from it (position 0
    // gives "5" after the second search), so the activity takes the song id from the row data.
    lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(HiraItemActivity.class.getName(), started.getComponent().getClassName());
    return started.getStringExtra("org.fenbevo.tononkira.h_id");
  }

  static void search(Activity activity, String text) {
    EditText et = activity.findViewById(R.id.tosearch);
    et.setText(text);
    // Sends the action id that MainActivity's editor listener checks for; that listener returns
    // false for any other action id.
    et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
  }

  @Test
  public void homeListsArtistsAndLeadsToSearchArtistAndFavorites() {
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView lv = home.findViewById(R.id.list);
    // The bundled data yields three artists, and the name starting with a lowercase letter sorts
    // first, so the ordering ignores case.
    assertEquals(3, lv.getCount());
    TextView first = lv.getAdapter().getView(0, null, lv).findViewById(android.R.id.text1);
    assertEquals("ambondrona kely", first.getText().toString());

    search(home, "fitiavana");
    Intent started = shadowOf(home).getNextStartedActivity();
    assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("fitiavana", started.getStringExtra("org.fenbevo.tononkira.SEARCH_FROM_HOME"));

    // The id passed is the cursor's _id for row 1, here 1, which MainActivity forwards as the
    // string "1".
    lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
    started = shadowOf(home).getNextStartedActivity();
    assertEquals(MpihiraItemActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("1", started.getStringExtra("org.fenbevo.tononkira.a_id"));

    home.findViewById(R.id.favorites).performClick();
    started = shadowOf(home).getNextStartedActivity();
    assertEquals(FavoriteListActivity.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void footerTextOpensTheSite() {
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    home.findViewById(R.id.footer_text).performClick();
    Intent started = shadowOf(home).getNextStartedActivity();
    // The footer starts a VIEW intent for the site address rather than one of the app's
    // activities.
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("http://songs.example", started.getDataString());
  }

  @Test
  public void searchResultsPageByFiftyAndStartAgainOnANewSearch() {
    addSixtySongs();
    SearchResultActivity activity = open(SearchResultActivity.class, "org.fenbevo.tononkira.SEARCH_FROM_HOME", "hira");
    ListView lv = activity.findViewById(R.id.list);
    // The adapter holds one item more than there are song rows, so subtracting 1 counts the songs:
    // the first page stops at 50 of the 60 matches.
    assertEquals(50, lv.getAdapter().getCount() - 1);
    // Search result numbers have no trailing dot, unlike the numbers in the artist and favorites
    // lists.
    assertEquals("1", row(lv, 0, "h_num"));
    activity.btnLoadMore.performClick();
    // Only the background half runs here, so the new ids already exist while the list still shows
    // the first page.
    bg.runAll();
    assertEquals(10, activity.sqliteIds.length); // the page is read before the main thread runs
    shadowOf(Looper.getMainLooper()).idle();
    // After idling, the 10 new rows are appended to the 50, and numbering continues at 51 instead
    // of restarting.
    assertEquals(60, lv.getAdapter().getCount() - 1);
    assertEquals("51", row(lv, 50, "h_num"));
    activity.btnLoadMore.performClick();
    runTasks();
    // A third load finds nothing past offset 60, and the button then shows the text asserted here.
    assertEquals("Tsy misy hira intsony", activity.btnLoadMore.getText().toString());

    // A search from the results screen replaces the list and restarts the numbering at 1.
    search(activity, "fitiavana mandrakizay");
    runTasks();
    assertEquals(1, lv.getAdapter().getCount() - 1);
    assertEquals("1", row(lv, 0, "h_num"));
    assertEquals("5", openRow(activity, 0));
  }

  @Test
  public void artistPageShowsOnlyTheirSongsPagedAndFiltered() {
    addSixtySongs();
    MpihiraItemActivity activity = open(MpihiraItemActivity.class, "org.fenbevo.tononkira.a_id", "3");
    assertEquals("Tsiky Mena", ((TextView) activity.findViewById(R.id.a_anarana)).getText().toString());
    assertTrue(((TextView) activity.findViewById(R.id.a_momba)).getText().toString().startsWith("Mpihira sy"));
    assertEquals(Color.WHITE, activity.btnLoadMore.getCurrentTextColor());
    ListView lv = activity.findViewById(R.id.list);
    assertEquals(50, lv.getAdapter().getCount() - 1);
    assertEquals("1.", row(lv, 0, "h_num"));
    activity.btnLoadMore.performClick();
    bg.runAll();
    assertEquals(12, activity.sqliteIds.length); // the page is read before the main thread runs
    shadowOf(Looper.getMainLooper()).idle();
    // The 12 rows are the rest of 62 songs: 2 bundled songs plus the 60 added ones.
    assertEquals(62, lv.getAdapter().getCount() - 1);
    assertEquals("51.", row(lv, 50, "h_num"));
    // None of the 62 rows on either page belongs to another artist.
    for (int i = 0; i < 62; i++) assertEquals("Tsiky Mena", row(lv, i, "h_anarana"));

    // Searching on the artist screen filters only this artist's songs, and here the single match
    // is song 6.
    search(activity, "tany niaviana");
    runTasks();
    assertEquals(1, lv.getAdapter().getCount() - 1);
    assertEquals("1.", row(lv, 0, "h_num"));
    assertEquals("6", openRow(activity, 0));
  }

  @Test
  public void songPageShowsDetailsAndLyrics() {
    HiraItemActivity activity = open(HiraItemActivity.class, "org.fenbevo.tononkira.h_id", "1");
    assertEquals("Fitiavana", ((TextView) activity.findViewById(R.id.h_title)).getText().toString());
    assertEquals("Mpihira: Rija Be\nNampiditra: Naivo",
        ((TextView) activity.findViewById(R.id.h_artist)).getText().toString());
    // The lyrics keep their newlines, with a blank line between verses and two newlines at the
    // end.
    assertEquals("Ny fitiavana no maha-olona,\nny fitiavana no mampiray.\n\nTsy ho very mandrakizay\nny fitiavana ato am-po.\n\n",
        ((TextView) activity.findViewById(R.id.h_text)).getText().toString());

    activity = open(HiraItemActivity.class, "org.fenbevo.tononkira.h_id", "7");
    assertEquals("Ranomasina", ((TextView) activity.findViewById(R.id.h_title)).getText().toString());
    // For song 7 the lyrics view shows a fixed message instead of lyrics.
    assertEquals("Tsy hita ny hira... miala tsiny", ((TextView) activity.findViewById(R.id.h_text)).getText().toString());
  }

  @Test
  public void starSavesAndRemovesTheFavorite() {
    HiraItemActivity activity = open(HiraItemActivity.class, "org.fenbevo.tononkira.h_id", "4");
    MenuItem star = shadowOf(activity).getOptionsMenu().findItem(R.id.bookmarks);
    // Song 4 starts out unsaved, so the star shows the off drawable.
    assertEquals(R.drawable.btn_star_big_off, shadowOf(star.getIcon()).getCreatedFromResId());
    activity.onOptionsItemSelected(star);
    assertEquals("Voatahiry ho tianao ny hira.", ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.btn_star_big_on, shadowOf(star.getIcon()).getCreatedFromResId());
    // FavoriteDb.isFavorite returns 1 for a saved song and 0 otherwise, as the later check
    // confirms.
    assertEquals(1, new FavoriteDb(activity).isFavorite("4"));

    // A newly opened activity reads the stored state, so its star is already on.
    Menu reopened = shadowOf(open(HiraItemActivity.class, "org.fenbevo.tononkira.h_id", "4")).getOptionsMenu();
    assertEquals(R.drawable.btn_star_big_on, shadowOf(reopened.findItem(R.id.bookmarks).getIcon()).getCreatedFromResId());

    // Selecting the same star again on the first activity removes the favorite and restores the
    // off icon.
    activity.onOptionsItemSelected(star);
    assertEquals("Nesorina tao amin'ny hira tianao ny hira.", ShadowToast.getTextOfLatestToast());
    assertEquals(R.drawable.btn_star_big_off, shadowOf(star.getIcon()).getCreatedFromResId());
    assertEquals(0, new FavoriteDb(activity).isFavorite("4"));
  }

  @Test
  public void shareIntentCarriesTheSong() throws Exception {
    HiraItemActivity activity = open(HiraItemActivity.class, "org.fenbevo.tononkira.h_id", "4");
    shadowOf(activity).clickMenuItem(R.id.action_share);
    // ShareActionProvider keeps its intent in the package-private ActivityChooserModel.
    Method get = Class.forName("android.support.v7.widget.ActivityChooserModel")
        .getDeclaredMethod("get", Context.class, String.class);
    // setAccessible is needed because neither the class nor its get method is public.
    get.setAccessible(true);
    // The model is looked up by context and by the default history file name, so this returns the
    // model the provider uses.
    Object model = get.invoke(null, RuntimeEnvironment.getApplication(), ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
    Method getIntent = model.getClass().getDeclaredMethod("getIntent");
    getIntent.setAccessible(true);
    Intent share = (Intent) getIntent.invoke(model);
    assertEquals("text/plain", share.getType());
    // The text holds the title, the artist and a link ending in song id 4, while the subject is
    // the artist, a dash and the title.
    assertEquals("Lohateny: Rivotra\nMpihira: ambondrona kely\nRohy: http://songs.example/lyrics/id/4",
        share.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("ambondrona kely - Rivotra", share.getStringExtra(Intent.EXTRA_SUBJECT));
  }

  @Test
  public void favoritesListedByArtistThenTitle() {
    FavoriteDb favorites = new FavoriteDb(RuntimeEnvironment.getApplication());
    // The songs are saved in a different order from the expected listing, so the listed order must
    // come from sorting.
    favorites.saveFavorite("2", "Ny Lanitra", "Rija Be");
    favorites.saveFavorite("1", "Fitiavana", "Rija Be");
    favorites.saveFavorite("5", "Fitiavana Mandrakizay", "ambondrona kely");
    // The extra is only there so that open can be reused; nothing asserted depends on it.
    FavoriteListActivity activity = open(FavoriteListActivity.class, "unused", "");
    ListView lv = activity.findViewById(R.id.list);
    assertEquals(3, lv.getCount());
    // Row 0 is song 5, whose artist name starts with a lowercase letter yet sorts before the other
    // artist, so the order ignores case; within that other artist, song 1 "Fitiavana" comes before
    // "Ny Lanitra".
    assertEquals("1.", row(lv, 0, "h_num"));
    assertEquals("3.", row(lv, 2, "h_num"));
    assertEquals("Ny Lanitra", row(lv, 2, "h_lohateny"));
    assertEquals("1", openRow(activity, 1));

    assertFalse(activity.isFinishing());
    // BaseActivity handles the home item by finishing the activity.
    shadowOf(activity).clickMenuItem(android.R.id.home);
    assertTrue(activity.isFinishing());
  }
}
