package kz.lanralia.rl;

/**
 * Opens a person's card on the first tab of the host; addToHistory keeps the previous person for
 * the card's Home item, mode tells which list the call came from.
 */
public interface OpenTabInterface {
    /**
     * Main also closes any container screen and drops a pending unsaved new person.
     */
    void openTab(int id, boolean addToHistory, int mode);
}
