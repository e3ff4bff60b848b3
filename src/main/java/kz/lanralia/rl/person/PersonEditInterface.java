/*
 * Declares host callbacks that take back a person id or tag, show the view pager, a given fragment
 * or a list, and show or hide the home and save menus.
 */
package kz.lanralia.rl.person;

import androidx.fragment.app.Fragment;

import kz.lanralia.rl.Main;

public interface PersonEditInterface {
    void setPrsIdFromEdit(int prsId);
    void setTagFromEdit(String tag);
    void showViewPager();
    void showFragment(Fragment fragment, String tag);
    void showList(int lstType, int id, String text, Main.ViewType currentView);
    void showHomeMenu();
    void hideHomeMenu();
    void showSaveMenu(boolean show);
}
