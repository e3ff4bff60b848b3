/*
 * Person records live in the shared Family.persons map keyed by id, and each links to others by
 * ids held in father, mother and the boys, girls and spouses sets. Static helpers scan that map to
 * find, list or number persons. write() stores a record locally, under a temporary negative id
 * when it is new, and sends it to the server on a background pool. When the reply carries a new
 * id, write() re-keys the map and rewrites every parent, spouse and Family.spouses reference to
 * the old id. findLink() builds a text path between two persons from the recursive flink() search,
 * which shares the res and aRes lists and the used flags with it.
 */
package kz.lanralia.rl.person;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kz.lanralia.rl.Family;
import kz.lanralia.rl.Main;
import kz.lanralia.rl.R;
import kz.lanralia.rl.Utils;
import kz.lanralia.rl.internet.WebDB;
import kz.lanralia.rl.relativestype.Relatives;
import kz.lanralia.rl.relativestype.RelativesType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Natural order compares aa strings only, so both persons must have a non-null aa.
 */
public class Person implements Comparable<Person>{
    // class of objects for persons
    public int id;
    public String aa;
    public String tegi;
    /**
     * 0 means no father; write() resets it to 0 when the positive id is not in Family.persons.
     */
    public int father;
    public int mother;
    /**
     * Only SEX_MALE is tested anywhere in this class, so any other value is handled as female.
     */
    public int sex;
    public int tribe;
    public String birthday;
    public String deathday;
    /**
     * Child id sets; the full constructor may store null here, which addBoy, addGirl and
     * clearSpouses replace with an empty set.
     */
    public HashSet<Integer> boys = new HashSet<>();
    public HashSet<Integer> girls = new HashSet<>();
    /**
     * Kept symmetric by addSpouse() and divorce(), which update both persons' sets.
     */
    public HashSet<Integer> spouses = new HashSet<>();
    /**
     * 1 marks the main person; setAsMainPerson() clears every other record so at most one stays
     * marked.
     */
    public int main;
    public int arc;
    public int usr;
    public String descr;
    public String image;
    /**
     * flink() never enters a person whose tmp is 1.
     */
    public int tmp;
    public String info;
    public boolean self;
    /**
     * Visited mark for flink(); findLink() resets it on every stored person before each search.
     */
    boolean used;
    public boolean selected = false;
    public int lvl;
    public int flag = 0;

    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    public static final int JARNAMA_KOEF = 5;

    /**
     * Three worker threads shared by all instances run write() uploads, so their replies can be
     * applied in any order and off the calling thread.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * The set is created lazily because the full constructor may have stored null; a duplicate id
     * is ignored by the set.
     */
    public void addBoy(int boy){
        if(boys == null) boys = new HashSet<>();
        boys.add(boy);
    }

    public void addGirl(int n){
        if(girls == null) girls = new HashSet<>();
        girls.add(n);
    }

    public void clearSpouses(){
        if(spouses == null) spouses = new HashSet<>();
        else spouses.clear();
    }

    /**
     * Assumes every stored person has a non-null aa and birthday; names are compared upper-cased
     * in the default locale, birthdays exactly.
     */
    public static boolean exist(String aa, String bDay){
        // function check person existence in HashMap
        for (Person p: Family.persons.values()){
            if(p.aa.toUpperCase().equals(aa.toUpperCase())
                    && p.birthday.equals(bDay))
                return true;
        }
        return false;
    }

    public Person(){}

    /**
     * The three sets are stored by reference, so the caller's sets and this person stay shared;
     * the copy constructor copies them instead.
     */
    public Person(int id, String aa, String tegi, int father, int mother, int sex, int tribe, String birthday, String deathday, String descr, int main, int arc, int user, String image, int tmp, HashSet<Integer> boys, HashSet<Integer> girls, HashSet<Integer> spouses){
        this.id = id;
        this.aa = aa;
        this.tegi = tegi;
        this.father = father;
        this.mother = mother;
        this.sex = sex;
        this.tribe = tribe;
        this.birthday = birthday;
        this.deathday = deathday;
        this.main = main;
        this.arc = arc;
        this.usr = user;
        this.boys = boys;
        this.girls = girls;
        this.spouses = spouses;
        this.descr = descr;
        this.image = image;
        this.tmp = tmp;
    }

