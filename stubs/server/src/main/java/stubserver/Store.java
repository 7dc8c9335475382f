/*
 * Part of the stand-in for the app's backup server (see StubServer): what the server knows
 * (accounts, devices, files, albums, links, faces ...), kept in memory and written to
 * <dataDir>/state.json after each change; file contents live in <dataDir>/blobs.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class Store {

    public static final class State {
        String secret;
        Map<String, Long> ids = new LinkedHashMap<>();
        Map<Long, User> users = new LinkedHashMap<>();
        Map<String, Token> accessTokens = new LinkedHashMap<>();
        Map<String, Long> refreshTokens = new LinkedHashMap<>();
        Map<String, Code> codes = new LinkedHashMap<>();
        Map<Long, Device> devices = new LinkedHashMap<>();
        Map<Long, FileRec> files = new LinkedHashMap<>();
        List<FileChange> fileChanges = new ArrayList<>();
        Map<String, Upload> uploads = new LinkedHashMap<>();
        Map<Long, Album> albums = new LinkedHashMap<>();
        List<AlbumChange> albumChanges = new ArrayList<>();
        Map<Long, ShareLink> shareLinks = new LinkedHashMap<>();
        Map<Long, Notification> notifications = new LinkedHashMap<>();
        Map<Long, Family> families = new LinkedHashMap<>();
        Map<Long, ColdJob> coldJobs = new LinkedHashMap<>();
        Map<String, String> validPurchaseTokens = new LinkedHashMap<>();
        List<Purchase> purchases = new ArrayList<>();
        Map<Long, Face> faces = new LinkedHashMap<>();
        Map<Long, Labels> labels = new LinkedHashMap<>();
    }

    public static final class User {
        long id;
        String name;
        String email;
        String passwordHash;
        int loginMethod;
        String loginId;
        String language;
        int timeZone;
        String buildNumber;
        String createDate;
        String referralCode;
        String referralCodeSource;
        long totalCapacity;
        int planId;
        String planName;
        boolean isFamilyPlan;
        String productId;
        String purchaseToken;
        List<Integer> redeemedRewards = new ArrayList<>();
        long rewardSpace;
        boolean emailConfirmed;
        boolean deleted;
        String deleteReason;
        Long familyId;
        String familyJoinDate;
        String aiChatHistory = "";
        /** End of the account's plan or trial (epoch millis); null: it has none. */
        Long endDate;
    }

    public static final class Token {
        long userId;
        long expiresAt;
    }

    public static final class Code {
        String code;
        long expiresAt;
        int attempts;
    }

    public static final class Device {
        long id;
        long userId;
        String deviceName;
        String nickname;
        String imei;
        String sn;
        String manufacturer;
        String modelNo;
        String osVersion;
        String buildNumber;
        String language;
        String firebaseToken;
        int batteryLevel;
        int connection;
        boolean isTablet;
        boolean isBackUp;
        int status;
        boolean forceResync;
        String createDate;
        String lastActionDT;
        String lastUploadDT;
        String callLogsVersion, callLogsUpdateDate;
        String contactsVersion, contactsUpdateDate;
        String messagesVersion, messagesUpdateDate;
        List<Map<String, Object>> dataSelection;
    }

    public static final class FileRec {
        long id;
        long userId;
        long deviceId;
        String name;
        String parentPath;
        String devicePath;
        String extension;
        String fileUri;
        long size;
        long modificationDate;
        long createDate;
        int fileType;
        boolean isFavorite;
        boolean deleted;
        /** Moved to the archive (cold storage) by the storage lifecycle: no download link until retrieved. */
        boolean coldStorage;
        String s3Key;
        String smallThumb;
        String largeThumb;
        String downloadKey;
        Map<String, Object> metadata;
    }

    public static final class FileChange {
        long id;
        long userId;
        long fileId;
        long deviceId;
        String devicePath;
        int fileType;
        int type;
        long createDate;
    }

    /** A chunked or direct upload that has not been finished yet. */
    public static final class Upload {
        String id;
        long userId;
        long deviceId;
        String path;
        String fileUri;
        long fileSize;
        long modificationDate;
        String fileType;
        int totalParts;
        long partSize;
        long received;
        Map<Integer, String> etags = new LinkedHashMap<>();
    }

    public static final class Album {
        long id;
        long userId;
        String name;
        String description;
        Long coverFileId;
        String createdDate;
        String lastModifiedDate;
        boolean deleted;
        String shareToken;
        String shareCreatedAt;
        int accessCount;
        String lastAccessedAt;
        Map<Long, String> items = new LinkedHashMap<>();
    }

    public static final class AlbumChange {
        long id;
        long albumId;
        long userId;
        int action;
        long createDate;
        List<Long> fileIds;
    }

    public static final class ShareLink {
        long id;
        long userId;
        String token;
        List<Long> fileIds;
        boolean active;
        String createdAt;
        int accessCount;
        String lastAccessedAt;
    }

    public static final class Notification {
        long id;
        long userId;
        String title;
        String message;
        int createdAt;
        boolean seen;
        int sendType;
    }

    public static final class Family {
        long id;
        long ownerId;
        String referralCode;
        int maxMembers;
        long capacity;
        String createDate;
        Map<Long, String> invites = new LinkedHashMap<>();
    }

    public static final class ColdJob {
        long id;
        long userId;
        long deviceId;
        int status;
        String createDate;
        long startedAt;
        List<Long> fileIds = new ArrayList<>();
    }

    public static final class Purchase {
        long id;
        long userId;
        String productId;
        String purchaseToken;
        String originalTransactionId;
        int purchaseType;
        String createdAt;
    }

    public static final class Face {
        long id;
        long userId;
        long fileId;
        long deviceId;
        int x, y, width, height;
        float[] vector;
        String imageFile;
        String name;
        int relation;
        boolean hidden;
        Long groupId;
        long createdAt;
        long updatedAt;
    }

    public static final class Labels {
        long fileId;
        long deviceId;
        List<String> objects = new ArrayList<>();
        List<String> scenes = new ArrayList<>();
        String imageText;
    }

    final File dir;
    final File blobs;
    State state;

    private Store(File dir) {
        this.dir = dir;
        this.blobs = new File(dir, "blobs");
    }

    static Store open(File dir) throws IOException {
        if (dir == null) {
            dir = Files.createTempDirectory("stubserver").toFile();
        }
        Store store = new Store(dir);
        store.blobs.mkdirs();
        File file = new File(dir, "state.json");
        store.state = file.exists()
                ? StubServer.GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), State.class)
                : new State();
        return store;
    }

    /** Writes the state to state.json (through a temporary file, so a crash leaves the old one). */
    void save() {
        try {
            File tmp = new File(dir, "state.json.tmp");
            Files.write(tmp.toPath(), StubServer.GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), new File(dir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new RuntimeException("could not save state in " + dir, e);
        }
    }

    long nextId(String kind) {
        long id = state.ids.getOrDefault(kind, 0L) + 1;
        state.ids.put(kind, id);
        return id;
    }

    File blob(String name) {
        return new File(blobs, name);
    }

    static String isoNow() {
        return iso(System.currentTimeMillis());
    }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : state.users.values()) {
            if (!u.deleted && u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    /** A live file of this user, or a 404 with the API's file-not-found code. */
    FileRec file(User user, long id) throws ApiError {
        FileRec f = state.files.get(id);
        if (f == null || f.deleted || f.userId != user.id) throw new ApiError(404, 1048, "File not found");
        return f;
    }

    List<FileRec> liveFiles(long userId) {
        List<FileRec> out = new ArrayList<>();
        for (FileRec f : state.files.values()) {
            if (!f.deleted && f.userId == userId) out.add(f);
        }
        return out;
    }

    long usedSpace(long userId) {
        long sum = 0;
        for (FileRec f : liveFiles(userId)) sum += f.size;
        return sum;
    }

    void notify(long userId, String title, String message) {
        Notification n = new Notification();
        n.id = nextId("notification");
        n.userId = userId;
        n.title = title;
        n.message = message;
        n.createdAt = (int) (System.currentTimeMillis() / 1000);
        state.notifications.put(n.id, n);
    }
}
