package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend, written from the client's code: the in-memory store of typed
 * records (server-made ids, createdAt in seconds, a strictly rising delta stamp, tombstones), the
 * task rules, the rendering of each record for one viewer, and the collections that read, subscribe,
 * deltaSubscribe and more are served from. Callers hold the store's lock.
 */
final class Store {

    static final ObjectMapper JSON = new ObjectMapper();
    static final String IMAGE_URL = "http://localhost:" + StandInServer.HTTP_PORT + "/images/";

    /** Common part of every record; delta changes on every touch, deleted marks a tombstone. */
    static class Rec {
        String id;
        long seq;
        long createdAt;
        long updatedAt;
        long delta;
        boolean deleted;
    }

    static final class User extends Rec {
        String countryCode;
        String phone;
        String fullName = "";
        Image avatar;
        final List<String> tokens = new ArrayList<>();
        JsonNode device;
        boolean signedIn;
        boolean newUser;
        final List<OrgMember> orgMembers = new ArrayList<>();
        final List<GroupMember> groupMembers = new ArrayList<>();
    }

    static final class AccessCode extends Rec {
        String phoneKey;
        String code;
        long expiresAt;
    }

    static final class Org extends Rec {
        String name;
        String phone = "";
        final List<OrgMember> members = new ArrayList<>();
    }

    static final class OrgMember extends Rec {
        Org org;
        User user;
        String invitedBy = "";
        String title = "";
        boolean admin;
    }

    static final class Group extends Rec {
        Org org;
        String name = "";
        String code = "";
        int type;
        final List<GroupMember> members = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
    }

    static final class GroupMember extends Rec {
        Group group;
        User user;
        String invitedBy = "";
        boolean admin;
        boolean write = true;
        boolean read = true;
        boolean visible = true;
    }

    static final class Message extends Rec {
        Group group;
        User from;
        int type;
        String text = "";
        List<Img> images = new ArrayList<>();
        List<String> assignees = new ArrayList<>();
        Message originalMessage;
        Receipt originalReceipt;
        final List<Receipt> receipts = new ArrayList<>();
    }

    static final class Receipt extends Rec {
        Message message;
        User user;
        int action;
        List<Img> images = new ArrayList<>();
    }

    static final class Image extends Rec {
        User owner;
        byte[] original;
        byte[] thumb150;
        byte[] thumb300;
    }

    /** An image attached to a message or receipt: a stored image, or a foreign URL kept as given. */
    static final class Img {
        Image image;
        String url;
        String caption;
    }

    /** One subscription of one socket: its collection, its viewer and the ids it has been sent. */
    static final class Sub {
        final String id;
        final JsonNode collection;
        final User viewer;
        final Set<String> sent = new HashSet<>();

        Sub(String id, JsonNode collection, User viewer) {
            this.id = id;
            this.collection = collection;
            this.viewer = viewer;
        }
    }

    final Map<String, Rec> records = new LinkedHashMap<>();
    final Set<Rec> dirty = new LinkedHashSet<>();
    private long lastDelta;
    private long counter;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    long currentDelta() {
        return lastDelta;
    }

    /** Millisecond-valued and strictly rising, even for changes within one millisecond. */
    private long stamp() {
        lastDelta = Math.max(lastDelta + 1, System.currentTimeMillis());
        return lastDelta;
    }

    /** Gives the record a 24-hex id and its creation time, keeps it and marks it changed. */
    <T extends Rec> T add(T rec) {
        rec.seq = ++counter;
        rec.createdAt = now();
        rec.id = String.format("%08x%016x", rec.createdAt, rec.seq);
        records.put(rec.id, rec);
        touch(rec);
        return rec;
    }

    void touch(Rec rec) {
        rec.delta = stamp();
        rec.updatedAt = now();
        dirty.add(rec);
    }

    void delete(Rec rec) {
        rec.deleted = true;
        touch(rec);
    }

