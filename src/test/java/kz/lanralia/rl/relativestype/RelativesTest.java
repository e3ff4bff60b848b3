package kz.lanralia.rl.relativestype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.LocaleHelper;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.TestSupport;
import kz.lanralia.rl.internet.NetworkUtils;
import kz.lanralia.rl.server.RlServer;

/**
 * The rules as Relatives.getRelatives reads them and the shipped types of every language, on a
 * family made for them as the app downloads it: Асан (1, 1980) with elder and younger brothers
 * and sisters, children, grandchildren, in-laws on his wife's side, and apart a line of twelve
 * generations (100 to 111) for the depth limit.
 */
@RunWith(RobolectricTestRunner.class)
public class RelativesTest {
    private RlServer server;
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Each row is "id name sex father mother birthday". Sex is 1 for men and 2 for women, and 0
     * means no such parent.
     */
    static String family() throws Exception {
        String[] rows = {
                "1 Асан 1 3 4 1980-05-10", "2 Айгүл 2 20 21 1983-08-21", "3 Қайрат 1 5 0 1952-02-14",
                "4 Гүлнар 2 0 0 1956-09-30", "5 Жақып 1 0 0 1925-04-03", "6 Ерлан 1 3 4 1985-11-07",
                "7 Бақыт 1 3 4 1975-01-20", "8 Нұрлан 1 1 2 2000-03-18", "9 Дана 2 1 2 2002-10-05",
                "10 Сәуле 2 0 0 1988-07-22", "11 Гүлмира 2 0 0 1977-02-02", "12 Әсел 2 0 0 2001-06-06",
                "13 Арман 1 0 0 1999-09-09", "14 Мәдина 2 3 4 1978-04-04", "15 Жанар 2 3 4 1990-12-12",
                "16 Әли 1 8 12 2021-01-01", "17 Аружан 2 8 12 2023-02-02", "18 Айша 2 13 9 2024-03-03",
                "19 Ерасыл 1 25 14 2003-05-05", "20 Серік 1 0 0 1957-06-12", "21 Раушан 2 0 0 1960-01-15",
                "22 Болат 1 20 21 1981-11-11", "23 Ақмарал 2 20 21 1986-03-03", "24 Данияр 1 20 21 1989-08-08",
                "25 Марат 1 0 0 1976-07-07"};
        JSONArray persons = new JSONArray();
        for (String row : rows) {
            String[] c = row.split(" ");
            persons.put(new JSONObject().put("id", Integer.parseInt(c[0])).put("n", c[1]).put("sx", Integer.parseInt(c[2]))
                    .put("f", Integer.parseInt(c[3])).put("m", Integer.parseInt(c[4])).put("bd", c[5]).put("arc", 0));
        }
        // Persons 100 to 111 form one male line in which each is the son of the one before. Birth
        // years are id*20-300: 100 is born in 1700 and 111 in 1920.
        for (int id = 100; id < 112; id++) {
            persons.put(new JSONObject().put("id", id).put("n", "Баба" + id).put("sx", 1).put("f", id == 100 ? 0 : id - 1)
                    .put("bd", (id * 20 - 300) + "-01-01").put("arc", 0));
        }
        JSONArray spouses = new JSONArray();
        // Each pair is {husband, wife}.
        int[][] pairs = {{3, 4}, {1, 2}, {6, 10}, {7, 11}, {8, 12}, {13, 9}, {25, 14}, {20, 21}};
        for (int[] p : pairs) spouses.put(new JSONObject().put("h", p[0]).put("w", p[1]));
        JSONObject base = new JSONObject().put("gid", 1).put("owner", 1).put("name", "Асан")
                .put("birthday", "1980-05-10").put("persons", persons).put("spouses", spouses);
        return new JSONObject().put("bases", new JSONArray().put(base)).toString();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.startServer(family());
        // Loaded through the server's endpoint, the same way the app downloads it.
        Family.loadPersons(new JSONObject(NetworkUtils.fetchData(Main.mainURL + "rl/rl_get_persons.php?gid=1")));
        // The shipped types for the current locale, which is kk unless a test changes it.
        Family.relTypes = Family.loadRelTypes2(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A type of the given id with rules {kimning, kimi, kimnen, age, kimdi, action}. */
    private static int type(int id, int[]... rules) {
        RelativesType t = new RelativesType(id, 0, "t" + id, "");
        // RelativesRule takes kimi after age, unlike the array order {kimning, kimi, kimnen, age,
        // kimdi, action}. Rules are numbered from 1 in the order they are added.
        for (int[] r : rules) t.rules.add(new RelativesRule(id, t.rules.size() + 1, "", r[0], r[2], r[3], r[1], r[4], r[5]));
        // put replaces any type already under this id, so rules can refer to it by id.
        Family.relTypes.put(id, t);
        return id;
    }

    private static Set<Integer> of(int person, int type) {
        // Starts at recursion level 0. A TreeSet makes the comparison independent of order.
        return new TreeSet<>(new Relatives().getRelatives(new HashSet<>(Collections.singleton(person)), Family.relTypes.get(type), 0));
    }

    private static Set<Integer> ids(Integer... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    @Test
    public void rulesBranches() {
        // sex filter: kimi -1 keeps the men of kimning, -2 the women, 0 nobody
        assertEquals(ids(8), of(1, type(101, new int[]{9, -1, 0, 0, 0, 0})));
        assertEquals(ids(9), of(1, type(102, new int[]{9, -2, 0, 0, 0, 0})));
        assertEquals(ids(), of(1, type(103, new int[]{9, 0, 0, 0, 0, 0})));
        // Shipped type 34 gives Асан's wife; type 35 gives Айгүл's husband.
        assertEquals(ids(2), of(1, 34));
        assertEquals(ids(1), of(2, 35));

        // age against the single kimnen person: 1 born before, 2 born after, 0 anyone
        assertEquals(ids(7, 14), of(1, type(104, new int[]{3, 9, 2, 1, 0, 0})));
        assertEquals(ids(6, 15), of(1, type(105, new int[]{3, 9, 2, 2, 0, 0})));
        assertEquals(ids(1, 6, 7, 14, 15), of(1, type(106, new int[]{3, 9, 2, 0, 0, 0})));
        // two kimnen persons (the parents): no age filter
        assertEquals(ids(1, 6, 7, 14, 15), of(1, type(107, new int[]{3, 9, 8, 1, 0, 0})));
        // action 1 removes what the rule finds
        assertEquals(ids(1, 6, 14, 15), of(1, type(108, new int[]{3, 9, 0, 0, 0, 0}, new int[]{3, 6, 2, 1, 0, 1})));

        // kimdi merges or removes a whole type, in rule order
        assertEquals(ids(9), of(1, type(109, new int[]{0, 0, 0, 0, 9, 0}, new int[]{0, 0, 0, 0, 6, 1})));
        assertEquals(ids(8, 9), of(1, type(110, new int[]{0, 0, 0, 0, 6, 1}, new int[]{0, 0, 0, 0, 9, 0})));
        // Shipped type 19 gives Асан's brothers and sisters.
        assertEquals(ids(6, 7, 14, 15), of(1, 19));

        // self-reference: kimning of its own type reuses the partial result (children, then theirs)
        assertEquals(ids(8, 9, 16, 17, 18), of(1, type(111, new int[]{0, 0, 0, 0, 9, 0}, new int[]{111, 9, 0, 0, 0, 0})));
        // kimi of its own type: with a partial result it is reused, with none it recurses
        assertEquals(ids(8, 9), of(1, type(112, new int[]{0, 0, 0, 0, 9, 0}, new int[]{9, 112, 0, 0, 0, 0})));
        // Shipped type 38 gives all descendants, down to the depth limit.
        assertEquals(ids(8, 9, 16, 17, 18), of(1, 38));
        // ... and its age filter and exclusion work on a copy: the children less those younger than the son
        assertEquals(ids(8), of(1, type(113, new int[]{0, 0, 0, 0, 9, 0}, new int[]{9, 113, 6, 2, 0, 1})));
        // no kimning: kimi of the selected person himself, a type or a sex
        assertEquals(ids(3), of(1, type(114, new int[]{0, 3, 0, 0, 0, 0})));
        assertEquals(ids(1), of(1, type(115, new int[]{0, -1, 0, 0, 0, 0})));
        // From Жақып: his son 3, then 3's children 1, 6, 7, 14 and 15, then 8 and 9 through Асан
        // and 19 through Мәдина, then 16, 17 and 18.
        assertEquals(ids(1, 3, 6, 7, 8, 9, 14, 15, 16, 17, 18, 19), of(5, 38));

        // the depth limit (Main.MAX_RECURSIVE_LEVEL) cuts a long line of descendants
        assertEquals(ids(104, 105, 106, 107, 108, 109, 110, 111), of(103, 38));
        assertEquals(ids(101, 102, 103, 104, 105, 106, 107, 108, 109), of(100, 38));
        // A starting level above the maximum returns nothing.
        assertEquals(ids(), new Relatives().getRelatives(new HashSet<>(Collections.singleton(1)),
                Family.relTypes.get(2), Main.MAX_RECURSIVE_LEVEL + 1));
    }

    @Test
    public void shippedTypesOfEveryLanguage() {
        // The kk types loaded in setUp serve as the reference for every language.
        HashMap<Integer, RelativesType> kk = Family.relTypes;
        String[][] lineage = {{"kk", "Әулет"}, {"ru", "Род"}, {"en", "Lineage"}};
        try {
            for (String[] lang : lineage) {
                LocaleHelper.setLocale(context, lang[0]);
                HashMap<Integer, RelativesType> types = Family.loadRelTypes2(context);
                // Every language must ship the same type ids, kimge values and rules; only the
                // names may differ.
                assertEquals(lang[0], kk.keySet(), types.keySet());
                assertEquals(lang[1], types.get(Relatives.RELTYPE_AEULET).aa);
                for (RelativesType t : types.values()) {
                    RelativesType k = kk.get(t.id);
                    assertEquals(t.aa, k.kimge, t.kimge);
                    assertEquals(t.aa, k.rules.size(), t.rules.size());
                    for (int i = 0; i < t.rules.size(); i++) {
                        RelativesRule r = t.rules.get(i), q = k.rules.get(i);
                        assertEquals(t.aa, Arrays.asList(q.kimning, q.kimi, q.kimnen, q.age, q.kimdi, q.action),
                                Arrays.asList(r.kimning, r.kimi, r.kimnen, r.age, r.kimdi, r.action));
                        for (int ref : new int[]{r.kimning, r.kimi, r.kimnen, r.kimdi}) {
                            // Values of 0 or below mean a sex or no choice; any positive reference
                            // must name a loaded type.
                            assertTrue(t.aa + " refers to " + ref, ref <= 0 || types.containsKey(ref));
                        }
                    }
                }
            }
        } finally {
            // Restored to kk so later tests see kk names.
            LocaleHelper.setLocale(context, "kk");
        }
    }
}
