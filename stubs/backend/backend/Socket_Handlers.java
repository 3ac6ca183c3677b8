// Stand-in for the app's server (not available), for tests and the start command: the socket.io
// "node" server of live rooms (bc) and direct calls (dc), on netty-socketio. Rooms are the users'
// room uids; relays go to everyone in roomKey including the sender (clients filter), and every
// debit (bullet comments, gifts, paid rooms) is applied to Backend_State before relaying.
package backend;

import backend.Backend_State.*;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import static backend.Http_Handlers.o;

public class Socket_Handlers {

    final Backend_State st;
    final SocketIOServer io;
    final Map<UUID, String> uid_of = new ConcurrentHashMap<>();
    final Map<UUID, Set<String>> insts_of = new ConcurrentHashMap<>(), watching = new ConcurrentHashMap<>();

    Socket_Handlers(Backend_State st, SocketIOServer io) {
        this.st = st;
        this.io = io;
        on("create_room", (c, m) -> create(c, m, "livefeeds", "room_created"));
        on("create_dc_room", (c, m) -> create(c, m, "diredcall", "dc_room_created"));
        on("close_room", (c, m) -> {
            String rk = m.containsKey("roomKey") ? s(m, "roomKey") : s(m, "");
            for (String id : set(insts_of, c)) {
                Room r = st.room(id);
                if (r != null && r.live() && r.r_grp.equals("livefeeds") && r.room_uid.equals(rk)) end_live(c, r);
            }
        });
        on("join_room", (c, m) -> {
            String uid = bind(c, s(m, "uuid"));
            Room r = st.room(s(m, "r_inst"));
            Map<String, Object> key = o("roomKey", s(m, "roomKey"), "r_inst", s(m, "r_inst"));
            if (r == null || !r.live() || r.suspended) { c.sendEvent("room_closed", key); return; }
            if (r.unlock_price > 0 && !r.uuid.equals(uid) && !r.unlocked.contains(uid)) {
                if (!st.debit(uid, r.unlock_price)) { key.put("coz", "no_bal"); c.sendEvent("join_refused", key); return; }
                r.unlocked.add(uid);
                st.user(r.uuid).coins += r.unlock_price;
                r.coins += r.unlock_price;
            }
            c.joinRoom(r.room_uid);
            r.viewers_now.add(uid);
            r.viewers_all.add(uid);
            set(watching, c).add(r.autocoding);
            io.getRoomOperations(r.room_uid).sendEvent("room_joined", o("roomKey", r.room_uid, "uuid", uid, "r_inst", r.autocoding,
                    "sender", s(m, "sender"), "r_inst_viewers_c", String.valueOf(r.viewers_now.size())));
        });
        on("leave_room", (c, m) -> leave(c, st.room(s(m, "r_inst"))));
        on("comment", (c, m) -> {
            if (num(m.get("isb")) == 1 && !st.debit(s(m, "uuid"), st.bullet_price)) { c.sendEvent("no_bal", o("evt", "comment")); return; }
            Room r = st.room(s(m, "inst_id"));
            if (r != null) r.chats_c++;
            relay("comment", m);
        });
        on("gift", (c, m) -> {
            Room r = st.room(s(m, "inst_id"));
            if (r == null || !st.send_gift(s(m, "senderId"), s(m, "giftId"), num(m.get("giftCount")), r.uuid, r.autocoding)) {
                c.sendEvent("no_bal", o("evt", "gift"));
                return;
            }
            relay("gift", m);
        });
        on("like", (c, m) -> {
            Room r = st.room(s(m, "inst_id"));
            if (r == null) return;
            r.likes_c++;
            st.user(r.uuid).likes++;
            relay("like", m);
        });
        for (String ev : new String[]{"brd_uact_mini", "refersh_room_bal", "dc_brd_odio_only", "dc_brd_vdio_odio"})
            on(ev, (c, m) -> relay(ev, m));
        on("g_klld", (c, m) -> {
            st.end_instance(s(m, "inst_id"));
            relay("g_klld", m);
        });
        on("live_guest_req", (c, m) -> {
            bind(c, s(m, "fuuid"));
            Guest_req g = new Guest_req();
            g.id = st.next_id();
            for (String k : m.keySet()) g.data.put(k, s(m, k));
            g.data.put("req_autocoding", g.id);
            st.guest_reqs.put(g.id, g);
            to_user(s(m, "tinstowneruuid"), "live_guest_req", g.data);
        });
        on("live_guest_req_cnf_accepted", (c, m) -> accept_guest(c, m));
        on("live_guest_req_cnf_rejected", (c, m) -> {
            Guest_req g = st.guest_reqs.get(s(m, "req_autocoding"));
            if (g == null) return;
            g.status = "rejected";
            to_user((String) g.data.get("fuuid"), "live_guest_req_cnf_rejected", m);
        });
        on("join_dc_room", (c, m) -> {
            Room mine = st.room(s(m, "mine_r_inst_id"));
            if (mine != null) bind(c, mine.uuid);
            Link l = st.links.get(s(m, "lnk_id"));
            if (l != null) l.status = "l";
            c.joinRoom(s(m, "roomKey"));
            relay("dc_room_joined", m);
        });
        on("unjoin_dc_room", (c, m) -> {
            String rk = s(m, "roomKey");
            Link l = st.links.get(s(m, "lnk_id"));
            if (l != null) l.status = "e";
            io.getRoomOperations(rk).sendEvent("dc_room_unjoined", c, m);
            for (SocketIOClient x : io.getRoomOperations(rk).getClients()) {
                User u = st.user(uid_of.get(x.getSessionId()));
                if (u == null || !u.room_uid.equals(rk)) x.leaveRoom(rk);
            }
        });
        on("close_dc_room", (c, m) -> {
            st.end_instance(s(m, "mine_r_inst_id"));
            set(insts_of, c).remove(s(m, "mine_r_inst_id"));
            for (SocketIOClient x : clients_of_inst(s(m, "othe_r_inst_id"))) x.sendEvent("dc_room_ended", m);
            for (SocketIOClient x : io.getRoomOperations(s(m, "roomKey")).getClients()) x.leaveRoom(s(m, "roomKey"));
        });
        io.addDisconnectListener(c -> {
            synchronized (st) {
                for (String id : set(watching, c)) leave(c, st.room(id));
                for (String id : set(insts_of, c)) {
                    Room r = st.room(id);
                    if (r == null || !r.live()) continue;
                    if (r.r_grp.equals("livefeeds")) end_live(c, r);
                    else if (r.r_grp.equals("liveguest")) {
                        st.end_instance(id);
                        Room host = st.room(r.host_inst);
                        if (host != null) io.getRoomOperations(host.room_uid).sendEvent("g_klld",
                                o("roomKey", host.room_uid, "uuid", r.uuid, "inst_id", id));
                    } else {
                        String partner = partner_of(id);
                        st.end_instance(id);
                        for (SocketIOClient x : clients_of_inst(partner)) x.sendEvent("dc_room_closed");
                    }
                }
                uid_of.remove(c.getSessionId());
                insts_of.remove(c.getSessionId());
                watching.remove(c.getSessionId());
            }
        });
    }