    /**
     * id stays 0, so a later write() treats this as a new person.
     */
    public Person(String aa, String birthday){
        this.aa = aa;
        this.birthday = birthday;
    }

    public Person(String aa, String birthday, int sex){
        this.aa = aa;
        this.birthday = birthday;
        this.sex = sex;
    }

    /**
     * Child and spouse sets are copied into new sets, so editing the copy leaves the source
     * untouched; a null set becomes empty.
     */
    public Person(Person p){
        this.id = p.id;
        this.aa = p.aa;
        this.tegi = p.tegi;
        this.father = p.father;
        this.mother = p.mother;
        this.sex = p.sex;
        this.tribe = p.tribe;
        this.birthday = p.birthday;
        this.deathday = p.deathday;
        this.main = p.main;
        this.arc = p.arc;
        this.usr = p.usr;
        this.boys = p.boys != null ? new HashSet<>(p.boys) : new HashSet<>();
        this.girls = p.girls != null ? new HashSet<>(p.girls) : new HashSet<>();
        this.spouses = p.spouses != null ? new HashSet<>(p.spouses) : new HashSet<>();
        this.descr = p.descr;
        this.image = p.image;
        this.tmp = p.tmp;
    }

    /**
     * Result follows Family.persons iteration order; every stored birthday must be non-null.
     */
    public static ArrayList<Person> bornList() {
        // function gets list of persons born today

        String today = Utils.today("MM-dd");
        ArrayList<Person> res = new ArrayList<>();

        for(Person p: Family.persons.values()){
            // Birthdays are expected as yyyy-MM-dd, so characters 5,6 and 8,9 are the month and
            // day; e.g. "1990-03-15" matches today "03-15". Shorter strings are skipped.
            if(p.birthday.length() > 9
                    && p.birthday.charAt(5) == today.charAt(0)
                    && p.birthday.charAt(6) ==  today.charAt(1)
                    && p.birthday.charAt(8) == today.charAt(3)
                    && p.birthday.charAt(9) == today.charAt(4)){
                res.add(p);
            }
        }
        return res;
    }

    /**
     * Birthday strings sort lexicographically, which matches date order only when all use the same
     * yyyy-MM-dd layout; a null birthday makes the sort throw.
     */
    public static Person[] listByTribe(int tribeId) {
        Set<Person> res = new HashSet<>();
        for (Person p: Family.persons.values()) {
            if(p.tribe == tribeId)
                res.add(p);
        }
        Person[] persList = res.toArray(new Person[0]);
        // Sort by birthday
        Arrays.sort(persList, Comparator.comparing(p->p.birthday));

        return persList;
    }

    /**
     * This object gets main = 1 even if it is not yet stored in Family.persons.
     */
    public void setAsMainPerson(){
        // function sets current person as main in relationship
        // all others are reset

        Family.persons.forEach((k, v)->v.main = 0);
        main = 1;
    }

    /**
     * The Spouse pair is ordered by this person's sex: for a female with id 7 and pid 4 the pair
     * is (4, 7); for a male it is (7, 4).
     */
    public void addSpouse(Context context, int pid) {
        // function links two persons as spouses

        if(spouses == null) spouses = new HashSet<>();
        spouses.add(pid);
        Person sp = Family.persons.get(pid);
        if(sp != null){
            if(sp.spouses == null) sp.spouses = new HashSet<>();
            sp.spouses.add(id);
        }
        int husb ;
        int wife;
        if(sex == SEX_MALE) {
            husb = id;
            wife = pid;
        }
        else {
            husb = pid;
            wife = id;
        }
        Spouse s = new Spouse(husb, wife);

        Family.spouses.add(s);
        // A pair that includes a temporary non-positive pid is kept only locally; write()'s reply
        // later rewrites and sends it.
        if(pid > 0) s.send();
        if(sp != null){
            Family.sendMsg(id, 3, Utils.kimge(getFullAA()) + context.getString(R.string.msg_spouse1) + sp.getFullAA() + ") қосты");
        }
        else Family.sendMsg(id, 3, Utils.kimge(getFullAA()) + " жұбай қосты");
    }

