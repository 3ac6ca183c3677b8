// Stand-in for the app's server (not available), for tests and the start command: the HTTP POST
// calls of the config, comm (/mlhandler) and pix (/ml_handler) servers. Every answer is computed
// from Backend_State; replies are the plain texts / JSON the app's callers parse.
package backend;

import backend.Backend_State.*;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;

public class Http_Handlers {

    static final ObjectMapper json = new ObjectMapper();
    final Backend_State st;
    final String node_base;
    Socket_Handlers sockets; // a host's prohibit removes the viewer from the live room

    Http_Handlers(Backend_State st, String node_base) {
        this.st = st;
        this.node_base = node_base;
    }

    /** One endpoint set: autocoding~name~rtmpPush~rtmpPlay~node~comm~pix~pixCdn. */
    String end_point_set(String id) {
        String h = st.http_base;
        return id + "~" + (id.equals("2") ? "dc_local" : "bc_local") + "~" + st.rtmp_base + "~" + st.rtmp_base + "~"
                + node_base + "~" + h + "~" + h + "~" + h;
    }

    /** path without the /mlhandler, /ml_handler or /e_d_p_handler/conf prefix. */
    String handle(String path, Map<String, String> p) throws Exception {
        synchronized (st) {
            switch (path) {
                case "gime_the_bc_end_points": return end_point_set("1");
                case "gime_the_dc_end_points": return end_point_set("2");
                case "gime_the_end_points_by_id": return end_point_set("2".equals(p.get("epid")) ? "2" : "1");
                case "end_p_confirm_usage": st.usage_confirmations.add(p.get("devuid") + "~" + p.get("end_p_uid")); return "done";
                case "users/p_u_db": {
                    User u = st.user_by_device(p.get("devuid"));
                    return u.uid + "~" + u.room_uid + "~" + u.coins + "~" + u.diamonds + "~" + u.room_name;
                }
                case "users/p_u_feed_bk": {
                    Rec f = st.rec(p.getOrDefault("usrid", ""), "");
                    f.rsn = p.getOrDefault("fbfling", "");
                    f.src = p.getOrDefault("fbsbjct", "");
                    f.text = p.getOrDefault("fbdecp", "");
                    st.feedbacks.add(f);
                    return "done";
                }
            }
            User me = st.user(p.containsKey("usrid") ? p.get("usrid") : p.get("uuid"));
            if (me == null) return "";
            return user_call(path, p, me);
        }
    }

