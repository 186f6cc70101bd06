/*
 * Shows each row map as a platform two-line list item, its "First" value in the upper text and its
 * "Second" value in the lower.
 */
package com.calnevo.freejathakam;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Two-line rows: "First" over "Second".
 */
public class RecentListAdapter extends SimpleAdapter {
    @SuppressWarnings("unchecked")
    public RecentListAdapter(Context context, ArrayList<HashMap> rows) {
        super(context, (ArrayList) rows, android.R.layout.simple_list_item_2,
                new String[] {"First", "Second"}, new int[] {android.R.id.text1, android.R.id.text2});
    }
}