    /** A user's change shows in their memberships (counters, profile) and in their groups. */
    void touchUser(User user) {
        touch(user);
        for (OrgMember om : user.orgMembers) if (!om.deleted) touch(om);
        for (GroupMember gm : user.groupMembers) {
            if (!gm.deleted) {
                touch(gm);
                touch(gm.group);
            }
        }
    }

    /** A task's change moves the counters of its sender and assignees and the group's metadata. */
    void touchTask(Message task) {
        touch(task.group);
        touchUser(task.from);
        for (String id : task.assignees) {
            User user = get(User.class, id);
            if (user != null) touchUser(user);
        }
    }

    <T extends Rec> T get(Class<T> kind, String id) {
        Rec rec = id == null ? null : records.get(id);
        return kind.isInstance(rec) && !rec.deleted ? kind.cast(rec) : null;
    }

    <T extends Rec> List<T> all(Class<T> kind) {
        List<T> list = new ArrayList<>();
        for (Rec rec : records.values()) if (kind.isInstance(rec)) list.add(kind.cast(rec));
        return list;
    }

    static <T extends Rec> List<T> live(List<T> list) {
        List<T> result = new ArrayList<>();
        for (T rec : list) if (!rec.deleted) result.add(rec);
        return result;
    }

    OrgMember orgMember(Org org, User user) {
        if (org == null || user == null) return null;
        for (OrgMember om : user.orgMembers) if (!om.deleted && om.org == org) return om;
        return null;
    }

    GroupMember groupMember(Group group, User user) {
        if (group == null || user == null) return null;
        for (GroupMember gm : user.groupMembers) if (!gm.deleted && gm.group == group) return gm;
        return null;
    }

    /** Phones are kept as country code and national digits; a national number may carry the code. */
    static String phoneKey(String countryCode, String phone) {
        String cc = countryCode == null ? "" : countryCode.replaceAll("\\D", "");
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        if (digits.length() > 10 && digits.startsWith(cc)) digits = digits.substring(cc.length());
        return cc + "-" + digits;
    }

