/*
 * Callbacks that a list host implements to toggle its menu and receive a tagged id.
 */
package kz.lanralia.rl.personlist;

public interface PersonListInterface {
    void updateMenu(boolean enabled);
    void setTagFromList(int id, String tag);
}