    /**
     * Assumes spouses is non-null; the husband/wife order matches addSpouse(), so removeIf finds
     * the same pair.
     */
    public void divorce(int pid) {
        // function remove spouse pid from list,
        // send spouses data to web server

        spouses.remove(pid);
        Person p = Family.persons.get(pid);
        if(p != null){
            p.spouses.remove(id);
        }
        int w;
        int h;
        if (sex == SEX_MALE) {
            h = id;
            w = pid;
        }
        else {
            h = pid;
            w = id;
        }
        Family.spouses.removeIf(sp -> sp.husband == h && sp.wife == w);
        // send web query to delete spouse pair
        String dt = Utils.getTime();
        // The database owner is sent as usr 0, any other user by id.
        int user = Main.user == Main.dbOwner ? 0 : Main.user;
        String query = "?gid=" + Main.gid + "&husb=" + h + "&wife=" + w
                + "&usr=" + user + "&dt=" + dt;
        new WebDB().set_query("rl/rl_divorce", query);
    }

    /**
     * Ids missing from Family.persons are skipped, and the set drops a child listed in both boys
     * and girls.
     */
    public Person[] getChildren(){
        // function returns array of children

        Set<Person> res = new HashSet<>();

        for(int pid: boys){
            Person p = Family.persons.get(pid);
            if(p != null) res.add(p);
        }

        for(int pid: girls){
            Person p = Family.persons.get(pid);
            if(p != null) res.add(p);
        }

        Person[] persList = res.toArray(new Person[0]);
        // Sort by birthday
        Arrays.sort(persList, Comparator.comparing(p->p.birthday));

        return persList;
    }

    /**
     * Returns the first person with main == 1 in map iteration order, or 0 when none is marked.
     */
    public static int getMainId(Context context){
        // function gets main person id of relationship

        for (Person p: Family.persons.values()) {
            if(p.main == 1) return p.id;
        }
        return 0;
    }

    /**
     * Climbs father links while the record exists: with 5 → 3 → 1 and 1 having no father,
     * getMainParent(5) returns 1; with no known father the input pid is returned.
     */
    public static int getMainParent(int pid) {
        // function gets main parent of relationships,
        // goes up the father line to the top

        int mainPid = 0;
        Person p = Family.persons.get(pid);
        while(p != null && p.father != 0){
            p = Family.persons.get(p.father);
            if(p != null) mainPid = p.id;
        }
        return mainPid != 0 ? mainPid : pid;
    }

    /**
     * The second word comes from tegi if it is non-blank, else the father's aa, else the mother's
     * aa; trim removes spaces around the joined result.
     */
    public String getFullAA(){
        // function gets fullname:
        // firstname with surname or parent's name

        String res;
        if(tegi != null && !tegi.trim().isEmpty())
            res = aa + " " + tegi;
        else if (father > 0) {
            Person p = Family.persons.get(father);
            if(p != null) res = aa + " " + p.aa;
            else res = aa;
        }
        else if (mother > 0){
            Person p = Family.persons.get(mother);
            if(p != null) res = aa + " " + p.aa;
            else res = aa;
        }
        else res = aa;
        return res.trim();
    }

    public String getTribeName(){
        // function get tribe name by tribe id

        String res = Family.tribes.get(tribe);
        return res != null ? res : "";
    }

