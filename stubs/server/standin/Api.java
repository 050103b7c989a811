package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import standin.Store.AccessCode;
import standin.Store.Group;
import standin.Store.GroupMember;
import standin.Store.Image;
import standin.Store.Img;
import standin.Store.Message;
import standin.Store.Org;
import standin.Store.OrgMember;
import standin.Store.Receipt;
import standin.Store.User;

/**
 * Stand-in for the app's backend, written from the client's code: the API handlers (sign-in,
 * organization, user, groups, messages, tasks and receipts, invitations, devices, push-received).
 * Each takes the request's content and viewer and returns the result, or throws a Failure that
 * becomes the error object. Callers hold the store's lock.
 */
final class Api {

    /** The test secret that lets user/login hand back the code: the app's property "password". */
    static final String PASSWORD = appProperties().getProperty("password", "standin-password");
    static final long CODE_LIFETIME_SECONDS = 600;

    static final class Failure extends Exception {
        /** The error type the client reads: 1 a failed operation, 10 no signed-in user, 11 a bad access token. */
        final int type;

        Failure(String message) {
            this(1, message);
        }

        Failure(int type, String message) {
            super(message);
            this.type = type;
        }
    }

    interface Handler {
        JsonNode handle(JsonNode content, User viewer) throws Failure;
    }

    final Store store;
    final Map<String, Handler> handlers = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int orgPhones;

    Api(Store store) {
        this.store = store;
        open("user/login", this::login);
        open("user/verify-login", this::verifyLogin);
        handlers.put("user/update", this::updateUser);
        handlers.put("user/device", this::device);
        handlers.put("user/delete", this::deleteUser);
        handlers.put("pushNotification/received", (content, viewer) -> ok());
        handlers.put("organization/list", this::organizations);
        handlers.put("organization/create", this::createOrganization);
        handlers.put("organization/delete", this::deleteOrganization);
        handlers.put("organization/user/add", this::inviteToOrganization);
        handlers.put("organization/user/update", this::updateOrganizationUser);
        handlers.put("organization/user/remove", this::removeOrganizationUsers);
        handlers.put("group/create", this::createGroup);
        handlers.put("group/update", this::updateGroup);
        handlers.put("group/delete", this::deleteGroup);
        handlers.put("group/show", (content, viewer) -> store.group(memberGroup(content, viewer), viewer));
        handlers.put("group/find", this::findGroups);
        handlers.put("group/list", (content, viewer) -> groups(viewer));
        handlers.put("group/hide", this::hideGroup);
        handlers.put("group/user/add", this::addGroupUsers);
        handlers.put("group/user/remove", this::removeGroupUsers);
        handlers.put("group/user/permission", this::groupPermission);
        handlers.put("group/user/join", this::joinGroup);
        handlers.put("message/create", this::createMessage);
        handlers.put("message/read", this::readMessages);
        handlers.put("message/show", this::showMessage);
    }

    private void open(String api, Handler handler) {
        open.add(api);
        handlers.put(api, handler);
    }

    /** Runs one API for the viewer (null before sign-in); only sign-in runs without one. */
    JsonNode call(String api, JsonNode content, User viewer) throws Failure {
        Handler handler = handlers.get(api);
        if (handler == null) throw new Failure("unknown api " + api);
        if (viewer == null && !open.contains(api)) throw new Failure(10, "not authenticated");
        return handler.handle(content == null || content.isNull() ? Store.JSON.createObjectNode() : content, viewer);
    }

    /** The app's properties (res/raw/sidebar.properties), read from the project root. */
    static Properties appProperties() {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream("src/main/res/raw/sidebar.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // not run from the project root: the same value as the app's property
        }
        return properties;
    }

    static ObjectNode ok() {
        return Store.JSON.createObjectNode();
    }

    static String text(JsonNode content, String key) throws Failure {
        JsonNode value = content.get(key);
        if (value == null || value.isNull()) throw new Failure("missing " + key);
        return value.asText();
    }

    // ------------------------------------------------------------------------------------------
    // Sign-in and user

