/*
 * Holds a husband and wife pair by person id and posts it to the rl/rl_set_spouse endpoint for the
 * current group.
 */
package kz.lanralia.rl.person;

import kz.lanralia.rl.Main;
import kz.lanralia.rl.Utils;
import kz.lanralia.rl.internet.WebDB;

public class Spouse {

    public int husband;
    public int wife;
    public int tmp;
    public int usr;
    public int arc;

    public Spouse(int h, int w) {
        husband = h;
        wife = w;
    }

    public Spouse(int h, int w, int tmp, int usr, int arc) {
        husband = h;
        wife = w;
        this.tmp = tmp;
        this.usr = usr;
        this.arc = arc;
    }

    public void send() {
        String dt = Utils.getTime();

        // The database owner is sent as user 0; any other user is sent by their own id.
        int u = Main.user == Main.dbOwner ? 0 : Main.user;

        // Only husband and wife come from this object; arc is always sent as 0, and the tmp, usr
        // and arc fields are not read.
        String query_string = "?gid=" + Main.gid +  "&husb=" + husband + "&wife=" + wife + "&arc=0" + "&dt=" + dt + "&usr=" + u;

        WebDB db = new WebDB();
        db.set_query("rl/rl_set_spouse", query_string);
    }
}