    void create(SocketIOClient c, Map<String, Object> m, String grp, String reply) {
        User u = st.user(s(m, "uuid"));
        if (u == null) { c.sendEvent(reply, "-1~0~"); return; }
        bind(c, u.uid);
        Room r = st.start_instance(u.uid, grp);
        r.room_title = pick(m, "room_title", r.room_title);
        r.r_tag = pick(m, "r_tag", r.r_tag);
        r.r_categ = pick(m, "r_categ", r.r_categ);
        r.r_acc_l_r = pick(m, "r_acc_l_r", r.r_acc_l_r);
        r.is_audio_only = pick(m, "is_audio_only", "0");
        r.excpt1 = pick(m, "excpt1", "0");
        r.excpt2 = pick(m, "excpt2", "0");
        if (!s(m, "r_inst_lat").isEmpty()) { r.lat = u.lat = s(m, "r_inst_lat"); r.lng = u.lng = s(m, "r_inst_lng"); }
        set(insts_of, c).add(r.autocoding);
        c.joinRoom(r.room_uid);
        c.sendEvent(reply, r.autocoding + "~" + r.node + "~" + st.rtmp_base);
    }

    void accept_guest(SocketIOClient c, Map<String, Object> m) {
        Guest_req g = st.guest_reqs.get(s(m, "req_autocoding"));
        Map<String, Object> d = new LinkedHashMap<>(g == null ? new HashMap<>() : g.data);
        for (String k : m.keySet()) d.put(k, s(m, k));
        Room host = st.room((String) d.get("tinstid"));
        String guest = "audience".equals(d.get("req_type")) ? (String) d.get("fuuid") : (String) d.get("tinstowneruuid");
        boolean taken = false;
        if (host != null) for (Room x : st.rooms.values())
            taken |= x.live() && host.autocoding.equals(x.host_inst) && x.slot.equals(d.get("lg_req_index"));
        if (host == null || !host.live() || st.user(guest) == null || taken) {
            Map<String, Object> no = o("req_autocoding", d.get("req_autocoding"), "furmk", d.get("furmk"), "tinstid", d.get("tinstid"), "tinstrmk", d.get("tinstrmk"));
            c.sendEvent("live_guest_req_cnf_rejected", no);
            to_user((String) d.get("fuuid"), "live_guest_req_cnf_rejected", no);
            return;
        }
        if (g != null) g.status = "accepted";
        Room r = st.start_instance(guest, "liveguest");
        r.host_inst = host.autocoding;
        r.slot = String.valueOf(d.get("lg_req_index"));
        r.guest_price = d.get("inst_req_diam") == null ? "0" : (String) d.get("inst_req_diam");
        r.guest_min_secs = host.guest_min_secs;
        r.room_title = host.room_title;
        r.r_categ = host.r_categ;
        r.r_acc_l_r = "0";
        for (SocketIOClient x : clients_of_user(guest)) set(insts_of, x).add(r.autocoding);
        d.put("g_uuid", guest);
        d.put("g_room_uid", r.room_uid);
        d.put("g_inst_id", r.autocoding);
        io.getRoomOperations(host.room_uid).sendEvent("live_guest_req_cnf_accepted", d);
    }