    private JsonNode login(JsonNode content, User viewer) throws Failure {
        String phone = text(content, "phone");
        if (phone.replaceAll("\\D", "").isEmpty()) throw new Failure("invalid phone number");
        String key = Store.phoneKey(content.path("countryCode").asText("1"), phone);
        for (AccessCode old : store.all(AccessCode.class)) if (!old.deleted && old.phoneKey.equals(key)) store.delete(old);
        AccessCode code = new AccessCode();
        code.phoneKey = key;
        code.code = String.format("%04d", random.nextInt(10000));
        code.expiresAt = Store.now() + CODE_LIFETIME_SECONDS;
        store.add(code);
        StandInServer.log("access code for " + key + ": " + code.code);
        ObjectNode result = ok();
        if (content.path("returnAccessCode").asBoolean()) {
            if (!PASSWORD.equals(content.path("password").asText())) throw new Failure("wrong password");
            result.put("accessCode", code.code);
        }
        return result;
    }

    private JsonNode verifyLogin(JsonNode content, User viewer) throws Failure {
        String countryCode = content.path("countryCode").asText("1");
        String phone = text(content, "phone");
        String key = Store.phoneKey(countryCode, phone);
        String typed = content.path("accessCode").asText();
        AccessCode found = null;
        for (AccessCode code : store.all(AccessCode.class)) if (!code.deleted && code.phoneKey.equals(key)) found = code;
        if (found == null || !found.code.equals(typed)) throw new Failure("invalid access code");
        store.delete(found);
        if (found.expiresAt < Store.now()) throw new Failure("access code expired");
        User user = store.userByPhone(countryCode, phone);
        if (user == null) {
            if (content.path("requireUserExists").asBoolean()) throw new Failure("no such user");
            user = newUser(countryCode, phone, "");
        }
        user.newUser = !user.signedIn;
        user.signedIn = true;
        user.tokens.add(token());
        store.touchUser(user);
        StandInServer.log("user " + user.id + " signed in with " + key);
        return store.self(user);
    }

