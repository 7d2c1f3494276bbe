/*
 * Binds each category row of a cursor to a list item that shows the category name and a station
 * count. The count comes from a second query run for the row's _id every time the row is bound.
 * That query's cursor is used only for its row count and is closed at once.
 */
package allradio.adapter;

import allradio.utility.database.crud.StationCRUD;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.blumedialab.allradio.R;

/**
 * Lists the categories of CategoryCRUD.getAllCategoriesRadio, each with its station count. The
 * category's _id is the tag of item_name: the key that a click stores as the genre.
 */
public class LanguageConfirmationFragmentAdapter extends CursorAdapter {

    public LanguageConfirmationFragmentAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.language_confirmation_fragment_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must have _id and name columns. getColumnIndexOrThrow throws
        // IllegalArgumentException if either is missing.
        String categoryId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        TextView itemName = view.findViewById(R.id.item_name);
        itemName.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        itemName.setTag(categoryId);
        // This query runs on every bind, including rebinding while scrolling. The displayed number
        // is the row count of the returned cursor.
        Cursor stations = StationCRUD.getNumberOfStationPerCategory(categoryId);
        ((TextView) view.findViewById(R.id.sub_item)).setText("Stations " + stations.getCount());
        // Closed here because nothing else holds this cursor.
        stations.close();
    }
}
