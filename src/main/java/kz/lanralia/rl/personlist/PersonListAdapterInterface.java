/*
 * Callbacks the adapter sends for row taps, spouse accept/cancel, and menu visibility.
 */
package kz.lanralia.rl.personlist;

public interface PersonListAdapterInterface {
    void onItemClick(int id);
    void acceptSpouse(int pid, int usr);
    void cancelSpouse(int pid, int usr);
    void menuVisibility(boolean visible);
}