    void end_live(SocketIOClient c, Room r) {
        st.end_instance(r.autocoding);
        set(insts_of, c).remove(r.autocoding);
        io.getRoomOperations(r.room_uid).sendEvent("room_closed", c, o("roomKey", r.room_uid, "r_inst", r.autocoding));
    }

    void leave(SocketIOClient c, Room r) {
        String uid = uid_of.get(c.getSessionId());
        if (r == null || uid == null) return;
        set(watching, c).remove(r.autocoding);
        r.viewers_now.remove(uid);
        c.leaveRoom(r.room_uid);
        io.getRoomOperations(r.room_uid).sendEvent("room_left", o("roomKey", r.room_uid, "uuid", uid, "r_inst", r.autocoding,
                "r_inst_viewers_c", String.valueOf(r.viewers_now.size())));
    }

    /** Suspends an instance (admin action): bc rooms get room_suspended(instance id), dc calls "lnk_id#instance". */
    public void suspend(String inst_id, String memo) {
        synchronized (st) {
            Room r = st.room(inst_id);
            if (r == null) return;
            r.suspended = true;
            r.memo = memo;
            if (r.r_grp.equals("diredcall")) {
                String lnk = "";
                for (Link l : st.links.values()) if ((l.a_inst.equals(inst_id) || l.b_inst.equals(inst_id)) && l.status.matches("p|l")) lnk = l.id;
                List<SocketIOClient> to = new ArrayList<>(clients_of_inst(inst_id));
                to.addAll(clients_of_inst(partner_of(inst_id)));
                st.end_instance(inst_id);
                for (SocketIOClient x : to) x.sendEvent("room_suspended", lnk + "#" + inst_id);
            } else {
                st.end_instance(inst_id);
                io.getRoomOperations(r.room_uid).sendEvent("room_suspended", inst_id);
            }
        }
    }

