package com.github.rubensousa.bottomsheetbuilder.adapter;

import android.view.MenuItem;

/** Stand-in for BottomSheetBuilder's item click listener: told which item of the sheet was tapped. */
public interface BottomSheetItemClickListener {
    void onBottomSheetItemClick(MenuItem item);
}
