/*
 * Part of the stand-in for the app's backup server (see StubServer): the server of the older
 * "intelli" generation (com.obrono.intelli.zoolz_inteli_apis). Every call is a POST or GET to
 * Services/GCloudServiceHandler.ashx naming its method in the "Action" header, with an XML or JSON
 * body; the answer is the body plus the headers ErrorCode (0 = success) and ErrorMessage. Calls are
 * signed with the headers Email, TimeStamp and Password, the hex HMAC-SHA256 of
 * lower(email) + ":" + TimeStamp keyed with the account's password. Accounts, devices (machines)
 * and uploaded files are kept in <dataDir>/intelli.json, file contents in blobs; chunked uploads
 * (PutChunckedFile) are put together from their 8 MB chunks, and downloads are served from
 * Services/IntelliDownload.ashx, photos' thumbnails from Services/Thumb.ashx.
 *
 * Purchases are never granted (the store is unpaid); face and tag recognition have no engine here,
 * so their listings are built from what is stored: no faces, and tags from the words of photo
 * names. The account's capacity is its plan's plus the bonus space earned from the app's offers
 * (each offer once, the daily gift once a day). There are no cold storage jobs and no online
 * services linked; a method the server doesn't know answers an error.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

final class IntelliApi implements StubServer.Module {

    static final String PATH = "/Services/GCloudServiceHandler.ashx";
    static final String DOWNLOAD_PATH = "/Services/IntelliDownload.ashx";
    static final String THUMB_PATH = "/Services/Thumb.ashx";
    static final long CHUNK_SIZE = 8388608L;
    static final long FREE_CAPACITY = 5L * 1024 * 1024 * 1024;
    /**
     * Codes the app reads: an unknown method or item, a refused purchase, an unknown e-mail, a wrong
     * password, an e-mail already signed up, a bonus already added.
     */
    static final int ERR_UNKNOWN = 2, ERR_NOT_PURCHASED = 4, ERR_INVALID_EMAIL = 2006, ERR_INVALID_PASSWORD = 2007,
            ERR_EXISTS = 2035, ERR_BONUS_ADDED = 2026;
    /** Windows file time (100 ns since 1601) of the Java epoch, as the app converts it back. */
    static final long FILETIME_EPOCH_DIFF_MS = 11644473600000L;

    // ---- state ----

    static final class State {
        long lastId;
        Map<String, User> users = new LinkedHashMap<>();   // by lower-case e-mail
    }

    static final class User {
        long id;
        String email;
        String name;
        String password;
        long capacity = FREE_CAPACITY;   // the plan's
        long hotBonus;
        long coldBonus;
        Set<Integer> bonusOffers = new HashSet<>();   // BonusSpaceType values taken
        long lastDailyBonus;
        String inviteCode;
        Map<String, Machine> machines = new LinkedHashMap<>();   // by GUID
    }

    static final class Machine {
        long id;
        String guid;
        String name;
        String imei;
        String serial;
        int status;              // 0 Active (Enumeration.MachineStatus order)
        long flags;              // device flags (UpdateDeviceFlags)
        long created;
        long lastBackupDate;
        long lastActive;         // last backup activity: an upload or a backup run's report
        Map<String, FileRec> files = new TreeMap<>();           // by server path
    }

    static final class FileRec {
        long id;
        String path;             // server path, e.g. 1/50/dcim/camera/a.jpg
        long size;
        long modified;           // as sent (Windows file time or Java time)
        String hash;
        String blob;
        boolean complete;
        boolean favorite;
        long backupDate;         // when the last chunk arrived
    }

    private State state;
    private File file;
    private File blobs;

    @Override
    public void register(StubServer s) {
        file = new File(s.store.dir, "intelli.json");
        blobs = s.store.blobs;
        try {
            state = file.exists()
                    ? StubServer.GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), State.class)
                    : new State();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.route("POST", PATH, this::handle);
        s.route("GET", PATH, this::handle);
        s.route("GET", DOWNLOAD_PATH, this::download);
        s.route("GET", THUMB_PATH, this::thumb);
    }

    private void save() {
        try {
            Files.write(file.toPath(), StubServer.GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- replies ----

    private static Reply ok(String contentType, String body) {
        return Reply.bytes(200, contentType, body.getBytes(StandardCharsets.UTF_8))
                .header("ErrorCode", "0").header("ErrorMessage", "Success");
    }

    private static Reply xml(String body) {
        return ok("text/xml; charset=utf-8", body);
    }

    private static Reply json(Object body) {
        return ok("application/json; charset=utf-8", body instanceof String ? (String) body : StubServer.GSON.toJson(body));
    }

    private static Reply error(int code, String message) {
        return Reply.bytes(200, "text/plain; charset=utf-8", new byte[0])
                .header("ErrorCode", String.valueOf(code)).header("ErrorMessage", message);
    }

    // ---- dispatch ----

    private Object handle(Call call) throws Exception {
        String action = call.header("Action");
        if (action == null) {
            return error(ERR_UNKNOWN, "No Action");
        }
        Reply reply;
        switch (action) {
            case "SignupAndActivate":
                reply = signup(call);
                break;
            case "GetUserMachinesInfo":
                reply = userInfo(call);
                break;
            case "Activate":
                reply = activate(call);
                break;
            case "ReplaceDevice":
                reply = replaceDevice(call);
                break;
            case "GetUserFlags":
                reply = withUser(call, u -> xml("<Root><IsCapacityAlmostFull>" + (used(u) > (u.capacity + u.hotBonus) * 9 / 10)
                        + "</IsCapacityAlmostFull><IsColdCapacityAlmostFull>false</IsColdCapacityAlmostFull></Root>"));
                break;
            case "GetGeneralStatistics":
                reply = withUser(call, u -> xml(statistics(u, call.header("MachineGUID"))));
                break;
            case "UpdateBackupDate":
                reply = withUser(call, u -> {
                    Machine m = u.machines.get(call.header("MachineGUID"));
                    if (m != null) m.lastBackupDate = m.lastActive = System.currentTimeMillis();
                    return xml("<Root/>");
                });
                break;
            case "StatusReport":
                reply = withUser(call, u -> {
                    Machine m = u.machines.get(call.header("MachineGUID"));
                    if (m == null) return error(ERR_UNKNOWN, "No such device");
                    m.lastActive = System.currentTimeMillis();
                    return xml("<Root/>");
                });
                break;
            case "UpdateDeviceIdentifier":
                reply = withUser(call, u -> {
                    Machine m = u.machines.get(call.header("MachineGUID"));
                    if (m == null) return error(ERR_UNKNOWN, "No such device");
                    m.imei = nz(call.header("NewIMEI"));
                    m.serial = nz(call.header("NewSN"));
                    return xml("<Root/>");
                });
                break;
            case "UpdateDeviceFlags":
                reply = withUser(call, u -> {
                    Machine m = u.machines.get(call.header("MachineGUID"));
                    if (m == null) return error(ERR_UNKNOWN, "No such device");
                    long flag = parseLong(call.header("DeviceFlag"), 0);
                    m.flags = "1".equals(call.header("OperationType")) ? m.flags & ~flag : m.flags | flag;   // 0 sets, 1 clears
                    return xml("<Root/>");
                });
                break;
            case "ResendAuthenticationEmail":
                // Accounts need no e-mail confirmation here; the mail is logged, not sent.
                reply = withUser(call, u -> {
                    System.out.println("intelli: confirmation e-mail for " + u.email);
                    return xml("<Root/>");
                });
                break;
            case "AddBonusSpace":
                reply = withUser(call, u -> addBonus(call, u));
                break;
            case "PutChunckedFile":
            case "PutChunkedFile":
            case "PutData":
                reply = withUser(call, u -> putChunk(call, u));
                break;
            case "CheckDeDuplication":
                reply = withUser(call, u -> dedup(call, u));
                break;
            case "SearchFiles":
            case "BrowseFiles":
                reply = withUser(call, u -> listFilesJson(call, u));
                break;
            case "GetFileListMobile":
                reply = withUser(call, u -> listFilesXml(call, u));
                break;
            case "GetFilesDownloadLinks":
                reply = withUser(call, u -> downloadLinks(call, u));
                break;
            case "Download":
                reply = withUser(call, u -> restoreLinks(call, u));
                break;
            case "GetFileVersionListMobile":
                reply = withUser(call, u -> versions(call, u));
                break;
            case "UpdateFavoriteFiles":
                reply = withUser(call, u -> updateFavorites(call, u));
                break;
            case "DeleteFiles":
                reply = withUser(call, u -> deleteFiles(call, u));
                break;
            case "DeleteFolders":
                reply = withUser(call, u -> deleteFolders(call, u));
                break;
            case "GetUserColdJobs":
                // Nothing is kept in cold storage here, so no cold restore job is ever made.
                reply = withUser(call, u -> xml("<Root><Jobs /></Root>"));
                break;
            case "GetUserJobFiles":
            case "InitiateColdJob":
                reply = withUser(call, u -> error(ERR_UNKNOWN, "No such cold storage job"));
                break;
            case "ListAndroidPurchases":
                reply = withUser(call, u -> xml("<Root><Purchases /></Root>"));
                break;
            case "AndroidPurchase":
                // No store purchase is ever made here, so none is accepted.
                reply = withUser(call, u -> error(ERR_NOT_PURCHASED, "Purchase not verified"));
                break;
            case "ListFaces":
            case "ListPossibleMatchesFaces":
                reply = withUser(call, u -> json("{\"Faces\":[],\"AllowedFacesDBIDs\":[],\"IsLast\":true}"));
                break;
            case "GetRelativeTags":
            case "SearchTag":
                reply = withUser(call, u -> json(tags(call, u)));
                break;
            case "GetAIDescription":
                reply = withUser(call, u -> json(descriptions(call, u)));
                break;
            case "RenameFaces":
            case "CombineFaces":
                // ListFaces finds no faces here, so no face can be renamed or merged.
                reply = withUser(call, u -> error(ERR_UNKNOWN, "No such face"));
                break;
            case "SubmitServiceAuth":
                reply = withUser(call, u -> error(ERR_UNKNOWN, "Online services can't be linked"));
                break;
            default:
                reply = withUser(call, u -> error(ERR_UNKNOWN, "Unknown method " + action));
                break;
        }
        save();
        return reply;
    }

    interface UserCall {
        Reply run(User user) throws Exception;
    }

    /** Runs the call for the account whose password signed it (see the class comment). */
    private Reply withUser(Call call, UserCall body) throws Exception {
        String email = call.header("Email");
        User user = email == null ? null : state.users.get(email.trim().toLowerCase(Locale.ROOT));
        if (user == null) {
            return error(ERR_INVALID_EMAIL, "Invalid email");
        }
        String stamp = call.header("TimeStamp");
        String signature = call.header("Password");
        if (stamp == null || signature == null || !sign(user.password, email, stamp).equalsIgnoreCase(signature)) {
            return error(ERR_INVALID_PASSWORD, "Invalid password");
        }
        return body.run(user);
    }

    static String sign(String password, String email, String stamp) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal((email.trim().toLowerCase(Locale.ROOT) + ":" + stamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts and devices ----

    private Reply signup(Call call) throws Exception {
        Element settings = settings(call);
        String email = text(settings, "Email").trim();
        String password = text(settings, "Password");
        if (email.isEmpty()) {
            return error(ERR_INVALID_EMAIL, "Email is required");
        }
        if (password.isEmpty()) {
            return error(ERR_INVALID_PASSWORD, "Password is required");
        }
        String key = email.toLowerCase(Locale.ROOT);
        if (state.users.containsKey(key)) {
            return error(ERR_EXISTS, "Email already used");
        }
        User user = new User();
        user.id = ++state.lastId;
        user.email = email;
        user.name = text(settings, "Name");
        user.password = password;
        user.inviteCode = Long.toString(user.id * 7919 + 100000, 36).toUpperCase(Locale.ROOT);
        state.users.put(key, user);
        Machine machine = newMachine(user, settings);
        return xml(userXml(user, machine));
    }

    private Reply userInfo(Call call) throws Exception {
        return withUser(call, u -> xml(userXml(u, null)));
    }

    private Reply activate(Call call) throws Exception {
        return withUser(call, u -> xml(userXml(u, newMachine(u, settings(call)))));
    }

    private Reply replaceDevice(Call call) throws Exception {
        return withUser(call, u -> {
            Element settings = settings(call);
            Machine m = u.machines.get(text(settings, "GUID"));
            if (m == null) {
                return error(ERR_UNKNOWN, "No such device");
            }
            m.name = text(settings, "ComputerName");
            m.imei = text(settings, "IMEI");
            m.serial = text(settings, "SN");
            return xml("<Root/>").header("NewMachineGuid", m.guid);
        });
    }

    private Machine newMachine(User user, Element settings) {
        Machine m = new Machine();
        m.id = ++state.lastId;
        m.guid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        m.name = text(settings, "ComputerName");
        m.imei = text(settings, "IMEI");
        m.serial = text(settings, "SN");
        m.created = System.currentTimeMillis();
        user.machines.put(m.guid, m);
        return m;
    }

    private static long used(User user) {
        long used = 0;
        for (Machine m : user.machines.values()) {
            used += used(m);
        }
        return used;
    }

    private static long used(Machine m) {
        long used = 0;
        for (FileRec f : m.files.values()) {
            if (f.complete) used += f.size;
        }
        return used;
    }

    /**
     * The account XML GetUserInfo_API, SignUpAPI and ActivateDevice_API read. Capacity is set by the
     * plan (the user's and the devices' own capacities are -1, none), and the app adds the bonus.
     */
    private String userXml(User u, Machine created) {
        long used = used(u);
        StringBuilder x = new StringBuilder("<Root>");
        x.append("<User><Email>").append(esc(u.email)).append("</Email><Name>").append(esc(u.name == null ? "" : u.name))
                .append("</Name><IsAdmin>true</IsAdmin><TimeZone>0</TimeZone><UserFlags>0</UserFlags>")
                .append("<UsedSpace>").append(used).append("</UsedSpace><ColdUsedSpace>0</ColdUsedSpace>")
                .append("<Capacity>-1</Capacity><ColdCapacity>-1</ColdCapacity>")
                .append("<PolicyID>0</PolicyID><AllowCustomEncryption>false</AllowCustomEncryption>")
                .append("<AllowNonLocalDrives>true</AllowNonLocalDrives><UsedUserMobiles>").append(u.machines.size())
                .append("</UsedUserMobiles></User>");
        x.append("<Account><UsedSpace>").append(used).append("</UsedSpace><ColdUsedSpace>0</ColdUsedSpace>")
                .append("<HotBonusSpace>").append(u.hotBonus).append("</HotBonusSpace><ColdBonusSpace>").append(u.coldBonus)
                .append("</ColdBonusSpace><AccountFlags>0</AccountFlags>")
                .append("<RegEndDate>0</RegEndDate><UsedAccountMobiles>").append(u.machines.size())
                .append("</UsedAccountMobiles><IsResllerUser>false</IsResllerUser><SigninLink></SigninLink>")
                .append("<InviteCode>").append(u.inviteCode).append("</InviteCode></Account>");
        // A free home plan (AccountType.Home, monthly), five phones, no store purchase.
        x.append("<Plan><Name>Free</Name><Capacity>").append(u.capacity).append("</Capacity><ColdCapacity>0</ColdCapacity>")
                .append("<Users>1</Users><Servers>0</Servers><Type>0</Type><SubFreq>0</SubFreq><MediaCapacity>0</MediaCapacity>")
                .append("<OCR>0</OCR><Mobiles>5</Mobiles><MediaType></MediaType><Flags>0</Flags><IsPremium>0</IsPremium>")
                .append("<IsCloudServicesEnabled>false</IsCloudServicesEnabled><IsEDiscoveryEnabled>false</IsEDiscoveryEnabled>")
                .append("<IsAIFacesDisabled>false</IsAIFacesDisabled><IsAILabelsDisabled>false</IsAILabelsDisabled>")
                .append("<AuditType>0</AuditType><BackupType>0</BackupType></Plan>");
        x.append("<Machines>");
        for (Machine m : u.machines.values()) {
            x.append("<Machine><ID>").append(m.id).append("</ID><GUID>").append(m.guid).append("</GUID><IMEI>")
                    .append(esc(nz(m.imei))).append("</IMEI><SystemAccount>Android</SystemAccount><Status>").append(m.status)
                    .append("</Status><Type>2</Type><SubType>0</SubType><SaasAuthStatus>0</SaasAuthStatus>")
                    .append("<LastActivityDate>").append(activityDate(m.lastActive)).append("</LastActivityDate><NickName></NickName>")
                    .append("<ComputerName>").append(esc(nz(m.name))).append("</ComputerName><ColdCapacity>-1</ColdCapacity>")
                    .append("<ColdUsedSpace>0</ColdUsedSpace><Capacity>-1</Capacity><UsedSpace>")
                    .append(used(m)).append("</UsedSpace><Flags>").append(m.flags).append("</Flags><ComputerType>0</ComputerType><EncryptionPass></EncryptionPass><MachineKey>")
                    .append(esc(nz(m.serial))).append("</MachineKey><DataURL></DataURL><OldDataURL></OldDataURL><CreateDate>")
                    .append(m.created).append("</CreateDate></Machine>");
        }
        x.append("</Machines>");
        if (created != null) {
            x.append("<NewMachineGUID>").append(created.guid).append("</NewMachineGUID>");
        }
        return x.append("</Root>").toString();
    }

    /** A device's last activity as the app parses it (AppDateAndTimeUtil): UTC, "MM/dd/yyyy HH:mm:ss". */
    private static String activityDate(long millis) {
        if (millis == 0) return "";
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(millis);
    }

    /**
     * GetGeneralStatistics_API's answer: per type the size and count, read by position (an
     * attribute map keeps attributes by name on some parsers, so the names sort in that order), then
     * the Storage figures of the account, the user and the device (capacities -1: set by the plan).
     */
    private String statistics(User u, String machineGuid) {
        long[][] byType = new long[6][2];   // photos, videos, audio, documents, ocr, other: size, count
        String[] names = {"photos", "videos", "audio", "documents", "ocr", "other"};
        for (Machine m : u.machines.values()) {
            for (FileRec f : m.files.values()) {
                if (!f.complete) continue;
                int i = typeIndex(f.path);
                byType[i][0] += f.size;
                byType[i][1]++;
            }
        }
        StringBuilder x = new StringBuilder("<Root><IsAdmin>true</IsAdmin>");
        for (int i = 0; i < names.length; i++) {
            x.append('<').append(names[i]).append(" bytes=\"").append(byType[i][0]).append("\" count=\"").append(byType[i][1]).append("\"/>");
        }
        Machine m = machineGuid == null ? null : u.machines.get(machineGuid);
        long used = used(u);
        x.append("<Storage><Account><HotUsedSpace>").append(used).append("</HotUsedSpace><ColdUsedSpace>0</ColdUsedSpace>")
                .append("<HotBonusSpace>").append(u.hotBonus).append("</HotBonusSpace><ColdBonusSpace>").append(u.coldBonus)
                .append("</ColdBonusSpace></Account>");
        x.append("<User><HotCapacity>-1</HotCapacity><HotUsedSpace>").append(used)
                .append("</HotUsedSpace><ColdCapacity>-1</ColdCapacity><ColdUsedSpace>0</ColdUsedSpace></User>");
        x.append("<Machine><HotCapacity>-1</HotCapacity><ColdCapacity>-1</ColdCapacity><HotUsedSpace>")
                .append(m == null ? 0 : used(m)).append("</HotUsedSpace><ColdUsedSpace>0</ColdUsedSpace></Machine></Storage>");
        return x.append("</Root>").toString();
    }

    /** The app's file categories (Other 0, Document 1, Photo 2, Video 3, Audio 4) by typeIndex. */
    private static final int[] CATEGORIES = {2, 3, 4, 1, 5, 0};

    /** The category folder of a server path ("1/50/..."): 50 photos, 70 videos, 60 music, 40 documents. */
    private static int typeIndex(String path) {
        String[] parts = path.replaceFirst("^/", "").split("/");
        String cat = parts.length > 1 ? parts[1] : "";
        switch (cat) {
            case "50": return 0;
            case "70": return 1;
            case "60": return 2;
            case "40": return 3;
            default: return 5;
        }
    }

    // ---- files ----

    private Machine machineOf(Call call, User u) {
        String guid = call.header("MachineGUID");
        Machine m = guid == null ? null : u.machines.get(guid);
        if (m == null && !u.machines.isEmpty()) {
            m = u.machines.values().iterator().next();
        }
        return m;
    }

    /** One 8 MB chunk of a file, at chunkOffset; the last one completes the file. */
    private Reply putChunk(Call call, User u) throws IOException {
        Machine m = machineOf(call, u);
        if (m == null) {
            return error(ERR_UNKNOWN, "No device");
        }
        String name = call.header("fileName");
        String path = decode(name == null ? "" : name);
        if (path.isEmpty()) {
            path = "1/90/" + call.header("Action").toLowerCase(Locale.ROOT) + ".db";
        }
        FileRec f = m.files.get(path);
        if (f == null || f.complete) {
            f = new FileRec();
            f.id = ++state.lastId;
            f.path = path;
            f.blob = "intelli-" + UUID.randomUUID();
            m.files.put(path, f);
        }
        long offset = parseLong(call.header("chunkOffset"), 0);   // the chunk's first byte
        byte[] data = call.body();
        try (RandomAccessFile out = new RandomAccessFile(new File(blobs, f.blob), "rw")) {
            out.seek(offset);
            out.write(data);
        }
        f.size = Math.max(f.size, offset + data.length);
        f.modified = parseLong(call.header("ModificationDate"), System.currentTimeMillis());
        f.hash = nz(call.header("FileHash"));
        if (call.header("isLast") == null || Boolean.parseBoolean(call.header("isLast"))) {
            f.complete = true;
            f.backupDate = m.lastActive = System.currentTimeMillis();
        }
        return xml("<Root><FileID>" + f.id + "</FileID></Root>");
    }

    /** Code 2020 for each file (in order) that the device holds already with the same size and hash. */
    private Reply dedup(Call call, User u) throws Exception {
        Machine m = machineOf(call, u);
        Document doc = parse(call.text());
        StringBuilder x = new StringBuilder("<Root>");
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            FileRec f = m == null ? null : m.files.get(decode(text((Element) n, "fileSource")));
            boolean duplicate = f != null && f.complete && String.valueOf(f.size).equals(text((Element) n, "fileSize"))
                    && nz(f.hash).equals(text((Element) n, "fileHash"));
            x.append("<Result><Code>").append(duplicate ? 2020 : 0).append("</Code></Result>");
        }
        return xml(x.append("</Root>").toString());
    }

    private List<FileRec> userFiles(User u, Machine only) {
        List<FileRec> files = new ArrayList<>();
        for (Machine m : u.machines.values()) {
            if (only != null && m != only) continue;
            for (FileRec f : m.files.values()) {
                if (f.complete && !f.path.startsWith("1/90/")) files.add(f);
            }
        }
        return files;
    }

    /** Enumeration.FileTypeFlags of the file types by typeIndex. */
    private static final long[] TYPE_FLAGS = {0x2, 0x4, 0x8, 0x1, 0x10, 0x20};

    /**
     * The discover listing: the account's files, or one device's ("BrowseMachineGUID"), of the
     * "TypeFilter" types, matching the "SearchQuery" words when one is given, modified between
     * "CustomDateModifyFrom" and "CustomDateModifyTo" (Java time, as the app keeps ModificationDate) when given.
     */
    private Reply listFilesJson(Call call, User u) throws IOException {
        String query = "";
        long types = 0, from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        String text = call.text();
        if (!text.isEmpty() && text.trim().startsWith("{")) {
            JsonObject body = JsonParser.parseString(text).getAsJsonObject();
            if (body.has("SearchQuery")) query = body.get("SearchQuery").getAsString().toLowerCase(Locale.ROOT);
            if (body.has("TypeFilter")) types = parseLong(body.get("TypeFilter").getAsString(), 0) & 0x3f;
            if (body.has("CustomDateModifyFrom")) from = parseLong(body.get("CustomDateModifyFrom").getAsString(), from);
            if (body.has("CustomDateModifyTo")) to = parseLong(body.get("CustomDateModifyTo").getAsString(), to);
        }
        String browse = nz(call.header("BrowseMachineGUID"));
        JsonArray items = new JsonArray();
        for (Machine m : u.machines.values()) {
            if (!browse.isEmpty() && !browse.equals(m.guid)) continue;
            for (FileRec f : userFiles(u, m)) {
                String fileName = f.path.substring(f.path.lastIndexOf('/') + 1);
                if (!query.isEmpty() && !fileName.contains(query)) continue;
                if (types != 0 && (TYPE_FLAGS[typeIndex(f.path)] & types) == 0) continue;
                long modified = fileTime(f.modified) / 10000L - FILETIME_EPOCH_DIFF_MS;   // Java time
                if (modified < from || modified > to) continue;
                JsonObject o = new JsonObject();
                o.addProperty("FileID", f.id);
                o.addProperty("FileName", fileName);
                o.addProperty("FilePath", f.path);
                o.addProperty("FileSize", f.size);
                o.addProperty("ModificationDate", f.modified);
                o.addProperty("BackupDate", f.backupDate);
                o.addProperty("FileType", CATEGORIES[typeIndex(f.path)]);   // CategoryFileType
                o.addProperty("HashID", f.id);
                o.addProperty("Extension", fileName.substring(fileName.lastIndexOf('.') + 1));
                o.addProperty("FileHashPath", f.path);
                o.addProperty("FileFlags", 0);                  // no thumbnail made here
                o.addProperty("FramesCount", 0);
                o.addProperty("IsMacMachine", false);
                o.addProperty("IsLatest", true);
                o.addProperty("IsFavoriteFile", f.favorite);
                o.addProperty("MachineGUID", m.guid);
                o.addProperty("DownloadURL", downloadUrl(call, m, f));
                items.add(o);
            }
        }
        JsonObject result = new JsonObject();
        result.add("Files", items);
        result.addProperty("IsLast", true);
        return json(result.toString());
    }

    /**
     * One folder of a device's backup (GetFileListMobile, the restore browser): PARENT names the
     * folder by its Key (the Base64 of its path, as a Path search sends it too; empty for the
     * device's root). Folders have Size and M_Date -1; a file's Key is its id.
     */
    private Reply listFilesXml(Call call, User u) {
        Machine m = machineOf(call, u);
        String dir = decode(nz(call.header("PARENT")));
        String prefix = dir.isEmpty() ? "" : dir + "/";
        Map<String, String> entries = new LinkedHashMap<>();   // name -> File element
        for (FileRec f : userFiles(u, m)) {
            if (!f.path.startsWith(prefix)) continue;
            String rest = f.path.substring(prefix.length());
            int slash = rest.indexOf('/');
            String name = slash < 0 ? rest : rest.substring(0, slash);
            if (slash >= 0) {
                entries.putIfAbsent(name, fileElement(name, -1, -1, Base64.getEncoder().encodeToString(
                        (prefix + name).getBytes(StandardCharsets.UTF_8)), ""));
            } else {
                entries.put(name, fileElement(name, f.size, f.modified, String.valueOf(f.id), downloadUrl(call, m, f)));
            }
        }
        List<String> all = new ArrayList<>(entries.values());
        int index = (int) parseLong(call.header("INDEX"), 0);
        int limit = (int) parseLong(call.header("LIMIT"), all.size());
        int from = Math.min(all.size(), index * limit);
        int to = Math.min(all.size(), from + limit);
        StringBuilder x = new StringBuilder("<Root IsThereMore=\"" + (to < all.size()) + "\">");
        for (String e : all.subList(from, to)) x.append(e);
        return xml(x.append("</Root>").toString());
    }

    private static String fileElement(String name, long size, long modified, String key, String url) {
        return "<File Name=\"" + attr(name) + "\" Size=\"" + size + "\" M_Date=\"" + modified + "\" Flag=\"0\" Key=\""
                + attr(key) + "\" Large_URL=\"" + attr(url) + "\" Medium_URL=\"" + attr(url) + "\" Vid_Thumb_URL=\"\" />";
    }

    private static String attr(String s) {
        return esc(s).replace("\"", "&quot;");
    }

    /** Links for the files named by their FileHashPath (the listings' FileHashPath: the server path). */
    private Reply downloadLinks(Call call, User u) throws IOException {
        JsonArray asked = JsonParser.parseString(call.text()).getAsJsonObject().getAsJsonArray("DownloadedFiles");
        JsonArray links = new JsonArray();
        for (int i = 0; asked != null && i < asked.size(); i++) {
            String hashPath = asked.get(i).getAsJsonObject().get("FileHashPath").getAsString();
            for (Machine m : u.machines.values()) {
                FileRec f = m.files.get(hashPath);
                if (f == null || !f.complete) continue;
                JsonObject link = new JsonObject();
                link.addProperty("FileHashPath", hashPath);
                link.addProperty("DownloadLink", downloadUrl(call, m, f));
                link.addProperty("IsFileInProgress", false);
                links.add(link);
                break;
            }
        }
        JsonObject result = new JsonObject();
        result.add("DownloadedFiles", links);
        // every file is in hot storage: JobID 0, the hot restore, as for the restore list
        return json(result.toString()).header("JobID", "0");
    }

    /** A device's file by its id, or null. */
    private static FileRec fileById(Machine m, String id) {
        for (FileRec f : m.files.values()) {
            if (f.complete && String.valueOf(f.id).equals(id)) return f;
        }
        return null;
    }

    /**
     * The restore list ("Download", RestoreService): the device's files named in Settings/Files,
     * each by its restore browser Key (a file's id, or a folder's Base64 path for all the files
     * under it; what follows a '*' is the phone's date and size), a page of Limit from MarkerID.
     * Every file is in hot storage, so the JobID header is 0 (the hot restore) and no cold job is
     * needed; the links are served by IntelliDownload.ashx.
     */
    private Reply restoreLinks(Call call, User u) throws Exception {
        Element settings = settings(call);
        Machine m = u.machines.get(text(settings, "GUID"));
        if (m == null) {
            m = machineOf(call, u);
        }
        if (m == null) {
            return error(ERR_UNKNOWN, "No such device");
        }
        Map<String, FileRec> chosen = new LinkedHashMap<>();
        Node files = settings.getElementsByTagName("Files").item(0);
        for (Node n = files == null ? null : files.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            String key = n.getTextContent().split("\\*")[0].trim();
            FileRec f = fileById(m, key);
            if (f != null) {
                chosen.put(f.path, f);
                continue;
            }
            String folder = decode(key) + "/";
            for (FileRec g : userFiles(u, m)) {
                if (g.path.startsWith(folder)) chosen.put(g.path, g);
            }
        }
        List<FileRec> all = new ArrayList<>(chosen.values());
        int from = (int) Math.min(all.size(), parseLong(text(settings, "MarkerID"), 0));
        int to = (int) Math.min(all.size(), from + parseLong(text(settings, "Limit"), all.size()));
        StringBuilder x = new StringBuilder("<Root IsThereMore=\"" + (to < all.size()) + "\">");
        for (FileRec f : all.subList(from, to)) {
            x.append("<File Path=\"").append(attr(f.path)).append("\" O_Size=\"").append(f.size).append("\" M_date=\"")
                    .append(fileTime(f.modified)).append("\" Flag=\"0\" URL=\"").append(attr(downloadUrl(call, m, f))).append("\" />");
        }
        return xml(x.append("</Root>").toString()).header("JobID", "0").header("MarkerID", String.valueOf(to));
    }

    /** A time as a Windows file time (the upload sends Java time; a file time stays as it is). */
    private static long fileTime(long millis) {
        return millis >= FILETIME_EPOCH_DIFF_MS * 10000L ? millis : (millis + FILETIME_EPOCH_DIFF_MS) * 10000L;
    }

    /** A file's versions (GetFileVersionListMobile): the one kept here, the file named by its key. */
    private Reply versions(Call call, User u) {
        Machine m = machineOf(call, u);
        String key = nz(call.header("FilePathHash"));
        FileRec f = m == null ? null : fileById(m, key);
        if (f == null && m != null) {
            f = m.files.get(decode(key));
        }
        StringBuilder x = new StringBuilder("<Root IsThereMore=\"false\">");
        if (f != null && f.complete) {
            String url = downloadUrl(call, m, f);
            x.append("<File Name=\"").append(attr(f.path)).append("\" Size=\"").append(f.size).append("\" M_Date=\"")
                    .append(fileTime(f.modified)).append("\" Flag=\"0\" Key=\"").append(f.id).append("\" VersionNumber=\"1\" Large_URL=\"")
                    .append(attr(url)).append("\" Medium_URL=\"").append(attr(url)).append("\" Vid_Thumb_URL=\"\" />");
        }
        return xml(x.append("</Root>").toString());
    }

    /** Sets or clears the favourite flag of the files named in "Files" (by device and id). */
    private Reply updateFavorites(Call call, User u) throws IOException {
        JsonArray files = JsonParser.parseString(call.text()).getAsJsonObject().getAsJsonArray("Files");
        for (int i = 0; files != null && i < files.size(); i++) {
            JsonObject o = files.get(i).getAsJsonObject();
            Machine m = u.machines.get(o.has("MachineGUID") ? o.get("MachineGUID").getAsString() : "");
            FileRec f = m == null ? null : fileById(m, o.get("FileID").getAsString());
            if (f == null) {
                return error(ERR_UNKNOWN, "No such file");
            }
            f.favorite = o.get("UpdateFavorite").getAsBoolean();
        }
        return json("{}");
    }

    /** Deletes the files named in "DeletedFiles" (by device and id), contents and all. */
    private Reply deleteFiles(Call call, User u) throws IOException {
        JsonArray files = JsonParser.parseString(call.text()).getAsJsonObject().getAsJsonArray("DeletedFiles");
        for (int i = 0; files != null && i < files.size(); i++) {
            JsonObject o = files.get(i).getAsJsonObject();
            Machine m = u.machines.get(o.has("MachineGUID") ? o.get("MachineGUID").getAsString() : "");
            if (m != null) delete(m, fileById(m, o.get("FileID").getAsString()));
        }
        return json("{}");
    }

    /** Deletes the items a "FoldersIDs" list names ("3,7,"): a folder key's files, or a file by its id. */
    private Reply deleteFolders(Call call, User u) {
        Machine m = u.machines.get(nz(call.header("machineGUID")));
        if (m == null) {
            return error(ERR_UNKNOWN, "No such device");
        }
        for (String id : nz(call.header("FoldersIDs")).split(",")) {
            if (id.trim().isEmpty()) continue;
            delete(m, fileById(m, id.trim()));
            String folder = decode(id.trim()) + "/";
            for (FileRec f : new ArrayList<>(m.files.values())) {
                if (f.path.startsWith(folder)) delete(m, f);
            }
        }
        return xml("<Root/>");
    }

    private void delete(Machine m, FileRec f) {
        if (f != null) {
            m.files.remove(f.path);
            new File(blobs, f.blob).delete();
        }
    }

    /**
     * Bonus space for an offer taken in the app (headers BonusSpace bytes, BonusSpaceType,
     * BonusStorageType 0 hot, 1 cold): each offer adds it once, the daily gift (type 1) once a day
     * with its time in the LastBonusDate header (a file time); again, code 2026.
     */
    private Reply addBonus(Call call, User u) {
        int type = (int) parseLong(call.header("BonusSpaceType"), -1);
        long size = parseLong(call.header("BonusSpace"), -1);
        if (type < 0 || size <= 0) {
            return error(ERR_UNKNOWN, "No bonus offer");
        }
        long now = System.currentTimeMillis();
        boolean daily = type == 1;
        boolean added = daily ? now / 86400000L == u.lastDailyBonus / 86400000L : u.bonusOffers.contains(type);
        if (added) {
            return error(ERR_BONUS_ADDED, "Bonus already added").header("LastBonusDate", String.valueOf(fileTime(u.lastDailyBonus)));
        }
        if (daily) {
            u.lastDailyBonus = now;
        } else {
            u.bonusOffers.add(type);
        }
        if ("1".equals(call.header("BonusStorageType"))) {
            u.coldBonus += size;
        } else {
            u.hotBonus += size;
        }
        return xml("<Root/>").header("LastBonusDate", String.valueOf(fileTime(now)));
    }

    private String downloadUrl(Call call, Machine m, FileRec f) {
        return call.server.url().replaceAll("/+$", "") + DOWNLOAD_PATH + "?m=" + m.guid + "&f=" + f.id;
    }

    private Object download(Call call) throws ApiError {
        String guid = call.query("m");
        String id = call.query("f");
        for (User u : state.users.values()) {
            Machine m = u.machines.get(guid);
            if (m == null) continue;
            for (FileRec f : m.files.values()) {
                if (String.valueOf(f.id).equals(id) && f.complete) {
                    return Reply.file("application/octet-stream", new File(blobs, f.blob))
                            .header("ErrorCode", "0").header("ErrorMessage", "Success");
                }
            }
        }
        throw new ApiError(404, 0, "No such file");
    }

    /**
     * A photo's thumbnails (AppUtil.generateServerThumURL: machine, and the server path with a size
     * suffix such as "_s0"). No thumbnails are made here, so each size is the photo itself; other
     * files have none.
     */
    private Object thumb(Call call) throws ApiError {
        String path = nz(call.query("path")).replaceFirst("_[a-z]\\d+$", "").toLowerCase(Locale.ROOT);
        for (User u : state.users.values()) {
            Machine m = u.machines.get(nz(call.query("machine")));
            FileRec f = m == null ? null : m.files.get(path);
            if (f != null && f.complete && typeIndex(f.path) == 0) {
                return Reply.file("application/octet-stream", new File(blobs, f.blob));
            }
        }
        throw new ApiError(404, 0, "No thumbnail");
    }

    /** Tags from the words of the account's photo names, weighted by how many photos use them. */
    private String tags(Call call, User u) throws IOException {
        Map<String, Integer> counts = new TreeMap<>();
        for (FileRec f : userFiles(u, null)) {
            if (typeIndex(f.path) != 0) continue;
            String name = f.path.substring(f.path.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
            for (String word : name.split("[^\\p{L}]+")) {
                if (word.length() > 2) counts.merge(word.toLowerCase(Locale.ROOT), 1, Integer::sum);
            }
        }
        JsonObject tags = new JsonObject();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject tag = new JsonObject();
            JsonArray text = new JsonArray();
            text.add(e.getKey());
            tag.add("TagText", text);
            tag.addProperty("TagWeight", e.getValue());
            tags.add(e.getKey(), tag);
        }
        JsonObject result = new JsonObject();
        result.add("Tags", tags);
        return result.toString();
    }

    /** The asked photo's descriptions (IndexName: its file id), written from the words of its stored name. */
    private String descriptions(Call call, User u) throws IOException {
        JsonObject body = JsonParser.parseString(call.text()).getAsJsonObject();
        JsonArray descriptions = new JsonArray();
        for (FileRec f : userFiles(u, null)) {
            if (!body.has("IndexName") || !String.valueOf(f.id).equals(body.get("IndexName").getAsString())) continue;
            String name = f.path.substring(f.path.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
            descriptions.add("A photo of " + String.join(" ", name.split("[^\\p{L}]+")).trim());
        }
        return descriptions.toString();
    }

    // ---- helpers ----

    private static Element settings(Call call) throws Exception {
        Document doc = parse(call.text());
        Node s = doc.getElementsByTagName("Settings").item(0);
        return s instanceof Element ? (Element) s : doc.getDocumentElement();
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setExpandEntityReferences(false);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String text(Element parent, String tag) {
        Node n = parent.getElementsByTagName(tag).item(0);
        return n == null ? "" : n.getTextContent();
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
        } catch (IllegalArgumentException e) {
            return base64.toLowerCase(Locale.ROOT);
        }
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