    private User newUser(String countryCode, String phone, String fullName) {
        User user = new User();
        user.countryCode = countryCode.replaceAll("\\D", "");
        user.phone = Store.phoneKey(countryCode, phone).substring(user.countryCode.length() + 1);
        user.fullName = fullName == null ? "" : fullName;
        return store.add(user);
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Checks the token sent with a request or with auth. */
    User authenticate(String userId, String token) {
        User user = store.get(User.class, userId);
        return user != null && token != null && user.tokens.contains(token) ? user : null;
    }

    private JsonNode updateUser(JsonNode content, User viewer) {
        if (content.hasNonNull("fullName")) viewer.fullName = content.get("fullName").asText();
        store.touchUser(viewer);
        return store.self(viewer);
    }

    /** The avatar upload: the stored image becomes the user's avatar. */
    JsonNode updateAvatar(JsonNode content, User viewer, Image image) {
        viewer.avatar = image;
        return updateUser(content, viewer);
    }

    private JsonNode device(JsonNode content, User viewer) {
        viewer.device = content;
        store.touch(viewer);
        StandInServer.log("device of " + viewer.id + ": push token " + content.path("token").asText());
        return store.self(viewer);
    }

    private JsonNode deleteUser(JsonNode content, User viewer) throws Failure {
        if (!PASSWORD.equals(content.path("password").asText())) throw new Failure("wrong password");
        for (OrgMember om : viewer.orgMembers) if (!om.deleted) store.delete(om);
        for (GroupMember gm : viewer.groupMembers) {
            if (!gm.deleted) {
                store.delete(gm);
                store.touch(gm.group);
            }
        }
        store.delete(viewer);
        return ok();
    }

    // ------------------------------------------------------------------------------------------
    // Organization and invitations

    private Org memberOrg(JsonNode content, User viewer) throws Failure {
        Org org = store.get(Org.class, text(content, "organization"));
        if (store.orgMember(org, viewer) == null) throw new Failure("not a member of this organization");
        return org;
    }

    private JsonNode organizations(JsonNode content, User viewer) {
        ArrayNode result = Store.JSON.createArrayNode();
        for (OrgMember om : viewer.orgMembers) if (!om.deleted && !om.org.deleted) result.add(store.organization(om.org, viewer));
        return result;
    }

    private JsonNode createOrganization(JsonNode content, User viewer) throws Failure {
        String name = text(content, "name").trim();
        if (name.isEmpty()) throw new Failure("missing name");
        Org org = new Org();
        org.name = name;
        if (!content.path("noPhoneNumber").asBoolean()) org.phone = String.format("555%07d", ++orgPhones);
        store.add(org);
        addOrgMember(org, viewer, viewer).admin = true;
        return store.organization(org, viewer);
    }

    private JsonNode deleteOrganization(JsonNode content, User viewer) throws Failure {
        Org org = memberOrg(content, viewer);
        if (!PASSWORD.equals(content.path("password").asText())) throw new Failure("wrong password");
        for (OrgMember om : org.members) if (!om.deleted) store.delete(om);
        store.delete(org);
        return ok();
    }

    private OrgMember addOrgMember(Org org, User user, User invitedBy) {
        OrgMember om = store.orgMember(org, user);
        if (om != null) return om;
        om = new OrgMember();
        om.org = org;
        om.user = user;
        om.invitedBy = invitedBy.id;
        store.add(om);
        org.members.add(om);
        user.orgMembers.add(om);
        store.touchUser(user);
        return om;
    }

    /** Finds the invited person by phone, or makes the user they will be when they sign in. */
    private User invited(JsonNode invite) throws Failure {
        String countryCode = invite.path("countryCode").asText("1");
        String phone = text(invite, "phone");
        User user = store.userByPhone(countryCode, phone);
        if (user == null) user = newUser(countryCode, phone, invite.path("fullName").asText(""));
        return user;
    }

    private JsonNode inviteToOrganization(JsonNode content, User viewer) throws Failure {
        Org org = memberOrg(content, viewer);
        List<OrgMember> added = new ArrayList<>();
        for (JsonNode invite : content.path("inviteUsers")) {
            User user = invited(invite);
            added.add(addOrgMember(org, user, viewer));
            StandInServer.log("invited " + user.id + " (" + user.countryCode + "-" + user.phone + ") to " + org.id);
        }
        if (added.isEmpty()) throw new Failure("nobody to invite");
        return store.invitation(added.get(0));
    }

    private JsonNode updateOrganizationUser(JsonNode content, User viewer) throws Failure {
        Org org = memberOrg(content, viewer);
        User user = content.hasNonNull("user") ? store.get(User.class, content.get("user").asText()) : viewer;
        OrgMember om = store.orgMember(org, user);
        if (om == null) throw new Failure("not a member of this organization");
        if (content.has("title")) om.title = content.path("title").asText();
        if (content.has("isAdmin")) om.admin = content.path("isAdmin").asBoolean();
        store.touch(om);
        return store.invitation(om);
    }

    private JsonNode removeOrganizationUsers(JsonNode content, User viewer) throws Failure {
        Org org = memberOrg(content, viewer);
        for (JsonNode id : content.path("users")) {
            User user = store.get(User.class, id.asText());
            OrgMember om = store.orgMember(org, user);
            if (om == null) continue;
            store.delete(om);
            for (GroupMember gm : user.groupMembers) if (!gm.deleted && gm.group.org == org) removeGroupMember(gm);
            store.touchUser(user);
        }
        return ok();
    }

    // ------------------------------------------------------------------------------------------
    // Groups

    /** The viewer's organization: the first one, as the client takes it. */
    private Org viewerOrg(User viewer) throws Failure {
        for (OrgMember om : viewer.orgMembers) if (!om.deleted && !om.org.deleted) return om.org;
        throw new Failure("no organization");
    }

    private Group memberGroup(JsonNode content, User viewer) throws Failure {
        Group group = store.get(Group.class, text(content, "group"));
        if (store.groupMember(group, viewer) == null) throw new Failure("not a member of this group");
        return group;
    }

    private JsonNode groups(User viewer) {
        ArrayNode result = Store.JSON.createArrayNode();
        for (GroupMember gm : viewer.groupMembers) {
            if (!gm.deleted && gm.visible && !gm.group.deleted) result.add(store.group(gm.group, viewer));
        }
        return result;
    }

    private GroupMember addGroupMember(Group group, User user, User invitedBy, boolean admin) {
        GroupMember gm = store.groupMember(group, user);
        if (gm != null) return gm;
        gm = new GroupMember();
        gm.group = group;
        gm.user = user;
        gm.invitedBy = invitedBy.id;
        gm.admin = admin;
        store.add(gm);
        group.members.add(gm);
        user.groupMembers.add(gm);
        store.touch(group);
        store.touchUser(user);
        return gm;
    }

    private void removeGroupMember(GroupMember gm) {
        store.delete(gm);
        store.touch(gm.group);
        store.touchUser(gm.user);
    }

    private JsonNode createGroup(JsonNode content, User viewer) throws Failure {
        Group group = new Group();
        group.org = viewerOrg(viewer);
        group.name = content.path("name").asText("");
        group.type = content.path("type").asInt(1);
        group.code = content.path("code").asText("");
        store.add(group);
        addGroupMember(group, viewer, viewer, true);
        return store.group(group, viewer);
    }

    private JsonNode updateGroup(JsonNode content, User viewer) throws Failure {
        Group group = memberGroup(content, viewer);
        if (content.has("name")) group.name = content.path("name").asText("");
        if (content.has("type")) group.type = content.path("type").asInt();
        store.touch(group);
        for (GroupMember gm : Store.live(group.members)) store.touch(gm);
        return store.group(group, viewer);
    }

    private JsonNode deleteGroup(JsonNode content, User viewer) throws Failure {
        Group group = memberGroup(content, viewer);
        for (GroupMember gm : Store.live(group.members)) removeGroupMember(gm);
        store.delete(group);
        return ok();
    }

    /** Groups of the type whose members are exactly the viewer and the given users. */
    private JsonNode findGroups(JsonNode content, User viewer) {
        Set<String> wanted = new HashSet<>();
        wanted.add(viewer.id);
        for (JsonNode id : content.path("users")) wanted.add(id.asText());
        ArrayNode result = Store.JSON.createArrayNode();
        for (GroupMember gm : viewer.groupMembers) {
            Group group = gm.group;
            if (gm.deleted || group.deleted || (content.has("type") && group.type != content.path("type").asInt())) continue;
            Set<String> members = new HashSet<>();
            for (GroupMember each : Store.live(group.members)) members.add(each.user.id);
            if (members.equals(wanted)) result.add(store.group(group, viewer));
        }
        return result;
    }

    private JsonNode hideGroup(JsonNode content, User viewer) throws Failure {
        GroupMember gm = store.groupMember(memberGroup(content, viewer), viewer);
        gm.visible = false;
        store.touch(gm);
        store.touch(gm.group);
        return store.groupInvite(gm);
    }

    private JsonNode addGroupUsers(JsonNode content, User viewer) throws Failure {
        Group group = memberGroup(content, viewer);
        List<User> users = new ArrayList<>();
        for (JsonNode id : content.path("users")) {
            User user = store.get(User.class, id.asText());
            if (user == null) throw new Failure("no such user " + id.asText());
            users.add(user);
        }
        for (JsonNode invite : content.path("inviteUsers")) users.add(invited(invite));
        ArrayNode result = Store.JSON.createArrayNode();
        for (User user : users) {
            if (group.org != null) addOrgMember(group.org, user, viewer);
            result.add(store.groupInvite(addGroupMember(group, user, viewer, false)));
        }
        return result;
    }

    private JsonNode removeGroupUsers(JsonNode content, User viewer) throws Failure {
        Group group = memberGroup(content, viewer);
        for (JsonNode id : content.path("users")) {
            GroupMember gm = store.groupMember(group, store.get(User.class, id.asText()));
            if (gm != null) removeGroupMember(gm);
        }
        return ok();
    }

    private JsonNode groupPermission(JsonNode content, User viewer) throws Failure {
        Group group = memberGroup(content, viewer);
        GroupMember gm = store.groupMember(group, store.get(User.class, text(content, "user")));
        if (gm == null) throw new Failure("not a member of this group");
        JsonNode permissions = content.path("permissions");
        gm.admin = permissions.path("admin").asBoolean(gm.admin);
        gm.write = permissions.path("write").asBoolean(gm.write);
        gm.read = permissions.path("read").asBoolean(gm.read);
        store.touch(gm);
        store.touch(group);
        return store.groupInvite(gm);
    }

    private JsonNode joinGroup(JsonNode content, User viewer) throws Failure {
        String orgPhone = text(content, "organizationPhone").replaceAll("\\D", "");
        String code = text(content, "groupCode");
        for (Group group : store.all(Group.class)) {
            if (!group.deleted && group.org != null && !group.org.deleted && !code.isEmpty()
                    && code.equals(group.code) && orgPhone.equals(group.org.phone)) {
                addOrgMember(group.org, viewer, viewer);
                addGroupMember(group, viewer, viewer, false);
                return store.group(group, viewer);
            }
        }
        throw new Failure("no such group");
    }

    // ------------------------------------------------------------------------------------------
    // Messages, tasks and receipts

    /** Images sent as {url, caption}: a URL of ours names the stored image. */
    private List<Img> images(JsonNode array) {
        List<Img> images = new ArrayList<>();
        for (JsonNode each : array) {
            Img img = new Img();
            img.url = each.path("url").asText();
            img.caption = each.path("caption").asText("");
            if (img.url.startsWith(Store.IMAGE_URL)) {
                String name = img.url.substring(Store.IMAGE_URL.length());
                img.image = store.get(Image.class, name.replaceAll("(_\\d+)?\\.jpg$", ""));
            }
            images.add(img);
        }
        return images;
    }

    private Message post(Group group, User from, int type, String text) {
        Message message = new Message();
        message.group = group;
        message.from = from;
        message.type = type;
        message.text = text;
        return message;
    }

    /** Keeps the message and shows the group again to members who hid it. */
    private Message keep(Message message) {
        store.add(message);
        message.group.messages.add(message);
        store.touch(message.group);
        for (GroupMember gm : Store.live(message.group.members)) {
            store.touch(gm);
            if (!gm.visible) gm.visible = true;
        }
        if (message.type == 3) store.touchTask(message);
        return message;
    }

    private JsonNode createMessage(JsonNode content, User viewer) throws Failure {
        Group group = memberGroup(content, viewer);
        int type = content.path("type").asInt(1);
        if (type != 1 && type != 3) throw new Failure("invalid message type " + type);
        Message message = post(group, viewer, type, content.path("text").asText(""));
        message.images = images(content.path("images"));
        for (JsonNode id : content.path("assignees")) message.assignees.add(id.asText());
        if (type == 3 && message.assignees.isEmpty()) {
            // a task for "them": everyone else in the group
            for (GroupMember gm : Store.live(group.members)) if (gm.user != viewer) message.assignees.add(gm.user.id);
        }
        return store.message(keep(message));
    }

    private JsonNode readMessages(JsonNode content, User viewer) throws Failure {
        JsonNode messages = content.path("messages");
        ArrayNode result = Store.JSON.createArrayNode();
        for (JsonNode each : messages) {
            Message message = store.get(Message.class, each.path("message").asText());
            if (message == null || store.groupMember(message.group, viewer) == null) {
                if (messages.size() == 1) throw new Failure("no such message");
                continue;
            }
            result.add(store.receipt(receipt(message, viewer, each.path("action").asInt(1), images(each.path("images")))));
        }
        return result;
    }

    private Receipt receipt(Message message, User viewer, int action, List<Img> images) {
        if (action == 1) {
            for (Receipt old : message.receipts) if (old.user == viewer && old.action == 1) return old;
        }
        Receipt receipt = new Receipt();
        receipt.message = message;
        receipt.user = viewer;
        receipt.action = action;
        receipt.images = images;
        store.add(receipt);
        message.receipts.add(receipt);
        store.touch(message);
        store.touch(message.group);
        for (GroupMember gm : Store.live(message.group.members)) store.touch(gm);
        if (message.type == 3) {
            store.touchTask(message);
            if (action >= 2 && action <= 6) {
                // the action shows in the group as a message quoting the task
                Message note = post(message.group, viewer, 4, "");
                note.originalMessage = message;
                note.originalReceipt = receipt;
                keep(note);
            }
        }
        return receipt;
    }

    private JsonNode showMessage(JsonNode content, User viewer) throws Failure {
        Message message = store.get(Message.class, text(content, "message"));
        if (message == null || store.groupMember(message.group, viewer) == null) throw new Failure("no such message");
        return store.message(message);
    }
}