    User userByPhone(String countryCode, String phone) {
        String key = phoneKey(countryCode, phone);
        for (User user : all(User.class)) {
            if (!user.deleted && key.equals(phoneKey(user.countryCode, user.phone))) return user;
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Task rules

    /** Receipts replayed in order: done adds the user, undo done removes them (the sender's clears all). */
    static List<String> doneAssignees(Message m) {
        List<String> done = new ArrayList<>();
        for (Receipt r : m.receipts) {
            if (r.action == 3) {
                done.add(r.user.id);
            } else if (r.action == 8) {
                if (r.user == m.from) done.clear();
                else done.remove(r.user.id);
            }
        }
        return done;
    }

    static boolean closed(Message task, List<String> done) {
        return done.contains(task.from.id);
    }

    static boolean openFor(Message task, List<String> done, String userId) {
        return task.assignees.contains(userId) && !closed(task, done) && !done.contains(userId);
    }

    /** Open-sent as the client counts it: not open for the sender themself, not closed, not all done. */
    static boolean openSent(Message task, List<String> done, String userId) {
        return task.from.id.equals(userId) && !openFor(task, done, userId) && !closed(task, done)
                && done.size() < task.assignees.size();
    }

    static boolean open(Message task, List<String> done) {
        return !closed(task, done) && done.size() < task.assignees.size();
    }

    /** sent, open sent, mine and open mine, over the user's groups or over one group. */
    int[] taskCounters(User user, Group only) {
        int[] c = new int[4];
        for (GroupMember gm : user.groupMembers) {
            if (gm.deleted || gm.group.deleted || (only != null && gm.group != only)) continue;
            for (Message m : gm.group.messages) {
                if (m.deleted || m.type != 3) continue;
                List<String> done = doneAssignees(m);
                if (m.from == user) c[0]++;
                if (openSent(m, done, user.id)) c[1]++;
                if (m.assignees.contains(user.id)) c[2]++;
                if (openFor(m, done, user.id)) c[3]++;
            }
        }
        return c;
    }

    /** Messages of the group not from the user that the user has no receipt on (hidden ones excepted). */
    int newMessageCount(Group group, User user) {
        int count = 0;
        for (Message m : group.messages) {
            if (m.deleted || m.from == user) continue;
            if (m.type == 4 && m.originalReceipt != null && m.originalReceipt.action == 2) continue;
            boolean seen = false;
            for (Receipt r : m.receipts) if (r.user == user) seen = true;
            if (!seen) count++;
        }
        return count;
    }

    // ------------------------------------------------------------------------------------------
    // Rendering, per viewer

    static void putCounters(ObjectNode o, int[] c) {
        o.put("sentTaskCount", c[0]);
        o.put("openSentTaskCount", c[1]);
        o.put("myTaskCount", c[2]);
        o.put("myOpenTaskCount", c[3]);
    }

    ObjectNode member(User u) {
        ObjectNode o = JSON.createObjectNode();
        o.put("id", u.id);
        o.putObject("profile").put("fullName", u.fullName).put("hasAvatar", u.avatar != null);
        ObjectNode avatar = o.putObject("avatar");
        avatar.put("original", u.avatar == null ? null : IMAGE_URL + u.avatar.id + ".jpg");
        avatar.put("thumb150x150", u.avatar == null ? null : IMAGE_URL + u.avatar.id + "_150.jpg");
        o.put("type", 0);
        o.put("status", 0);
        o.put("visibility", 0);
        o.put("createdAt", u.createdAt);
        o.put("joinedAt", u.createdAt);
        o.put("updatedAt", u.updatedAt);
        o.put("accessedAt", u.updatedAt);
        o.put("delta", u.delta);
        putCounters(o, taskCounters(u, null));
        o.putObject("contact").put("phone", u.phone).put("countryCode", u.countryCode);
        return o;
    }

    /** The user as they see themselves: with token, device and the new-user flag. */
    ObjectNode self(User u) {
        ObjectNode o = member(u);
        o.put("accessToken", u.tokens.isEmpty() ? "" : u.tokens.get(u.tokens.size() - 1));
        o.put("newUser", u.newUser);
        if (u.device != null) o.set("device", u.device);
        return o;
    }

    ObjectNode organization(Org org, User viewer) {
        ObjectNode o = JSON.createObjectNode();
        o.put("id", org.id);
        o.put("name", org.name);
        o.put("logo", "");
        o.put("phone", org.phone);
        o.put("uniqueName", "");
        o.put("createdAt", org.createdAt);
        o.put("updatedAt", org.updatedAt);
        o.put("delta", org.delta);
        OrgMember om = orgMember(org, viewer);
        if (om != null) {
            ObjectNode m = o.putObject("organizationMembership");
            m.put("id", om.id);
            m.put("organization", org.id);
            m.put("user", viewer.id);
            m.put("invitedBy", om.invitedBy);
            m.put("invitedAt", om.createdAt);
            m.put("type", 0);
            m.put("typeUpdatedAt", om.createdAt);
            m.putObject("profile").put("title", om.title);
            m.putObject("permissions").put("admin", om.admin);
            m.put("delta", om.delta);
        }
        return o;
    }

    /** An element of the organizationMembership collection (the client's Invitation). */
    ObjectNode invitation(OrgMember om) {
        ObjectNode o = JSON.createObjectNode();
        o.put("id", om.id);
        o.put("organization", om.org.id);
        o.set("user", member(om.user));
        o.put("invitedBy", om.invitedBy);
        o.put("invitedAt", om.createdAt);
        o.putObject("profile").put("title", om.title);
        o.putObject("permissions").put("admin", om.admin);
        o.put("type", 0);
        o.put("createdAt", om.createdAt);
        o.put("delta", om.delta);
        return o;
    }

    ObjectNode permissions(GroupMember gm) {
        ObjectNode p = JSON.createObjectNode();
        p.put("admin", gm.admin).put("write", gm.write).put("read", gm.read);
        return p;
    }

    /** An element of the groupMembership collection (the client's GroupInvite). */
    ObjectNode groupInvite(GroupMember gm) {
        ObjectNode o = JSON.createObjectNode();
        o.put("id", gm.id);
        o.put("group", gm.group.id);
        o.set("user", member(gm.user));
        o.put("newMessageCount", newMessageCount(gm.group, gm.user));
        o.set("permissions", permissions(gm));
        o.put("invitedBy", gm.invitedBy);
        o.put("invitedAt", gm.createdAt);
        o.put("type", 0);
        o.put("visible", gm.visible);
        o.put("createdAt", gm.createdAt);
        o.put("delta", gm.delta);
        return o;
    }

    ObjectNode group(Group g, User viewer) {
        ObjectNode o = JSON.createObjectNode();
        o.put("id", g.id);
        o.put("name", g.name);
        o.put("logo", "");
        o.put("organization", g.org == null ? "" : g.org.id);
        o.put("code", g.code);
        o.put("status", 0);
        o.put("visibility", 0);
        o.put("type", g.type);
        o.put("createdAt", g.createdAt);
        o.put("updatedAt", g.updatedAt);
        o.put("delta", g.delta);
        GroupMember gm = groupMember(g, viewer);
        int unread = gm == null ? 0 : newMessageCount(g, viewer);
        o.put("newMessageCount", unread);
        if (gm != null) {
            ObjectNode m = o.putObject("groupMembership");
            m.put("id", gm.id);
            m.put("group", g.id);
            m.put("user", viewer.id);
            m.put("visible", gm.visible);
            m.put("type", 0);
            m.put("typeUpdatedAt", gm.createdAt);
            m.put("invitedBy", gm.invitedBy);
            m.put("invitedAt", gm.createdAt);
            m.set("permissions", permissions(gm));
            m.put("newMessageCount", unread);
            putCounters(m, taskCounters(viewer, g));
        }
        ObjectNode meta = o.putObject("metadata");
        List<Message> messages = live(g.messages);
        ArrayNode last = meta.putArray("lastMessages");
        for (int i = messages.size() - 1; i >= 0 && last.size() < 3; i--) last.add(lastMessage(messages.get(i)));
        ArrayNode members = meta.putArray("lastMembers");
        for (GroupMember each : live(g.members)) members.add(member(each.user));
        meta.put("memberCount", members.size());
        ArrayNode openTasks = meta.putArray("lastOpenTasks");
        int openCount = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.type == 3 && open(m, doneAssignees(m))) {
                if (openCount++ < 5) openTasks.add(message(m));
            }
        }
        meta.put("taskOpenCount", openCount);
        return o;
    }

