/*
 * Base activity that sets up the toolbar, the rate prompt and a toolbar search over the photos of
 * one category. Search is wired only once the options menu exists and catTypeId is non-zero.
 * setCatTypeIdSearch loads Global.listSearch on a background task, and both onPostExecute and
 * onCreateOptionsMenu call createSearchMenu, which returns early until both conditions hold, so
 * whichever finishes second completes the setup. searchData copies the cached list into listAlls.
 * Typing filters it through populateAdapter into listSearchs and the suggestion cursor, and a
 * clicked suggestion opens DetailActivity for that photo.
 */
package com.miriria.coc.tips.common;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miriria.coc.tips.R;
import com.miriria.coc.tips.layouts.DetailActivity;
import com.miriria.coc.tips.layouts.adapters.SuggestionsAdapter;
import com.miriria.coc.tips.layouts.models.Photo;
import com.miriria.coc.tips.layouts.parser.PhotoParser;
import com.miriria.lib.helper.NetworkHelper;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.List;

public class CommonActivity extends AppCompatActivity {

  Toolbar toolbar;
  TextView toolbar_title;
  ProgressBar progressBar;

  SearchView searchView;
  SuggestionsAdapter mSuggestionsAdapter;
  Menu crMenu;
  /**
   * Category whose photos are searched; 0 keeps search disabled, as createSearchMenu returns at
   * once.
   */
  int catTypeId = 0;


  /**
   * Suggestion cursor columns: the adapter needs the _ID column, and SearchView shows
   * SUGGEST_COLUMN_TEXT_1.
   */
  private static final String[] COLUMNS = new String[]{
      BaseColumns._ID,
      SearchManager.SUGGEST_COLUMN_TEXT_1};

  /**
   * listAlls holds every searchable photo and is appended to on each searchData call. listSearchs
   * holds the current matches in the same order as the suggestion rows, so a row position indexes
   * it.
   */
  List<Photo> listAlls = new ArrayList<Photo>();
  List<Photo> listSearchs = new ArrayList<Photo>();
  final Context context = this;
  String key_word_search;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      NetworkHelper.checkNetworkAvailable(this);