    /** The owner turns a live room paid (or free again): viewers get room_paid {roomKey, r_inst, r_inst_amnt_to_unlock}. */
    public void set_unlock_price(String inst_id, int price) {
        synchronized (st) {
            Room r = st.room(inst_id);
            if (r == null) return;
            r.unlock_price = price;
            io.getRoomOperations(r.room_uid).sendEvent("room_paid", o("roomKey", r.room_uid, "r_inst", inst_id, "r_inst_amnt_to_unlock", price));
        }
    }

    /** The owner prohibits a viewer: the viewer's sockets leave the live room and get room_closed. */
    public void kick(String inst_id, String uid) {
        synchronized (st) {
            Room r = st.room(inst_id);
            if (r == null) return;
            for (SocketIOClient x : clients_of_user(uid))
                if (set(watching, x).contains(inst_id)) {
                    leave(x, r);
                    x.sendEvent("room_closed", o("roomKey", r.room_uid, "r_inst", inst_id));
                }
        }
    }

    /** Admin asks the owner's app to close its live room (it answers with close_room). */
    public void force_close(String inst_id) {
        for (SocketIOClient x : clients_of_inst(inst_id)) x.sendEvent("force_close");
    }

    // ---- helpers ----

    void on(String ev, BiConsumer<SocketIOClient, Map<String, Object>> f) {
        io.addEventListener(ev, Object.class, (c, data, ack) -> {
            synchronized (st) {
                @SuppressWarnings("unchecked")
                Map<String, Object> m = data instanceof Map ? (Map<String, Object>) data : o("", String.valueOf(data));
                f.accept(c, m);
            }
        });
    }

    void relay(String ev, Map<String, Object> m) { io.getRoomOperations(s(m, "roomKey")).sendEvent(ev, m); }

    String bind(SocketIOClient c, String uid) {
        if (st.user(uid) != null) uid_of.put(c.getSessionId(), uid);
        return uid_of.getOrDefault(c.getSessionId(), uid);
    }

    void to_user(String uid, String ev, Object data) {
        for (SocketIOClient x : clients_of_user(uid)) x.sendEvent(ev, data);
    }

    List<SocketIOClient> clients_of_user(String uid) {
        List<SocketIOClient> l = new ArrayList<>();
        for (SocketIOClient x : io.getAllClients()) if (uid != null && uid.equals(uid_of.get(x.getSessionId()))) l.add(x);
        return l;
    }

    List<SocketIOClient> clients_of_inst(String inst) {
        List<SocketIOClient> l = new ArrayList<>();
        for (SocketIOClient x : io.getAllClients()) if (inst != null && set(insts_of, x).contains(inst)) l.add(x);
        return l;
    }

    String partner_of(String inst) {
        for (Link l : st.links.values())
            if (l.status.matches("p|l")) {
                if (l.a_inst.equals(inst)) return l.b_inst;
                if (l.b_inst.equals(inst)) return l.a_inst;
            }
        return null;
    }

    static Set<String> set(Map<UUID, Set<String>> m, SocketIOClient c) {
        return m.computeIfAbsent(c.getSessionId(), k -> ConcurrentHashMap.newKeySet());
    }

    static String pick(Map<String, Object> m, String k, String def) { return m.containsKey(k) ? s(m, k) : def; }

    static String s(Map<String, Object> m, String k) { return m.get(k) == null ? "" : String.valueOf(m.get(k)); }

    static int num(Object o) { return Http_Handlers.parse_int(o == null ? "" : String.valueOf(o), 0); }
}