    /** A group's last message, with the sender as an id. */
    ObjectNode lastMessage(Message m) {
        ObjectNode o = message(m);
        o.put("from", m.from.id);
        o.remove("lastReceipts");
        return o;
    }

    ObjectNode image(Img img) {
        ObjectNode o = JSON.createObjectNode();
        o.put("caption", img.caption == null ? "" : img.caption);
        if (img.image != null) {
            o.put("original", IMAGE_URL + img.image.id + ".jpg");
            o.put("thumb150x150", IMAGE_URL + img.image.id + "_150.jpg");
            o.put("thumb300x300", IMAGE_URL + img.image.id + "_300.jpg");
        } else {
            o.put("original", img.url).put("thumb150x150", img.url).put("thumb300x300", img.url);
        }
        return o;
    }

    ObjectNode message(Message m) {
        ObjectNode o = JSON.createObjectNode();
        o.put("id", m.id);
        o.put("group", m.group.id);
        o.set("from", member(m.from));
        o.put("type", m.type);
        o.put("text", m.text);
        ArrayNode images = o.putArray("images");
        for (Img img : m.images) images.add(image(img));
        ArrayNode assignees = o.putArray("assignees");
        for (String id : m.assignees) assignees.add(id);
        List<String> done = doneAssignees(m);
        ArrayNode doneArray = o.putArray("doneAssignees");
        for (String id : done) doneArray.add(id);
        o.putArray("users");
        o.put("parent", "");
        o.put("audio", 0);
        o.put("priority", 0);
        o.put("status", 0);
        o.put("editedAt", 0);
        o.put("createdAt", m.createdAt);
        o.put("scheduledAt", 0);
        o.put("updatedAt", m.updatedAt);
        o.put("delta", m.delta);
        Set<String> readers = new HashSet<>();
        Map<Integer, Integer> actions = new LinkedHashMap<>();
        ArrayNode lastReceipts = o.putArray("lastReceipts");
        for (Receipt r : m.receipts) {
            if (r.deleted) continue;
            if (r.action == 1 && r.user != m.from) readers.add(r.user.id);
            if (r.action != 1) lastReceipts.add(receipt(r));
            actions.merge(r.action, 1, Integer::sum);
        }
        o.put("readCount", readers.size());
        ObjectNode summary = o.putObject("receiptSummary");
        ArrayNode summaryActions = summary.putArray("actions");
        actions.forEach((action, count) -> summaryActions.addObject().put("action", action).put("count", count));
        int recipients = 0;
        for (GroupMember gm : live(m.group.members)) if (gm.user != m.from) recipients++;
        summary.put("recipientCount", recipients);
        if (m.originalMessage != null) o.set("originalMessage", message(m.originalMessage));
        if (m.originalReceipt != null) o.set("originalReceipt", receipt(m.originalReceipt));
        return o;
    }

