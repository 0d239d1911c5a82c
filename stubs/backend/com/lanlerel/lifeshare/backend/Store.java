/*
 * Stand-in for the LifeShare backend (not available here): the in-memory state
 * (users, settings, chats, messages, blocks, notifications, uploaded pictures, verification codes)
 * and one method per web service, answering the fields the app reads as listed
 * in shared/docs/webservices.md.
 */
package com.lanlerel.lifeshare.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

    static final int SEARCH_PAGE_SIZE = 10;
    static final int CHAT_PAGE_SIZE = 20;
    static final String[] BLOOD_GROUPS = {"A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-"};

    private static final String EMERGENCY = "1";
    private static final String CALL_REQUEST = "2";
    private static final String CHAT_REQUEST = "3";
    private static final String REQUEST_ACCEPTED = "4";

    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final String[] DATE_PATTERNS = {"uuuu-M-d", "d-M-uuuu", "d/M/uuuu", "M/d/uuuu",
        "uuuu/M/d", "d.M.uuuu", "d MMM uuuu", "d-MMM-uuuu", "d MMMM uuuu", "MMM d, uuuu",
        "MMMM d, uuuu", "MMM d uuuu", "EEE, d MMM uuuu"};
    private static final Pattern BLOOD_ITEM = Pattern.compile("\\{([^{}]*)\\}");
    private static final Pattern QTY = Pattern.compile("\"qty\"\\s*:\\s*\"?\\s*(-?\\d+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern GROUP = Pattern.compile("\"bloodgroup\"\\s*:\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    static final class Upload {
        final String fileName;
        final String contentType;
        final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final class User {
        int id;
        int type;
        String fname = "";
        String email = "";
        String passwordMd5 = "";
        String contact = "";
        String address = "";
        double latitude;
        double longitude;
        String dob;
        String height = "";
        String weight = "";
        String bloodGroup = "";
        final Map<String, Integer> stock = new LinkedHashMap<>();
        String lastDonationDate;
        String lastDonationPlace;
        String picture;
        int allowNotification = 1;
        int allowLocation = 1;
        int allowChat = 1;
        int allowCall = 1;
        int allowEmergency = 1;
    }

    private static final class Chat {
        int id;
        int a;
        int b;
        int createdBy;
        long created;
        final Map<Integer, Integer> clearedUpTo = new HashMap<>();
        final Set<Integer> hiddenFor = new HashSet<>();

        int other(int me) {
            return me == a ? b : a;
        }
    }

    private static final class Message {
        int id;
        int chatId;
        int sender;
        int receiver;
        String text;
        long created;
        boolean read;
    }

    private static final class Notice {
        int id;
        int owner;
        int creator;
        String type;
        String title;
        String message;
        String acceptReject = "0";
        long created;
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Chat> chats = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Set<String> blocks = new HashSet<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, String> verificationCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String host;
    private int nextUser = 1;
    private int nextChat = 1;
    private int nextMessage = 1;
    private int nextNotice = 1;
    private int nextUpload = 1;

    Store(String host) {
        this.host = host;
    }

    synchronized Upload upload(String name) {
        return uploads.get(name);
    }

    synchronized JSONObject call(String name, Map<String, String> params, Upload picture) {
        Map<String, String> p = params == null ? Collections.<String, String>emptyMap() : params;
        JSONObject out;
        try {
            out = dispatch(name == null ? "" : name.trim(), p, picture);
        } catch (Exception e) {
            out = fail("Server error: " + e);
        }
        try {
            if (!out.has("errorMessage")) {
                out.put("errorMessage", "");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private JSONObject dispatch(String name, Map<String, String> p, Upload pic) throws JSONException {
        switch (name) {
            case "registerUser": return registerUser(p, pic);
            case "login": return login(p);
            case "forgotPassword": return forgotPassword(p);
            case "userDetail": return userDetail(p);
            case "updateUser": return updateUser(p, pic);
            case "validateOldPassword": return validateOldPassword(p);
            case "sendVerificationCode": return sendVerificationCode(p);
            case "verifyCode": return verifyCode(p);
            case "searchBloodGroup": return searchBloodGroup(p);
            case "disableUserPhone": return request(p, CALL_REQUEST, "Call Request");
            case "disableUserChat": return request(p, CHAT_REQUEST, "Chat Request");
            case "acceptNotification": return acceptNotification(p);
            case "rejectNotification": return rejectNotification(p);
            case "createEmergencyNotification": return createEmergencyNotification(p);
            case "listNotification": return listNotification(p);
            case "deleteNotification": return deleteNotification(p);
            case "clearAllNotification": return clearAllNotification(p);
            case "sendMessage": return sendMessage(p);
            case "showChat": return showChat(p);
            case "readMessage": return readMessage(p);
            case "deleteMessage": return deleteMessage(p);
            case "deleteChat": return deleteChat(p);
            case "blockChat": return blockChat(p);
            case "unblockChat": return unblockChat(p);
            case "listChat": return listChat(p);
            case "getUserSettings": return getUserSettings(p);
            case "userSettings":
            case "settingsUpdate": return updateSettings(p);
            case "staticPages": return staticPages(p);
            default: return fail("Unknown web service: " + name);
        }
    }

    // ---- users ----

    private JSONObject registerUser(Map<String, String> p, Upload pic) throws JSONException {
        String email = str(p, "email");
        String password = raw(p, "password");
        Integer type = id(p, "user_type");
        if (email == null || password == null) {
            return fail("Email and password are required");
        }
        if (type == null || type < 1 || type > 3) {
            return fail("Invalid user type");
        }
        if (byEmail(email) != null) {
            return fail("Email already registered");
        }
        User u = new User();
        u.id = nextUser++;
        u.type = type;
        u.email = email;
        u.passwordMd5 = md5(password);
        for (String g : BLOOD_GROUPS) {
            u.stock.put(g, 0);
        }
        applyProfile(u, p, pic);
        users.put(u.id, u);
        return ok().put("userId", String.valueOf(u.id)).put("user_type", String.valueOf(u.type));
    }

    /** Fields shared by registerUser and updateUser; user_type and social ids are not touched. */
    private void applyProfile(User u, Map<String, String> p, Upload pic) {
        u.fname = orElse(str(p, "fname"), u.fname);
        u.contact = orElse(str(p, "contact"), u.contact);
        u.address = orElse(str(p, "address"), u.address);
        u.height = orElse(str(p, "height"), u.height);
        u.weight = orElse(str(p, "weight"), u.weight);
        String group = bloodGroup(raw(p, "blood_group"));
        if (group != null) {
            u.bloodGroup = group;
        }
        String stock = raw(p, "bloodgroup");
        if (stock != null) {
            readStock(u, stock);
        }
        String dob = str(p, "birthDate");
        if (dob != null && date(dob) != null) {
            u.dob = date(dob);
        }
        if (p.containsKey("lastDonationDate")) {
            String last = na(str(p, "lastDonationDate"));
            if (last == null) {
                u.lastDonationDate = null;
            } else if (date(last) != null) {
                u.lastDonationDate = date(last);
            }
        }
        if (p.containsKey("lastDonationPlace")) {
            u.lastDonationPlace = na(str(p, "lastDonationPlace"));
        }
        Double lat = number(p, "latitude");
        Double lon = number(p, "longitude");
        if (lat != null && lon != null && (lat != 0 || lon != 0)) {
            u.latitude = lat;
            u.longitude = lon;
        }
        if (pic != null && pic.data.length > 0) {
            String ext = ".jpg";
            int dot = pic.fileName == null ? -1 : pic.fileName.lastIndexOf('.');
            if (dot >= 0 && pic.fileName.length() - dot <= 5) {
                ext = pic.fileName.substring(dot).toLowerCase(Locale.US);
            }
            String name = "user" + u.id + "_" + (nextUpload++) + ext;
            uploads.put(name, pic);
            if (u.picture != null) {
                uploads.remove(u.picture);
            }
            u.picture = name;
        }
    }

    /** Reads [{"Qty":5,"bloodgroup":"A+"},...] leniently: "Qty":, (an empty field) counts as 0. */
    private static void readStock(User u, String text) {
        Matcher item = BLOOD_ITEM.matcher(text);
        while (item.find()) {
            Matcher g = GROUP.matcher(item.group(1));
            if (!g.find()) {
                continue;
            }
            String group = bloodGroup(g.group(1));
            if (group == null) {
                continue;
            }
            Matcher q = QTY.matcher(item.group(1));
            int qty = 0;
            if (q.find()) {
                try {
                    qty = Math.max(0, Integer.parseInt(q.group(1)));
                } catch (NumberFormatException e) {
                    qty = 0;
                }
            }
            u.stock.put(group, qty);
        }
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String email = str(p, "email");
        String password = raw(p, "password");
        User u = email == null || password == null ? null : byEmail(email);
        if (u != null && !u.passwordMd5.equals(md5(password))) {
            u = null;
        }
        if (u == null) {
            return fail("Invalid email or password");
        }
        JSONObject data = new JSONObject()
                .put("userId", String.valueOf(u.id))
                .put("user_type", String.valueOf(u.type))
                .put("fname", u.fname)
                .put("email", u.email)
                .put("contact", u.contact)
                .put("latitude", coord(u.latitude))
                .put("longitude", coord(u.longitude))
                .put("profile_pic", picture(u));
        return ok().put("data", data);
    }

    private JSONObject forgotPassword(Map<String, String> p) {
        String email = str(p, "email");
        if (email == null || byEmail(email) == null) {
            return fail("No account is registered with this email");
        }
        return ok();
    }

    private JSONObject userDetail(Map<String, String> p) throws JSONException {
        User u = user(p, "userId");
        if (u == null) {
            return fail("User not found");
        }
        JSONArray stock = new JSONArray();
        if (u.type != 1) {
            for (Map.Entry<String, Integer> e : u.stock.entrySet()) {
                stock.put(new JSONObject().put("bloodgroup", e.getKey()).put("qty", String.valueOf(e.getValue())));
            }
        }
        JSONObject data = new JSONObject()
                .put("id", String.valueOf(u.id))
                .put("user_type", String.valueOf(u.type))
                .put("fname", u.fname)
                .put("lname", "")
                .put("email", u.email)
                .put("password", "") // no hash goes out (validateOldPassword checks the old password); the key stays for its readers
                .put("contact", u.contact)
                .put("address", u.address)
                .put("dob", nullable(u.dob))
                .put("height", u.height)
                .put("weight", u.weight)
                .put("last_donation_date", nullable(u.lastDonationDate))
                .put("last_donation_place", nullable(u.lastDonationPlace))
                .put("profile_pic", picture(u))
                .put("latitude", coord(u.latitude))
                .put("longitude", coord(u.longitude))
                .put("blood_group", u.type == 1 ? u.bloodGroup : "")
                .put("bloodgroup", stock)
                .put("allow_chat", String.valueOf(u.allowChat))
                .put("allow_call", String.valueOf(u.allowCall));
        return ok().put("data", data);
    }

    private JSONObject updateUser(Map<String, String> p, Upload pic) {
        User u = user(p, "userId");
        if (u == null) {
            return fail("User not found");
        }
        String email = str(p, "email");
        if (email != null) {
            User other = byEmail(email);
            if (other != null && other != u) {
                return fail("Email already registered");
            }
            u.email = email;
        }
        applyProfile(u, p, pic);
        return ok();
    }

    private JSONObject validateOldPassword(Map<String, String> p) {
        User u = user(p, "userId");
        String old = raw(p, "oldpassword");
        String neu = raw(p, "newpassword");
        if (u == null) {
            return fail("User not found");
        }
        if (old == null || !u.passwordMd5.equals(md5(old))) {
            return fail("Old password is incorrect");
        }
        if (neu == null) {
            return fail("Please enter a new password");
        }
        u.passwordMd5 = md5(neu);
        return ok();
    }

    private JSONObject sendVerificationCode(Map<String, String> p) throws JSONException {
        if (str(p, "phoneNumber") == null) {
            return fail("Please enter phone number");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        verificationCodes.put(str(p, "phoneNumber"), code);
        return ok();
    }

    private JSONObject verifyCode(Map<String, String> p) throws JSONException {
        String code = str(p, "verification_code");
        if (code == null || !code.equals(verificationCodes.get(str(p, "phoneNumber")))) {
            return fail("Verification code does not match");
        }
        return ok();
    }

    // ---- search ----

    private JSONObject searchBloodGroup(Map<String, String> p) throws JSONException {
        Integer me = id(p, "userId");
        String group = bloodGroup(raw(p, "bloodGroup"));
        if (group == null && raw(p, "bloodGroup") != null) {
            return fail("No records found").put("data", new JSONArray());
        }
        String category = str(p, "category");
        Double lat = number(p, "latitude");
        Double lon = number(p, "longitude");
        User requester = me == null ? null : users.get(me);
        boolean byDistance = "4".equals(category) || (lat != null && lon != null);
        if (byDistance && (lat == null || lon == null || (lat == 0 && lon == 0)) && requester != null) {
            lat = requester.latitude;
            lon = requester.longitude;
        }
        List<User> found = new ArrayList<>();
        final Map<Integer, Double> distance = new HashMap<>();
        for (User u : users.values()) {
            if (me != null && u.id == me) {
                continue;
            }
            if (("1".equals(category) || "2".equals(category) || "3".equals(category))
                    && !category.equals(String.valueOf(u.type))) {
                continue;
            }
            if (group != null && !(u.type == 1 ? group.equals(u.bloodGroup) : stock(u, group) > 0)) {
                continue;
            }
            if (byDistance && lat != null && lon != null && u.allowLocation != 0
                    && (u.latitude != 0 || u.longitude != 0)) {
                distance.put(u.id, miles(lat, lon, u.latitude, u.longitude));
            }
            found.add(u);
        }
        if (byDistance) {
            Collections.sort(found, (x, y) -> {
                Double dx = distance.get(x.id);
                Double dy = distance.get(y.id);
                if (dx == null || dy == null) {
                    return dx == null ? (dy == null ? Integer.compare(x.id, y.id) : 1) : -1;
                }
                int c = Double.compare(dx, dy);
                return c != 0 ? c : Integer.compare(x.id, y.id);
            });
        }
        Integer page = id(p, "page");
        int from = (page == null || page < 1 ? 0 : page - 1) * SEARCH_PAGE_SIZE;
        JSONArray data = new JSONArray();
        for (int i = from; i < found.size() && i < from + SEARCH_PAGE_SIZE; i++) {
            User u = found.get(i);
            JSONObject item = new JSONObject()
                    .put("user_id", String.valueOf(u.id))
                    .put("user_type", String.valueOf(u.type))
                    .put("fname", u.fname)
                    .put("lname", "")
                    .put("address", u.address)
                    .put("contact", u.contact)
                    .put("profile_pic", picture(u))
                    .put("bloodgroup", u.type == 1 ? u.bloodGroup : (group == null ? "" : group))
                    .put("allow_chat", String.valueOf(u.allowChat))
                    .put("allow_call", String.valueOf(u.allowCall))
                    .put("block_status", me != null && blocked(me, u.id) ? "1" : "0")
                    .put("last_donation", nullable(u.lastDonationDate));
            if (byDistance) {
                Double d = distance.get(u.id);
                item.put("distance", d == null ? JSONObject.NULL : String.format(Locale.US, "%.2f", d));
            }
            data.put(item);
        }
        JSONObject out = data.length() == 0 ? fail("No records found") : ok();
        return out.put("data", data);
    }

    // ---- requests and notifications ----

    private JSONObject request(Map<String, String> p, String type, String title) {
        User from = user(p, "userId");
        User to = user(p, "receiverId");
        if (from == null || to == null) {
            return fail("User not found");
        }
        if (from == to) {
            return fail("You cannot send a request to yourself");
        }
        for (Notice n : notices) {
            if (n.owner == to.id && n.creator == from.id && n.type.equals(type) && !n.acceptReject.equals("1")) {
                return fail("You have already sent a request to this user");
            }
        }
        String comments = str(p, "comments");
        notify(to.id, from.id, type, title, comments == null ? from.fname + " sent you a "
                + title.toLowerCase(Locale.US) : comments, "0");
        return ok();
    }

    private JSONObject acceptNotification(Map<String, String> p) {
        Notice n = notice(p, "userId", "notificatoin_id");
        if (n == null) {
            return fail("Notification not found");
        }
        User owner = users.get(n.owner);
        n.acceptReject = "1";
        if (owner != null && (n.type.equals(CALL_REQUEST) || n.type.equals(CHAT_REQUEST))) {
            boolean call = n.type.equals(CALL_REQUEST);
            if (call) {
                owner.allowCall = 1;
            } else {
                owner.allowChat = 1;
            }
            if (users.containsKey(n.creator)) {
                notify(n.creator, owner.id, REQUEST_ACCEPTED, "Request Accepted",
                        owner.fname + " accepted your " + (call ? "call" : "chat") + " request", "1");
            }
        }
        return ok();
    }

    private JSONObject rejectNotification(Map<String, String> p) {
        Notice n = notice(p, "userId", "notificatoin_id");
        if (n == null) {
            return fail("Notification not found");
        }
        notices.remove(n);
        return ok();
    }

    private JSONObject createEmergencyNotification(Map<String, String> p) throws JSONException {
        User from = user(p, "userId");
        String group = bloodGroup(raw(p, "bloodGroup"));
        if (from == null) {
            return fail("User not found");
        }
        if (group == null) {
            return fail("Please select a blood group");
        }
        String comments = str(p, "comments");
        String text = comments == null ? "Urgent need of " + group + " blood" : comments;
        for (User u : users.values()) {
            if (u == from || u.allowEmergency == 0) {
                continue;
            }
            if (u.type == 1 ? group.equals(u.bloodGroup) : stock(u, group) > 0) {
                notify(u.id, from.id, EMERGENCY, "Emergency", text, "0");
            }
        }
        return ok();
    }

    private JSONObject listNotification(Map<String, String> p) throws JSONException {
        User me = user(p, "userId");
        if (me == null) {
            return fail("User not found");
        }
        JSONArray data = new JSONArray();
        for (int i = notices.size() - 1; i >= 0; i--) {
            Notice n = notices.get(i);
            if (n.owner != me.id) {
                continue;
            }
            User c = users.get(n.creator);
            data.put(new JSONObject()
                    .put("notificatoin_id", String.valueOf(n.id))
                    .put("fname", c == null ? JSONObject.NULL : c.fname)
                    .put("message", n.message)
                    .put("created_at", stamp(n.created))
                    .put("notification_type", n.type)
                    .put("accept_reject", n.acceptReject)
                    .put("type_title", n.title)
                    .put("created_by", String.valueOf(n.creator))
                    .put("contact", c == null ? "" : c.contact)
                    .put("image", c == null ? "" : picture(c))
                    .put("block_status", blocked(me.id, n.creator) ? "1" : "0"));
        }
        return ok().put("data", data);
    }

    private JSONObject deleteNotification(Map<String, String> p) {
        Notice n = notice(p, "userId", "notificatoinId");
        if (n == null) {
            return fail("Notification not found");
        }
        notices.remove(n);
        return ok();
    }

    private JSONObject clearAllNotification(Map<String, String> p) {
        Integer me = id(p, "user_id", "userId");
        if (me == null || !users.containsKey(me)) {
            return fail("User not found");
        }
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).owner == me) {
                notices.remove(i);
            }
        }
        return ok();
    }

    private void notify(int owner, int creator, String type, String title, String message, String acceptReject) {
        Notice n = new Notice();
        n.id = nextNotice++;
        n.owner = owner;
        n.creator = creator;
        n.type = type;
        n.title = title;
        n.message = message;
        n.acceptReject = acceptReject;
        n.created = System.currentTimeMillis();
        notices.add(n);
    }

    private Notice notice(Map<String, String> p, String userKey, String idKey) {
        Integer me = id(p, userKey);
        Integer nid = id(p, idKey, "notificatoin_id", "notificatoinId", "notification_id", "notificationId");
        for (Notice n : notices) {
            if (nid != null && n.id == nid && (me == null || n.owner == me)) {
                return n;
            }
        }
        return null;
    }

    // ---- chats ----

    private JSONObject sendMessage(Map<String, String> p) {
        User from = user(p, "senderId");
        User to = user(p, "receiverId");
        String text = raw(p, "message");
        if (from == null || to == null) {
            return fail("User not found");
        }
        if (from == to) {
            return fail("You cannot send a message to yourself");
        }
        if (text == null) {
            return fail("Please enter message");
        }
        if (blocked(from.id, to.id)) {
            return fail("You have blocked this user");
        }
        if (blocked(to.id, from.id)) {
            return fail("This user has blocked you");
        }
        Chat c = chat(from.id, to.id, true);
        Message m = new Message();
        m.id = nextMessage++;
        m.chatId = c.id;
        m.sender = from.id;
        m.receiver = to.id;
        m.text = text;
        m.created = System.currentTimeMillis();
        messages.add(m);
        c.hiddenFor.clear();
        return ok();
    }

    private JSONObject showChat(Map<String, String> p) throws JSONException {
        User me = user(p, "senderId");
        User other = user(p, "receiverId");
        if (me == null || other == null) {
            return fail("User not found");
        }
        Chat c = chat(me.id, other.id, false);
        List<Message> visible = visible(c, me.id);
        Integer page = id(p, "page");
        int from = (page == null || page < 1 ? 0 : page - 1) * CHAT_PAGE_SIZE;
        JSONArray list = new JSONArray();
        for (int i = visible.size() - 1 - from; i >= 0 && i > visible.size() - 1 - from - CHAT_PAGE_SIZE; i--) {
            Message m = visible.get(i);
            list.put(new JSONObject()
                    .put("id", m.id)
                    .put("chat_id", m.chatId)
                    .put("message", m.text)
                    .put("sent_by", String.valueOf(m.sender))
                    .put("is_read", m.read ? "1" : "0")
                    .put("date_created", stamp(m.created)));
        }
        return ok().put("senderImage", picture(me))
                .put("receiverImage", picture(other))
                .put("data", new JSONObject().put("num_of_message", visible.size())
                        .put("chat_id", c == null ? JSONObject.NULL : String.valueOf(c.id)))
                .put("messages", list);
    }

    private JSONObject readMessage(Map<String, String> p) {
        Integer me = id(p, "senderId");
        Integer other = id(p, "receiverId");
        if (me == null || other == null) {
            return fail("User not found");
        }
        for (Message m : messages) {
            if (m.sender == other && m.receiver == me) {
                m.read = true;
            }
        }
        return ok();
    }

    private JSONObject deleteMessage(Map<String, String> p) {
        Integer msg = id(p, "msg_id", "msgId");
        Integer me = id(p, "user_id", "userId");
        for (int i = 0; i < messages.size(); i++) {
            Message m = messages.get(i);
            if (msg != null && m.id == msg) {
                if (me == null || (m.sender != me && m.receiver != me)) {
                    return fail("You cannot delete this message");
                }
                messages.remove(i);
                return ok();
            }
        }
        return fail("Message not found");
    }

    private JSONObject deleteChat(Map<String, String> p) {
        User me = user(p, "senderId");
        User other = user(p, "receiverId");
        if (me == null || other == null) {
            return fail("User not found");
        }
        Chat c = chat(me.id, other.id, false);
        if (c != null) {
            int last = 0;
            for (Message m : messages) {
                if (m.chatId == c.id) {
                    last = Math.max(last, m.id);
                }
            }
            c.clearedUpTo.put(me.id, last);
            c.hiddenFor.add(me.id);
        }
        return ok();
    }

    private JSONObject blockChat(Map<String, String> p) {
        User me = user(p, "senderId");
        User other = user(p, "receiverId");
        if (me == null || other == null) {
            return fail("User not found");
        }
        if (me == other) {
            return fail("You cannot block yourself");
        }
        blocks.add(me.id + ">" + other.id);
        return ok();
    }

    private JSONObject unblockChat(Map<String, String> p) {
        Integer chatId = id(p, "chatId", "chat_id");
        Chat c = chatId == null ? null : chats.get(chatId);
        if (c != null) {
            blocks.remove(c.a + ">" + c.b);
            blocks.remove(c.b + ">" + c.a);
            return ok();
        }
        return fail("Chat not found");
    }

    private JSONObject listChat(Map<String, String> p) throws JSONException {
        User me = user(p, "userId");
        if (me == null) {
            return fail("User not found");
        }
        List<Object[]> rows = new ArrayList<>();
        for (Chat c : chats.values()) {
            if ((c.a != me.id && c.b != me.id) || c.hiddenFor.contains(me.id)) {
                continue;
            }
            List<Message> visible = visible(c, me.id);
            Message last = visible.isEmpty() ? null : visible.get(visible.size() - 1);
            User other = users.get(c.other(me.id));
            JSONObject item = new JSONObject()
                    .put("chat_id", String.valueOf(c.id))
                    .put("other_user", new JSONObject()
                            .put("id", String.valueOf(c.other(me.id)))
                            .put("fname", other == null ? JSONObject.NULL : other.fname)
                            .put("image", other == null ? "" : picture(other)))
                    .put("fname", other == null ? JSONObject.NULL : other.fname)
                    .put("message", last == null ? "" : last.text)
                    .put("date_created", stamp(last == null ? c.created : last.created))
                    .put("sent_by", String.valueOf(last == null ? c.createdBy : last.sender))
                    .put("allow_chat", other == null ? JSONObject.NULL : String.valueOf(other.allowChat))
                    .put("block_status", blocked(me.id, c.other(me.id)) ? "1" : "0");
            rows.add(new Object[] {last == null ? 0 : last.id, c.id, item});
        }
        Collections.sort(rows, (x, y) -> {
            int c = Integer.compare((Integer) y[0], (Integer) x[0]);
            return c != 0 ? c : Integer.compare((Integer) y[1], (Integer) x[1]);
        });
        JSONArray list = new JSONArray();
        for (Object[] row : rows) {
            list.put(row[2]);
        }
        return ok().put("data", new JSONObject().put("chat_list", list));
    }

    private Chat chat(int x, int y, boolean create) {
        for (Chat c : chats.values()) {
            if ((c.a == x && c.b == y) || (c.a == y && c.b == x)) {
                return c;
            }
        }
        if (!create) {
            return null;
        }
        Chat c = new Chat();
        c.id = nextChat++;
        c.a = x;
        c.b = y;
        c.createdBy = x;
        c.created = System.currentTimeMillis();
        chats.put(c.id, c);
        return c;
    }

    /** The chat's messages the user has not cleared with deleteChat, oldest first. */
    private List<Message> visible(Chat c, int me) {
        List<Message> out = new ArrayList<>();
        if (c == null) {
            return out;
        }
        Integer cleared = c.clearedUpTo.get(me);
        for (Message m : messages) {
            if (m.chatId == c.id && (cleared == null || m.id > cleared)) {
                out.add(m);
            }
        }
        return out;
    }

    private boolean blocked(int blocker, int blockedUser) {
        return blocks.contains(blocker + ">" + blockedUser);
    }

    // ---- settings and pages ----

    private JSONObject getUserSettings(Map<String, String> p) throws JSONException {
        User u = user(p, "userId");
        if (u == null) {
            return fail("User not found");
        }
        return ok().put("data", new JSONObject()
                .put("allow_notification", String.valueOf(u.allowNotification))
                .put("allow_location", String.valueOf(u.allowLocation))
                .put("allow_chat", String.valueOf(u.allowChat))
                .put("allow_call", String.valueOf(u.allowCall))
                .put("allow_emergency", String.valueOf(u.allowEmergency)));
    }

    /** userSettings (camelCase keys) and settingsUpdate (allow_emergency); both accept either spelling. */
    private JSONObject updateSettings(Map<String, String> p) {
        User u = user(p, "userId");
        if (u == null) {
            return fail("User not found");
        }
        u.allowNotification = flag(p, u.allowNotification, "allowNotification", "allow_notification");
        u.allowLocation = flag(p, u.allowLocation, "allowLocation", "allow_location");
        u.allowChat = flag(p, u.allowChat, "allowChat", "allow_chat");
        u.allowCall = flag(p, u.allowCall, "allowCall", "allow_call");
        u.allowEmergency = flag(p, u.allowEmergency, "allowEmergency", "allow_emergency");
        return ok();
    }

    private JSONObject staticPages(Map<String, String> p) throws JSONException {
        String type = str(p, "type");
        int page = "1".equals(type) ? 1 : "2".equals(type) ? 2 : 3;
        String content = resource("/pages/" + page + ".html");
        if (content == null) {
            return fail("Page not found");
        }
        return ok().put("data", new JSONArray().put(new JSONObject()
                .put("content", content)));
    }

    // ---- helpers ----

    private static JSONObject ok() {
        try {
            return new JSONObject().put("success", "1").put("errorMessage", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("success", "0").put("errorMessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value as sent, or null when missing, "" or "null". */
    private static String raw(Map<String, String> p, String... keys) {
        for (String k : keys) {
            String v = p.get(k);
            if (v != null && !v.trim().isEmpty() && !v.trim().equals("null")) {
                return v;
            }
        }
        return null;
    }

    private static String str(Map<String, String> p, String... keys) {
        String v = raw(p, keys);
        return v == null ? null : v.trim();
    }

    private static Integer id(Map<String, String> p, String... keys) {
        String v = str(p, keys);
        if (v == null) {
            return null;
        }
        try {
            return Integer.valueOf(v.endsWith(".0") ? v.substring(0, v.length() - 2) : v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double number(Map<String, String> p, String key) {
        String v = str(p, key);
        if (v == null) {
            return null;
        }
        try {
            double d = Double.parseDouble(v);
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int flag(Map<String, String> p, int old, String... keys) {
        String v = str(p, keys);
        if (v == null) {
            return old;
        }
        return v.equals("0") || v.equalsIgnoreCase("false") ? 0 : 1;
    }

    private User user(Map<String, String> p, String key) {
        Integer id = id(p, key);
        return id == null ? null : users.get(id);
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private static int stock(User u, String group) {
        Integer q = u.stock.get(group);
        return q == null ? 0 : q;
    }

    /** Normalises a blood group: "A " (an unencoded "+") becomes "A+"; unknown values give null. */
    static String bloodGroup(String v) {
        if (v == null || v.trim().isEmpty() || v.trim().equals("null")) {
            return null;
        }
        String g = v.endsWith(" ") ? v.trim() + "+" : v.trim();
        g = g.toUpperCase(Locale.US).replace(" ", "");
        if (g.equals("A") || g.equals("B") || g.equals("O") || g.equals("AB")) {
            g = g + "+";
        }
        for (String known : BLOOD_GROUPS) {
            if (known.equals(g)) {
                return known;
            }
        }
        return null;
    }

    /** Any of the date formats the screens send, as yyyy-MM-dd; null when unreadable. */
    static String date(String v) {
        if (v == null) {
            return null;
        }
        String s = v.trim();
        if (s.matches("\\d{4}-\\d{2}-\\d{2}[ T].*")) {
            s = s.substring(0, 10);
        }
        for (String pattern : DATE_PATTERNS) {
            DateTimeFormatter f = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern)
                    .toFormatter(Locale.US).withResolverStyle(ResolverStyle.STRICT);
            try {
                return LocalDate.parse(s, f).toString();
            } catch (DateTimeParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private static String na(String v) {
        return v == null || v.equalsIgnoreCase("NA") ? null : v;
    }

    private static String orElse(String v, String old) {
        return v == null ? old : v;
    }

    private static Object nullable(String v) {
        return v == null ? JSONObject.NULL : v;
    }

    static String coord(double v) {
        return String.format(Locale.US, "%.6f", v == 0 ? 0.0 : v);
    }

    private static String stamp(long millis) {
        return STAMP.format(java.time.Instant.ofEpochMilli(millis));
    }

    private String picture(User u) {
        return u.picture == null ? "" : host + "/uploads/" + u.picture;
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String resource(String path) {
        InputStream in = Store.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
