/*
 * Part of the stand-in for the app's backup server (see StubServer): albums of backed-up files.
 * Create, update, delete, share by token, add and remove items, list items, and the change feed
 * the app syncs from.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.AccountApi.str;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class AlbumApi implements StubServer.Module {

    static final int CREATED = 1, MODIFIED = 2, ITEM_ADDED = 3, ITEM_REMOVED = 4, DELETED = 5, SHARED = 6, UNSHARED = 7;

    @Override
    public void register(StubServer s) {
        Store store = s.store;
        s.route("GET", "/api/v1/albums/GetUserAlbums", c -> {
            Store.User user = c.user();
            List<Store.Album> albums = new ArrayList<>();
            for (Store.Album a : store.state.albums.values()) {
                if (!a.deleted && a.userId == user.id) albums.add(a);
            }
            int sortBy = c.queryInt("sort_by", 0);
            Comparator<Store.Album> order = sortBy == 1 ? Comparator.comparing(a -> a.name.toLowerCase())
                    : sortBy == 2 ? Comparator.comparing(a -> a.createdDate)
                    : Comparator.comparing(a -> a.lastModifiedDate);
            order = order.thenComparingLong(a -> a.id);
            albums.sort("asc".equalsIgnoreCase(c.query("order")) ? order : order.reversed());
            int from = FileApi.marker(c.query("NextMarker"));
            int limit = Math.max(1, c.queryInt("Limit", 20));
            List<Object> page = new ArrayList<>();
            for (int i = from; i < albums.size() && page.size() < limit; i++) page.add(dto(store, albums.get(i)));
            int next = from + page.size();
            return ok("User albums", "nextMarker", next < albums.size() ? String.valueOf(next) : null, "albums", page);
        });
        s.route("GET", "/api/v1/albums/GetAlbumDetails", c -> dto(store, viewable(store, c)));
        s.route("POST", "/api/v1/albums/CreateAlbum", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            String name = str(body, "name");
            if (name == null || name.trim().isEmpty()) throw new ApiError(400, 1000, "Invalid parameters: name");
            Store.Album a = new Store.Album();
            a.id = store.nextId("album");
            a.userId = user.id;
            a.name = name.trim();
            a.description = str(body, "description");
            a.createdDate = Store.isoNow();
            a.lastModifiedDate = a.createdDate;
            store.state.albums.put(a.id, a);
            change(store, a, CREATED, null);
            List<Long> added = add(store, user, a, Call.longs(body.get("file_ids")));
            if (!added.isEmpty()) change(store, a, ITEM_ADDED, added);
            cover(store, user, a, body);
            return dto(store, a);
        });
        s.route("PUT", "/api/v1/albums/UpdateAlbum", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            Store.Album a = own(store, user, body);
            String name = str(body, "name");
            if (name != null) {
                if (name.trim().isEmpty()) throw new ApiError(400, 1000, "Invalid parameters: name");
                a.name = name.trim();
            }
            if (str(body, "description") != null) a.description = str(body, "description");
            cover(store, user, a, body);
            a.lastModifiedDate = Store.isoNow();
            change(store, a, MODIFIED, null);
            return dto(store, a);
        });
        s.route("DELETE", "/api/v1/albums/DeleteAlbum", c -> {
            Store.Album a = own(store, c.user(), c.json());
            a.deleted = true;
            a.shareToken = null;
            change(store, a, DELETED, null);
            return obj("success", true, "message", "Album deleted");
        });
        s.route("POST", "/api/v1/albums/ShareAlbum", c -> {
            JsonObject body = c.json();
            Store.Album a = own(store, c.user(), body);
            boolean enable = body.has("enableSharing") && body.get("enableSharing").getAsBoolean();
            if (enable && a.shareToken == null) {
                a.shareToken = AccountApi.randomHex(16);
                a.shareCreatedAt = Store.isoNow();
                change(store, a, SHARED, null);
            } else if (!enable && a.shareToken != null) {
                a.shareToken = null;
                a.shareCreatedAt = null;
                change(store, a, UNSHARED, null);
            }
            return obj("success", true, "is_shared", a.shareToken != null, "share_token", a.shareToken,
                    "album_name", a.name, "message", enable ? "Album shared" : "Album sharing stopped",
                    "created_at", a.shareCreatedAt);
        });
        s.route("POST", "/api/v1/albums/AddItemsToAlbum", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            Store.Album a = own(store, user, body);
            List<Long> asked = Call.longs(body.get("file_ids"));
            List<Long> added = add(store, user, a, asked);
            List<Long> skipped = new ArrayList<>(asked);
            skipped.removeAll(added);
            cover(store, user, a, body);
            if (!added.isEmpty()) {
                a.lastModifiedDate = Store.isoNow();
                change(store, a, ITEM_ADDED, added);
            }
            return obj("added_count", added.size(), "skipped_count", skipped.size(), "added_items", added,
                    "skipped_items", skipped, "total_processed", asked.size());
        });
        s.route("POST", "/api/v1/albums/RemoveItemsFromAlbum", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            Store.Album a = own(store, user, body);
            List<Long> removed = new ArrayList<>();
            for (Long id : Call.longs(body.get("file_ids"))) {
                if (a.items.remove(id) != null) removed.add(id);
            }
            if (a.coverFileId != null && !a.items.containsKey(a.coverFileId)) a.coverFileId = null;
            if (!removed.isEmpty()) {
                a.lastModifiedDate = Store.isoNow();
                change(store, a, ITEM_REMOVED, removed);
            }
            return obj("removed_count", removed.size());
        });
        s.route("GET", "/api/v1/albums/GetAlbumItems", c -> {
            Store.Album a = viewable(store, c);
            List<Store.FileRec> files = items(store, a);
            int from = FileApi.marker(c.query("NextMarker"));
            int limit = Math.max(1, c.queryInt("Limit", 50));
            List<Object> page = new ArrayList<>();
            for (int i = from; i < files.size() && page.size() < limit; i++) {
                Store.FileRec f = files.get(i);
                Map<String, Object> item = FileApi.fileJson(s, f);
                item.put("transcodeVideo", "");
                item.put("added_date", a.items.get(f.id));
                page.add(item);
            }
            int next = from + page.size();
            return ok("Album items", "nextMarker", next < files.size() ? String.valueOf(next) : null, "items", page);
        });
        s.route("GET", "/api/v1/albums/GetAlbumChanges", c -> {
            Store.User user = c.user();
            long after = FileApi.marker(c.query("NextMarker"));
            int limit = Math.max(1, c.queryInt("Limit", 100));
            Long albumId = c.queryLong("album_id");
            List<Object> out = new ArrayList<>();
            long last = after;
            boolean more = false;
            for (Store.AlbumChange ch : store.state.albumChanges) {
                if (ch.userId != user.id || ch.id <= after || (albumId != null && ch.albumId != albumId)) continue;
                if (out.size() == limit) {
                    more = true;
                    break;
                }
                out.add(obj("id", ch.id, "albumId", ch.albumId, "userId", ch.userId, "action", ch.action,
                        "createDate", ch.createDate, "fileIDs", ch.fileIds));
                last = ch.id;
            }
            // "-1" ends the app's paging (it asks again while a marker comes back)
            return ok("Album changes", "nextMarker", more ? String.valueOf(last) : "-1", "albumChanges", out);
        });
    }

    static Map<String, Object> dto(Store store, Store.Album a) {
        int photos = 0, videos = 0;
        long size = 0;
        for (Store.FileRec f : items(store, a)) {
            if (f.fileType == 2) photos++;
            if (f.fileType == 3) videos++;
            size += f.size;
        }
        Store.User owner = store.state.users.get(a.userId);
        return obj("id", a.id, "userId", a.userId, "name", a.name, "description", a.description,
                "photos_count", photos, "videos_count", videos, "total_size", size, "cover_file_id", a.coverFileId,
                "created_date", a.createdDate, "last_modified_date", a.lastModifiedDate,
                "is_shared", a.shareToken != null, "share_token", a.shareToken, "share_created_at", a.shareCreatedAt,
                "ownerName", owner == null ? null : owner.name);
    }

    /** The album's live files, most recently added first. */
    static List<Store.FileRec> items(Store store, Store.Album a) {
        List<Store.FileRec> out = new ArrayList<>();
        for (Long id : a.items.keySet()) {
            Store.FileRec f = store.state.files.get(id);
            if (f != null && !f.deleted) out.add(0, f);
        }
        return out;
    }

    /** The album named by album_id (the caller's own) or by a share token (anyone's shared album). */
    private static Store.Album viewable(Store store, Call c) throws ApiError {
        Store.User user = c.user();
        String token = c.query("token");
        if (token != null && !token.isEmpty()) {
            for (Store.Album a : store.state.albums.values()) {
                if (!a.deleted && token.equals(a.shareToken)) {
                    if (a.userId != user.id) {
                        a.accessCount++;
                        a.lastAccessedAt = Store.isoNow();
                    }
                    return a;
                }
            }
            throw new ApiError(404, 1071, "This share link is no longer available");
        }
        Long id = c.queryLong("album_id");
        Store.Album a = id == null ? null : store.state.albums.get(id);
        if (a == null || a.deleted || a.userId != user.id) throw new ApiError(404, 0, "Album not found");
        return a;
    }

    private static Store.Album own(Store store, Store.User user, JsonObject body) throws ApiError {
        Store.Album a = body.has("album_id") ? store.state.albums.get(body.get("album_id").getAsLong()) : null;
        if (a == null || a.deleted || a.userId != user.id) throw new ApiError(404, 0, "Album not found");
        return a;
    }

    private static List<Long> add(Store store, Store.User user, Store.Album a, List<Long> ids) {
        List<Long> added = new ArrayList<>();
        for (Long id : ids) {
            Store.FileRec f = store.state.files.get(id);
            if (f == null || f.deleted || f.userId != user.id || a.items.containsKey(id)) continue;
            a.items.put(id, Store.isoNow());
            added.add(id);
        }
        if (a.coverFileId == null && !added.isEmpty()) a.coverFileId = added.get(0);
        return added;
    }

    private static void cover(Store store, Store.User user, Store.Album a, JsonObject body) throws ApiError {
        if (!body.has("cover_file_id") || body.get("cover_file_id").isJsonNull()) return;
        long id = body.get("cover_file_id").getAsLong();
        if (id == 0) return; // the app's "no cover" (an empty album)
        store.file(user, id);
        if (!a.items.containsKey(id)) throw new ApiError(400, 1000, "The cover must be an item of the album");
        a.coverFileId = id;
    }

    private static void change(Store store, Store.Album a, int action, List<Long> fileIds) {
        Store.AlbumChange ch = new Store.AlbumChange();
        ch.id = store.nextId("albumChange");
        ch.albumId = a.id;
        ch.userId = a.userId;
        ch.action = action;
        ch.createDate = System.currentTimeMillis();
        ch.fileIds = fileIds;
        store.state.albumChanges.add(ch);
    }
}