    ObjectNode receipt(Receipt r) {
        ObjectNode o = JSON.createObjectNode();
        o.put("id", r.id);
        o.put("message", r.message.id);
        o.set("user", member(r.user));
        o.put("action", r.action);
        o.put("createdAt", r.createdAt);
        ArrayNode images = o.putArray("images");
        for (Img img : r.images) images.add(image(img));
        o.put("delta", r.delta);
        return o;
    }

    // ------------------------------------------------------------------------------------------
    // Collections: group, message, groupMembership, receipt, organizationMembership

    static Class<? extends Rec> kind(JsonNode collection) {
        switch (collection.path("type").asText()) {
            case "group": return Group.class;
            case "message": return Message.class;
            case "groupMembership": return GroupMember.class;
            case "receipt": return Receipt.class;
            case "organizationMembership": return OrgMember.class;
            default: return null;
        }
    }

    boolean matches(Rec rec, User viewer, JsonNode collection) {
        JsonNode filter = collection.path("filter");
        if (rec.deleted || viewer == null || !kind(collection).isInstance(rec)) return false;
        if (rec instanceof Group) {
            GroupMember gm = groupMember((Group) rec, viewer);
            return gm != null && gm.visible;
        }
        if (rec instanceof Message) {
            Message m = (Message) rec;
            if (m.group.deleted || groupMember(m.group, viewer) == null) return false;
            if (filter.has("group") && !filter.path("group").asText().equals(m.group.id)) return false;
            if (filter.has("type") && filter.path("type").asInt() != m.type) return false;
            // tasks across groups: only those the viewer sent or is assigned to
            return filter.has("group") || m.type != 3 || m.from == viewer || m.assignees.contains(viewer.id);
        }
        if (rec instanceof GroupMember) {
            GroupMember gm = (GroupMember) rec;
            return gm.group.id.equals(filter.path("group").asText()) && !gm.group.deleted
                    && groupMember(gm.group, viewer) != null;
        }
        if (rec instanceof Receipt) {
            Receipt r = (Receipt) rec;
            return r.message.id.equals(filter.path("message").asText()) && !r.message.deleted
                    && groupMember(r.message.group, viewer) != null;
        }
        OrgMember om = (OrgMember) rec;
        return om.org.id.equals(filter.path("organization").asText()) && !om.org.deleted
                && orgMember(om.org, viewer) != null;
    }

