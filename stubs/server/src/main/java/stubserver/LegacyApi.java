/*
 * Part of the stand-in for the app's backup server (see StubServer): the older versions' server.
 * Its SOAP service (Services/NewServicesGCloud.asmx, methods in the "Genie9" namespace, as
 * org.repackage.ksoap2 calls it) answers each method with a result of positional values: a code
 * (0 = success), then a message or the data (account XML, file listings, links ...). Calls carry
 * guid, password and timeStamp, where password is the HMAC-SHA256 of timeStamp keyed with
 * "guid:" + SHA-256(password) (or the e-mail, phone number or social id instead of the guid when
 * signing in). The service page Services/NewServicePage.ashx takes chunked uploads (POST,
 * LegacyUpload) and serves thumbnails of stored images (GET, action=thumb, signed in headers);
 * restore downloads go to Services/Download.ashx. State is kept in <dataDir>/legacy.json,
 * contents in blobs.
 *
 * Each method the app calls reads or changes the stored account (settings, selections, bonuses,
 * invitations, locations ...); purchase-related ones answer the "not purchased" code, as no store
 * purchase is ever made.
 */
package stubserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

final class LegacyApi implements StubServer.Module {

    static final String SOAP_PATH = "/Services/NewServicesGCloud.asmx";
    static final String PREV_SOAP_PATH = "/Services/NewServices.asmx";
    static final String UPLOAD_PATH = "/Services/NewServicePage.ashx";
    static final String THUMB_PREFIX = "thumbs";
    static final String DOWNLOAD_PATH = "/Services/Download.ashx";
    static final long FREE_CAPACITY = 5L * 1024 * 1024 * 1024;
    private static final long FILETIME_EPOCH_DIFF = 11644473600000L;

    // ---- state ----

    static final class State {
        long lastUserId;
        long lastDeviceId;                                        // device ids are numbers (DeviceInfoUtil.isValidDeviceID)
        Map<String, User> users = new LinkedHashMap<>();          // by guid
        Map<String, Upload> uploads = new LinkedHashMap<>();      // by upload id
        Map<String, String[]> links = new LinkedHashMap<>();      // token -> {guid, deviceId, path}
        Map<String, String> authTokens = new LinkedHashMap<>();   // web sign-in token -> guid
    }

    static final class User {
        long id;
        String guid;
        String email;
        String mobileNo;
        String socialId;
        String name;
        String passwordSha;
        String referralCode;
        long capacity = FREE_CAPACITY;
        long bonusFlags;                                          // bonuses claimed (BONUSES flags)
        long adsBonus;                                            // space earned from offers
        int watchedVideos;
        boolean subscribed;
        boolean rooted;
        String referredBy;                                        // guid of the account whose code was used
        List<String> gifts = new ArrayList<>();                   // tokens of gifts bought for others
        Map<String, String> invited = new LinkedHashMap<>();      // e-mail -> name
        Map<String, Device> devices = new LinkedHashMap<>();
    }

    static final class Device {
        String id;
        String displayName;
        String modelNo;
        String manufacturer;
        String androidVersion;
        String imei;
        String sn;
        boolean tablet;
        long created;
        long lastAction;
        int status;
        String googleDeviceId = "";
        String settings = "<Settings BA=\"1\" BP=\"1\" BPALL=\"1\" BS=\"1\" BC=\"1\"/>";
        String selections;
        String location;                                          // last reported "lat,long,accuracy,provider"
        List<String> transcoded = new ArrayList<>();              // videos that need no transcoded copy
        Map<String, FileRec> files = new TreeMap<>();             // by path ("1/DCIM/a.jpg")
    }

    static final class FileRec {
        String path;
        long size;
        long modified;
        String blob;
    }

    static final class Upload {
        String id;
        String guid;
        String deviceId;
        String path;
        long size;
        long received;
        String blob;
    }

    private File file;
    private File blobs;
    State state;

