/*
 * Reuses HistoryActivity's list screen for favourites only. readEntries is overridden to load rows
 * whose fav is "1" into AppState.favorites, and onCreate removes the clear button and the long-tap
 * delete that the parent set up.
 */
package valdedex.punjabi.german.translator;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Lists the favourites, the rows with fav "1". A tap opens TranslateActivity with Fav "1", where
 * the toggle removes the favourite. Rows are deleted and cleared on the history screen only.
 */
public class Favoritectivity extends HistoryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first: it inflates the layout and assigns listView, which the next two
        // lines use.
        super.onCreate(savedInstanceState);
        findViewById(R.id.btnClear).setVisibility(View.GONE);
        listView.setOnItemLongClickListener(null);
    }

    @Override
    protected ArrayList<TranslationEntry> readEntries(TranslationDatabase database) {
        AppState.favorites = readRows(database.getFavorites("1"));
        return AppState.favorites;
    }
}
