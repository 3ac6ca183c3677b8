// Stand-in for the app's server (not available), for tests and the start command: the in-memory
// state of the backend stand-in (users, wallets, rooms and live instances, follows, blocks,
// reports, messages, direct-call links, live-guest requests, catalogues). Tests create items with
// the plain public methods here; BackendServer.state() returns the running instance.
package backend;

import java.text.SimpleDateFormat;
import java.util.*;

public class Backend_State {

    public static class User {
        public String uid, room_uid, devuid, name = "", gender = "", dob = "", email = "", phone = "", bio = "",
                country = "US", ip = "127.0.0.1", lat = "", lng = "", room_name = "", room_tag = "", room_cat = "",
                acc_guests = "1", dev_status = "", scanned_code = "";
        public int coins, diamonds, level = 1, likes;
        public long joined = System.currentTimeMillis();
        public Set<String> agreements = new HashSet<>();
        public Map<String, String> rule_flags = new LinkedHashMap<>(); // chk_mii_prof_sttaus flags that differ from "OK"
        public int c_dwn_val = 60;
        public Map<String, Integer> fans = new HashMap<>(); // sender uid -> diamonds spent on gifts to this user
    }

    public static class Room {
        public String autocoding, uuid, room_uid, room_title = "", r_tag = "", r_categ = "", r_grp = "livefeeds",
                is_audio_only = "0", r_acc_l_r = "1", excpt1 = "0", excpt2 = "0", lat = "", lng = "", country = "US",
                ip = "127.0.0.1", node = "1", down_pi = "", external_lnk = "", memo = "", host_inst = "", slot = "",
                guest_price = "0", guest_min_secs = "30", guest_share = "50", private_price = "0";
        public int unlock_price, likes_c, gifts_c, chats_c, new_followers, coins;
        public long start = System.currentTimeMillis(), end;
        public boolean suspended, redeemed;
        public Set<String> viewers_now = new LinkedHashSet<>(), viewers_all = new LinkedHashSet<>(),
                unlocked = new HashSet<>();
        public boolean live() { return end == 0; }
    }

    public static class Rec { // follow, block, report, guest-close reason, feedback, push notice
        public String id, from, to, inst = "", rsn = "", src = "", text = "";
        public long stamp = System.currentTimeMillis();
    }

    public static class Message {
        public String id, from, to, text, type = "", reply_to = "0", sender_name = "", country = "", ip = "",
                isb = "0";
        public long stamp = System.currentTimeMillis();
        public boolean read;
        public Set<String> deleted_for = new HashSet<>();
    }

    public static class Link { // a direct-call match of two dc instances
        public String id, a_inst, b_inst, status = "p"; // p pending, l confirmed, cf released, e ended
    }

    public static class Guest_req { // a live-guest request, relayed over socket.io
        public String id, status = "pending";
        public Map<String, Object> data = new LinkedHashMap<>();
    }

    private long seq = 1000;
    public String http_base = "", rtmp_base = "rtmp://127.0.0.1/live/";
    public int start_coins, start_diamonds, msg_price, bullet_price, filter_price;
    public String coin_rate, currency = "USD", recharge_settings;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Room> rooms = new LinkedHashMap<>();
    public final List<Rec> follows = new ArrayList<>(), blocks = new ArrayList<>(), reports = new ArrayList<>(),
            guest_close_reasons = new ArrayList<>(), feedbacks = new ArrayList<>(), pushes = new ArrayList<>();
    public final Map<String, Message> messages = new LinkedHashMap<>();
    public final Map<String, Link> links = new LinkedHashMap<>();
    public final Map<String, Guest_req> guest_reqs = new LinkedHashMap<>();
    public final List<Map<String, Object>> categories = new ArrayList<>(), gifts = new ArrayList<>(),
            help_videos = new ArrayList<>();
    public final Set<String> qr_codes = new HashSet<>();
    public final List<String> usage_confirmations = new ArrayList<>();
    public final Map<String, byte[]> files = new HashMap<>(); // path under the cdn -> bytes

    public Backend_State() { reset(); }

