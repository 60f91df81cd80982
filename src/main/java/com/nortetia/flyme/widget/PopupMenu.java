/*
 * Entries and listener are set together through setMenuEntries, which must come before show. show
 * resolves each entry's title resource into a dialog row; the tapped row's index picks the entry
 * whose action goes to the listener.
 */
package com.nortetia.flyme.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Menu of string entries, shown as a list dialog with no anchor view. Choosing an entry reports
 * its action number.
 */
public class PopupMenu {

    public interface ItemSelectListener {
        void onMenuAction(PopupMenu menu, int action);
    }

    public static class MenuEntry {
        /**
         * String resource id, read through Context.getText on each show.
         */
        int titleRes;
        int action;

        public MenuEntry(int titleRes, int action) {
            this.titleRes = titleRes;
            this.action = action;
        }
    }

    private Context context;
    private ArrayList<MenuEntry> menuEntries;
    private ItemSelectListener listener;

    public PopupMenu(Context context) {
        this.context = context;
    }

    public void setMenuEntries(ArrayList<MenuEntry> menuEntries, ItemSelectListener listener) {
        this.menuEntries = menuEntries;
        this.listener = listener;
    }

    public void show() {
        CharSequence[] titles = new CharSequence[menuEntries.size()];
        for (int i = 0; i < titles.length; i++) {
            // Titles keep the list order, so a row's index is its entry's index.
            titles[i] = context.getText(menuEntries.get(i).titleRes);
        }
        new AlertDialog.Builder(context).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index; the entry is looked up when the tap happens.
                listener.onMenuAction(PopupMenu.this, menuEntries.get(which).action);
            }
        }).show();
    }
}