    String user_call(String path, Map<String, String> p, User me) throws Exception {
        String lat = p.getOrDefault("last_lat", me.lat), lng = p.getOrDefault("last_long", me.lng);
        switch (path) {
            // ---- users ----
            case "users/p_u_usr_inf_db":
                me.name = p.getOrDefault("r_n_name", me.name);
                me.gender = p.getOrDefault("r_gndr", me.gender);
                me.dob = p.getOrDefault("r_dob", me.dob);
                me.email = p.getOrDefault("email", me.email);
                me.phone = p.getOrDefault("phnnbr", me.phone);
                return "done";
            case "users/p_u_agree_db": me.agreements.add(p.get("ag_type")); return "done";
            case "users/p_u_room_inf_db":
                me.room_name = p.getOrDefault("r_name", me.room_name);
                me.room_tag = p.getOrDefault("r_tag", me.room_tag);
                me.room_cat = p.getOrDefault("r_cat", me.room_cat);
                me.acc_guests = p.getOrDefault("r_a_l_r", me.acc_guests);
                return "done";
            case "users/g_u_c_bal": {
                User u = p.containsKey("usr_uid") ? st.user(p.get("usr_uid")) : me;
                return u == null ? "0" : String.valueOf(u.coins);
            }
            case "users/g_u_d_bal": return String.valueOf(me.diamonds);
            case "users/p_u_loc_db": me.lat = p.getOrDefault("last_lat", ""); me.lng = p.getOrDefault("last_long", ""); return "done";
            case "users/g_u_r_inst_inf": return json.writeValueAsString(inst_stats(me, st.room(p.get("r_inst_id")), p.get("perd")));
            case "users/g_u_cns_bal_cnvtd_to_mny": {
                double rate = Double.parseDouble(st.coin_rate);
                return String.format(Locale.US, "%.2f %s", me.coins * rate, st.currency) + "~" + me.coins + "~" + st.currency + "~" + st.coin_rate;
            }
            case "users/get_fltrd_vusrs": {
                List<User> l = new ArrayList<>();
                for (User u : st.users.values()) if (u != me && !st.is_blocked(me.uid, u.uid)) l.add(0, u);
                List<Object> out = new ArrayList<>();
                for (User u : page(l, p.get("l_l_id"), u -> u.uid)) {
                    Room r = st.live_instance_of(u.uid, "livefeeds");
                    out.add(o("autocoding", u.uid, "room_uid", u.room_uid, "dev_country", u.country, "user_live_status", status(u),
                            "user_full_name", u.name, "user_gender", u.gender, "itm_r_inst_id", r == null ? "0" : r.autocoding,
                            "itm_viewes_cnt", String.valueOf(views(u)), "itm_isfollowed", st.follows(me.uid, u.uid)));
                }
                return json.writeValueAsString(out);
            }
            case "users/g_u_b_i": return json.writeValueAsString(Collections.singletonList(profile(me, st.user(p.get("usr_uid")))));
            // ---- rooms ----
            case "rooms/get_live_r_sessions": {
                List<Room> l = visible(me, "livefeeds");
                if ("dist".equals(p.get("sorting_type")))
                    l.sort(Comparator.comparingDouble(r -> dist_key(lat, lng, r)));
                else l.sort((a, b) -> b.viewers_now.size() - a.viewers_now.size());
                return full_rooms(page(l, p.get("l_l_id"), r -> r.autocoding), lat, lng);
            }
            case "rooms/get_fltrd_r_insts": {
                String f = p.getOrDefault("fltr", ""), f1 = p.getOrDefault("fltrp1", "");
                List<Room> l = f.equals("vibo_channels") ? channels(me) : visible(me, "livefeeds");
                if (f.equals("by_category")) l.removeIf(r -> !r.r_categ.equalsIgnoreCase(f1));
                if (f.equals("by_country")) l.removeIf(r -> !r.country.equalsIgnoreCase(f1));
                if (f.equals("hot_live")) hot(l);
                return full_rooms(page(l, p.get("l_l_id"), r -> r.autocoding), lat, lng);
            }
            case "rooms/g_r_b_i": return json.writeValueAsString(Collections.singletonList(room_by_id(st.room(p.get("r_inst_id")), lat, lng)));
            case "rooms/check_if_m_following_z_user": {
                String to = followee(p);
                return to != null && st.follows(me.uid, to) ? "y" : "n";
            }
            case "rooms/push_rm_to_my_fav_lst": {
                String to = followee(p);
                if (to == null || to.equals(me.uid) || st.user(to) == null) return "err";
                if (st.follows(me.uid, to)) return "ali";
                Rec f = st.add_follow(me.uid, to);
                f.src = p.getOrDefault("roomkey", "");
                f.inst = p.getOrDefault("r_inst_id", "");
                Room r = st.room(f.inst);
                if (r != null && r.uuid.equals(to)) r.new_followers++;
                return "ins";
            }
            case "rooms/redeem_a_live_gu_inst": {
                Room g = st.room(p.get("rid"));
                if (g == null || !g.live() || !g.uuid.equals(me.uid) || st.room(g.host_inst) == null) return "err";
                if (g.redeemed) return "done";
                int price = Integer.parseInt(g.guest_price);
                if (!st.debit(me.uid, price)) return "no_bal";
                Room host = st.room(g.host_inst);
                st.user(host.uuid).coins += price;
                host.coins += price;
                g.redeemed = true;
                return "done";
            }
            case "rooms/g_lst_of_rm_audnces": {
                Room r = st.room(p.get("r_inst_id"));
                List<Object> out = new ArrayList<>();
                if (r != null) for (String v : r.viewers_now) {
                    User u = st.user(v);
                    if (u != null && !v.equals(r.uuid)) out.add(o("autocoding", v, "full_name", u.name));
                }
                return json.writeValueAsString(out);
            }
            case "rooms/unlock_a_room_inst": {
                Room r = st.room(p.get("r_inst_id"));
                if (r == null || !r.live()) return "err";
                if (r.unlock_price > 0 && !r.unlocked.contains(me.uid) && !r.uuid.equals(me.uid)) {
                    if (!st.debit(me.uid, r.unlock_price)) return "no_bal";
                    st.user(r.uuid).coins += r.unlock_price;
                    r.coins += r.unlock_price;
                    r.unlocked.add(me.uid);
                }
                return "unlk_dn" + r.autocoding;
            }
            case "rooms/check_if_unlocked": {
                Room r = st.room(p.get("r_inst_id"));
                return r != null && (r.unlock_price <= 0 || r.unlocked.contains(me.uid) || r.uuid.equals(me.uid)) ? "1" : "0";
            }
            case "rooms/g_u_c_bal_b_rid": {
                Room r = st.room(p.get("rid"));
                return r == null ? "0" : String.valueOf(r.coins);
            }
            case "rooms/a_a_sc_trans": {
                Rec n = st.rec(me.uid, p.getOrDefault("t_usrid", ""));
                n.inst = p.getOrDefault("r_inst_id", "");
                n.src = "a_a_sc_trans";
                st.pushes.add(n);
                return "done";
            }
            case "rooms/f_n_dc": return next_direct_call(me, p);
            case "rooms/f_n_dc_conf_or_rels": {
                Link l = st.links.get(p.get("str__id"));
                if (l == null) return "err";
                l.status = "l".equals(p.get("str_cl_sts")) ? "l" : "cf";
                return "done";
            }
            // ---- featured, categories, help ----
            case "c_loader/g_cats_lst": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> c : st.categories) {
                    Map<String, Object> m = new LinkedHashMap<>(c);
                    m.put("cpic", st.http_base + c.get("cpic"));
                    out.add(m);
                }
                return json.writeValueAsString(out);
            }
            case "c_loader/g_fichrd_prt_rcntly_jind": {
                List<Object> out = new ArrayList<>();
                List<User> l = new ArrayList<>(st.users.values());
                Collections.reverse(l);
                for (User u : l)
                    if (u != me && !st.is_blocked(me.uid, u.uid) && out.size() < 20) out.add(o("autocoding", u.uid, "full_name", u.name));
                return json.writeValueAsString(out);
            }
            case "c_loader/g_za_haut_laiv":
            case "c_loader/get_live_r_sessions_for_Widgt": {
                List<Room> l = visible(me, "livefeeds");
                hot(l);
                return short_rooms(l.subList(0, Math.min(20, l.size())));
            }
            case "c_loader/g_veebo_chanals": return short_rooms(channels(me));
            case "c_loader/g_hlp_videos": return json.writeValueAsString(st.help_videos);
            // ---- my lists, reports, settings ----
            case "mine_dz/g_mn_flls": return records(me, st.follows, p.get("l_l_id"), true);
            case "mine_dz/g_mn_fllrs": return records(me, st.follows, p.get("l_l_id"), false);
            case "mine_dz/g_mn_blk_lst": return records(me, st.blocks, p.get("l_l_id"), true);
            case "mine_dz/remoove_from_my_fav_lst": {
                String id = p.getOrDefault("r_fllw_id", ""), to = p.getOrDefault("str_usr_id", "");
                st.follows.removeIf(f -> (f.id.equals(id) && (f.from.equals(me.uid) || f.to.equals(me.uid)))
                        || (id.isEmpty() && f.from.equals(me.uid) && f.to.equals(to)));
                return "done";
            }
            case "mine_dz/remoove_from_my_blk_lst":
                st.blocks.removeIf(b -> b.id.equals(p.get("r_blk_id")) && b.from.equals(me.uid));
                return "done";
            case "mine_dz/phbt_a_usr_f":
            case "mine_dz/rpt_a_usr_f_rsn": {
                String to = p.getOrDefault("r_u_id", "");
                if (st.user(to) == null) return "err";
                Rec r = path.endsWith("phbt_a_usr_f") ? st.add_block(me.uid, to) : st.rec(me.uid, to);
                Room live = path.endsWith("phbt_a_usr_f") ? st.live_instance_of(me.uid, "livefeeds") : null;
                if (live != null) sockets.kick(live.autocoding, to);
                r.rsn = p.getOrDefault("rsn", "");
                r.src = p.getOrDefault("r_srouce", "");
                r.inst = p.getOrDefault("r_inst", "");
                if (path.endsWith("rpt_a_usr_f_rsn")) st.reports.add(r);
                return "done";
            }
            case "mine_dz/rpt_a_lve_gust_rsn": {
                Rec r = st.rec(me.uid, "");
                r.rsn = p.getOrDefault("rsn", "");
                r.inst = p.getOrDefault("r_inst", "");
                st.guest_close_reasons.add(r);
                return "done";
            }
            case "mine_dz/snd_za_scnd_br": {
                String code = p.getOrDefault("vsvccders", "");
                if (!st.qr_codes.contains(code)) return "nf";
                me.scanned_code = code;
                return "done";
            }
            case "mine_dz/chk_mii_prof_sttaus": {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String k : new String[]{"GO_LIVE_STATUS", "GO_RANDOM_CALLS_STATUS", "WATCHING_A_ROOM_STATUS",
                        "REPORTING_A_USER_STATUS", "WATCHING_A_PROFILE_STATUS", "COMMENTING_A_ROOM_STATUS", "SENDING_A_GIFT_STATUS",
                        "FOLLOW_A_USER_STATUS", "GET_MORE_DIAMONDS_STATUS", "SENDING_A_FEEDBACK_STATUS", "QUICK_FIX_ADMIN_MESSAGE"})
                    m.put(k, me.rule_flags.getOrDefault(k, "OK"));
                m.put("c_dwn_val", me.c_dwn_val);
                return json.writeValueAsString(Collections.singletonList(m));
            }
            case "mine_dz/chk_za_regarge_sengs": return st.recharge_settings;
            // ---- private messages ----
            case "chts/g_za_sms_prc": return String.valueOf(st.msg_price);
            case "chts/submit_msg_to_peer":
            case "chts/submit_msg_to_peer_with_ack": return submit_msg(me, p, path.endsWith("_with_ack"));
            case "chts/git_conv_chts": {
                List<Object> out = new ArrayList<>();
                String dst = p.getOrDefault("dst_uuid", ""), autc = p.get("dst_autc");
                for (Message m : st.messages.values())
                    if (autc != null ? m.id.equals(autc) && party(m, me.uid)
                            : !m.deleted_for.contains(me.uid) && party(m, me.uid) && party(m, dst)) {
                        if (m.to.equals(me.uid)) m.read = true;
                        out.add(msg_json(m));
                    }
                return json.writeValueAsString(out);
            }
            case "chts/kill_conv_chts":
                for (Message m : st.messages.values())
                    if (party(m, me.uid) && party(m, p.getOrDefault("dst_uuid", ""))) m.deleted_for.add(me.uid);
                st.push_chat(me.uid, "cht_rmvd", "", "");
                return "done";
            case "chts/git_ltst_msgs": {
                Map<String, Message> last = new LinkedHashMap<>();
                for (Message m : st.messages.values())
                    if (party(m, me.uid) && !m.deleted_for.contains(me.uid)) {
                        String peer = m.from.equals(me.uid) ? m.to : m.from;
                        last.remove(peer);
                        last.put(peer, m);
                    }
                List<Object> out = new ArrayList<>();
                for (Message m : last.values()) out.add(0, msg_json(m));
                return json.writeValueAsString(out);
            }
            case "chts/gmuchtcnt": {
                int n = 0;
                for (Message m : st.messages.values()) if (m.to.equals(me.uid) && !m.read && !m.deleted_for.contains(me.uid)) n++;
                return String.valueOf(n);
            }
            case "chts/git_msg_frm_peer": {
                Message m = st.messages.get(p.get("msg_uid"));
                return json.writeValueAsString(m != null && party(m, me.uid) ? Collections.singletonList(msg_json(m)) : Collections.emptyList());
            }
            // ---- other comm paths ----
            case "srchengine/get_se_qr_by_parms": {
                String q = URLDecoder.decode(p.getOrDefault("srchq", ""), "UTF-8").trim().toLowerCase();
                List<Object> out = new ArrayList<>();
                if (!q.isEmpty()) for (User u : st.users.values())
                    if (u != me && !st.is_blocked(me.uid, u.uid) && (u.uid.equals(q) || u.name.toLowerCase().contains(q)))
                        out.add(search_item(u.uid, u, me));
                return json.writeValueAsString(out);
            }
            case "c_pusher/wakop_mi_faulauwrs_b_psh":
                for (Rec f : st.follows)
                    if (f.to.equals(me.uid)) {
                        Rec n = st.rec(me.uid, f.from);
                        n.inst = p.getOrDefault("r_inst", "");
                        n.src = "live";
                        st.pushes.add(n);
                    }
                return "done";
            case "c_poper/p_u_stss_t_db": me.dev_status = p.getOrDefault("sts_status", ""); return "done";
            // ---- pix server ----
            case "users/p_u_prof_pic_db": {
                byte[] png = decode(p.getOrDefault("b64", ""));
                for (String f : new String[]{"tl", "thumb", "sav"})
                    if (png == null) st.files.remove("/ml_cdn/" + me.uid + "/" + f + ".png");
                    else st.files.put("/ml_cdn/" + me.uid + "/" + f + ".png", png);
                return "done";
            }
            case "users/chk__if_exsst_p_u_prof_pic_db": return st.files.containsKey("/ml_cdn/" + me.uid + "/tl.png") ? "y" : "n";
            case "rooms/p_u_prof_act_sess_pic": {
                byte[] png = decode(p.getOrDefault("b64", ""));
                if (png != null) st.files.put("/ml_cdn/" + me.uid + "/cover_" + p.getOrDefault("bin_type", "") + ".png", png);
                return "done";
            }
            case "gifts/g_gfts_lst": return json.writeValueAsString(st.gifts);
        }
        return "";
    }

    // ---- rooms ----

    List<Room> visible(User me, String grp) {
        List<Room> l = new ArrayList<>();
        for (Room r : st.rooms.values())
            if (r.live() && !r.suspended && r.r_grp.equals(grp) && !r.uuid.equals(me.uid) && !st.is_blocked(me.uid, r.uuid)
                    && !("1".equals(r.excpt2) && r.country.equalsIgnoreCase(me.country))) l.add(r);
        Collections.reverse(l); // newest first
        return l;
    }

    List<Room> channels(User me) {
        Set<String> vb = new HashSet<>();
        for (Map<String, Object> c : st.categories) if ("vb".equals(c.get("cat_section"))) vb.add((String) c.get("cn"));
        List<Room> l = visible(me, "livefeeds");
        l.removeIf(r -> !vb.contains(r.r_categ));
        return l;
    }

    void hot(List<Room> l) {
        l.sort((a, b) -> (b.viewers_now.size() * 10 + b.likes_c + b.gifts_c) - (a.viewers_now.size() * 10 + a.likes_c + a.gifts_c));
    }

    double dist_key(String lat, String lng, Room r) {
        double d = Backend_State.km(lat, lng, r.lat, r.lng);
        return d < 0 ? Double.MAX_VALUE : d;
    }

    Map<String, Object> full_room(Room r, String lat, String lng) {
        return o("autocoding", r.autocoding, "uuid", r.uuid, "room_title", r.room_title, "room_uid", r.room_uid,
                "r_acc_l_r", r.r_acc_l_r, "r_aud_oly", r.is_audio_only, "r_categ", r.r_categ, "r_grp", r.r_grp,
                "r_inst_country", r.country, "r_inst_end_points_node", r.node, "r_inst_end_stamp", r.end == 0 ? "" : stamp(r.end),
                "r_inst_ip", r.ip, "r_inst_lat", r.lat, "r_inst_lng", r.lng, "r_inst_scope", "public",
                "r_inst_start_stamp", stamp(r.start), "r_tag", r.r_tag, "r_inst_live_guest_share", r.guest_share,
                "r_inst_live_guest_diamonds_to_accept", r.guest_price, "r_inst_live_guest_minimum_seconds_to_redeem", r.guest_min_secs,
                "r_inst_live_guest_diamonds_to_go_private", r.private_price, "r_i_down_pi", r.down_pi, "r_i_on_since", on_since(r),
                "r_inst_viewers_c", String.valueOf(r.viewers_now.size()), "r_inst_likes_c", String.valueOf(r.likes_c),
                "r_inst_dist", Backend_State.distance(lat, lng, r.lat, r.lng), "related_insts", related(r), "excpt1", r.excpt1,
                "excpt2", r.excpt2, "r_inst_external_lnk", r.external_lnk, "r_inst_amnt_to_unlock", r.unlock_price);
    }

    Map<String, Object> room_by_id(Room r, String lat, String lng) {
        if (r == null) return o("autocoding", "0");
        Map<String, Object> m = full_room(r, lat, lng);
        User u = st.user(r.uuid);
        m.put("is_audio_only", r.is_audio_only);
        m.put("user_name", u.name);
        m.put("user_age", Backend_State.age(u.dob));
        m.put("r_i_country_code", r.country);
        if (!r.live() || r.suspended) m.put("autocoding", "0");
        return m;
    }

    /** The guest instances running on a host instance, as "slot:instance," text. */
    String related(Room r) {
        StringBuilder b = new StringBuilder();
        for (Room g : st.rooms.values()) if (g.live() && r.autocoding.equals(g.host_inst)) b.append(g.slot).append(':').append(g.autocoding).append(',');
        return b.toString();
    }

    String full_rooms(List<Room> l, String lat, String lng) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Room r : l) out.add(full_room(r, lat, lng));
        return json.writeValueAsString(out);
    }

    String short_rooms(List<Room> l) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Room r : l) {
            User u = st.user(r.uuid);
            out.add(o("autocoding", r.autocoding, "uuid", r.uuid, "room_uid", r.room_uid, "room_title", r.room_title,
                    "r_inst_start_stamp", stamp(r.start), "r_i_on_since", on_since(r), "r_inst_country", r.country, "r_tag", r.r_tag,
                    "r_categ", r.r_categ, "user_name", u.name, "user_age", Backend_State.age(u.dob),
                    "r_inst_viewers_c", String.valueOf(r.viewers_now.size()), "r_inst_external_lnk", r.external_lnk,
                    "r_inst_amnt_to_unlock", r.unlock_price));
        }
        return json.writeValueAsString(out);
    }

    List<Object> inst_stats(User me, Room r, String perd) {
        if (r == null) return Collections.emptyList();
        long since = System.currentTimeMillis() - parse_int(perd, 24) * 3600_000L;
        int p_viewers = 0, p_fans = 0, p_level = 0;
        for (Room x : st.rooms.values())
            if (x.uuid.equals(r.uuid) && x.start >= since) {
                p_viewers += x.viewers_all.size();
                p_level += level_sum(x);
            }
        for (Rec f : st.follows) if (f.to.equals(r.uuid) && f.stamp >= since) p_fans++;
        long secs = ((r.end == 0 ? System.currentTimeMillis() : r.end) - r.start) / 1000;
        return Collections.singletonList(o("user_inst_uid", r.uuid,
                "is_followed", me.uid.equals(r.uuid) || st.follows(me.uid, r.uuid) ? "y" : "n", "inst_r_title", r.room_title,
                "inst_duration", String.format(Locale.US, "%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60),
                "inst_all_viewers_count", String.valueOf(r.viewers_all.size()), "inst_online_viewers_count", String.valueOf(r.viewers_now.size()),
                "inst_level_sum", String.valueOf(level_sum(r)), "inst_gifts_count", String.valueOf(r.gifts_c),
                "inst_hearts_count", String.valueOf(r.likes_c), "inst_chats_count", String.valueOf(r.chats_c),
                "inst_followers_count", String.valueOf(r.new_followers), "inst_coins_balance", String.valueOf(r.coins),
                "user_insts_period_viewer", String.valueOf(p_viewers), "user_insts_period_fans", String.valueOf(p_fans),
                "user_insts_period_level", String.valueOf(p_level), "r_inst_admin_action_memo", r.memo));
    }

    int level_sum(Room r) {
        int s = 0;
        for (String v : r.viewers_all) if (st.user(v) != null) s += st.user(v).level;
        return s;
    }

    // ---- users ----

    String status(User u) {
        return st.live_instance_of(u.uid, "livefeeds") != null || st.live_instance_of(u.uid, "diredcall") != null ? "online" : "offline";
    }

    int views(User u) {
        int n = 0;
        for (Room r : st.rooms.values()) if (r.uuid.equals(u.uid)) n += r.viewers_all.size();
        return n;
    }

    Map<String, Object> profile(User me, User u) {
        if (u == null) return o("autocoding", "0");
        Room live = st.live_instance_of(u.uid, "livefeeds"), dc = st.live_instance_of(u.uid, "diredcall");
        List<String> fans = new ArrayList<>(u.fans.keySet());
        fans.sort((a, b) -> u.fans.get(b) - u.fans.get(a));
        return o("autocoding", u.uid, "user_full_name", u.name, "user_room_name", u.room_name.isEmpty() ? u.name : u.room_name,
                "room_uid", u.room_uid, "dev_country", u.country, "user_zod", Backend_State.zodiac(u.dob), "user_bio", u.bio,
                "user_gender", u.gender, "user_age", Backend_State.age(u.dob),
                "itm_r_inst_id", live == null ? "0" : live.autocoding, "itm_r_r_c_inst_id", dc == null ? "0" : dc.autocoding,
                "itm_isfollowed", st.follows(me.uid, u.uid),
                "u_statistics", o("u_lks_cnt", String.valueOf(u.likes), "u_cns_bal", String.valueOf(u.coins),
                        "u_diam_bal", String.valueOf(u.diamonds), "u_lvl", String.valueOf(u.level),
                        "u_top_fans", fans.subList(0, Math.min(3, fans.size()))));
    }

    Map<String, Object> search_item(String id, User u, User me) {
        Room r = st.live_instance_of(u.uid, "livefeeds");
        return o("itm_autocoding", id, "itm_uid", u.uid, "itm_name", u.name, "itm_status", status(u),
                "itm_r_inst_id", r == null ? "0" : r.autocoding, "itm_room_uuid", u.room_uid, "itm_gender", u.gender,
                "itm_level", String.valueOf(u.level), "itm_country", u.country, "itm_isfollowed", st.follows(me.uid, u.uid),
                "itm_viewes_cnt", String.valueOf(views(u)), "itm_isfollower", st.follows(u.uid, me.uid));
    }

    /** Follow or block records as search items: mine (I am "from") or, for mine=false, those towards me. */
    String records(User me, List<Rec> list, String l_l_id, boolean mine) throws Exception {
        List<Rec> l = new ArrayList<>();
        for (Rec f : list) if ((mine ? f.from : f.to).equals(me.uid)) l.add(0, f);
        List<Object> out = new ArrayList<>();
        for (Rec f : page(l, l_l_id, f -> f.id)) {
            User u = st.user(mine ? f.to : f.from);
            if (u != null) out.add(search_item(f.id, u, me));
        }
        return json.writeValueAsString(out);
    }

    String followee(Map<String, String> p) {
        if (p.containsKey("to_usr_id")) return p.get("to_usr_id");
        Room r = st.room(p.get("r_inst_id"));
        return r == null ? null : r.uuid;
    }

    // ---- direct calls ----

    String next_direct_call(User me, Map<String, String> p) {
        Room mine = st.room(p.get("cr_dc_id"));
        if (mine == null || !mine.live() || !mine.uuid.equals(me.uid) || linked(mine.autocoding)) return "";
        String g = p.getOrDefault("gfltr", "").trim().toLowerCase();
        Set<String> cs = new HashSet<>();
        for (String c : p.getOrDefault("cfltr", "").split(",")) if (!c.trim().isEmpty()) cs.add(c.trim().toUpperCase());
        boolean ex1 = "true".equals(p.get("excpt1")), ex2 = "true".equals(p.get("excpt2"));
        for (Room r : st.rooms.values()) {
            User u = st.user(r.uuid);
            if (!r.live() || r.suspended || !r.r_grp.equals("diredcall") || r.uuid.equals(me.uid) || linked(r.autocoding)
                    || st.is_blocked(me.uid, r.uuid) || released(mine.autocoding, r.autocoding)) continue;
            if (!g.isEmpty() && !g.equals("both") && !u.gender.toLowerCase().startsWith(g.substring(0, 1))) continue; // "Both": any gender
            if (!cs.isEmpty() && cs.contains(u.country.toUpperCase()) == ex1) continue;
            if ((ex2 || "1".equals(r.excpt2)) && u.country.equalsIgnoreCase(me.country)) continue;
            if (!st.debit(me.uid, ((g.isEmpty() ? 0 : 1) + (cs.isEmpty() ? 0 : 1)) * st.filter_price)) return "";
            Link l = new Link();
            l.id = st.next_id();
            l.a_inst = mine.autocoding;
            l.b_inst = r.autocoding;
            st.links.put(l.id, l);
            return l.id + "~" + r.autocoding;
        }
        return "";
    }

    boolean linked(String inst) {
        for (Link l : st.links.values())
            if ((l.a_inst.equals(inst) || l.b_inst.equals(inst)) && (l.status.equals("p") || l.status.equals("l"))) return true;
        return false;
    }

    boolean released(String a, String b) {
        for (Link l : st.links.values())
            if (l.status.equals("cf") && ((l.a_inst.equals(a) && l.b_inst.equals(b)) || (l.a_inst.equals(b) && l.b_inst.equals(a)))) return true;
        return false;
    }

    // ---- messages ----

    String submit_msg(User me, Map<String, String> p, boolean ack) {
        User to = st.user(p.get("t_id"));
        if (to == null || to == me) return "err";
        if (st.is_blocked(me.uid, to.uid)) return "blk";
        String type = p.getOrDefault("msgtpy", ""), text = p.getOrDefault("msg", "");
        int cost = st.msg_price, count = 0;
        Map<String, Object> gift = null;
        if (type.equals("gift")) {
            String[] gc = text.split(",", -1);
            gift = st.gift(gc[0]);
            count = parse_int(gc.length > 1 ? gc[1] : "", 0);
            if (gift == null || count < 1) return "err";
            cost += Integer.parseInt((String) gift.get("g_raw_price")) * count;
        }
        byte[] photo = type.equals("photo") ? decode(text) : null;
        if (type.equals("photo") && photo == null) return "err";
        if (me.diamonds < cost) return "no_bal";
        st.debit(me.uid, st.msg_price);
        Message m = st.add_message(me.uid, to.uid, text);
        m.type = type;
        m.reply_to = p.getOrDefault("msg_rep_f_id", "0");
        if (gift != null) {
            st.send_gift(me.uid, (String) gift.get("autocoding"), count, to.uid, "");
            m.text = st.http_base + gift.get("d_link") + gift.get("g_name");
        }
        if (photo != null) {
            st.files.put("/ml_cdn/chts/" + m.id + ".png", photo);
            m.text = st.http_base + "/ml_cdn/chts/" + m.id + ".png";
        }
        st.push_message(m);
        return ack ? "ins~" + m.id : "ins";
    }

    boolean party(Message m, String uid) { return m.from.equals(uid) || m.to.equals(uid); }

    Map<String, Object> msg_json(Message m) {
        String a = m.from.compareTo(m.to) < 0 ? m.from : m.to, b = a.equals(m.from) ? m.to : m.from;
        return o("autocoding", m.id, "c_uuid", a + "_" + b, "c_from_uuid", m.from, "c_msg_to_uuid", m.to, "c_msg_text", m.text,
                "c_msg_stamp", stamp(m.stamp), "c_msg_from_country", m.country, "c_msg_from_ip", m.ip, "c_msg_isb", m.isb,
                "c_msg_repl_tou", m.reply_to, "c_msg_sen_name", m.sender_name, "c_msg_type", m.type);
    }

    // ---- small helpers ----

    static byte[] decode(String b64) {
        try {
            return b64.trim().isEmpty() ? null : Base64.getMimeDecoder().decode(b64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static <T> List<T> page(List<T> items, String l_l_id, Function<T, String> id) {
        int from = 0;
        if (l_l_id != null && !l_l_id.isEmpty()) {
            from = items.size();
            for (int i = 0; i < items.size(); i++) if (id.apply(items.get(i)).equals(l_l_id)) from = i + 1;
        }
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + 20)));
    }

    static int parse_int(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String stamp(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t)); }

    static String on_since(Room r) {
        long min = ((r.end == 0 ? System.currentTimeMillis() : r.end) - r.start) / 60000;
        return min < 60 ? min + " min" : (min / 60) + " h";
    }

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
