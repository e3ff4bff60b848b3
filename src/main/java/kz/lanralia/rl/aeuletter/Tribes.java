/*
 * Keeps the shared tribe table Family.tribes (tribe id to name) in step with the persons in
 * Family.persons and with the server. Lookups by name scan that table and give 0 when nothing
 * matches, and 0 is also left out of the per-tribe tallies. A new tribe is stored at once under a
 * temporary negative id while a background GET asks the server for a real id. When the reply names
 * both ids, the entry moves to the real key, the person takes it, and updateTribe spreads it down
 * from the person's main parent, reporting each change to the server.
 */
package kz.lanralia.rl.aeuletter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.Utils;
import kz.lanralia.rl.internet.WebDB;
import kz.lanralia.rl.person.Person;

import org.json.JSONException;
import org.json.JSONObject;

public class Tribes {
    // Табылмаса 0 қайтарады.
    public static int getTribeId(String tribeName) {
        // A blank or all-space name gives 0 before any scan.
        if (tribeName.trim().isEmpty()) return 0;
        int id = 0;
        if (Family.tribes != null && Family.tribes.size() != 0)
            for (Map.Entry<Integer, String> me : Family.tribes.entrySet()) {
                // Matching uses Utils.namesEqual, not equals, and the loop stops at the first
                // match in the map's iteration order, so duplicate names resolve to whichever key
                // comes first.
                if (Utils.namesEqual(me.getValue(), tribeName)) {
                    id = me.getKey();
                    break;
                }
            }
        return id;
    }

    /**
     * Returns before the server answers; the person is relinked only inside the background task,
     * and only if the reply has success 1, a positive newpid and a negative oldpid.
     */
    public static void setTribe(int person_id, String tribe_name) {
        // Сервер нағыз id бергенше уақытша теріс id қолданылады
        int tribe_id = -201;
        while (Family.tribes.containsKey(tribe_id)) tribe_id--;

        // tribe_id is now the first free key counting down from -201, e.g. -203 when -201 and -202
        // are taken; storing it here makes the name usable locally before any reply.
        Family.tribes.put(tribe_id, tribe_name);

        String ymd = Utils.getTime();

        int usr = 0;
        if (Main.user != Main.dbOwner) usr = Main.user;

        // The temporary id is sent as pid with the upper-cased, URI-encoded name; the oldpid the
        // server echoes back is what finds the local entry again.
        String url = Main.mainURL + "rl/rl_set_tribe2.php?gid=" + Main.gid + "&pid=" + tribe_id + "&tribename=" + Uri.encode(tribe_name.toUpperCase()) + "&dt=" + ymd + "&usr=" + usr;
        Log.d("myLogs", "url=" + url);
        // A fresh single-thread executor is created on every call; shutdown() below lets its thread
        // end once the one task is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                URL u = new URL(url);
                conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod("GET");
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) response.append(line);
                br.close();

                // An empty reply ends the task and leaves the temporary entry in place.
                String str = response.toString().trim();
                if (conn != null) conn.disconnect();
                if (str.isEmpty()) {
                    Log.e("myLogs", "Интернеттен бос жауап келіп жатыр!");
                    return;
                }

                // --- JSON тексеру ---
                // A reply with no '{' (an error page) is parsed whole and fails as JSON below.
                str = str.substring(Math.max(0, str.indexOf("{")));
                // Both stay 0 unless the reply parses with success 1, so a failed reply skips the
                // swap below.
                int new_tribe_id = 0;  // СЕРВЕРДЕН КЕЛГЕН НАҒЫЗ ID
                int temp_tribe_id = 0; // УАҚЫТША ЖЕРГІЛІКТІ ID

