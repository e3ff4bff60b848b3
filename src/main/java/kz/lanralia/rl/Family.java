/*
 * Holds the app's family data in static maps and sets that the whole program shares, and fills
 * them from JSON: relation types from an asset file chosen by the saved language, and persons,
 * spouse links and tribes from a server reply. Records marked tmp are pending edits layered over
 * the confirmed ones. mainPersons and mainSpouses keep only the confirmed records, while persons
 * and spouses hold the merged view, with the current user's archived edits taken out. loadPersons
 * needs Main.aa and Main.birthday set beforehand, because it uses them to find Main.user, and
 * getChanged and sendMsg then read the merged maps and Main.user.
 */
package kz.lanralia.rl;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import kz.lanralia.rl.internet.WebService;
import kz.lanralia.rl.person.Person;
import kz.lanralia.rl.person.Spouse;
import kz.lanralia.rl.personlist.Changed;
import kz.lanralia.rl.relativestype.RelativesRule;
import kz.lanralia.rl.relativestype.RelativesType;

import org.json.JSONArray;
import org.json.JSONObject;

public class Family {
    /**
     * Merged view keyed by person id: confirmed records, overlaid by pending ones with tmp == 1.
     * loadPersons rebuilds it only when the reply holds at least one person.
     */
    public static HashMap<Integer, Person> persons = new HashMap<>();
    /**
     * Holds only confirmed records (tmp == 0). getChanged compares a person against this copy to
     * detect a pending change of father or mother.
     */
    public static HashMap<Integer, Person> mainPersons = new HashMap<>();
    /**
     * Merged spouse links. The entries with tmp == 1 are the pending ones that getChanged reports.
     */
    public static HashSet<Spouse> spouses = new HashSet<Spouse>();
    public static HashSet<Spouse> mainSpouses = new HashSet<Spouse>();
    /**
     * Tribe names keyed by id. They are replaced only when the reply's tribe array is non-empty,
     * and otherwise kept from the previous load.
     */
    public static HashMap<Integer, String> tribes = new HashMap<>();
    public static HashSet<String> topTribes = new HashSet<String>();
    public static HashMap<Integer, RelativesType> relTypes = new HashMap<>();
    /**
     * Builds a fresh map of relation types from the asset reltypes_<saved language>.json and
     * returns it without touching relTypes. Each item becomes a RelativesType, and its rules list
     * gets one RelativesRule per subItem, tagged with the item's id. Any failure, such as a
     * missing asset or key, is only printed. Types already put stay in the returned map, and the
     * item being parsed at that moment is dropped, because it is put only after all its subItems
     * are read.
     */
    public static HashMap<Integer, RelativesType> loadRelTypes2(Context context) {
        HashMap<Integer, RelativesType> list = new HashMap<>();
        try {
            String filename = "reltypes_" + LocaleHelper.getSavedLanguage(context) + ".json";
            InputStream inputStream = context.getAssets().open(filename);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String json = new String(buffer, StandardCharsets.UTF_8);
            org.json.JSONObject root = new org.json.JSONObject(json);
            JSONArray items = root.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                int id = item.getInt("id");
                String forWhom = item.getString("for-whom");
                String name = item.getString("name");
                String descr = item.getString("descr");
                // "man" maps to 1, "woman" maps to 2, and any other value maps to 0.
                int forWhomCode = forWhom.equals("man") ? 1 : (forWhom.equals("woman") ? 2 : 0);
                RelativesType type = new RelativesType(id, forWhomCode, name, descr);
                JSONArray subItems = item.getJSONArray("subItems");
                for (int j = 0; j < subItems.length(); j++) {
                    JSONObject subItem = subItems.getJSONObject(j);
                    int subId     = subItem.getInt("id");
                    String subName= subItem.getString("name");
                    int kimning = subItem.getInt("kimning");
                    int kimnen= subItem.getInt("kimnen");
                    int age = subItem.getInt("age");
                    int kimi = subItem.getInt("kimi");
                    int kimdi = subItem.getInt("kimdi");
                    int row = subItem.getInt("action");
                    RelativesRule rule = new RelativesRule(id, subId, subName, kimning, kimnen, age, kimi,  kimdi, row);
                    type.rules.add(rule);
                }
                list.put(id, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Replaces the shared data with the contents of one server reply, and a null reply leaves
     * everything as it was. Any exception, such as a missing array or a non-numeric entry in an id
     * list, is printed and stops the load at that point, so the later sections keep their old
     * contents.
     */
    public static void loadPersons(JSONObject jo) {
        if (jo == null) return;
        try {
            JSONArray ja_persons = jo.getJSONArray("persons");
            // With an empty persons array, Main.user, persons and mainPersons keep the values they
            // had before.
            if(ja_persons.length()>0) {
                // Main.user is reset, then set to the id of the first person whose name matches
                // Main.aa and whose bd string equals Main.birthday exactly. Both values must
                // therefore be in the same format as the reply. With no match, Main.user stays 0.
                Main.user = 0;
                for (int i = 0; i < ja_persons.length(); i++) {
                JSONObject joPerson = ja_persons.getJSONObject(i);
                int id = joPerson.getInt("id");
                String name = joPerson.getString("n");
                String birthday= joPerson.getString("bd");
                if(Utils.namesEqual(Main.aa, name) && birthday.equals(Main.birthday)) {
                    Main.user = id;
                    break;
                }
            }
               
                // All persons are parsed into a temporary list first, so an exception thrown while
                // parsing leaves persons and mainPersons untouched.
                ArrayList<Person> tmpPersons = new ArrayList<>();
                for (int i = 0; i < ja_persons.length(); i++) {
                    JSONObject joPerson = ja_persons.getJSONObject(i);
                    int id = joPerson.getInt("id");
                    String n = joPerson.getString("n");
                    String ln = joPerson.has("ln") ? joPerson.getString("ln") : "";
                    int sx = joPerson.getInt("sx");
                    // Absent optional keys default to an empty string or 0. For example, a person
                    // without f and m gets father 0 and mother 0.
                    int f = joPerson.has("f") ? joPerson.getInt("f") : 0;
                    int m = joPerson.has("m") ? joPerson.getInt("m") : 0;
                    int arc = joPerson.getInt("arc");
                    String bd = joPerson.getString("bd");
                    String dd = joPerson.has("dd") ? joPerson.getString("dd") : "";
                    String gallery = joPerson.has("image") ? joPerson.getString("image") : "";
                    String descr = joPerson.has("descr") ? joPerson.getString("descr") : "";
                    int tr = joPerson.has("tr") ? joPerson.getInt("tr") : 0;
                    String sboys = joPerson.has("boys") ? joPerson.getString("boys") : "";
                    String sgirls = joPerson.has("girls") ? joPerson.getString("girls") : "";
                    // This local String shadows the static spouses set inside the loop body.
                    String spouses = joPerson.has("spouses") ? joPerson.getString("spouses") : "";
                    int tmp = joPerson.has("tmp") ? joPerson.getInt("tmp") : 0;
                    int usr = joPerson.has("usr") ? joPerson.getInt("usr") : 0;
                    // The presence of mf alone marks the main family member. If several persons
                    // carry it, Main.dbOwner ends up with the last one's id.
                    int mainFamilyMember = joPerson.has("mf") ? 1 : 0;
                    if (mainFamilyMember == 1) {
                        Main.dbOwner = id;
                    }
                    // boys, girls and spouses arrive as comma-separated id lists. For example,
                    // "12,40" gives {12, 40}, and duplicate ids collapse in the set.
                    HashSet<Integer> boys = new HashSet<>();
                    if (!sboys.isEmpty()) {
                        String[] a_boys = sboys.split(",");
                        for (String s : a_boys) boys.add(Integer.valueOf(s));
                    }
                    HashSet<Integer> girls = new HashSet<>();
                    if (!sgirls.isEmpty()) {
                        String[] a_girls = sgirls.split(",");
                        for (String s : a_girls) girls.add(Integer.valueOf(s));
                    }
                    HashSet<Integer> sps = new HashSet<>();
                    if (!spouses.isEmpty()) {
                        String[] a_sps = spouses.split(",");
                        for (String s : a_sps) sps.add(Integer.valueOf(s));
                    }
                    tmpPersons.add(new Person(id, n, ln, f, m, sx, tr, bd, dd, descr, mainFamilyMember, arc, usr, gallery, tmp, boys, girls, sps));
                }
                persons.clear();
                mainPersons.clear();
                // Confirmed records go in first, so a pending record with the same id replaces its
                // confirmed copy in persons whatever their order in the reply. Records whose tmp
                // is neither 0 nor 1 are skipped.
                for (Person p : tmpPersons) if (p.tmp == 0) {
                    mainPersons.put(p.id, p);
                    persons.put(p.id, p);
                }
                for (Person p : tmpPersons) if (p.tmp == 1) {
                    // A pending record that belongs to the current user and is archived hides the
                    // person from the merged view. Any other pending record is shown. Example:
                    // with usr 7 == Main.user and arc 1, the id is removed from persons while
                    // mainPersons keeps it.
                    if(p.usr==Main.user && p.arc!=0) {
                        persons.remove(p.id);
                    } else {
                        persons.put(p.id, p);
                    }
                }
            }
            
            // The spouse sets are emptied even when the persons array was empty.
            spouses.clear();
            mainSpouses.clear();
            HashSet<Spouse> sps2 = new HashSet<>();
            JSONArray ja_spouses = jo.getJSONArray("spouses");
            for (int i = 0; i < ja_spouses.length(); i++) {
                JSONObject joSpouse = ja_spouses.getJSONObject(i);
                int h = joSpouse.getInt("h");
                int w = joSpouse.getInt("w");
                int arc = joSpouse.has("arc") ? joSpouse.getInt("arc") : 0;
                int tmp = joSpouse.has("tmp") ? joSpouse.getInt("tmp") : 0;
                int usr = joSpouse.has("usr") ? joSpouse.getInt("usr") : 0;
                // Confirmed links go into both sets. Pending links are held back in sps2, with tmp
                // forced to 1, so they are applied only after every confirmed link is in.
                if (tmp == 0) {
                    spouses.add(new Spouse(h, w, 0, usr, arc));
                    mainSpouses.add(new Spouse(h, w, 0, usr, arc));
                } else {
                    sps2.add(new Spouse(h, w, 1, usr, arc));
                }
            }
            // A pending link that belongs to the current user and is archived removes the matching
            // husband-wife pair from the merged set. Every other pending link is added to it.
            for (Spouse s : sps2) if(s.usr==Main.user && s.arc!=0){
                spouses.removeIf(sp -> sp.husband == s.husband && sp.wife == s.wife);
            } else {
                spouses.add(s);
            }
            // Each person's own set of spouse ids is then brought in line with the pending links.
            // The user's own links add or remove the partner according to arc. Another user's
            // links add the partner on both sides, whatever their arc, but only when that author
            // is in persons.
            for (Spouse s : sps2) {
                if(Main.user == s.usr) {
                    Person ph = persons.get(s.husband);
                    if(ph!=null) {
                        if(s.arc==0) ph.spouses.add(s.wife); else ph.spouses.remove(s.wife);
                    }
                    Person pw = persons.get(s.wife);
                    if(pw!=null) {
                        if(s.arc==0) pw.spouses.add(s.husband); else pw.spouses.remove(s.husband);
                    }
                } else {
                    Person pu = persons.get(s.usr);
                    if(pu != null) {
                        Person ph = persons.get(s.husband);
                        if(ph!=null) {
                            ph.spouses.add(s.wife);
                        }
                        Person pw = persons.get(s.wife);
                        if(pw!=null) {
                            pw.spouses.add(s.husband);
                        }
                    }
                }
            }
            // A missing tribe key throws here and is caught, so tribes stays as it was.
            JSONArray ja_tribe = jo.getJSONArray("tribe");
            if(ja_tribe.length()>0) {
                tribes.clear();
                for (int i = 0; i < ja_tribe.length(); i++) {
                    JSONObject joTribe = ja_tribe.getJSONObject(i);
                    int id = joTribe.getInt("id");
                    String n = joTribe.getString("n");
                    tribes.put(id, n);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Finds the pending change to report for person id. It first checks for a pending record of
     * that person. Then, by fm (1 father, 2 mother, any other value spouse), it checks for a
     * parent that differs from the confirmed record, or for a pending spouse link. It returns null
     * when none applies, and uses the context only to fetch the added or divorced label.
     */
    public static Changed getChanged(Context context, int id, int fm, Person person) {
        Person p1 = persons.get(id);
        if(p1!=null) {
            if(p1.tmp==1) {
                return new Changed(id, Changed.CHANGE_TYPE_PERSONS, p1.arc, p1.usr, "");
            }
        }
        // Compares the given person's father with the confirmed copy, and a person with no
        // confirmed copy yields nothing here. Example: father 5 in person and 9 in mainPersons
        // returns a change with type code 3 for person.id.
        if(fm==1) {// if father
            if(person!=null) {
                Person mainPerson = mainPersons.get(person.id);
                if(mainPerson!=null) {
                    if (person.father != mainPerson.father) {
                        return new Changed(person.id, 3, person.arc, person.usr, "");
                    }
                }
            }
        } else if(fm==2) {// if mother
            if(person!=null) {
                Person mainPerson = mainPersons.get(person.id);
                if(mainPerson!=null) {
                    if (person.mother != mainPerson.mother) {
                        return new Changed(person.id, 3, person.arc, person.usr, "");
                    }
                }
            }
        } else {// if spouse
            // The first matching pending link whose husband and wife are both in persons wins, and
            // spouses is a HashSet, so which link comes first is not defined when several match.
            // author stays empty if the link's usr is not in persons. arc 0 picks the added label
            // and any other arc picks the divorced label, which is appended right after the wife's
            // name.
            for (Spouse spouse : spouses) {
                if (spouse.tmp == 1 && (spouse.husband == id || spouse.wife == id)) {
                    String author = "";
                    Person pu = persons.get(spouse.usr);
                    if (pu != null) {
                        author = pu.getFullAA();
                    }
                    Person ph = persons.get(spouse.husband);
                    Person pw = persons.get(spouse.wife);
                    if (ph != null && pw != null) {
                        String msg = context.getString(spouse.arc == 0 ? R.string.lbl_added : R.string.lbl_divorced);
                        msg = author + " " + ph.getFullAA() + " мен " + pw.getFullAA() + msg;
                        return new Changed(id, Changed.CHANGE_TYPE_SPOUSES, spouse.arc, spouse.usr, msg);
                    }
                }
            }
        }
        return null;
    }
    /**
     * Posts a message for person id and tab to rl/rl_set_msg, prefixed with the current user's
     * full name. It does nothing when Main.user is not in persons, and the server's reply or error
     * is only logged.
     */
    public static void sendMsg(int id, int tab, String msg) {
        Person pUser = Family.persons.get(Main.user);
        if (pUser != null) {
            String message = pUser.getFullAA().trim() + " " + msg;
            Log.d("myLogs", message);
            String dt = Utils.getTime();
            // The query carries the group id, the user, the message and a timestamp from
            // Utils.getTime, each concatenated into the string as it is.
            String params = "?gid=" + Main.gid + "&pid=" + id + "&tab=" + tab + "&usr=" + Main.user + "&msg=" + message + "&dt=" + dt;
            WebService.sendRequest("rl/rl_set_msg", params, new WebService.Callback() {
                @Override
                public void onSuccess(String s) {
                    Log.d("myLogs", "Response: " + s);
                }

                @Override
                public void onError(String error) {
                    Log.e("myLogs", "Error: " + error);
                }
            });
        }
    }
}
