/*
 * Stand-in for it.neokree.materialtabs, which no registry serves: a working replacement with
 * only the members that the app calls. A tab is a text view in the host's row.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MaterialTab {
    final TextView view;
    MaterialTabListener listener;
    int position;

    MaterialTab(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setAllCaps(true);
    }

    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    void setSelected(boolean selected) {
        view.setSelected(selected);
        view.setTextColor(selected ? Color.WHITE : 0xFFBBDEFB);
        view.setBackgroundColor(selected ? 0xFF0D47A1 : 0xFF1976D2);
    }
}