                try {
                    JSONObject jo = new JSONObject(str);
                    if (jo.has("success") && jo.getInt("success") == 1) {
                        // - newpid - сервер берген нағыз id
                        // - oldpid - -201-ден бастап берілген уақытша id
                        if (jo.has("newpid")) {
                            new_tribe_id = jo.getInt("newpid");
                        }
                        if (jo.has("oldpid")) {
                            temp_tribe_id = jo.getInt("oldpid");
                        }
                    } else {
                        Log.e("myLogs", "JSON жауап қате: " + str);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("myLogs", "JSON өңдеуде қате шықты " + e.getMessage());
                }

                // Сервер жаңа id берсе, уақытша id-ні соған ауыстырамыз
                if ((new_tribe_id > 0) && (temp_tribe_id < 0)) {

                    Log.d("myLogs", "жаңа id жазылды " + new_tribe_id);
                    // ЖЕРГІЛІКТІ жаңа тайпа id  дайындау
                    if (Family.tribes == null) Family.tribes = new HashMap<>();
                    // The swap is made only while the temporary key still exists and the real id
                    // is not yet taken; otherwise the table and the person stay as they were.
                    if (Family.tribes.containsKey(temp_tribe_id)) {
                        if (!Family.tribes.containsKey(new_tribe_id)) {
                            String tribeName = Family.tribes.remove(temp_tribe_id);
                            Family.tribes.put(new_tribe_id, tribeName);
                            // Адамның тайпасын жаңарту

                            Person person = Family.persons.get(person_id);
                            if (person != null) {
                                person.tribe = new_tribe_id;
                                person.write();

                                int mainParent = Person.getMainParent(person_id);
                                Tribes.updateTribe(mainParent, person.tribe);
                            }
                        }
                    }
                }

            } catch (IOException e) {
                Log.e("myLogs", "Error: ", e);
            } finally {
                if (conn != null) conn.disconnect();
            }
        });
        executor.shutdown();
    }

    /**
     * Only a male person found in Family.persons is changed: he gets tribe_id, each son gets it
     * and is recursed into, and each daughter with no spouses gets it. Every call, recursive ones
     * included, sends its own rl_set_tribe_all query even when nothing changed locally; e.g. a man
     * with two sons, one a man with an unmarried daughter, gives four people the tribe and sends
     * three queries.
     */
    public static void updateTribe(int id, int tribe_id) {
        Person p = Family.persons.get(id);
        if (p != null) {
            if (p.sex == Person.SEX_MALE) {

                p.tribe = tribe_id;

                if (p.boys != null)
                    for (int ul_id : p.boys) {
                        Person ul = Family.persons.get(ul_id);
                        if (ul != null) {
                            // Set here as well, so a son gets the tribe even when his own call
                            // skips him for not being male.
                            ul.tribe = tribe_id;
                            // РЕКУРСИЯ
                            updateTribe(ul.id, tribe_id);
                        }
                    }

                if (p.girls != null)
                    for (int qyz_id : p.girls) {
                        Person qyz = Family.persons.get(qyz_id);
                        // Тек күйеуі жоқ қыздарға тайпа беріледі
                        if (qyz != null && (qyz.spouses == null || qyz.spouses.size() == 0))
                            qyz.tribe = tribe_id;
                    }
            }
        }
        String ymd = Utils.getTime();
        int usr = 0;
        if (Main.user != Main.dbOwner) usr = Main.user;
        new WebDB().set_query("rl/rl_set_tribe_all", "?gid=" + Main.gid + "&pid=" + id + "&tribe=" + tribe_id + "&usr=" + usr + "&dt=" + ymd);
    }

    /**
     * Tallies persons per tribe id, drops id 0, and returns "name:id:count" strings, e.g. "X:5:3"
     * for three persons in tribe 5 named X.
     */
    public static String[] getTribesWithCount(Context context) {
        HashMap<Integer, Integer> countMap = new HashMap<>();

        for (Person person : Family.persons.values()) {
            int tribeId = person.tribe;
            Integer count = countMap.getOrDefault(tribeId, 0);
            if (count == null) count = 0;
            count++;
            countMap.put(tribeId, count);
        }

        ArrayList<String> tempList = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : countMap.entrySet()) {
            // An id absent from Family.tribes shows its name as "null" through string
            // concatenation.
            if (entry.getKey() != 0)
                tempList.add(Family.tribes.get(entry.getKey()) + ":" + entry.getKey() + ":" + entry.getValue());
        }

        String[] results = tempList.toArray(new String[0]);
        // Plain string order: entries sort by name first, and equal names order their ids as text,
        // so "10" comes before "9".
        Arrays.sort(results);
        return results;
    }
}
