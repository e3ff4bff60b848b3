/*
 * Record of one changed item: the id it refers to, with a type meant to hold one of the two
 * constants for persons or spouses.
 */
package kz.lanralia.rl.personlist;

public class Changed {
    public static final int CHANGE_TYPE_PERSONS = 1;
    public static final int CHANGE_TYPE_SPOUSES = 2;

    public int id;
    public int type;
    public int arc;
    public int usr;
    public String info;

    public Changed(int id, int type, int arc, int usr, String info) {
        this.id = id;
        this.type = type;
        this.arc = arc;
        this.usr = usr;
        this.info = info;
    }
}
