package kz.lanralia.rl.aeuletter;

/**
 * One row of a lineage tree: the person shown, its level under the head and the text drawn.
 */
public class TreeRow {
    public int id;
    /**
     * Used to indent the row under the head.
     */
    public int lvl;
    public String name;

    public TreeRow(int id, int lvl, String name) {
        this.id = id;
        this.lvl = lvl;
        this.name = name;
    }
}