    /**
     * Returns an empty string for an unknown id, so callers need no null check.
     */
    public static String getAA(int pid){
        // function gets firstname of person by id

        Person p = Family.persons.get(pid);
        if (p != null) return p.aa;
        else return "";
    }

    /**
     * Silently does nothing unless both aa and birthday are non-blank.
     */
    public void write(){
        // function saves person's data to local list
        // & to server db
        if(aa == null || aa.trim().isEmpty()) return;
        if(birthday == null || birthday.trim().isEmpty()) return;


        // assign temporary negative id to a new person
        if(id == 0){
            int id_temp = -101;
            while (Family.persons.containsKey(id_temp)){
                id_temp--;
            }
            id = id_temp;
        }

        // Stored before the server replies so the record is visible at once.
        Family.persons.put(id, this);


        // The very first stored person becomes the main person.
        if(Family.persons.size() == 1) main = 1;

        if(tegi == null) tegi = "";
        if(image == null) image = "";
        // "00000000" is handled as no death day, like null.
        if(deathday == null || deathday.equals("00000000")) deathday = "";

        // Only positive parent ids are checked; a negative temporary parent id is kept as is.
        if (father > 0) {
            Person p = Family.persons.get(father);
            if (p == null) father = 0;
        }

        if (mother > 0) {
            Person p = Family.persons.get(mother);
            if (p == null) mother = 0;
        }

        String dt = Utils.getTime();
        // Text values are URL-encoded, numbers are appended raw, and optional fields are left out
        // when 0 or blank, but deathday is always sent, possibly empty.
        StringBuilder query = new StringBuilder("?gid=" + Main.gid
                + "&pid=" + id
                + "&aa=" + encodeParam(aa)
                + "&birthday=" + encodeParam(birthday)
                + "&sex=" + sex
                + "&dt=" + dt
                + "&arc=0");

        if(father != 0) query.append("&father=").append(father);
        if(mother != 0) query.append("&mother=").append(mother);
        if(main != 0) query.append("&main=").append(main);
        if(tribe != 0) query.append("&tribe=").append(tribe);
        if(tegi != null && !tegi.trim().isEmpty()) query.append("&tegi=").append(encodeParam(tegi));
        if(descr != null && !descr.trim().isEmpty()) query.append("&descr=").append(encodeParam(descr));
        query.append("&deathday=").append(encodeParam(deathday));
        if(image != null && !image.trim().isEmpty()) query.append("&image=").append(encodeParam(image));
        int user = Main.user == Main.dbOwner ? 0 : Main.user;
        query.append("&usr=").append(user);

        // full url
        final String url = Main.mainURL + "rl/rl_set_person4.php" + query;
        Log.d("myLogs", "url=" + url);

        // send person data to server using background thread
        executor.execute(() -> {
            HttpURLConnection conn = null;
            String res = "";
            try {
                // make url connection
                URL obj = new URL(url);
                conn = (HttpURLConnection)obj.openConnection();
                conn.setRequestMethod("GET");

                // read response from connection
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }

                in.close();
                res = response.toString().trim();

                Log.d("myLogs", "сәтті орындалды: " + url);

            } catch(IOException e) {
                Log.e("myLogs", "Person.write error: ", e);
                return;
            } finally {
                if (conn != null) conn.disconnect();
            }

            if(res.isEmpty()) {
                Log.e("myLogs", "Интернеттен бос жауап келіп жатыр!");
                return;
            }

            // The reply may carry text before the JSON object, so parsing starts at the first "{";
            // a reply with no "{" is parsed whole and fails as bad JSON.
            final String jsonString = res.substring(Math.max(0, res.indexOf("{")));
            // Both ids stay 0 when success is missing or the JSON fails, which skips the re-keying
            // below.
            int newPid = 0, oldPid = 0;
            try {
                JSONObject jObj = new JSONObject(jsonString);
                if (jObj.has("success") && jObj.getInt("success") == 1) {
                    newPid = jObj.has("newpid") ? jObj.getInt("newpid") : 0;
                    oldPid = jObj.has("oldpid") ? jObj.getInt("oldpid") : 0;
                    Log.d("myLogs", "JSON жауап: newId = " + newPid + ", oldId = " + oldPid);
                } else {
                    Log.e("myLogs", "JSON жауап қате: " + jsonString);
                }
            } catch (JSONException e){
                e.printStackTrace();
                Log.e("myLogs", "JSON өңдеуде қате шықты " + e.getMessage());
            }

            // if person id needed to change
            if (newPid > 0 && oldPid <= 0) {
                id = newPid;
                if (Family.persons.containsKey(newPid)) {
                    Log.e("myLogs", "Мұндай " + newPid + " кілтпен бұрыннан жазба бар екен!");
                } else {
                    if (Family.persons.containsKey(oldPid)) {
                        Person p = Family.persons.remove(oldPid);
                        Family.persons.put(newPid, p);
                        Log.d("myLogs", "жаңа id жазылды " + newPid);
                    } else {
                        Log.e("myLogs", "Мұндай " + oldPid + " кілтпен жазба табылмады!");
                    }
                }
                // Assumes every stored person has a non-null spouses set; each person whose father
                // or mother pointed to the old id is written again, now with the new id.
                for (Person p: Family.persons.values()) {

                    // The spouse set is replaced by an edited copy instead of being changed in
                    // place.
                    HashSet<Integer> newSpouses = new HashSet<>(p.spouses);
                    if(newSpouses.remove(oldPid)) newSpouses.add(newPid);
                    p.spouses = newSpouses;

                    boolean update = false;

                    if (p.father == oldPid) {
                        p.father = newPid;
                        update = true;
                    }
                    if (p.mother == oldPid) {
                        p.mother = newPid;
                        update = true;
                    }

                    if (update) {
                        p.write();
                    }
                }

                // Rewritten pairs are gathered in a separate set and added after the loop, because
                // adding to Family.spouses while iterating it would break the iterator; each one
                // is sent, since addSpouse() did not send pairs holding a temporary id.
                Iterator<Spouse> iter = Family.spouses.iterator();
                Set<Spouse> newSpouses = new HashSet<>();
                while (iter.hasNext()) {
                    Spouse spouse = iter.next();
                    if (spouse.husband == oldPid) {
                        iter.remove();
                        Spouse s = new Spouse(newPid, spouse.wife);
                        newSpouses.add(s);
                        s.send();
                    } else if (spouse.wife == oldPid) {
                        iter.remove();
                        Spouse s = new Spouse(spouse.husband, newPid);
                        newSpouses.add(s);
                        s.send();
                    }
                }
                Family.spouses.addAll(newSpouses);
            }
        });
    }

    /**
     * null becomes an empty string; URLEncoder turns spaces into '+', and UTF-8 is always
     * available, so the catch branch is not reached in practice.
     */
    private static String encodeParam(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Applies the same re-keying as write()'s reply handler on the caller's thread, but changes
     * this.id only when it is not positive and does not send the rewritten spouse pairs.
     */
    public void onTaskCompleted(int newPid, int oldPid) {
        // function runs when person data processed & new id received

        if (this.id <= 0) this.id = newPid;

        // if person id need to change
        if (Family.persons.containsKey(newPid)) {
            Log.e("myLogs", "Мұндай " + newPid + " кілтпен бұрыннан жазба бар екен!");
        } else {
            if (Family.persons.containsKey(oldPid)) {
                Person p = Family.persons.remove(oldPid);
                Family.persons.put(newPid, p);
                Log.d("myLogs", "жаңа id жазылды " + newPid);
            } else {
                Log.e("myLogs", "Мұндай " + oldPid + " кілтпен жазба табылмады!");
            }
        }


        for (Person p: Family.persons.values()) {

            HashSet<Integer> newSpouses = new HashSet<>(p.spouses);
            if(newSpouses.remove(oldPid)) newSpouses.add(newPid);
            p.spouses = newSpouses;

            boolean update = false;

            if (p.father == oldPid) {
                p.father = newPid;
                update = true;
            }
            if (p.mother == oldPid) {
                p.mother = newPid;
                update = true;
            }

            if (update) {
                p.write();
            }
        }

        Iterator<Spouse> iter = Family.spouses.iterator();
        Set<Spouse> newSpouses = new HashSet<>();
        while (iter.hasNext()) {
            Spouse spouse = iter.next();
            if (spouse.husband == oldPid) {
                iter.remove();
                Spouse s = new Spouse(newPid, spouse.wife);
                newSpouses.add(s);
            } else if (spouse.wife == oldPid) {
                iter.remove();
                Spouse s = new Spouse(spouse.husband, newPid);
                newSpouses.add(s);
            }
        }
        Family.spouses.addAll(newSpouses);
    }

    @Override
    public int compareTo(Person person) {
        return this.aa.compareTo(person.aa);
    }

    /**
     * Compares upper-cased names in the default locale and returns the first match in set
     * iteration order, or 0; spouseName must be non-null.
     */
    public int getSpouseId(String spouseName){
        // function gets spouses id
        // by spouse firstname

        // if spouses list is empty exit
        if(spouses == null || spouses.size() <= 0) return 0;

        Locale locale = Locale.getDefault();

        // search spouse by name
        for (int sid: spouses) {
            Person p = Family.persons.get(sid);
            if(p != null && p.aa.toUpperCase(locale).equals(spouseName.toUpperCase(locale)))
                return p.id;
        }

        // spouse no found
        return 0;
    }

    /**
     * Returns the numerically largest spouse id, so a temporary negative id ranks below any server
     * id.
     */
    public int getLastSpouse(){
        // function gets last spouse of person

        // if spouses no exist return 0
        if(spouses == null || spouses.size() <= 0) return 0;

        return Collections.max(spouses);
    }

    /**
     * First looks for a direct relation type from this person to pid, then uses flink() to build a
     * step-by-step path, and returns the direct line or a chained description followed by the
     * detailed steps.
     */
    public String findLink(Context context, int pid){
        // function builds info about relationships between persons

        Person pFrom = Family.persons.get(id);
        Person pTo = Family.persons.get(pid);

        if(pFrom == null || pTo == null) return "";
        StringBuilder res = new StringBuilder();

        // find direct relationship
        Relatives rel = new Relatives();
        HashSet<Integer> parents = new HashSet<>();
        parents.add(id);
        for (RelativesType relType: Family.relTypes.values()) {
            // Relation types labelled lbl_aeulet are skipped here and in the chain loop below.
            if(relType.aa.equals(context.getString(R.string.lbl_aeulet))) continue;
            if(rel.getRelatives(parents, relType, 0).contains(pid)){
                res.append(pTo.aa).append(" ")
                        .append(Utils.kimge(pFrom.aa))
                        .append(" ").append(relType.aa)
                        .append("\n");
                break;
            }
        }
        // find long relationship
        this.res = new ArrayList<>();

        aRes = new ArrayList<>();

        for (Person p: Family.persons.values()) {
            p.used = false;
        }
        // flink() adds steps as its recursion unwinds, so aRes runs from the target back toward
        // this person, and pFrom is appended last.
        flink(context, id, pid);
        aRes.add(pFrom);
        // if direct relationship no found
        if(res.length() == 0){
            // create extended relationship map
            class RelNode{
                final String name;
                final Person value;
                public RelNode(String n, Person v){
                    name = n;
                    value = v;
                }
            }
            // Starting from this person, each pass scans aRes from its start for the first person
            // reachable by a direct relation type, records it, moves the search origin to that
            // person and rescans only the entries before it: with aRes [T, B, A, pFrom], matching
            // A sets size to 2 and the next pass checks only T and B.
            ArrayList<RelNode> rn = new ArrayList<>();
            int size = aRes.size();
            for(int i = 0; i < size; i++){
                Person p = aRes.get(i);
                for (RelativesType relType: Family.relTypes.values()) {
                    if(relType.aa.equals(context.getString(R.string.lbl_aeulet))) continue;
                    if(rel.getRelatives(parents, relType, 0).contains(p.id)){
                        rn.add(new RelNode(relType.aa.toLowerCase(Locale.getDefault()), p));
                        parents.clear();
                        parents.add(p.id);
                        size = i;
                        // i is set to -1 so the loop increment restarts the scan at index 0.
                        i = -1;
                        break;
                    }
                }
            }
            StringBuilder rel1 = new StringBuilder(pFrom.aa + "\n");
            for(RelNode r: rn){
                String reltype1 = r.name;
                Person person1 = r.value;
                rel1.append(context.getString(R.string.lbl_their)).append(" ").append(Utils.kimi(reltype1)).append(" ").append(person1.aa).append("\n");
            }
            res.append(rel1);
        }
        // change results order
        for (int i = 0; i < aRes.size()/2; i++) {
            int j = aRes.size()-i-1;
            Person p = aRes.get(i);
            aRes.set(i, aRes.get(j));
            aRes.set(j, p);
        }

        StringBuilder res1 = new StringBuilder();
        // Each step is inserted at the front, which undoes flink()'s target-first order.
        for (String s: this.res) {
            res1.insert(0, s + "\n");
        }
        res1.insert(0, pFrom.aa + "\n");

        StringBuilder res2 = new StringBuilder();
        String prev = "";

        // A father line followed by a wife line becomes one mother line that keeps the wife line
        // from character 10 on; loop stops the consumed wife line from being appended on the next
        // turn.
        String[] parts = res1.toString().split("\n");
        boolean loop = false;
        if(parts.length > 0){
            for(String s: parts){
                if(!prev.isEmpty()){
                    if(prev.startsWith(context.getString(R.string.lbl_their_father)) && s.startsWith(context.getString(R.string.lbl_their_wife))){
                        res2.append(context.getString(R.string.lbl_their_mother)).append(s.substring(10)).append("\n");
                        loop = true;
                    }
                    else if(loop){
                        loop = false;
                    }
                    else res2.append(prev).append("\n");
                }
                prev = s;
            }
            // When the last line was merged, loop is still true and that line is not added again.
            if(!loop) res2.append(prev);
        }

        res.append("\n").append(context.getString(R.string.lbl_explain_in_detail)).append("\n");
        return res.append(res2).toString();
    }

    /**
     * Path text and persons filled by flink() and read by findLink(); each instance has its own
     * pair.
     */
    ArrayList<String> res = new ArrayList<>();
    ArrayList<Person> aRes = new ArrayList<>();

    /**
     * Depth-first search for pTo, trying in turn a father match, children, the father's line and
     * spouses; on success each level adds its own step on the way back up, and used keeps a person
     * from being expanded twice in one search.
     */
    private boolean flink(Context context, int pFrom, int pTo){
        Person p = Family.persons.get(pFrom);
        // A missing record, as for a father id of 0 with no record under key 0, ends that branch.
        if(p == null || p.id == 0) return false;
        if(p.used) return false;
        if(p.tmp == 1) return false;

        p.used = true;
        if(p.father == pTo){
            Person p1 = Family.persons.get(p.father);
            if(p1 != null){
                aRes.add(p1);
                res.add(context.getString(R.string.lbl_their_father) + " " + p1.aa);
                return true;
            }
        }
        // Only a male's children are searched recursively; a female's children are matched only
        // when one is the target itself.
        if(p.sex == SEX_MALE){
            for(int i: p.getChilds()){
                if(i == pTo || flink(context, i, pTo)){
                    Person p1 = Family.persons.get(i);
                    if(p1 != null){
                        aRes.add(p1);
                        res.add(context.getString(R.string.lbl_their) + " " + (p1.sex == SEX_MALE ? context.getString(R.string.lbl_son) : context.getString(R.string.lbl_girl)) + " " + p1.aa);
                        return true;
                    }
                }
            }
        }
        else{
            for(int i: p.getChilds()){
                if(i == pTo) {
                    Person p1 = Family.persons.get(i);
                    if (p1 != null) {
                        aRes.add(p1);
                        res.add(context.getString(R.string.lbl_their) + " " + (p1.sex == SEX_MALE ? context.getString(R.string.lbl_son) : context.getString(R.string.lbl_girl)) + " " + p1.aa);
                        return true;
                    }
                }
            }
        }
        if(flink(context, p.father, pTo)){
            Person p1 = Family.persons.get(p.father);
            if(p1 != null){
                aRes.add(p1);
                res.add(context.getString(R.string.lbl_their_father) + " " + p1.aa);
                return true;
            }
        }
        for(int i: p.spouses){
            if(i == pTo || flink(context, i, pTo)){
                Person p1 = Family.persons.get(i);
                // A spouse id with no stored record is passed over, and the search goes on with
                // the next spouse.
                if(p1 == null) continue;
                aRes.add(p1);
                res.add((p.sex == SEX_MALE ? context.getString(R.string.lbl_their_wife) : context.getString(R.string.lbl_their_husband)) + " " + p1.aa);
                return true;
            }
        }
        return false;
    }

    /**
     * Children are ordered by birthday and the LinkedHashSet keeps that order; unknown ids are
     * skipped and boys and girls must be non-null.
     */
    public LinkedHashSet<Integer> getChilds(){

        LinkedHashSet<Integer> res = new LinkedHashSet<>();
        List<Person> pList = new ArrayList<>();
        Person p;

        for(int i: boys){
            p = Family.persons.get(i);
            if(p != null) pList.add(p);
        }

        for(int i: girls){
            p = Family.persons.get(i);
            if(p != null) pList.add(p);
        }
        pList.sort(Comparator.comparing(pp->pp.birthday));

        for(Person p1: pList){
            res.add(p1.id);
        }
        return res;
    }

    /**
     * Returns the stored object itself, so changes to it affect Family.persons.
     */
    public static Person getPerson(String aa, String bDay){
        // function returns pointer to person in HashMap
        for (Person p: Family.persons.values()){
            if(Utils.namesEqual(p.aa, aa) && p.birthday.equals(bDay))
                return p;
        }
        return null;
    }

    /**
     * Returns the first free key in 1..size, else size + 1: keys {1, 2, 4} give 3 and {1, 2, 3}
     * give 4; temporary negative keys still count toward size.
     */
    public static int getNewPersonId(){
        // function gets free id to write new Person

        int id = 0;
        for(int i = 0; i < Family.persons.size(); i++){
            if(!Family.persons.containsKey(i+1)){
                id = i+1;
                break;
            }
        }
        if(id == 0) id = Family.persons.size() + 1;

        return id;
    }

    /**
     * True when pid is a parent or child of this person, or a parent or child of either parent, so
     * grandparents and siblings count; spouses are not checked. Example: if this person's father 3
     * has mother 9, isSelf(9) is true.
     */
    public boolean isSelf(int pid){
        // function check is person a relative
        if(father == pid) return true;
        if(mother == pid) return true;
        if(boys != null && boys.contains(pid)) return true;
        if(girls != null && girls.contains(pid)) return true;

        // father check
        Person p = Family.persons.get(father);
        if(p != null) {
            if (p.father == pid) return true;
            if (p.mother == pid) return true;
            if (p.boys != null && p.boys.contains(pid)) return true;
            if (p.girls != null && p.girls.contains(pid)) return true;
        }

        // mother check
        p = Family.persons.get(mother);
        if(p != null) {
            if (p.father == pid) return true;
            if (p.mother == pid) return true;
            if (p.boys != null && p.boys.contains(pid)) return true;
            if (p.girls == null) return false;
            return(p.girls.contains(pid));
        }
        else return false;
    }
}
