package kz.lanralia.rl.relativestype;

import java.util.ArrayList;

/**
 * A kinship type: its name aa, for whom it applies (kimge: 0 all, 1 man, 2 woman) and the rules
 * Relatives.getRelatives applies to find such relatives.
 */
public class RelativesType {
    public int id;
    public int kimge;
    public String aa;
    public String description;
    /**
     * Starts empty. RelativesTypeEdit.save fills it with rules numbered from 1 in list order.
     */
    public ArrayList<RelativesRule> rules = new ArrayList<>();

    public RelativesType(int id, int kimge, String aa, String description) {
        this.id = id;
        this.kimge = kimge;
        this.aa = aa;
        this.description = description;
    }
}