    @Override
    public void register(StubServer s) {
        file = new File(s.store.dir, "legacy.json");
        blobs = s.store.blobs;
        try {
            state = file.exists()
                    ? StubServer.GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), State.class)
                    : new State();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.route("POST", SOAP_PATH, this::soap);
        s.route("POST", PREV_SOAP_PATH, this::soap);
        LegacyUpload upload = new LegacyUpload(this);
        s.route("POST", UPLOAD_PATH, upload::chunk);
        s.route("GET", UPLOAD_PATH, this::thumb);
        s.route("GET", DOWNLOAD_PATH, this::download);
    }

    void save() {
        try {
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), StubServer.GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new RuntimeException("could not save " + file, e);
        }
    }

    File blob(String name) {
        return new File(blobs, name);
    }

    // ---- signing ----

    static String sha256(String value) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format(Locale.US, "%02x", x & 0xff));
        return b.toString();
    }

    /** The user whose guid signed these values (guid, password, timeStamp), or null. */
    User signedBy(String guid, String password, String timeStamp) {
        User user = guid == null ? null : state.users.get(guid);
        if (user == null || password == null || timeStamp == null) return null;
        return hmac(guid + ":" + user.passwordSha, timeStamp).equalsIgnoreCase(password) ? user : null;
    }

    static long filetime(long millis) {
        return (millis + FILETIME_EPOCH_DIFF) * 10000;
    }

    /** A backup path as stored: the app sends some with a leading "/" ("/1/10/a.contacts"). */
    static String norm(String path) {
        while (path.startsWith("/")) path = path.substring(1);
        return path;
    }

    static String decode(String base64) {
        return norm(new String(Base64.getMimeDecoder().decode(base64.replace(' ', '+')), StandardCharsets.UTF_8));
    }

    // ---- SOAP ----

    /** One request: the method name and its values (an array as a list of strings). */
    static final class Request {
        String method;
        Map<String, Object> values = new LinkedHashMap<>();

        String get(String name) {
            Object v = values.get(name);
            return v instanceof String ? (String) v : null;
        }

        @SuppressWarnings("unchecked")
        List<String> list(String name) {
            Object v = values.get(name);
            return v instanceof List ? (List<String>) v : new ArrayList<>();
        }
    }

    static Request parse(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element envelope = doc.getDocumentElement();
        Element bodyEl = child(envelope, "Body");
        Element method = bodyEl == null ? null : firstChild(bodyEl);
        if (method == null) throw new ApiError(400, 1, "no SOAP method in the request");
        Request r = new Request();
        r.method = method.getLocalName();
        for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            if (firstChild(e) != null) {
                List<String> items = new ArrayList<>();
                for (Node i = e.getFirstChild(); i != null; i = i.getNextSibling()) {
                    if (i instanceof Element) items.add(i.getTextContent());
                }
                r.values.put(e.getLocalName(), items);
            } else if (!"true".equals(((Element) n).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
                r.values.put(e.getLocalName(), e.getTextContent());
            }
        }
        return r;
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) return (Element) n;
        }
        return null;
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    static String esc(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The SOAP answer: the method's result holding the values in order (a List as an array of strings). */
    static Reply answer(String method, Object... values) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append('<').append(method).append("Response xmlns=\"Genie9\">")
                .append('<').append(method).append("Result>");
        for (Object v : values) {
            if (v instanceof List) {
                x.append("<ArrayOfString>");
                for (Object item : (List<?>) v) x.append("<string>").append(esc(item)).append("</string>");
                x.append("</ArrayOfString>");
            } else {
                x.append("<string>").append(v == null ? "" : esc(v)).append("</string>");
            }
        }
        x.append("</").append(method).append("Result></").append(method).append("Response></soap:Body></soap:Envelope>");
        return Reply.bytes(200, "text/xml; charset=utf-8", x.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized Object soap(Call call) throws Exception {
        Request r = parse(call.body());
        String m = r.method;
        Object result;
        switch (m) {
            case "AddAccount":
            case "AddUser":
            case "AddUserSocial":
                result = addUser(call, r);
                break;
            case "GetCurrentServerTime":
                return answer(m, 0, "Success", System.currentTimeMillis());
            case "AuthenticateAccount":
            case "AuthenticateAccountSocial":
            case "AuthenticateAccountWithDeviceInfoNew":
                result = authenticate(r);
                break;
            default:
                User user = signedBy(r.get("guid"), r.get("password"), r.get("timeStamp"));
                if (user == null) {
                    return answer(m, 1015, "Invalid credentials");
                }
                result = signedCall(call, r, user);
        }
        save();
        return result;
    }

    private Reply addUser(Call call, Request r) {
        String email = r.get("email");
        String socialId = r.get("socialId");
        String password = r.get("password");
        if ((email == null || email.isEmpty()) && (socialId == null || socialId.isEmpty())) {
            return answer(r.method, 14, "E-mail is empty or bad", "");
        }
        User existing = find(email, r.get("mobileNo"), socialId);
        if (existing != null) {
            return answer(r.method, 15, "Account already exists", accountXml(existing));
        }
        if (password == null || password.length() < 6) {
            return answer(r.method, 5, "Password is empty or short");
        }
        User user = new User();
        user.id = ++state.lastUserId;
        user.guid = UUID.randomUUID().toString();
        user.email = email == null ? "" : email.trim();
        user.mobileNo = r.get("mobileNo");
        user.socialId = socialId;
        user.name = r.get("name");
        user.passwordSha = password;
        user.referralCode = Long.toString(user.id * 7919 + 100000, 36).toUpperCase(Locale.ROOT);
        newDevice(user, r);
        state.users.put(user.guid, user);
        return answer(r.method, 0, "Success", accountXml(user));
    }

    private User find(String email, String mobileNo, String socialId) {
        for (User u : state.users.values()) {
            if (email != null && !email.isEmpty() && email.trim().equalsIgnoreCase(u.email)) return u;
            if (mobileNo != null && !mobileNo.isEmpty() && mobileNo.equals(u.mobileNo)) return u;
            if (socialId != null && !socialId.isEmpty() && socialId.equals(u.socialId)) return u;
        }
        return null;
    }

    private Reply authenticate(Request r) {
        String email = r.get("email");
        String mobileNo = r.get("mobileNo");
        String socialId = r.get("socialId");
        User user = find(email, mobileNo, socialId);
        String id = socialId != null && !socialId.isEmpty() ? socialId
                : email != null && !email.isEmpty() ? email : mobileNo;
        if (user == null || id == null) {
            return answer(r.method, 1014, "No account with this e-mail");
        }
        if (r.get("timeStamp") == null
                || !hmac(id + ":" + user.passwordSha, r.get("timeStamp")).equalsIgnoreCase(r.get("password"))) {
            return answer(r.method, 1015, "Wrong password");
        }
        return answer(r.method, 0, "Success", accountXml(user));
    }

    private Device newDevice(User user, Request r) {
        Device d = new Device();
        d.id = String.valueOf(++state.lastDeviceId);
        d.created = System.currentTimeMillis();
        user.devices.put(d.id, describe(d, r));
        return d;
    }

    /** The phone's description as the request gives it (a replaced device takes the new phone's). */
    private static Device describe(Device d, Request r) {
        d.modelNo = r.get("modelNo");
        d.manufacturer = r.get("manufacturer");
        d.androidVersion = r.get("androidVersion");
        d.imei = r.get("imei");
        d.sn = r.get("sn");
        d.tablet = "true".equalsIgnoreCase(r.get("isTablet"));
        d.displayName = d.modelNo == null ? "Android" : d.modelNo;
        d.lastAction = System.currentTimeMillis();
        return d;
    }

    private Object signedCall(Call call, Request r, User user) throws Exception {
        String m = r.method;
        Device device = user.devices.get(r.get("deviceID"));
        switch (m) {
            case "GetAccountInfoXML":
            case "ClaimBonusGift":
                return answer(m, 0, "Success", accountXml(user));
            case "UpdateDeviceLocation":
                if (device != null) {
                    device.location = r.get("latitude") + "," + r.get("longitude") + "," + r.get("accuracy") + "," + r.get("provider");
                    device.lastAction = System.currentTimeMillis();
                }
                return answer(m, 0, "Success", accountXml(user));
            case "GetAccountDevices":
                return answer(m, 0, devicesXml(user, true));
            case "ReplaceDeviceNew":
                // this phone takes the place of the named device, with its backups
                if (device == null) return answer(m, 1023, "No such device");
                return answer(m, 0, "Success", describe(device, r).id);
            case "InsertDevice":
            case "CloneDevice":
            case "CopyDevice":
                return answer(m, 0, "Success", newDevice(user, r).id);
            case "UpdateUserDeviceLastUse":
                if (device != null) device.lastAction = System.currentTimeMillis();
                return answer(m, 0, "Success");
            case "UpdateUserName":
                if (r.get("name") != null) user.name = r.get("name");
                return answer(m, 0, "Success");
            case "UpdateUserEmail":
                if (r.get("newEmail") != null) user.email = r.get("newEmail");
                return answer(m, 0, "Success");
            case "UpdateMobileNo":
                if (r.get("mobileNo") != null) user.mobileNo = r.get("mobileNo");
                return answer(m, 0, "Success");
            case "UpdateUserPassword":
                String newPassword = r.get("newPassword");
                if (newPassword == null || newPassword.length() < 6) return answer(m, 5, "Password is empty or short");
                user.passwordSha = newPassword;
                return answer(m, 0, "Success");
            case "DeleteUser":
                state.users.remove(user.guid);
                return answer(m, 0, "Success");
            case "GetFilesList":
            case "GetImagesFolderList":
                if (device == null) return answer(m, 1023, "No such device");
                return answer(m, 0, listXml(call, device, r.get("filePath"), "GetImagesFolderList".equals(m)
                        || "false".equalsIgnoreCase(r.get("isLevelList"))));
            case "GenerateExpiryDownloadLinks":
            case "GenerateExpiryDownloadLinksDB":
                return answer(m, 0, links(call, user, r.list("keys")));
            case "UpgradeUserAccount":
            case "UpgradeUserAccountBonusPlan":
            case "UpgradeUserAccountFlags":
            case "UpgradeAvangateAccount":
            case "PurchaseGift":
            case "AmazonUpgradeUserAccount":
            case "AmazonUpgradeUserAccountFlags":
            case "AmazonPurchaseGift":
            case "SendPurchaseLinkByEmail":
                // no store purchase is ever made here, so none can be verified
                return answer(m, 1040, "Purchase could not be verified");
            case "DeleteFile":
                return deleteFiles(r, user);
            case "GetAccountGiftsXML":
                StringBuilder gifts = new StringBuilder("<Gifts>");
                for (String token : user.gifts) gifts.append(el("GiftToken", token));
                return answer(m, 0, "Success", gifts.append("</Gifts>").toString());
            case "InsertDeviceSelections":
                if (device == null) return answer(m, 1023, "No such device");
                device.selections = new String(Base64.getMimeDecoder().decode(String.valueOf(r.get("selections"))), StandardCharsets.UTF_8);
                return answer(m, 0, "Success");
            case "InsertDeviceSettings":
                if (device == null) return answer(m, 1023, "No such device");
                if (r.get("deviceSettings") != null) device.settings = r.get("deviceSettings");
                return answer(m, 0, "Success");
            case "UpdateDeviceGoogleDeviceID":
                if (device == null) return answer(m, 1023, "No such device");
                device.googleDeviceId = String.valueOf(r.get("googleDeviceID"));
                return answer(m, 0, "Success");
            case "UpdateUserSubscribeType":
                user.subscribed = "true".equalsIgnoreCase(r.get("isSubscribe"));
                return answer(m, 0, "Success");
            case "UpdateUserRootedFlag":
                user.rooted = "true".equalsIgnoreCase(r.get("isRooted"));
                return answer(m, 0, "Success");
            case "UpdateBonusSpace":
                long flag = Long.parseLong(String.valueOf(r.get("bonusType")));
                if (bonus(flag) == null) return answer(m, 1006, "No such bonus");
                user.bonusFlags |= flag;
                return answer(m, 0, "Success");
            case "UpdateVideosBonus":
                user.watchedVideos++;
                return answer(m, 0, "Success");
            case "UpdateUserAdsSpace":
                user.adsBonus += Long.parseLong(String.valueOf(r.get("adsBonusSpace")));
                return answer(m, 0, user.adsBonus);
            case "UpdateUserReferralCode":
            case "UpdateGiftToken":
            case "UpdateBonusGiftCode":
                // gift tokens and bonus gift codes come from gift purchases, which are never verified here
                User referrer = null;
                for (User u : state.users.values()) {
                    if (u != user && "UpdateUserReferralCode".equals(m) && u.referralCode.equalsIgnoreCase(String.valueOf(r.get("referralCode")))) referrer = u;
                }
                if (referrer == null) return answer(m, 1031, "Invalid code");
                if (user.referredBy != null) return answer(m, 1051, "A referral code was already used");
                user.referredBy = referrer.guid;
                return answer(m, 0, "Success", accountXml(user));
            case "InviteNewFriends":
                List<String> emails = r.list("emails"), names = r.list("names");
                for (int i = 0; i < emails.size(); i++) {
                    user.invited.put(emails.get(i), i < names.size() ? new String(Base64.getMimeDecoder().decode(names.get(i)), StandardCharsets.UTF_8) : "");
                }
                return answer(m, 0, "Success");
            case "GetUserFriends":
                StringBuilder friends = new StringBuilder("<Friends>");
                for (Map.Entry<String, String> e : user.invited.entrySet()) {
                    friends.append("<Friend>").append(el("Name", e.getValue())).append(el("Email", e.getKey()))
                            .append(el("Status", find(e.getKey(), null, null) != null ? 2 : 1)).append("</Friend>");
                }
                return answer(m, 0, "Success", friends.append("</Friends>").toString());
            case "GetAllDevicesPath":
                List<Map<String, String>> paths = new ArrayList<>();
                for (Device d : user.devices.values()) {
                    for (FileRec f : d.files.values()) {
                        Map<String, String> item = new LinkedHashMap<>();
                        item.put("absolutePath", "");
                        item.put("fileNameBase64", Base64.getEncoder().encodeToString(f.path.getBytes(StandardCharsets.UTF_8)));
                        item.put("modifiedDate", String.valueOf(f.modified));
                        item.put("fileLength", String.valueOf(f.size));
                        item.put("deviceId", d.id);
                        item.put("duration", "0");
                        paths.add(item);
                    }
                }
                return answer(m, 0, StubServer.GSON.toJson(paths));
            case "GetNotifications":
                // the older service sends no notifications of its own
                return answer(m, 0, "Success", "<Notifications></Notifications>");
            case "GenerateOpenAuthorizationToken":
                String token = UUID.randomUUID().toString().replace("-", "");
                state.authTokens.put(token, user.guid);
                return answer(m, 0, "Success", token);
            case "AddTranscodedVideo":
                if (device == null) return answer(m, 1023, "No such device");
                device.transcoded.add(decode(String.valueOf(r.get("filePath"))));
                return answer(m, 0, "Success");
            default:
                return answer(m, 1006, "Unknown method " + m);
        }
    }

    /**
     * DeleteFile: each "deviceId|base64(path)" (or a bare path of the signing device) is deleted,
     * a folder with all below it. The answer, as DeleteFilesManager reads it: code, message, a
     * report with one File code per path (0 deleted, 1004 not found), the account's used space and
     * file count, then the signing device's used space and file count.
     */
    private Reply deleteFiles(Request r, User user) {
        List<String> keys = r.list("filePath"), folders = r.list("isFolder"), anyCase = r.list("ignoreCaseSensitive");
        StringBuilder report = new StringBuilder("<Files>");
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            int bar = key.indexOf('|');
            Device d = user.devices.get(bar < 0 ? r.get("authDeviceID") : key.substring(0, bar));
            String path = decode(key.substring(bar + 1));
            boolean folder = i < folders.size() && "true".equalsIgnoreCase(folders.get(i));
            boolean ignoreCase = i < anyCase.size() && "true".equalsIgnoreCase(anyCase.get(i));
            int deleted = 0;
            for (Iterator<FileRec> it = d == null ? null : d.files.values().iterator(); it != null && it.hasNext(); ) {
                FileRec f = it.next();
                String p = ignoreCase ? f.path.toLowerCase(Locale.ROOT) : f.path, q = ignoreCase ? path.toLowerCase(Locale.ROOT) : path;
                if (p.equals(q) || folder && p.startsWith(q + "/")) {
                    blob(f.blob).delete();
                    it.remove();
                    deleted++;
                }
            }
            report.append(el("File", deleted > 0 ? 0 : 1004));
        }
        int count = 0;
        for (Device d : user.devices.values()) count += d.files.size();
        Device own = user.devices.get(r.get("authDeviceID"));
        return answer(r.method, 0, "Success", report.append("</Files>").toString(), used(user), count,
                own == null ? 0 : used(own), own == null ? 0 : own.files.size());
    }

    /**
     * A thumbnail (type s) or preview (type l) of a stored image, as JPEG: GET on the service page
     * with action=thumb (or Action: 1), the file's base64 path (after the listing's thumbs/ prefix)
     * and the request signed in headers (Guid, Password, TimeStamp, DeviceID).
     */
    private synchronized Object thumb(Call call) throws IOException {
        User user = signedBy(call.header("Guid"), call.header("Password"), call.header("TimeStamp"));
        if (user == null) return Reply.bytes(401, "text/plain", new byte[0]).header("ErrorCode", "1007");
        Device d = user.devices.get(call.header("DeviceID"));
        String path = String.valueOf(call.query("path"));
        if (path.startsWith(THUMB_PREFIX + "/")) path = path.substring(THUMB_PREFIX.length() + 1);
        FileRec f = d == null ? null : d.files.get(decode(path));
        BufferedImage image = f == null ? null : ImageIO.read(blob(f.blob));
        if (image == null) return Reply.bytes(404, "text/plain", new byte[0]).header("ErrorCode", "1004");
        int max = "l".equals(call.query("type")) ? 1024 : 256;
        double scale = Math.min(1, (double) max / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return Reply.bytes(200, "image/jpeg", out.toByteArray()).header("ErrorCode", "0");
    }

    /** The bonuses of the "earn more space" page: flag, name, space (as the app counts it). */
    static final Object[][] BONUSES = {
            {1L, "ClickMe", 107374182L}, {2L, "RateUs", 322122547L}, {4L, "FacebookShare", 107374182L},
            {8L, "TwitterTweet", 107374182L}, {16L, "FacebookLike", 107374182L}, {32L, "TwitterFollow", 107374182L},
            {512L, "GooglePlus1", 107374182L}, {4096L, "GooglePlusFollow", 107374182L},
            {2097152L, "InstagramTweet", 107374182L}, {4194304L, "ZoolzLike", 107374182L},
            {16777216L, "CloudGalleryInstall", 107374182L}, {33554432L, "CloudGalleryRate", 107374182L},
            {134217728L, "GLockInstall", 107374182L}, {268435456L, "GLockRate", 107374182L},
            {536870912L, "ZoolzIntelligentReview", 322122547L}};

    static Object[] bonus(long flag) {
        for (Object[] b : BONUSES) if ((Long) b[0] == flag) return b;
        return null;
    }

    static long totalCapacity(User u) {
        long total = u.capacity + u.adsBonus;
        for (Object[] b : BONUSES) if ((u.bonusFlags & (Long) b[0]) != 0) total += (Long) b[2];
        return total;
    }

    // ---- files ----

    /** Children of folder (one level), or every file below it (bulk), as the listing XML. */
    private String listXml(Call call, Device device, String folder, boolean bulk) {
        String prefix = folder == null || folder.equals("*") || folder.isEmpty() ? "" : folder + "/";
        Map<String, long[]> items = new TreeMap<>();    // path -> {isFolder, size, modified}
        for (FileRec f : device.files.values()) {
            if (!f.path.startsWith(prefix)) continue;
            String rest = f.path.substring(prefix.length());
            int slash = rest.indexOf('/');
            if (bulk || slash < 0) {
                items.put(f.path, new long[]{0, f.size, f.modified});
            } else {
                String sub = prefix + rest.substring(0, slash);
                long[] agg = items.computeIfAbsent(sub, k -> new long[]{1, 0, 0});
                agg[1] += f.size;
                agg[2] = Math.max(agg[2], f.modified);
            }
        }
        StringBuilder x = new StringBuilder("<Result><URL>").append(esc(call.server.url() + UPLOAD_PATH.substring(1)))
                .append("</URL><Prefix>").append(THUMB_PREFIX).append("</Prefix><Items>");
        for (Map.Entry<String, long[]> e : items.entrySet()) {
            String path = e.getKey();
            x.append("<Item Name=\"").append(esc(path.substring(path.lastIndexOf('/') + 1)))
                    .append("\" Path=\"").append(esc(path))
                    .append("\" IsFolder=\"").append(e.getValue()[0])
                    .append("\" Size=\"").append(e.getValue()[1])
                    .append("\" ModificationDate=\"").append(e.getValue()[2]).append('"');
            if (e.getValue()[0] == 0 && "PhotosSize".equals(category(path))) {
                x.append(" ThumbURL=\"").append(esc(Base64.getEncoder().encodeToString(path.getBytes(StandardCharsets.UTF_8)))).append('"');
            }
            x.append("/>");
        }
        return x.append("</Items><NextMarker></NextMarker></Result>").toString();
    }

    /** A download link for each "deviceId|base64(path)" key, in order; an unknown file gets an empty link. */
    private List<String> links(Call call, User user, List<String> keys) {
        List<String> links = new ArrayList<>();
        for (String key : keys) {
            int bar = key.indexOf('|');
            String deviceId = bar < 0 ? "" : key.substring(0, bar);
            String path = decode(key.substring(bar + 1));
            Device d = user.devices.get(deviceId);
            if (d == null && user.devices.size() == 1) d = user.devices.values().iterator().next();
            if (d == null || !d.files.containsKey(path)) {
                links.add("");
                continue;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            state.links.put(token, new String[]{user.guid, d.id, path});
            links.add(call.server.url() + DOWNLOAD_PATH.substring(1) + "?token=" + token);
        }
        return links;
    }

    private Object download(Call call) throws ApiError {
        String[] link = state.links.get(String.valueOf(call.query("token")));
        User user = link == null ? null : state.users.get(link[0]);
        Device d = user == null ? null : user.devices.get(link[1]);
        FileRec f = d == null ? null : d.files.get(link[2]);
        if (f == null) throw new ApiError(404, 1, "No such file");
        return Reply.file("application/octet-stream", blob(f.blob));
    }

    // ---- account XML (read by ParserManager.vParseAuthenticateXML / vParseAddUser / vParseAllDevicesXML) ----

    static String category(String path) {
        path = norm(path);
        String[] parts = path.split("/");
        String code = parts.length > 1 ? parts[1] : "";
        if (path.startsWith("3/")) return "AppsSize";
        switch (code) {
            case "10": return "ContactsSize";
            case "20": return "CallLogSize";
            case "30": return "MessagesSize";
            case "40": return "BookmarksSize";
            case "60": return "SettingsSize";
            case "80": return "CalendarSize";
            case "90": return "SmartAppsSize";
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic").contains(ext)) return "PhotosSize";
        if (Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "webm").contains(ext)) return "VideosSize";
        if (Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr").contains(ext)) return "MusicSize";
        return "FilesSize";
    }

    static final List<String> CATEGORIES = Arrays.asList("VideosSize", "PhotosSize", "FilesSize", "MusicSize",
            "AppsSize", "CallLogSize", "ContactsSize", "MessagesSize", "BookmarksSize", "SettingsSize", "CalendarSize",
            "SmartAppsSize");

    static Map<String, Long> sizes(Iterable<Device> devices) {
        Map<String, Long> sizes = new LinkedHashMap<>();
        for (String c : CATEGORIES) sizes.put(c, 0L);
        for (Device d : devices) {
            for (FileRec f : d.files.values()) sizes.merge(category(f.path), f.size, Long::sum);
        }
        return sizes;
    }

    static long used(Device d) {
        long used = 0;
        for (FileRec f : d.files.values()) used += f.size;
        return used;
    }

    static long used(User u) {
        long used = 0;
        for (Device d : u.devices.values()) used += used(d);
        return used;
    }

    private static String el(String name, Object value) {
        return "<" + name + ">" + (value == null ? "" : esc(value)) + "</" + name + ">";
    }

    static String accountXml(User u) {
        Map<String, Long> sizes = sizes(u.devices.values());
        StringBuilder x = new StringBuilder("<Account>")
                .append(el("UserID", u.id)).append(el("Guid", u.guid)).append(el("Name", u.name))
                .append(el("Email", u.email)).append(el("ReferralCode", u.referralCode))
                .append(el("TotalCapacity", totalCapacity(u))).append(el("Capacity", u.capacity))
                .append(el("UsedSpace", used(u))).append(el("IsTrial", true)).append(el("IsAccountExpired", false))
                .append("<AccountStatistics>");
        int photos = 0, videos = 0, music = 0, files = 0, apps = 0;
        for (Device d : u.devices.values()) {
            for (FileRec f : d.files.values()) {
                switch (category(f.path)) {
                    case "PhotosSize": photos++; break;
                    case "VideosSize": videos++; break;
                    case "MusicSize": music++; break;
                    case "AppsSize": apps++; break;
                    default: files++;
                }
            }
        }
        x.append(el("VideosCount", videos)).append(el("PhotosCount", photos)).append(el("FilesCount", files))
                .append(el("MusicCount", music)).append(el("AppsCount", apps));
        for (String c : CATEGORIES) x.append(el(c, sizes.get(c)));
        x.append(el("TotalCount", photos + videos + music + files + apps)).append("</AccountStatistics>");
        return x.append(devicesXml(u, false)).append("</Account>").toString();
    }

    static String devicesXml(User u, boolean withPath) {
        StringBuilder x = new StringBuilder("<Devices>");
        for (Device d : u.devices.values()) {
            x.append("<Device>").append(el("Status", d.status)).append(el("DeviceID", d.id))
                    .append(el("GoogleDeviceID", d.googleDeviceId)).append(el("DeviceUsedSpace", used(d)))
                    .append(el("Flags", d.tablet ? 4 : 0))
                    .append(d.settings)
                    .append(el("AndroidVersion", d.androidVersion)).append(el("IMEI", d.imei)).append(el("SN", d.sn))
                    .append(el("ModelNo", d.modelNo)).append(el("Manufacturer", d.manufacturer))
                    .append(el("DeviceFilesCount", d.files.size())).append(el("DeviceTotalCount", d.files.size()))
                    .append(el("CreateDate", filetime(d.created))).append(el("LastActionDT", filetime(d.lastAction)))
                    .append(el("DisplayName", d.displayName));
            if (withPath) x.append(el("DevicePath", d.id));
            x.append("</Device>");
        }
        return x.append("</Devices>").toString();
    }
}