    /** Empties the state (for a fresh test) and seeds the catalogues again. */
    public synchronized void reset() {
        for (Collection<?> c : Arrays.asList(follows, blocks, reports, guest_close_reasons, feedbacks, pushes, categories,
                gifts, help_videos, qr_codes, usage_confirmations)) c.clear();
        for (Map<?, ?> m : Arrays.asList(users, rooms, messages, links, guest_reqs, files)) m.clear();
        seq = 1000;
        start_coins = 0;
        start_diamonds = 100;
        msg_price = 1;
        bullet_price = 50;
        filter_price = 9;
        coin_rate = "0.01";
        recharge_settings = "1";
        String[] cats = {"Dancing", "Music", "Singing", "Learning", "Gaming", "Social", "Help", "News", "TV", "Radio",
                "Drama", "Ftiness", "Fashion", "Cars", "Cooking", "Sports", "Tech", "Funny", "Beauty", "Chat", "Other"};
        for (int i = 0; i < cats.length; i++) add_category(String.valueOf(i + 1), cats[i], "bc");
        add_category("23", "Vibo Channels", "vb");
        add_gift("rose.png", 1);
        add_gift("heart.png", 5);
        add_gift("crown.png", 50);
        add_gift("rocket.png", 100);
    }

    public synchronized String next_id() { return String.valueOf(++seq); }

    // ---- items for tests and start-up ----

    public synchronized User add_user(String devuid) {
        User u = new User();
        u.uid = next_id();
        u.room_uid = "rk" + u.uid;
        u.devuid = devuid;
        u.coins = start_coins;
        u.diamonds = start_diamonds;
        users.put(u.uid, u);
        return u;
    }

    public synchronized User add_user(String devuid, String name, String gender, String country) {
        User u = add_user(devuid);
        u.name = name;
        u.gender = gender;
        u.country = country;
        return u;
    }

    public synchronized User user_by_device(String devuid) {
        for (User u : users.values()) if (u.devuid != null && u.devuid.equals(devuid)) return u;
        return add_user(devuid);
    }

    public synchronized User user(String uid) { return uid == null ? null : users.get(uid); }

    public synchronized Room room(String id) { return id == null ? null : rooms.get(id); }

    public synchronized void set_balance(String uid, int coins, int diamonds) {
        User u = user(uid);
        u.coins = coins;
        u.diamonds = diamonds;
    }

    /** Starts a live instance of group r_grp ("livefeeds", "diredcall", "liveguest") for the user. */
    public synchronized Room start_instance(String uid, String r_grp) {
        User u = user(uid);
        if (u == null) return null;
        for (Room r : rooms.values())
            if (r.live() && r.uuid.equals(uid) && r.r_grp.equals(r_grp)) end_instance(r.autocoding);
        Room r = new Room();
        r.autocoding = next_id();
        r.uuid = uid;
        r.room_uid = u.room_uid;
        r.r_grp = r_grp;
        r.room_title = u.room_name;
        r.r_tag = u.room_tag;
        r.r_categ = u.room_cat;
        r.r_acc_l_r = u.acc_guests;
        r.lat = u.lat;
        r.lng = u.lng;
        r.country = u.country;
        r.ip = u.ip;
        r.down_pi = rtmp_base;
        r.node = r_grp.equals("diredcall") ? "2" : "1";
        rooms.put(r.autocoding, r);
        return r;
    }

    public synchronized Room add_live_room(String uid, String title, String category) {
        Room r = start_instance(uid, "livefeeds");
        r.room_title = title;
        r.r_categ = category;
        return r;
    }

    public synchronized void end_instance(String id) {
        Room r = room(id);
        if (r == null || !r.live()) return;
        r.end = System.currentTimeMillis();
        r.viewers_now.clear();
        for (Room g : rooms.values()) if (g.live() && id.equals(g.host_inst)) end_instance(g.autocoding);
        for (Link l : links.values())
            if ((id.equals(l.a_inst) || id.equals(l.b_inst)) && !l.status.equals("cf")) l.status = "e";
    }

    public synchronized Room live_instance_of(String uid, String r_grp) {
        for (Room r : rooms.values()) if (r.live() && r.uuid.equals(uid) && r.r_grp.equals(r_grp)) return r;
        return null;
    }

    public synchronized Rec add_follow(String from, String to) {
        Rec f = find(follows, from, to);
        if (f != null) return f;
        f = rec(from, to);
        follows.add(f);
        return f;
    }

    public synchronized Rec add_block(String from, String to) {
        Rec b = find(blocks, from, to);
        if (b != null) return b;
        b = rec(from, to);
        blocks.add(b);
        return b;
    }

    public synchronized Message add_message(String from, String to, String text) {
        Message m = new Message();
        m.id = next_id();
        m.from = from;
        m.to = to;
        m.text = text;
        User s = user(from);
        if (s != null) {
            m.sender_name = s.name;
            m.country = s.country;
            m.ip = s.ip;
        }
        messages.put(m.id, m);
        return m;
    }

    /** New-message delivery: a chat push to the receiver's device with the message id. */
    public void push_message(Message m) {
        push_chat(m.to, m.id, m.sender_name, m.text);
    }

