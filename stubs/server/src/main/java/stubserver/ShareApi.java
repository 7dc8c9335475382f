/*
 * Part of the stand-in for the app's backup server (see StubServer): share links. Create a link
 * to some files, list links and shared items (links and shared albums), open a link's files by
 * token or id, deactivate a link.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class ShareApi implements StubServer.Module {

    @Override
    public void register(StubServer s) {
        Store store = s.store;
        s.route("POST", "/api/v1/sharelinks/CreateShareLink", c -> {
            Store.User user = c.user();
            List<Long> ids = Call.longs(c.json().get("file_ids"));
            if (ids.isEmpty()) throw new ApiError(400, 1000, "Invalid parameters: file_ids");
            for (Long id : ids) store.file(user, id);
            Store.ShareLink link = new Store.ShareLink();
            link.id = store.nextId("shareLink");
            link.userId = user.id;
            link.token = AccountApi.randomHex(16);
            link.fileIds = ids;
            link.active = true;
            link.createdAt = Store.isoNow();
            store.state.shareLinks.put(link.id, link);
            return ok("Share link created", "id", link.id, "share_token", link.token,
                    "files_count", ids.size(), "created_at", link.createdAt);
        });
        s.route("GET", "/api/v1/sharelinks/GetUserShareLinks", c -> {
            Store.User user = c.user();
            List<Object> all = new ArrayList<>();
            for (Store.ShareLink l : store.state.shareLinks.values()) {
                if (l.userId == user.id) all.add(linkInfo(store, l));
            }
            return page(c, all, "share_links", 1000);
        });
        s.route("GET", "/api/v1/sharelinks/GetUserSharedItems", c -> {
            Store.User user = c.user();
            int status = c.queryInt("itemstatus", 0);
            String type = c.query("item_type") == null ? "all" : c.query("item_type");
            List<Object> all = new ArrayList<>();
            if (!"album".equalsIgnoreCase(type)) {
                for (Store.ShareLink l : store.state.shareLinks.values()) {
                    if (l.userId != user.id || !wanted(status, l.active)) continue;
                    Map<String, Object> item = linkInfo(store, l);
                    item.put("type", 1);
                    item.put("preview_files", preview(s, live(store, l.fileIds)));
                    all.add(item);
                }
            }
            if (!"sharelink".equalsIgnoreCase(type)) {
                for (Store.Album a : store.state.albums.values()) {
                    if (a.userId != user.id || a.deleted || a.shareCreatedAt == null || !wanted(status, a.shareToken != null)) continue;
                    Map<String, Object> album = AlbumApi.dto(store, a);
                    List<Store.FileRec> files = AlbumApi.items(store, a);
                    all.add(obj("type", 2, "id", a.id, "share_token", a.shareToken, "is_active", a.shareToken != null,
                            "created_at", a.shareCreatedAt, "files_count", files.size(), "access_count", a.accessCount,
                            "last_accessed_at", a.lastAccessedAt,
                            "metadata", obj("name", a.name, "description", a.description, "cover_file_id", a.coverFileId,
                                    "photos_count", album.get("photos_count"), "videos_count", album.get("videos_count"),
                                    "total_size", album.get("total_size")),
                            "preview_files", preview(s, files)));
                }
            }
            return page(c, all, "shared_items", 100);
        });
        s.route("GET", "/api/v1/sharelinks/GetSharedFiles", c -> {
            Store.User user = c.user();
            String token = c.query("token");
            Long id = c.queryLong("share_link_id");
            Store.ShareLink link = null;
            for (Store.ShareLink l : store.state.shareLinks.values()) {
                if ((token != null && token.equals(l.token)) || (token == null && id != null && l.id == id && l.userId == user.id)) {
                    link = l;
                }
            }
            if (link == null) throw new ApiError(404, 1070, "This share link is invalid");
            if (!link.active) throw new ApiError(404, 1071, "This share link is no longer available");
            if (link.userId != user.id) {
                link.accessCount++;
                link.lastAccessedAt = Store.isoNow();
            }
            List<Object> files = new ArrayList<>();
            for (Store.FileRec f : live(store, link.fileIds)) files.add(FileApi.fileJson(s, f));
            Map<String, Object> reply = page(c, files, "files", 100);
            if (reply.get("nextMarker") == null) reply.put("nextMarker", "");
            Store.User owner = store.state.users.get(link.userId);
            reply.put("owner", obj("name", owner == null ? "" : owner.name));
            return reply;
        });
        s.route("POST", "/api/v1/sharelinks/DeactivateShareLink", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            Store.ShareLink link = body.has("share_link_id") ? store.state.shareLinks.get(body.get("share_link_id").getAsLong()) : null;
            if (link == null || link.userId != user.id) throw new ApiError(404, 1070, "This share link is invalid");
            link.active = false;
            return ok("Share link deactivated");
        });
    }

    private static boolean wanted(int status, boolean active) {
        return status == 0 ? active : status != 1 || !active;
    }

    private static Map<String, Object> linkInfo(Store store, Store.ShareLink l) {
        return obj("id", l.id, "share_token", l.token, "is_active", l.active, "created_at", l.createdAt,
                "files_count", live(store, l.fileIds).size(), "access_count", l.accessCount,
                "last_accessed_at", l.lastAccessedAt);
    }

    private static List<Store.FileRec> live(Store store, List<Long> ids) {
        List<Store.FileRec> out = new ArrayList<>();
        for (Long id : ids) {
            Store.FileRec f = store.state.files.get(id);
            if (f != null && !f.deleted) out.add(f);
        }
        return out;
    }

    private static List<Object> preview(StubServer s, List<Store.FileRec> files) {
        List<Object> out = new ArrayList<>();
        for (Store.FileRec f : files) {
            if (out.size() == 4) break;
            out.add(obj("id", f.id, "name", f.name, "fileType", f.fileType, "smallThumb", FileApi.thumbUrl(s, f, "small"),
                    "largeThumb", FileApi.thumbUrl(s, f, "large"), "videoThumb", f.fileType == 3 ? FileApi.thumbUrl(s, f, "large") : null));
        }
        return out;
    }

    private static Map<String, Object> page(Call c, List<Object> all, String key, int defaultLimit) throws ApiError {
        int from = FileApi.marker(c.query("NextMarker"));
        int limit = Math.max(1, c.queryInt("Limit", defaultLimit));
        List<Object> page = new ArrayList<>();
        for (int i = from; i < all.size() && page.size() < limit; i++) page.add(all.get(i));
        int next = from + page.size();
        return ok("OK", key, page, "nextMarker", next < all.size() ? String.valueOf(next) : null);
    }
}
