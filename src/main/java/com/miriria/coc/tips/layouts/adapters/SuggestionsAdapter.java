package com.miriria.coc.tips.layouts.adapters;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Search suggestions: one simple_list_item_1 row per cursor row, showing its
 * SearchManager.SUGGEST_COLUMN_TEXT_1 value.
 */
public class SuggestionsAdapter extends CursorAdapter {

    public SuggestionsAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        if (textView == null)
            return;
        // A cursor without the text column shows an empty row rather than failing.
        int index = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        textView.setText(index >= 0 ? cursor.getString(index) : "");
    }
}
