/*
 * Lists stored translations from TranslationDatabase in a two-line list. onResume calls
 * showEntries, which opens the database, gets rows from the overridable readEntries hook (which
 * also keeps them in an AppState list), closes the database and sets a new adapter. A tap sends
 * the row's fields as extras to TranslateActivity, a long tap deletes that row by id, and the
 * clear button empties the table. Each change is followed by another showEntries.
 */
package valdedex.punjabi.german.translator;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lists every stored translation. A tap opens it on TranslateActivity, a long tap deletes the
 * row, and the button clears the whole history.
 */
public class HistoryActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Replaced on every showEntries; the click listeners index it by list position, which lines up
     * only because the adapter is built on this same list.
     */
    ArrayList<TranslationEntry> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        listView = findViewById(R.id.list);
        listView.setOnItemClickListener((parent, view, position, id) -> openTranslation(entries.get(position)));
        listView.setOnItemLongClickListener((parent, view, position, id) -> deleteEntry(entries.get(position)));
        findViewById(R.id.btnClear).setOnClickListener(this::clearHistory);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return, so a change made on TranslateActivity shows here.
        showEntries();
    }

    /**
     * Reads the rows this screen lists into the AppState list that holds them.
     */
    protected ArrayList<TranslationEntry> readEntries(TranslationDatabase database) {
        AppState.history = readRows(database.getAll());
        return AppState.history;
    }

    /**
     * Walks the cursor from before its first row to its end, maps each row by column name into a
     * TranslationEntry, then closes the cursor; an empty cursor gives an empty list.
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the query
     * must return all six columns.
     */
    static ArrayList<TranslationEntry> readRows(Cursor cursor) {
        ArrayList<TranslationEntry> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            TranslationEntry entry = new TranslationEntry();
            entry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            entry.setSourceText(cursor.getString(cursor.getColumnIndexOrThrow("strlang1")));
            entry.setTranslation(cursor.getString(cursor.getColumnIndexOrThrow("strlang2")));
            entry.setSourceLanguage(cursor.getString(cursor.getColumnIndexOrThrow("taglang1")));
            entry.setTargetLanguage(cursor.getString(cursor.getColumnIndexOrThrow("taglang2")));
            entry.setFavorite(cursor.getString(cursor.getColumnIndexOrThrow("fav")));
            rows.add(entry);
        }
        cursor.close();
        return rows;
    }

    private void showEntries() {
        // A fresh helper is opened and closed for each read; the rows are copied into a list
        // before close, so the adapter never reads the cursor.
        TranslationDatabase database = new TranslationDatabase(this).openReadable();
        entries = readEntries(database);
        database.close();
        // simple_list_item_2 with text1 as the field id would show only the item's toString;
        // getView lets the super call fill the row, then overwrites text1 with the source text and
        // sets text2 to the translation.
        listView.setAdapter(new ArrayAdapter<TranslationEntry>(this, android.R.layout.simple_list_item_2, android.R.id.text1, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getSourceText());
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getTranslation());
                return row;
            }
        });
    }

    private void openTranslation(TranslationEntry entry) {
        Intent intent = new Intent(this, TranslateActivity.class);
        // Extra keys are case-sensitive and differ in case from the column names read in readRows.
        intent.putExtra("strLang1", entry.getSourceText());
        intent.putExtra("strLang2", entry.getTranslation());
        intent.putExtra("tagLang1", entry.getSourceLanguage());
        intent.putExtra("tagLang2", entry.getTargetLanguage());
        intent.putExtra("Fav", entry.getFavorite());
        startActivity(intent);
    }

    private boolean deleteEntry(TranslationEntry entry) {
        TranslationDatabase database = new TranslationDatabase(this).openWritable();
        database.deleteById(entry.getId());
        database.close();
        showEntries();
        // Returning true consumes the long click, so the row's ordinary click does not fire as
        // well.
        return true;
    }

    /**
     * The View parameter exists only so the method reference fits View.OnClickListener.
     */
    private void clearHistory(View view) {
        TranslationDatabase database = new TranslationDatabase(this).openWritable();
        database.clear();
        database.close();
        showEntries();
    }
}
