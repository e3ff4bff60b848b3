/*
 * Holds one row of a relatives rule table: relType names the owning type and ruleNum and ruleName
 * label the row, while kimning, kimnen, age, kimi, kimdi and action drive Relatives.getRelatives
 * as it reads them.
 */
package kz.lanralia.rl.relativestype;

public class RelativesRule {

    public int relType;
    public int ruleNum;
    public String ruleName;

    public int kimning;
    public int kimnen;
    public int age;
    public int kimi;
    public int kimdi;
    public int action;

    public RelativesRule(int relType, int ruleNum, String ruleName, int kimning, int kimnen, int age, int kimi, int kimdi, int action) {
        this.relType = relType;
        this.ruleNum = ruleNum;
        this.ruleName = ruleName;
        this.kimning = kimning;
        this.kimnen = kimnen;
        this.age = age;
        this.kimi = kimi;
        this.kimdi = kimdi;
        this.action = action;
    }
}
