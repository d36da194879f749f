package com.github.rubensousa.bottomsheetbuilder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BottomSheetBuilder (the library is not served): builds a bottom sheet dialog that
 * lists menu items with their icons. A tap dismisses it and hands the item to the listener.
 */
public class BottomSheetBuilder {
    public static final int MODE_LIST = 0;

    private final Context context;
    private final Menu menu;
    /** The items in order; null marks a divider. */
    private final List<MenuItem> rows = new ArrayList<>();
    private boolean expandOnStart;
    private BottomSheetItemClickListener listener;

    public BottomSheetBuilder(Context context) {
        this.context = context;
        menu = new MenuBuilder(context);
    }

    /** The list is the only layout here. */
    public BottomSheetBuilder setMode(int mode) {
        // The mode argument is ignored in this stub, so a grid request still gives a list; the
        // library itself also offers a grid layout.
        return this;
    }

    public BottomSheetBuilder addItem(int id, String title, Drawable icon) {
        rows.add(menu.add(Menu.NONE, id, Menu.NONE, title).setIcon(icon));
        return this;
    }

    public BottomSheetBuilder addDividerItem() {
        rows.add(null);
        return this;
    }

    public BottomSheetBuilder expandOnStart(boolean expand) {
        expandOnStart = expand;
        return this;
    }

    public BottomSheetBuilder setItemClickListener(BottomSheetItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public BottomSheetMenuDialog createDialog() {
        final BottomSheetMenuDialog dialog = new BottomSheetMenuDialog(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (final MenuItem item : rows) {
            if (item == null) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.LTGRAY);
                list.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                continue;
            }
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(2 * pad);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onBottomSheetItemClick(item);
                    }
                }
            });
            list.addView(row);
        }
        dialog.setContentView(list);
        if (expandOnStart) {
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        return dialog;
    }
}
