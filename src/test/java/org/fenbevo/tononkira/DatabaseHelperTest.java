/*
 * Checks DatabaseHelper's queries against the bundled song database: word matching in searches,
 * limit and offset paging, artist ordering and song counts, single-item lookups, and favorites
 * kept in the song database. Each assertion reads one column of a returned cursor through column,
 * which also closes that cursor.
 */
package org.fenbevo.tononkira;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DatabaseHelper's queries on the bundled song database. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

  /**
   * A single helper on the application context serves every query in a test.
   */
  DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

  /** The given column of every row, after which the cursor is closed. */
  static List<String> column(Cursor c, int index) {
    List<String> values = new ArrayList<>();
    while (c.moveToNext()) values.add(c.getString(index));
    // Closing the cursor here means no assertion leaves a cursor open.
    c.close();
    return values;
  }

  @Test
  public void everyWordMustMatch() {
    // Both words must appear in the artist's name: "rija be" matches, while "rija kely" finds
    // nothing.
    assertEquals(Arrays.asList("Rija Be"), column(db.getMpihiraList("rija be"), 1));
    assertEquals(Arrays.asList(), column(db.getMpihiraList("rija kely"), 1));
    // by title, by artist, but not some words in the title and the others in the artist
    assertEquals(Arrays.asList("Fitiavana Mandrakizay"), column(db.getResultList("fitiavana mandrakizay", 50, 0), 1));
    // "kely" matches through the artist name and returns both of that artist's songs in title
    // order.
    assertEquals(Arrays.asList("Fitiavana Mandrakizay", "Rivotra"), column(db.getResultList("kely", 50, 0), 1));
    // Neither the title nor the artist holds both words, so words split across the two fields
    // match nothing.
    assertEquals(Arrays.asList(), column(db.getResultList("fitiavana kely", 50, 0), 1));
    // an artist's songs by title
    assertEquals(Arrays.asList("Fitiavana Mandrakizay"), column(db.getHiraListFromSearch("2", "fitiavana", 0, 0), 1));
    assertEquals(Arrays.asList("andro vaovao"), column(db.getHiraListFromSearch("1", "vao", 0, 0), 1));
  }

  @Test
  public void pagesFollowLimitAndOffset() {
    List<String> page = Arrays.asList("andro vaovao", "Fitiavana");
    // Offset 2 with limit 2 skips the first two songs by title and returns the next two, the same
    // from all three methods; the mixed case of those titles shows that the order ignores case.
    assertEquals(page, column(db.getResultList("", 2, 2), 1));
    assertEquals(page, column(db.getHiraList(2, 2), 1));
    assertEquals(page, column(db.getHiraListFromSearch("", 2, 2), 1));
    // With only an offset of 1, the first artist is skipped and the other two come back.
    assertEquals(Arrays.asList("Rija Be", "Tsiky Mena"), column(db.getMpihiraList(1), 1));
    // An empty search matches every artist, and limit 1 with offset 2 leaves only the third.
    assertEquals(Arrays.asList("Tsiky Mena"), column(db.getMpihiraList("", 1, 2), 1));
  }

  @Test
  public void artistsWithSongsSortedByLowerNameAndCounted() {
    assertEquals(Arrays.asList("ambondrona kely", "Rija Be", "Tsiky Mena"), column(db.getMpihiraList(), 1));
    // Column 2 holds each artist's song count in the same order, 2, 3 and 2, which adds up to the
    // 7 songs counted below.
    assertEquals(Arrays.asList("2", "3", "2"), column(db.getMpihiraList(), 2));
    assertEquals(7, db.getHiraCount());
    // Only artist 1's songs are counted.
    assertEquals(3, db.getHiraCount("1"));
    assertEquals(7, column(db.getHiraList(), 0).size());
    assertEquals(Arrays.asList("Ranomasina", "Tany Niaviana"), column(db.getHiraList("3"), 1));
  }

  @Test
  public void itemsAndFavoritesInTheSongDatabase() {
    assertEquals(Arrays.asList("Voninkazo"), column(db.getMpihiraItem("4"), 1));
    // Song 4's row carries the artist name in column 2.
    assertEquals(Arrays.asList("ambondrona kely"), column(db.getHiraItem("4"), 2));
    assertEquals(Arrays.asList("Hery"), column(db.getHiraItem("4"), 3));

    db.saveFavorite("2");
    db.saveFavorite("5");
    assertEquals(1, db.isFavorite("5"));
    // Song 5 is listed before song 2, the reverse of the order in which they were saved.
    assertEquals(Arrays.asList("5", "2"), column(db.getFavoriteList(), 0));
    db.removeFavorite("5");
    assertEquals(0, db.isFavorite("5"));
    assertEquals(Arrays.asList("2"), column(db.getFavoriteList(), 0));
  }
}