    ObjectNode render(Rec rec, User viewer) {
        if (rec instanceof Group) return group((Group) rec, viewer);
        if (rec instanceof Message) return message((Message) rec);
        if (rec instanceof GroupMember) return groupInvite((GroupMember) rec);
        if (rec instanceof Receipt) return receipt((Receipt) rec);
        return invitation((OrgMember) rec);
    }

    /** Every live record of the collection the viewer may see, oldest first. */
    List<Rec> query(JsonNode collection, User viewer) {
        List<Rec> result = new ArrayList<>();
        Class<? extends Rec> kind = kind(collection);
        if (kind == null) return result;
        for (Rec rec : records.values()) if (matches(rec, viewer, collection)) result.add(rec);
        result.sort(Comparator.comparingLong((Rec r) -> r.createdAt).thenComparingLong(r -> r.seq));
        return result;
    }

    /** The newest count (0 = all) of the given records not yet sent, returned oldest first. */
    ArrayNode page(Sub sub, List<Rec> candidates, int count) {
        List<Rec> chosen = new ArrayList<>();
        for (int i = candidates.size() - 1; i >= 0 && (count <= 0 || chosen.size() < count); i--) {
            if (!sub.sent.contains(candidates.get(i).id)) chosen.add(0, candidates.get(i));
        }
        ArrayNode result = JSON.createArrayNode();
        for (Rec rec : chosen) {
            result.add(render(rec, sub.viewer));
            sub.sent.add(rec.id);
        }
        return result;
    }

    /** Like subscribe, with nothing kept. */
    ArrayNode read(JsonNode collection, User viewer, int count) {
        return page(new Sub("", collection, viewer), query(collection, viewer), count);
    }

    ArrayNode subscribe(Sub sub, int count) {
        return page(sub, query(sub.collection, sub.viewer), count);
    }

    ArrayNode more(Sub sub, long atOrBefore, int count) {
        List<Rec> older = new ArrayList<>();
        for (Rec rec : query(sub.collection, sub.viewer)) if (rec.createdAt <= atOrBefore) older.add(rec);
        return page(sub, older, count);
    }

    ObjectNode deltaSubscribe(Sub sub, long atOrAfterDelta, long atOrAfter) {
        ObjectNode result = JSON.createObjectNode();
        ArrayNode update = result.putArray("update");
        ArrayNode delete = result.putArray("delete");
        Class<? extends Rec> kind = kind(sub.collection);
        for (Rec rec : kind == null ? List.<Rec>of() : all(kind)) {
            if (matches(rec, sub.viewer, sub.collection)) {
                if (rec.createdAt < atOrAfter) continue;
                sub.sent.add(rec.id);
                if (rec.delta >= atOrAfterDelta) update.add(render(rec, sub.viewer));
            } else if (rec.delta >= atOrAfterDelta) {
                delete.addObject().put("id", rec.id);
            }
        }
        result.put("currentDelta", currentDelta());
        return result;
    }

    /** The create/update/delete events the changed records make for one subscription. */
    List<Object[]> events(Sub sub) {
        List<Object[]> events = new ArrayList<>();
        Class<? extends Rec> kind = kind(sub.collection);
        for (Rec rec : dirty) {
            if (kind == null || !kind.isInstance(rec)) continue;
            boolean match = matches(rec, sub.viewer, sub.collection);
            boolean sent = sub.sent.contains(rec.id);
            ObjectNode event = JSON.createObjectNode().put("subscriptionId", sub.id);
            if (match) {
                event.set("object", render(rec, sub.viewer));
                events.add(new Object[] {sent ? "update" : "create", event});
                sub.sent.add(rec.id);
            } else if (sent) {
                event.put("id", rec.id);
                events.add(new Object[] {"delete", event});
                sub.sent.remove(rec.id);
            }
        }
        return events;
    }
}
