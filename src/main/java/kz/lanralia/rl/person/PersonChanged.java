/*
 * Holds three ints, pid, usr and fld, set once by the constructor.
 */
package kz.lanralia.rl.person;

public class PersonChanged {
    int pid, usr, fld;

    public PersonChanged(int pid, int usr, int fld) {
        this.pid = pid;
        this.usr = usr;
        this.fld = fld;
    }
}
