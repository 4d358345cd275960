package org.fenbevo.tononkira;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, as a launcher would, and prints what the home screen
 * shows. Not a test: it asserts nothing. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() {
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    print(home.getWindow().getDecorView(), "");
  }

  private void print(View v, String indent) {
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof EditText) {
      System.out.println(indent + "[" + ((EditText) v).getHint() + "]");
    } else if (v instanceof TextView && ((TextView) v).length() > 0) {
      System.out.println(indent + ((TextView) v).getText());
    } else if (v instanceof ListView) {
      ListAdapter adapter = ((ListView) v).getAdapter();
      for (int i = 0; i < adapter.getCount(); i++) {
        print(adapter.getView(i, null, (ViewGroup) v), indent + "  ");
      }
    } else if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        print(((ViewGroup) v).getChildAt(i), indent);
      }
    }
  }
}
