/*
 * Stand-in for it.neokree.materialtabs, which no registry serves: a working replacement with
 * only the members that the app calls.
 */
package it.neokree.materialtabs;

public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