      // The toolbar is looked up here, so the layout holding it must already be set; any exception
      // on the way is reported and skips the rate prompt.
      toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);

      toolbar_title = (TextView) findViewById(R.id.toolbar_title);
      // Clears the default title so that only toolbar_title shows the name.
      setTitle("");
      if (toolbar_title != null) {
        toolbar_title.setText(R.string.app_name);
      }

      setRateApp();
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
      Keys.reportCrash("onCreate: " + e.toString());
    }
  }

  void setRateApp() {
    try {
      AppRate.showRateDialogIfMeetsConditions(CommonActivity.this);
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
    }
  }

  public void setTitleTB(String title) {
    if (toolbar_title != null) {
      toolbar_title.setText(title);
    }
  }

  public void setCatTypeIdSearch(int catTypeId) {
    // The category is set before loading because the background task reads catTypeId.
    this.catTypeId = catTypeId;
    loadDataSearch();
  }

  public void hideTBar() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }
  }

  public void showTBar() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().show();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    try {
      // Kept so that createSearchMenu and showMenuItem can reach the menu after this callback
      // returns.
      crMenu = menu;
      getMenuInflater().inflate(R.menu.home, menu);
      createSearchMenu(menu);
      return true;
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
      Keys.reportCrash("" + e.toString());
    }
    return true;
  }

  public void showMenuItem(int id, boolean isShow) {
    try {
      // Throws if the menu is not created yet or lacks the item; the exception is reported instead
      // of propagated.
      crMenu.findItem(id).setVisible(isShow);
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
      Keys.reportCrash("" + e.toString());
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_rate_app:
        Keys.showRateUs(this);
        return true;
      case R.id.action_more_app:
        Keys.showMoreAPP(this);
        return true;
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  void loadDataSearch() {
    try {
      // On HONEYCOMB and later, the thread pool lets this load run beside other AsyncTasks instead
      // of queueing behind them.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        new AutoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        new AutoTask().execute();
      }
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
      Keys.reportCrash("" + e.toString());
    }
  }

  class AutoTask extends AsyncTask<String, Void, String> {
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... arg0) {
      // Global.listSearch is a process-wide cache fetched only when null, so later activities
      // reuse the first list loaded, whatever catTypeId they pass.
      if (Global.listSearch == null) {
        Global.listSearch = PhotoParser.getListPhotosAuto(catTypeId, 0, 0);
      }
      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      // Wires the search view only when loading produced a list; createSearchMenu still checks
      // catTypeId and crMenu.
      if (Global.listSearch != null) {
        createSearchMenu(crMenu);
      }
    }
  }

  void setProgressBar(boolean b) {
    if (b) {
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(View.GONE);
    }
  }

  void searchData() {
    try {
      List<Photo> listSearch = Global.listSearch;
      if (listSearch == null) {
        return;
      }
      MatrixCursor cursor = new MatrixCursor(COLUMNS);
      int i = 0;
      for (Photo photo : listSearch) {
        String name = photo.getName();
        Photo photo1 = new Photo();
        photo1.id = photo.id;
        photo1.name = name;
        photo1.albumId = photo.albumId;
        photo1.categoryId = photo.categoryId;

        String album_name = Keys.getCatNamebyId(photo1.categoryId);
        // Every photo goes into listAlls, but only the first 10 become initial suggestion rows,
        // each showing the category name and photo name joined with no separator.
        listAlls.add(photo);
        if (++i <= 10) {
          cursor.addRow(new String[]{photo.id + "", album_name + name});
        }
      }
      mSuggestionsAdapter = new SuggestionsAdapter(this, cursor);
      searchView.setSuggestionsAdapter(mSuggestionsAdapter);
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
      Keys.reportCrash("" + e.toString());
    }
  }

  private void populateAdapter(String query) {
    try {
      // Rebuilds the matches on each keystroke with a case-insensitive substring test on the photo
      // name, skipping photos already in listSearchs.
      MatrixCursor c = new MatrixCursor(COLUMNS);
      listSearchs.clear();
      int q = 0;
      for (int i = 0; i < listAlls.size(); i++) {
        Photo photo = listAlls.get(i);
        String title = photo.getName();
        String album_name = Keys.getCatNamebyId(photo.categoryId);
        if (title.toLowerCase().contains(query.toLowerCase())) {
          if (!listSearchs.contains(photo)) {
            listSearchs.add(photo);
            c.addRow(new String[]{photo.id + "", "[" + album_name + "] " + title});
            // The counter is checked after adding, so up to 11 rows are kept: the 11th match makes
            // q 11, which exceeds 10 and ends the loop.
            if (++q > 10) {
              break;
            }
          }
        }
      }
      if (mSuggestionsAdapter == null) {
        mSuggestionsAdapter = new SuggestionsAdapter(CommonActivity.this, c);
      }
      // changeCursor swaps in the new rows and closes the previous cursor.
      mSuggestionsAdapter.changeCursor(c);
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
      Keys.reportCrash("" + e.toString());
    }
  }

  public void createSearchMenu(Menu menu) {
    try {
      // Returns until a category is set and the menu exists; note the guard checks crMenu, not the
      // menu passed in.
      if (catTypeId == 0) {
        return;
      }
      if (crMenu == null) {
        return;
      }
      // On older versions searchView keeps its earlier value, so the null check below stops setup
      // if none was ever assigned.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        MenuItem searchItemSearch = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItemSearch.getActionView();
      }
      if (searchView == null) {
        return;
      }
      showMenuItem(R.id.action_search, true);
      AutoCompleteTextView textView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
      // Suggestions start after a single typed character.
      textView.setThreshold(1);
      searchData();
      String sHint = "Search " + "map...";
      searchView.setQueryHint(sHint);
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
          return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
          key_word_search = newText;
          populateAdapter(newText);
          return false;
        }
      });
      searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
          // Returning true consumes keyboard selection of a suggestion, so SearchView does not
          // rewrite the query.
          return true;
        }

        @Override
        public boolean onSuggestionClick(int position) {
          Cursor cursor = (Cursor) mSuggestionsAdapter.getItem(position);
          int index = cursor.getColumnIndex(BaseColumns._ID);
          Integer code = cursor.getInt(index);
          // The position indexes listSearchs, whose order matches the rows populateAdapter added.
          Photo photo = listSearchs.get(position);
          Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
          // DetailActivity receives the category, photo id and album id as extras.
          intent.putExtra("catTypeId", catTypeId);
          intent.putExtra("photoId", photo.id);
          intent.putExtra("albumId", photo.albumId);
          startActivity(intent);
          return false;
        }
      });
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
      Keys.reportCrash("" + e.toString());
    }
  }

}