    /** A chat push (ntype u_g_n_msg) through the push service to the user's device; ddspid is a message id or "cht_rmvd". */
    public synchronized void push_chat(String to_uid, String ddspid, String title, String text) {
        User u = user(to_uid);
        if (u == null) return;
        Map<String, String> d = new HashMap<>();
        d.put("ntype", "u_g_n_msg");
        d.put("ddspid", ddspid);
        d.put("title", title);
        d.put("text", text);
        push.Push_Service.send(u.devuid, d);
    }

    public synchronized Map<String, Object> add_category(String cid, String cn, String section) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("cid", cid);
        c.put("cn", cn);
        c.put("cpic", "/vbl_cdn/cats/" + cid + "/cat_icn_trans/icn_" + cid + ".png"); // made absolute when served
        c.put("cindex", categories.size() + 1);
        c.put("cisdef", categories.isEmpty());
        c.put("cat_tag", "");
        c.put("cat_desc", "");
        c.put("cat_section", section);
        categories.add(c);
        return c;
    }

    public synchronized Map<String, Object> add_gift(String g_name, int price) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("autocoding", next_id());
        g.put("g_name", g_name);
        g.put("d_link", "/ml_cdn/gifts/");
        g.put("g_raw_price", String.valueOf(price));
        gifts.add(g);
        return g;
    }

    public synchronized Map<String, Object> add_help_video(String title, String yt_id, String group, String group_title) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("autocoding", next_id());
        v.put("v_title", title);
        v.put("v_link", yt_id);
        v.put("v_group", group);
        v.put("v_group_title", group_title);
        help_videos.add(v);
        return v;
    }

    // ---- rules used by the handlers ----

    public synchronized Map<String, Object> gift(String id) {
        for (Map<String, Object> g : gifts) if (g.get("autocoding").equals(id)) return g;
        return null;
    }

    /** Debits diamonds; false (and nothing changes) when the balance is short. */
    public synchronized boolean debit(String uid, int diamonds) {
        User u = user(uid);
        if (u == null || diamonds < 0 || u.diamonds < diamonds) return false;
        u.diamonds -= diamonds;
        return true;
    }

    /** A gift of count items: the sender pays price x count diamonds, the receiver and his instance earn coins. */
    public synchronized boolean send_gift(String from, String gift_id, int count, String to_uid, String inst_id) {
        Map<String, Object> g = gift(gift_id);
        User to = user(to_uid);
        if (g == null || to == null || count < 1) return false;
        int cost = Integer.parseInt((String) g.get("g_raw_price")) * count;
        if (!debit(from, cost)) return false;
        to.coins += cost;
        to.fans.merge(from, cost, Integer::sum);
        Room r = room(inst_id);
        if (r != null) {
            r.coins += cost;
            r.gifts_c += count;
        }
        return true;
    }

    public synchronized boolean is_blocked(String a, String b) {
        return find(blocks, a, b) != null || find(blocks, b, a) != null;
    }

    public synchronized boolean follows(String from, String to) { return find(follows, from, to) != null; }

    public Rec find(List<Rec> list, String from, String to) {
        for (Rec r : list) if (r.from.equals(from) && r.to.equals(to)) return r;
        return null;
    }

    public Rec rec(String from, String to) {
        Rec r = new Rec();
        r.id = next_id();
        r.from = from;
        r.to = to;
        return r;
    }

    /** Age in years from the app's "MM/dd/yyyy" date of birth, "" if none. */
    public static String age(String dob) {
        try {
            Calendar b = Calendar.getInstance(), now = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(dob));
            int a = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) a--;
            return String.valueOf(a);
        } catch (Exception e) {
            return "";
        }
    }

    /** English zodiac sign of an "MM/dd/yyyy" date of birth, "" if none. */
    public static String zodiac(String dob) {
        String[] signs = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
                "Libra", "Scorpio", "Sagittarius", "Capricorn"};
        int[] last_day = {19, 18, 20, 19, 20, 20, 22, 22, 22, 22, 21, 21}; // last day of the first sign per month
        try {
            String[] p = dob.split("/");
            int m = Integer.parseInt(p[0]), d = Integer.parseInt(p[1]);
            return d <= last_day[m - 1] ? signs[m - 1] : signs[m];
        } catch (Exception e) {
            return "";
        }
    }

    /** Distance text between two "lat"/"lng" pairs, "" if either is unknown. */
    public static String distance(String lat1, String lng1, String lat2, String lng2) {
        double d = km(lat1, lng1, lat2, lng2);
        return d < 0 ? "" : (d < 1 ? "<1 km" : Math.round(d) + " km");
    }

    public static double km(String lat1, String lng1, String lat2, String lng2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
            double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (Exception e) {
            return -1;
        }
    }
}
