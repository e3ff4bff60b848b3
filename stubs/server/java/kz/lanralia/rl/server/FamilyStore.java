package kz.lanralia.rl.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The family bases behind {@link RlServer}: one JSON file, read at start and written back after
 * every change. A person record is a JSONObject with the keys of {@link #TEXT} and {@link #NUMS}
 * plus "id" and "dt" (and "usr" on a pending record); boys, girls and spouses are never stored.
 * Every method runs under the caller's lock on this object.
 */
final class FamilyStore {
    private static final String[] TEXT = {"n", "ln", "bd", "dd", "image", "descr"};
    private static final String[] NUMS = {"sx", "f", "m", "arc", "tr"};
    /** The keys of the app's field numbers 1 to 7 (fld=). */
    private static final String[] FLD = {"n", "ln", "bd", "dd", "tr", "descr", "image"};
    private static final Set<String> READ_ONLY = Set.of("rl_get_persons", "rl_get_changes");
    private static final Set<String> OPS = Set.of("rl_get_persons", "rl_set_person4",
            "rl_set_spouse", "rl_divorce", "rl_accept_spouse", "rl_cancel_spouse",
            "rl_accept_person", "rl_cancel_person", "rl_get_changes", "rl_set_tribe2",
            "rl_set_tribe_all", "rl_set_msg", "rl_set_reltype", "rl_del_image",
            "rl_upload_image");

    private static final class Base {
        int gid;
        int owner;
        String guid = "";
        String name = "";
        String birthday = "";
        final List<JSONObject> persons = new ArrayList<>();
        final List<JSONObject> pending = new ArrayList<>();
        final List<JSONObject> spouses = new ArrayList<>();
        final List<JSONObject> pendingSpouses = new ArrayList<>();
        final TreeMap<Integer, String> tribes = new TreeMap<>();
        JSONArray messages = new JSONArray();
        Object reltypes = JSONObject.NULL;
    }

    private final File file;
    private final File uploads;
    private final List<Base> bases = new ArrayList<>();

    FamilyStore(File dataFile) throws IOException, JSONException {
        file = dataFile.getAbsoluteFile();
        uploads = new File(file.getParentFile(), "uploads");
        if (!file.exists()) return;
        JSONArray arr = new JSONObject(Files.readString(file.toPath())).optJSONArray("bases");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Base b = new Base();
            b.gid = o.getInt("gid");
            b.owner = o.optInt("owner");
            b.guid = o.optString("guid");
            b.name = o.optString("name");
            b.birthday = o.optString("birthday");
            read(o, "persons", b.persons);
            read(o, "pending", b.pending);
            read(o, "spouses", b.spouses);
            read(o, "pendingSpouses", b.pendingSpouses);
            JSONArray tr = o.optJSONArray("tribes");
            for (int j = 0; tr != null && j < tr.length(); j++) {
                b.tribes.put(tr.getJSONObject(j).getInt("id"), tr.getJSONObject(j).getString("n"));
            }
            b.messages = o.optJSONArray("messages") != null ? o.getJSONArray("messages") : new JSONArray();
            b.reltypes = o.opt("reltypes") != null ? o.get("reltypes") : JSONObject.NULL;
            bases.add(b);
        }
    }

    private static void read(JSONObject o, String key, List<JSONObject> into) throws JSONException {
        JSONArray arr = o.optJSONArray(key);
        for (int i = 0; arr != null && i < arr.length(); i++) into.add(arr.getJSONObject(i));
    }

    private void save() throws IOException, JSONException {
        JSONArray arr = new JSONArray();
        for (Base b : bases) {
            JSONArray tribes = new JSONArray();
            for (Map.Entry<Integer, String> t : b.tribes.entrySet()) {
                tribes.put(new JSONObject().put("id", t.getKey()).put("n", t.getValue()));
            }
            arr.put(new JSONObject().put("gid", b.gid).put("guid", b.guid).put("name", b.name)
                    .put("birthday", b.birthday).put("owner", b.owner)
                    .put("persons", new JSONArray(b.persons)).put("pending", new JSONArray(b.pending))
                    .put("spouses", new JSONArray(b.spouses))
                    .put("pendingSpouses", new JSONArray(b.pendingSpouses))
                    .put("tribes", tribes).put("messages", b.messages).put("reltypes", b.reltypes));
        }
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        Files.writeString(tmp.toPath(), new JSONObject().put("bases", arr).toString(2) + "\n");
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Runs one endpoint ("rl_get_persons" for /rl/rl_get_persons.php); null when unknown. */
    Object call(String op, Map<String, String> q) throws IOException, JSONException {
        if (op.equals("rl_get_base2")) return findBase(str(q, "aa").trim(), str(q, "birthday").trim());
        if (op.equals("rl_get_guid")) return openBase(q);
        if (!OPS.contains(op)) return null;
        Base b = null;
        for (Base x : bases) if (x.gid == num(q, "gid", 0)) b = x;
        if (b == null) return fail();
        JSONObject res = switch (op) {
            case "rl_get_persons" -> persons(b);
            case "rl_get_changes" -> changes(b);
            case "rl_set_person4" -> setPerson(b, q);
            case "rl_set_spouse", "rl_divorce" -> setPair(b, q, op.equals("rl_divorce") ? 1 : 0);
            case "rl_accept_spouse", "rl_cancel_spouse" -> settlePairs(b, q, op.equals("rl_accept_spouse"));
            case "rl_accept_person" -> acceptPerson(b, q);
            case "rl_cancel_person" -> cancelPerson(b, q);
            case "rl_set_tribe2" -> setTribe(b, q);
            case "rl_set_tribe_all" -> setTribeAll(b, q);
            case "rl_set_msg" -> {
                b.messages.put(new JSONObject().put("pid", num(q, "pid", 0)).put("tab", num(q, "tab", 0))
                        .put("usr", num(q, "usr", 0)).put("msg", str(q, "msg")).put("dt", str(q, "dt")));
                yield ok();
            }
            case "rl_set_reltype" -> {
                try {
                    b.reltypes = new JSONObject(str(q, "txt"));
                } catch (JSONException e) {
                    yield fail();
                }
                yield ok();
            }
            case "rl_del_image" -> deleteImage(b, num(q, "pid", 0), num(q, "usr", 0));
            default -> uploadImage(b, q);
        };
        if (!READ_ONLY.contains(op) && res.optInt("success") == 1) save();
        return res;
    }

    private JSONObject findBase(String aa, String birthday) throws JSONException {
        // The base owner's own record is preferred; any main record of some base will do.
        for (int pass = 0; pass < 2; pass++) {
            for (Base b : bases) {
                for (JSONObject r : b.persons) {
                    if ((pass == 1 || r.optInt("id") == b.owner) && r.optString("bd").equals(birthday)
                            && r.optString("n").trim().equalsIgnoreCase(aa)) {
                        return new JSONObject().put("gid", b.gid).put("name", r.optString("n"));
                    }
                }
            }
        }
        return new JSONObject().put("response", 0);
    }

    private String openBase(Map<String, String> q) throws IOException, JSONException {
        String guid = str(q, "guid");
        for (Base b : bases) if (!guid.isEmpty() && b.guid.equals(guid)) return String.valueOf(b.gid);
        Base b = new Base();
        for (Base x : bases) b.gid = Math.max(b.gid, x.gid);
        b.gid++;
        b.guid = guid;
        b.name = str(q, "name").trim();
        b.birthday = str(q, "birthday").trim();
        bases.add(b);
        save();
        return String.valueOf(b.gid);
    }

    // ---- reading ----

    private JSONObject persons(Base b) throws JSONException {
        JSONArray persons = new JSONArray();
        List<int[]> mainPairs = pairs(b, 0);
        for (JSONObject r : b.persons) {
            JSONObject o = output(r, b.persons, mainPairs).put("tmp", 0).put("usr", 0);
            if (r.optInt("id") == b.owner) o.put("mf", 1);
            persons.put(o);
        }
        for (JSONObject p : b.pending) {
            int usr = p.optInt("usr");
            persons.put(output(p, view(b, usr).values(), pairs(b, usr)).put("tmp", 1).put("usr", usr));
        }
        JSONArray spouses = new JSONArray();
        for (JSONObject s : b.spouses) {
            spouses.put(new JSONObject().put("h", s.optInt("h")).put("w", s.optInt("w"))
                    .put("arc", 0).put("tmp", 0).put("usr", 0));
        }
        for (JSONObject s : b.pendingSpouses) {
            spouses.put(new JSONObject().put("h", s.optInt("h")).put("w", s.optInt("w"))
                    .put("arc", s.optInt("arc")).put("tmp", 1).put("usr", s.optInt("usr")));
        }
        JSONArray tribe = new JSONArray();
        for (Map.Entry<Integer, String> t : b.tribes.entrySet()) {
            tribe.put(new JSONObject().put("id", t.getKey()).put("n", t.getValue()));
        }
        return new JSONObject().put("persons", persons).put("spouses", spouses).put("tribe", tribe);
    }

    private static JSONObject output(JSONObject r, Collection<JSONObject> recs, List<int[]> pairs)
            throws JSONException {
        int id = r.optInt("id");
        JSONObject o = new JSONObject().put("id", id);
        for (String k : TEXT) o.put(k, r.optString(k));
        for (String k : NUMS) o.put(k, r.optInt(k));
        TreeSet<Integer> boys = new TreeSet<>(), girls = new TreeSet<>(), mates = new TreeSet<>();
        for (JSONObject c : recs) {
            if (c.optInt("arc") == 0 && (c.optInt("f") == id || c.optInt("m") == id)) {
                (c.optInt("sx") == 1 ? boys : girls).add(c.optInt("id"));
            }
        }
        for (int[] p : pairs) {
            if (p[0] == id) mates.add(p[1]);
            if (p[1] == id) mates.add(p[0]);
        }
        return o.put("boys", join(boys)).put("girls", join(girls)).put("spouses", join(mates));
    }

    private static String join(Collection<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() > 0 ? "," : "").append(id);
        return sb.toString();
    }

    /** The persons as user usr sees them: main records overlaid with that user's pending ones. */
    private static Map<Integer, JSONObject> view(Base b, int usr) {
        Map<Integer, JSONObject> v = new LinkedHashMap<>();
        for (JSONObject r : b.persons) v.put(r.optInt("id"), r);
        for (JSONObject p : b.pending) if (usr > 0 && p.optInt("usr") == usr) v.put(p.optInt("id"), p);
        return v;
    }

    /** The main spouse pairs {h, w}, with user usr's pending additions and divorces applied. */
    private static List<int[]> pairs(Base b, int usr) {
        List<int[]> list = new ArrayList<>();
        for (JSONObject s : b.spouses) list.add(new int[] {s.optInt("h"), s.optInt("w")});
        for (JSONObject s : b.pendingSpouses) {
            if (usr <= 0 || s.optInt("usr") != usr) continue;
            int h = s.optInt("h"), w = s.optInt("w");
            list.removeIf(p -> p[0] == h && p[1] == w);
            if (s.optInt("arc") == 0) list.add(new int[] {h, w});
        }
        return list;
    }

    private JSONObject changes(Base b) throws JSONException {
        JSONArray messages = new JSONArray();
        for (JSONObject p : b.pending) {
            JSONObject m = find(b.persons, p.optInt("id"), 0);
            JSONObject msg = new JSONObject().put("pid", p.optInt("id")).put("new", m == null ? 1 : 0)
                    .put("usr", p.optInt("usr"));
            if (m == null) {
                msg.put("name", p.optString("n"));
            } else {
                String[][] named = {{"n", "name"}, {"ln", "lastname"}, {"bd", "birthday"},
                    {"dd", "deathday"}};
                for (String[] k : named) {
                    if (!m.optString(k[0]).equals(p.optString(k[0]))) {
                        msg.put(k[1], m.optString(k[0]) + ":" + p.optString(k[0]));
                    }
                }
                if (m.optInt("tr") != p.optInt("tr")) msg.put("tribe", m.optInt("tr") + ":" + p.optInt("tr"));
            }
            messages.put(msg);
        }
        return new JSONObject().put("messages", messages);
    }

    // ---- persons ----

    private JSONObject setPerson(Base b, Map<String, String> q) throws JSONException {
        String aa = str(q, "aa").trim(), bd = str(q, "birthday").trim();
        if (aa.isEmpty() || bd.isEmpty()) return fail();
        int pid = num(q, "pid", 0), usr = num(q, "usr", 0);
        int id = pid > 0 ? pid : nextId(b);
        String dd = str(q, "deathday").trim();
        JSONObject r = new JSONObject().put("id", id).put("n", aa).put("ln", str(q, "tegi").trim())
                .put("sx", num(q, "sex", 1)).put("f", num(q, "father", 0)).put("m", num(q, "mother", 0))
                .put("arc", num(q, "arc", 0)).put("bd", bd)
                .put("dd", dd.equals("0000-00-00") || dd.equals("00000000") ? "" : dd)
                .put("image", str(q, "image").trim()).put("descr", str(q, "descr"))
                .put("tr", num(q, "tribe", 0)).put("dt", str(q, "dt"));
        if (usr > 0) {
            // A write without an image keeps the image this user uploaded or deleted before.
            JSONObject old = find(b.pending, id, usr);
            if (old != null && r.optString("image").isEmpty()) r.put("image", old.optString("image"));
            b.pending.remove(old);
            b.pending.add(r.put("usr", usr));
        } else if (r.optInt("arc") != 0) {
            deletePerson(b, id);
        } else {
            // A write without an image keeps the main image: uploads set it behind the app's back.
            JSONObject old = find(b.persons, id, 0);
            if (old != null && r.optString("image").isEmpty()) r.put("image", old.optString("image"));
            if (old != null) b.persons.set(b.persons.indexOf(old), r); else b.persons.add(r);
            if (b.owner == 0) b.owner = id;
        }
        return ok().put("newpid", id).put("oldpid", pid);
    }

    private static int nextId(Base b) {
        int max = 0;
        for (JSONObject r : b.persons) max = Math.max(max, r.optInt("id"));
        for (JSONObject r : b.pending) max = Math.max(max, r.optInt("id"));
        return max + 1;
    }

    private void deletePerson(Base b, int id) throws JSONException {
        b.persons.remove(find(b.persons, id, 0));
        b.spouses.removeIf(s -> s.optInt("h") == id || s.optInt("w") == id);
        for (JSONObject r : b.persons) {
            if (r.optInt("f") == id) r.put("f", 0);
            if (r.optInt("m") == id) r.put("m", 0);
        }
        image(b, id, 0).delete();
    }

    /** Keys of the fields an accept or cancel applies to; null for the whole record. */
    private static String[] fields(Map<String, String> q) {
        int fld = num(q, "fld", 0), tab = num(q, "tab", 0);
        if (fld >= 1 && fld <= FLD.length) return new String[] {FLD[fld - 1]};
        if (tab == 1) return new String[] {"f"};
        if (tab == 2) return new String[] {"m"};
        if (tab == 4) return new String[] {"f", "m"};
        return null;
    }

    private JSONObject acceptPerson(Base b, Map<String, String> q) throws IOException, JSONException {
        int pid = num(q, "pid", 0), usr = num(q, "usr", 0);
        JSONObject p = find(b.pending, pid, usr), m = find(b.persons, pid, 0);
        if (p == null) return fail();
        String[] fields = fields(q);
        if (fields == null || m == null) {
            b.pending.remove(p);
            if (p.optInt("arc") != 0) {
                if (m != null) deletePerson(b, pid);
                image(b, pid, usr).delete();
                return ok();
            }
            if (m == null) {
                m = new JSONObject().put("id", pid).put("image", "");
                b.persons.add(m);
            }
            fields = new String[] {"n", "ln", "sx", "f", "m", "bd", "dd", "image", "descr", "tr", "dt"};
        }
        for (String k : fields) {
            if (!k.equals("image")) {
                m.put(k, p.opt(k));
                continue;
            }
            // An empty pending image means the image was left alone.
            String img = p.optString("image");
            if (img.equals("deleted")) {
                image(b, pid, 0).delete();
                m.put("image", "");
            } else if (!img.isEmpty() && !img.equals(m.optString("image"))) {
                File mine = image(b, pid, usr);
                if (mine.exists()) {
                    Files.move(mine.toPath(), image(b, pid, 0).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                m.put("image", image(b, pid, 0).exists() ? image(b, pid, 0).getName() : "");
            }
            p.put("image", m.optString("image"));
        }
        if (same(m, p)) b.pending.remove(p);
        return ok();
    }

    private JSONObject cancelPerson(Base b, Map<String, String> q) throws JSONException {
        int pid = num(q, "pid", 0), usr = num(q, "usr", 0);
        JSONObject p = find(b.pending, pid, usr), m = find(b.persons, pid, 0);
        if (p == null) return fail();
        String[] fields = fields(q);
        if (fields == null || m == null) {
            b.pending.remove(p);
            image(b, pid, usr).delete();
            return ok();
        }
        for (String k : fields) {
            if (k.equals("image")) image(b, pid, usr).delete();
            p.put(k, m.opt(k));
        }
        if (same(m, p)) b.pending.remove(p);
        return ok();
    }

    /** Whether pending record p changes nothing of main record m (an empty image changes nothing). */
    private static boolean same(JSONObject m, JSONObject p) {
        for (String k : TEXT) {
            if (!m.optString(k).equals(p.optString(k)) && !(k.equals("image") && p.optString(k).isEmpty())) {
                return false;
            }
        }
        for (String k : NUMS) if (m.optInt(k) != p.optInt(k)) return false;
        return true;
    }

    /** The pending record of (id, usr) for usr > 0, made from the main record when absent. */
    private static JSONObject pendingOf(Base b, int id, int usr) throws JSONException {
        JSONObject p = find(b.pending, id, usr);
        if (p != null) return p;
        JSONObject m = find(b.persons, id, 0);
        if (m == null) return null;
        p = new JSONObject(m.toString()).put("usr", usr);
        b.pending.add(p);
        return p;
    }

    private static JSONObject find(List<JSONObject> list, int id, int usr) {
        for (JSONObject r : list) if (r.optInt("id") == id && r.optInt("usr") == usr) return r;
        return null;
    }

    // ---- spouses ----

    private JSONObject setPair(Base b, Map<String, String> q, int arc) throws JSONException {
        int h = num(q, "husb", 0), w = num(q, "wife", 0), usr = num(q, "usr", 0);
        if (h <= 0 || w <= 0) return fail();
        if (usr > 0) {
            b.pendingSpouses.removeIf(s -> s.optInt("h") == h && s.optInt("w") == w
                    && s.optInt("usr") == usr);
            b.pendingSpouses.add(new JSONObject().put("h", h).put("w", w).put("arc", arc).put("usr", usr)
                    .put("dt", str(q, "dt")));
        } else {
            mainPair(b, h, w, arc);
        }
        return ok();
    }

    private static void mainPair(Base b, int h, int w, int arc) throws JSONException {
        b.spouses.removeIf(s -> s.optInt("h") == h && s.optInt("w") == w);
        if (arc == 0) b.spouses.add(new JSONObject().put("h", h).put("w", w));
    }

    private JSONObject settlePairs(Base b, Map<String, String> q, boolean accept) throws JSONException {
        int pid = num(q, "pid", 0), usr = num(q, "usr", 0);
        for (JSONObject s : new ArrayList<>(b.pendingSpouses)) {
            if (s.optInt("usr") != usr || (s.optInt("h") != pid && s.optInt("w") != pid)) continue;
            if (accept) mainPair(b, s.optInt("h"), s.optInt("w"), s.optInt("arc"));
            b.pendingSpouses.remove(s);
        }
        return ok();
    }

    // ---- tribes ----

    private JSONObject setTribe(Base b, Map<String, String> q) throws JSONException {
        String name = str(q, "tribename").trim().toUpperCase(Locale.ROOT);
        if (name.isEmpty()) return fail();
        int id = b.tribes.isEmpty() ? 1 : b.tribes.lastKey() + 1;
        for (Map.Entry<Integer, String> t : b.tribes.entrySet()) {
            if (t.getValue().toUpperCase(Locale.ROOT).equals(name)) id = t.getKey();
        }
        b.tribes.putIfAbsent(id, name);
        return ok().put("newpid", id).put("oldpid", num(q, "pid", 0));
    }

    /** Tribes.updateTribe of the app: the man, his sons and their line, his unmarried daughters. */
    private JSONObject setTribeAll(Base b, Map<String, String> q) throws JSONException {
        int usr = num(q, "usr", 0), tribe = num(q, "tribe", 0);
        Map<Integer, JSONObject> view = view(b, usr);
        List<int[]> pairs = pairs(b, usr);
        List<Integer> men = new ArrayList<>(List.of(num(q, "pid", 0)));
        Set<Integer> seen = new TreeSet<>();
        while (!men.isEmpty()) {
            JSONObject man = view.get(men.remove(0));
            if (man == null || man.optInt("sx") != 1 || !seen.add(man.optInt("id"))) continue;
            putTribe(b, man, usr, tribe);
            int id = man.optInt("id");
            for (JSONObject c : view.values()) {
                if (c.optInt("arc") != 0 || (c.optInt("f") != id && c.optInt("m") != id)) continue;
                int cid = c.optInt("id");
                if (c.optInt("sx") == 1) {
                    putTribe(b, c, usr, tribe);
                    men.add(cid);
                } else if (pairs.stream().noneMatch(p -> p[0] == cid || p[1] == cid)) {
                    putTribe(b, c, usr, tribe);
                }
            }
        }
        return ok();
    }

    private static void putTribe(Base b, JSONObject r, int usr, int tribe) throws JSONException {
        if (r.optInt("tr") == tribe) return;
        if (usr > 0 && r.optInt("usr") != usr) r = pendingOf(b, r.optInt("id"), usr);
        r.put("tr", tribe);
    }

    // ---- images ----

    /** uploads/gid/gid_pid.png, or gid_pid_usr.png for user usr's own copy. */
    private File image(Base b, int pid, int usr) {
        String name = b.gid + "_" + pid + (usr > 0 ? "_" + usr : "") + ".png";
        return new File(new File(uploads, String.valueOf(b.gid)), name);
    }

    /** The bytes of uploads/gid/name, or null. */
    byte[] upload(String gid, String name) throws IOException {
        if (!gid.matches("[0-9]+") || !name.matches("[A-Za-z0-9_][A-Za-z0-9_.-]*")) return null;
        File f = new File(new File(uploads, gid), name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private JSONObject deleteImage(Base b, int pid, int usr) throws JSONException {
        if (pid <= 0) return fail();
        if (usr <= 0) {
            image(b, pid, 0).delete();
            JSONObject m = find(b.persons, pid, 0);
            if (m != null) m.put("image", "");
            return ok();
        }
        JSONObject p = pendingOf(b, pid, usr);
        if (p == null) return fail();
        image(b, pid, usr).delete();
        p.put("image", "deleted");
        return ok();
    }

    private JSONObject uploadImage(Base b, Map<String, String> q) throws IOException, JSONException {
        int pid = num(q, "pid", 0), usr = Math.max(0, num(q, "usr", 0));
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(str(q, "image").getBytes(StandardCharsets.ISO_8859_1));
        } catch (IllegalArgumentException e) {
            return fail();
        }
        if (pid <= 0 || png.length == 0) return fail();
        File f = image(b, pid, usr);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), png);
        JSONObject r = usr == 0 ? find(b.persons, pid, 0) : pendingOf(b, pid, usr);
        if (r != null) r.put("image", f.getName());
        return ok();
    }

    // ---- helpers ----

    private static String str(Map<String, String> q, String key) {
        return q.getOrDefault(key, "");
    }

    private static int num(Map<String, String> q, String key, int dflt) {
        try {
            return Integer.parseInt(q.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", 1);
    }

    static JSONObject fail() throws JSONException {
        return new JSONObject().put("success", 0);
    }
}
