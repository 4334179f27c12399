/*
 * Builds a menu in memory and turns it into a new dialog on every show call. add collects items in
 * call order, while the header and listener are plain fields read when the dialog is built or
 * clicked. show makes one padded text row per item inside a scroll view, so items added after a
 * show appear only in the next one.
 */
package com.lanmetia.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The pop-up menu of the lists and players: a header and one row per item, each with its icon.
 * Picking a row tells the listener set at that moment and closes the menu. The anchor of
 * show(View) may be null; the menu opens as a dialog either way.
 */
public class ActionMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(ActionMenuItem item);
    }

    private final Context context;
    /**
     * Rows are shown in the order add was called, and ids are not checked, so two items may share
     * an id.
     */
    private final List<ActionMenuItem> items = new ArrayList<>();
    private String headerTitle;
    private OnItemSelectedListener listener;

    public ActionMenu(Context context) {
        this.context = context;
    }

    public void setHeaderTitle(String title) {
        headerTitle = title;
    }

    public ActionMenuItem add(int id, String title) {
        ActionMenuItem item = new ActionMenuItem(id, title);
        items.add(item);
        return item;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(null);
    }

    public void show(View anchor) {
        final AppCompatDialog dialog = new AppCompatDialog(context);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels for this screen's density, e.g. 12 px at density 1.0 and 36 px
        // at 3.0; the same value pads the header, the rows and the gap beside each icon.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        if (headerTitle != null) {
            TextView header = new TextView(context);
            header.setText(headerTitle);
            header.setTextSize(18F);
            header.setPadding(padding, padding, padding, padding);
            rows.addView(header);
        }
        // The loop variable is final so each click lambda keeps its own item.
        for (final ActionMenuItem item : items) {
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            row.setOnClickListener(view -> {
                // The dialog closes before the listener runs, so a listener that opens another
                // ActionMenu, as the player's submenus do, shows it after this one is gone.
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            });
            rows.addView(row);
        }
        ScrollView scroller = new ScrollView(context);
        scroller.addView(rows);
        dialog.setContentView(scroller);
        dialog.show();
    }
}
