/*
 * Pairs a code with aa and sorts by code length, longest first, because compareTo returns o.len
 * minus this.len.
 */
package kz.lanralia.rl.person;

public class Links implements Comparable<Links> {
    String code;
    String aa;
    int len;

    public Links(String code, String aa) {
        this.code = code;
        this.aa = aa;
        this.len = code.length();
    }

    @Override
    public int compareTo(Links o) {
        return o.len - this.len;
    }
}
