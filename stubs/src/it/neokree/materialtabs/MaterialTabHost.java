/*
 * Stand-in for it.neokree.materialtabs, which no registry serves: a working replacement with
 * only the members that the app calls. A row of tabs; tapping one tells its listener, and the
 * selected tab is highlighted.
 */
package it.neokree.materialtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {
    private final List<MaterialTab> tabs = new ArrayList<>();
    private int selected = 0;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        tab.setSelected(tab.position == selected);
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tab.position == selected) {
                    tab.listener.onTabReselected(tab);
                    return;
                }
                MaterialTab old = tabs.get(selected);
                setSelectedNavigationItem(tab.position);
                old.listener.onTabUnselected(old);
                tab.listener.onTabSelected(tab);
            }
        });
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setSelectedNavigationItem(int position) {
        selected = position;
        for (MaterialTab tab : tabs) {
            tab.setSelected(tab.position == position);
        }
    }
}
