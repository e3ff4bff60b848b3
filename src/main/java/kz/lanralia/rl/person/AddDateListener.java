/*
 * Callback the host implements to hear that AddDateDialog saved a date.
 */
package kz.lanralia.rl.person;

public interface AddDateListener {

    void onClick(int cause);
}
