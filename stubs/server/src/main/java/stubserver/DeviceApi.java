/*
 * Part of the stand-in for the app's backup server (see StubServer): a user's devices (create,
 * update, backup flag, sign-out, last upload date, data versions, force-resync) and each device's
 * data selection.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.AccountApi.str;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class DeviceApi implements StubServer.Module {

    @Override
    public void register(StubServer s) {
        s.route("POST", "/api/v1/devices/CreateDevice", c -> {
            Store.Device d = createDevice(s.store, c.user(), c.json());
            return ok("Device created", "data", obj("deviceId", String.valueOf(d.id)));
        });
        s.route("POST", "/api/v1/devices/UpdateDeviceInfo", c -> {
            JsonObject body = c.json();
            Store.Device d = device(s.store, c.user(), str(body, "deviceID"));
            String build = str(body, "buildNumber");
            String token = str(body, "firebaseToken");
            String nickname = str(body, "nickname");
            if (build != null && !build.isEmpty()) d.buildNumber = build;
            if (token != null && !token.isEmpty()) d.firebaseToken = token;
            if (nickname != null && !nickname.isEmpty()) d.nickname = nickname;
            d.lastActionDT = Store.isoNow();
            return ok("Device updated");
        });
        s.route("POST", "/api/v1/devices/UpdateBackupDevice", c -> {
            JsonObject body = c.json();
            Store.Device d = device(s.store, c.user(), str(body, "deviceID"));
            d.isBackUp = !(body.has("unset") && body.get("unset").getAsBoolean());
            d.lastActionDT = Store.isoNow();
            return ok(d.isBackUp ? "Device set as backup device" : "Device is no longer a backup device");
        });
        s.route("POST", "/api/v1/devices/SignOut", c -> {
            // the phone stays an active backup device: signing in again sends no device call before the
            // app signs out a phone whose device has another status; a signed-out phone gets no pushes
            Store.Device d = device(s.store, c.user(), str(c.json(), "deviceID"));
            d.firebaseToken = null;
            d.lastActionDT = Store.isoNow();
            return ok("Device signed out");
        });
        s.route("POST", "/api/v1/devices/RemoveForceResync", c -> {
            Store.Device d = device(s.store, c.user(), str(c.json(), "deviceID"));
            d.forceResync = false;
            return ok("Force resync removed");
        });
        s.route("POST", "/api/v1/devices/UpdateLastUploadDate", c -> {
            Store.Device d = device(s.store, c.user(), str(c.json(), "deviceID"));
            d.lastUploadDT = Store.isoNow();
            d.lastActionDT = d.lastUploadDT;
            return obj("success", true, "message", "Last upload date updated", "data", obj("lastUploadDT", d.lastUploadDT));
        });
        s.route("POST", "/api/v1/devices/UpdateDataVersion", c -> {
            JsonObject body = c.json();
            Store.Device d = device(s.store, c.user(), str(body, "device_id"));
            String now = Store.isoNow();
            if (str(body, "call_logs_version") != null) {
                d.callLogsVersion = str(body, "call_logs_version");
                d.callLogsUpdateDate = now;
            }
            if (str(body, "contacts_version") != null) {
                d.contactsVersion = str(body, "contacts_version");
                d.contactsUpdateDate = now;
            }
            if (str(body, "messages_version") != null) {
                d.messagesVersion = str(body, "messages_version");
                d.messagesUpdateDate = now;
            }
            return obj("success", true, "message", "Data version updated");
        });
        s.route("GET", "/api/v1/DataSelection/Get", c -> {
            Store.Device d = device(s.store, c.user(), c.query("DeviceID"));
            return ok("Data selection", "data", d.dataSelection == null ? new ArrayList<>() : d.dataSelection);
        });
        s.route("POST", "/api/v1/DataSelection/Add", c -> {
            JsonObject body = c.json();
            Store.Device d = device(s.store, c.user(), str(body, "deviceId"));
            List<Map<String, Object>> items = new ArrayList<>();
            if (body.has("dataSelection") && body.get("dataSelection").isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray("dataSelection")) {
                    JsonObject o = e.getAsJsonObject();
                    items.add(obj("type", o.has("type") ? o.get("type").getAsInt() : 0,
                            "category", str(o, "category"),
                            "isSelected", o.has("isSelected") && o.get("isSelected").getAsBoolean(),
                            "isFromCamera", o.has("isFromCamera") && o.get("isFromCamera").getAsBoolean()));
                }
            }
            d.dataSelection = items;
            return ok("Data selection saved");
        });
    }

    /** Registers a device for user, or updates the user's device with the same IMEI or serial. */
    static Store.Device createDevice(Store store, Store.User user, JsonObject b) {
        String imei = str(b, "imei");
        String sn = str(b, "sn");
        Store.Device d = null;
        for (Store.Device x : store.state.devices.values()) {
            if (x.userId == user.id && ((imei != null && !imei.isEmpty() && imei.equals(x.imei))
                    || (sn != null && !sn.isEmpty() && sn.equals(x.sn)))) {
                d = x;
            }
        }
        if (d == null) {
            d = new Store.Device();
            d.id = store.nextId("device");
            d.userId = user.id;
            d.createDate = Store.isoNow();
            store.state.devices.put(d.id, d);
        }
        d.status = 0;
        d.imei = imei;
        d.sn = sn;
        d.deviceName = str(b, "deviceName");
        d.manufacturer = str(b, "manufacturer");
        d.modelNo = str(b, "modelNo");
        d.osVersion = str(b, "osVersion");
        d.buildNumber = str(b, "buildNumber");
        d.language = str(b, "language");
        d.firebaseToken = str(b, "fireBaseToken");
        d.batteryLevel = intOf(str(b, "batteryLevel"));
        d.connection = intOf(str(b, "connection"));
        d.isTablet = "true".equalsIgnoreCase(str(b, "isTablet"));
        d.lastActionDT = Store.isoNow();
        return d;
    }

    /** A device of user by its id; an unknown id is refused as an invalid device id. */
    static Store.Device device(Store store, Store.User user, String id) throws ApiError {
        Store.Device d = null;
        try {
            d = id == null ? null : store.state.devices.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException ignored) {
            // refused below
        }
        if (d == null || d.userId != user.id) throw new ApiError(400, 1029, "Invalid device ID");
        return d;
    }

    static String displayName(Store.Device d) {
        if (d.nickname != null && !d.nickname.isEmpty()) return d.nickname;
        if (d.deviceName != null && !d.deviceName.isEmpty()) return d.deviceName;
        return (d.manufacturer == null ? "" : d.manufacturer + " ") + (d.modelNo == null ? "device " + d.id : d.modelNo);
    }

    static Map<String, Object> machine(Store store, Store.Device d) {
        List<Store.FileRec> files = new ArrayList<>();
        for (Store.FileRec f : store.liveFiles(d.userId)) {
            if (f.deviceId == d.id) files.add(f);
        }
        Map<String, Object> stats = stats(files);
        boolean first = true;
        for (Store.Device x : store.state.devices.values()) {
            if (x.userId == d.userId && x.id < d.id) first = false;
        }
        return obj(
                "androidVersion", d.osVersion, "batteryLevel", d.batteryLevel, "buildNumber", d.buildNumber,
                "connection", d.connection, "country", d.language, "createDate", d.createDate,
                "deviceID", d.id, "displayName", displayName(d), "files", stats,
                "flags", obj("forceResync", d.forceResync, "isFirstDevice", first, "isTablet", d.isTablet),
                "googleDeviceID", d.firebaseToken, "imei", d.imei, "isBackUp", d.isBackUp,
                "language", d.language, "lastActionDT", d.lastActionDT, "lastUploadDT", d.lastUploadDT,
                "manufacturer", d.manufacturer, "modelNo", d.modelNo, "nickname", d.nickname, "sn", d.sn,
                "status", d.status, "usedSpace", stats.get("totalSize"),
                "call_logs_version", d.callLogsVersion, "call_logs_update_date", d.callLogsUpdateDate,
                "contacts_version", d.contactsVersion, "contacts_update_date", d.contactsUpdateDate,
                "messages_version", d.messagesVersion, "messages_update_date", d.messagesUpdateDate);
    }

    /** Counts and sizes of files by category, with the totals. */
    static Map<String, Object> stats(List<Store.FileRec> files) {
        String[] categories = {"files", "files", "photos", "videos", "music", "files", "files", "contacts", "messages", "callLog"};
        Map<String, Object> out = obj();
        for (String cat : new String[]{"apps", "bookmarks", "calendar", "callLog", "contacts", "files", "messages",
                "music", "photos", "settings", "smartApps", "videos"}) {
            out.put(cat + "Count", 0);
            out.put(cat + "Size", 0L);
        }
        long total = 0;
        for (Store.FileRec f : files) {
            String cat = f.fileType >= 0 && f.fileType < categories.length ? categories[f.fileType] : "files";
            out.put(cat + "Count", (Integer) out.get(cat + "Count") + 1);
            out.put(cat + "Size", (Long) out.get(cat + "Size") + f.size);
            total += f.size;
        }
        out.put("totalCount", files.size());
        out.put("totalSize", total);
        return out;
    }

    private static int intOf(String v) {
        try {
            return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
