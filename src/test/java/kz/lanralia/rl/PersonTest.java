/*
 * Checks how Person and Family handle ids and records, against a local test server and in memory.
 * Person.write gives each unsaved person a negative temporary id, then takes the server's id.
 * Changing a temporary id rewrites every link to it. Family.loadPersons lays a user's pending
 * records over the main ones. Every test reads and writes the static fields of Main and Family
 * directly, so setUp resets them through TestSupport first.
 */
package kz.lanralia.rl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import kz.lanralia.rl.person.Person;
import kz.lanralia.rl.person.Spouse;
import kz.lanralia.rl.server.RlServer;

/** Person.write's ids and links, and Family.loadPersons with pending records. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void writeGivesNewPersonsTemporaryIdsThatTheServersIdsReplace() throws Exception {
        RlServer server = TestSupport.startServer(TestSupport.shippedFamily());
        Main.gid = 1;
        Main.user = Main.dbOwner = 1;
        Person father = new Person("Бақыт", "1930-01-02", Person.SEX_MALE);
        father.write();
        Person son = new Person("Болат", "1955-03-04", Person.SEX_MALE);
        son.write();
        // Temporary ids count down. The first unsaved person gets -101 and the next -102, before
        // the server answers.
        assertEquals(-101, father.id);
        assertEquals(-102, son.id);

        // write returns before the reply arrives, so the test polls until the map is keyed by the
        // server's ids 11 and 12 and both objects carry those ids.
        TestSupport.waitFor("both under the server's ids", () -> Family.persons.keySet().equals(Set.of(11, 12))
                && father.id > 0 && son.id > 0);
        assertEquals(Set.of(11, 12), Set.of(father.id, son.id));
        // The same Person instance is expected to stay in Family.persons, moved under its new key.
        assertEquals(father, Family.persons.get(father.id));
        assertEquals("Бақыт", TestSupport.stored(father.id).getString("n"));
        assertEquals("Болат", TestSupport.stored(son.id).getString("n"));
        // The test server is stopped so that mainURL can point at a bare HttpServer for the
        // error-page case.
        server.stop();

        // a reply that is an error page, not JSON, is logged as bad JSON
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", x -> {
            // With a length of 0, HttpServer sends a chunked body of any length.
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write("<html>Error</html>".getBytes());
            x.close();
        });
        page.start();
        Main.mainURL = "http://127.0.0.1:" + page.getAddress().getPort() + "/";
        new Person("Ержан", "1990-01-01", Person.SEX_MALE).write();
        // Robolectric's ShadowLog keeps the log lines written under the tag "myLogs", so the test
        // polls them for the message prefix.
        TestSupport.waitFor("the bad JSON", () -> ShadowLog.getLogsForTag("myLogs").stream()
                .anyMatch(l -> l.msg.startsWith("JSON өңдеуде қате")));
        page.stop(0);
    }

    @Test
    public void aNewIdIsPutInEveryLinkToTheOldOne() {
        // p is under the temporary id -101 and is linked three ways: in the wife's spouse set, as
        // the child's father and as husband in a Spouse pair.
        Person p = new Person("Бақыт", "1930-01-02", Person.SEX_MALE);
        p.id = -101;
        Person wife = new Person("Сара", "1932-01-02", Person.SEX_FEMALE);
        wife.id = 3;
        wife.spouses.add(-101);
        Person child = new Person("Болат", "1955-03-04", Person.SEX_MALE);
        child.id = 4;
        child.father = -101;
        child.mother = 3;
        Family.persons.put(-101, p);
        Family.persons.put(3, wife);
        Family.persons.put(4, child);
        Family.spouses.add(new Spouse(-101, 3));

        // Simulates the server's reply that maps the old id -101 to the new id 11.
        p.onTaskCompleted(11, -101);
        assertEquals(11, p.id);
        // The key -101 is gone and the map holds 11 in its place.
        assertEquals(Set.of(11, 3, 4), Family.persons.keySet());
        assertEquals(Set.of(11), wife.spouses);
        assertEquals(11, child.father);
        // Links to ids other than the one replaced, here the mother 3, are left unchanged.
        assertEquals(3, child.mother);
        Spouse pair = Family.spouses.iterator().next();
        // The pair is rewritten in place and not added a second time.
        assertEquals(1, Family.spouses.size());
        assertEquals(11, pair.husband);
        assertEquals(3, pair.wife);
    }

    @Test
    public void pendingRecordsOverlayTheMainOnes() throws Exception {
        // These match record 6 (Ерлан, 1985-11-07), and loadPersons is expected to pick 6 as
        // Main.user.
        Main.aa = "ерлан";
        Main.birthday = "1985-11-07";
        String person = "{'id':%d,'n':'%s','ln':'%s','sx':%d,'arc':%d,'bd':'%s','tmp':%d,'usr':%d%s}";
        // Records with tmp 0 are main and those with tmp 1 are pending, with usr as their author.
        // User 7's edit renames person 1. User 6's own arc 1 on Дана (9) hides her, and Бота (12)
        // is added by 6. The 'mf':1 on person 1 goes with dbOwner 1.
        String json = "{'persons':["
                + String.format(person, 1, "Асан", "Жақыпов", 1, 0, "1980-05-10", 0, 0, ",'mf':1") + ","
                + String.format(person, 2, "Айгүл", "", 2, 0, "1983-08-21", 0, 0, "") + ","
                + String.format(person, 6, "Ерлан", "", 1, 0, "1985-11-07", 0, 0, "") + ","
                + String.format(person, 9, "Дана", "", 2, 0, "2009-10-05", 0, 0, "") + ","
                + String.format(person, 1, "Асан", "Қайратұлы", 1, 0, "1980-05-10", 1, 7, "") + ","
                + String.format(person, 9, "Дана", "", 2, 1, "2009-10-05", 1, 6, "") + ","
                + String.format(person, 12, "Бота", "", 2, 0, "2015-01-01", 1, 6, "") + "],"
                + "'spouses':[{'h':1,'w':2},{'h':6,'w':12,'tmp':1,'usr':6},{'h':1,'w':2,'arc':1,'tmp':1,'usr':7}],"
                + "'tribe':[{'id':1,'n':'ҚЫПШАҚ'}]}";
        // The single quotes are only there for readability and become double quotes before
        // parsing.
        Family.loadPersons(new JSONObject(json.replace('\'', '"')));

        assertEquals(6, Main.user);
        assertEquals(1, Main.dbOwner);
        // another user's edit is shown over the main record, which mainPersons keeps
        assertEquals("Қайратұлы", Family.persons.get(1).tegi);
        assertEquals("Жақыпов", Family.mainPersons.get(1).tegi);
        // the user's own pending deletion hides the person; an added person shows
        assertFalse(Family.persons.containsKey(9));
        assertTrue(Family.persons.containsKey(12));
        // the user's own pending marriage links both; another user's pending divorce keeps the pair
        assertTrue(Family.persons.get(6).spouses.contains(12));
        assertTrue(Family.persons.get(12).spouses.contains(6));
        // Three pairs: the main 1-2, user 6's pending 6-12, and user 7's pending arc 1 on 1-2,
        // which leaves the main pair in place.
        assertEquals(3, Family.spouses.size());
        assertEquals(1, Family.mainSpouses.size());
        assertEquals("ҚЫПШАҚ", Family.tribes.get(1));
        // mainPersons holds only the tmp 0 records, so the added 12 is absent and the hidden 9 is
        // kept.
        assertEquals(new HashSet<>(Set.of(1, 2, 6, 9)), Family.mainPersons.keySet());
    }
}
