/*
 * Part of the stand-in for the app's backup server (see StubServer): the AI features. Faces the
 * app detected on the phone (stored, grouped by vector distance, named, merged, split, deleted),
 * labels and text per file, reprocessing status, and the assistant. The assistant's language work
 * can't be had here: it answers plainly from what is stored, matching the words of a message
 * against the stored labels, face names, media types and years. Models are the files placed in
 * <dataDir>/models.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static stubserver.AccountApi.str;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class AiApi implements StubServer.Module {

    /** Faces nearer than this (Euclidean distance of their vectors) are put in one group on upload. */
    static final double SAME_PERSON = 0.6;

    @Override
    public void register(StubServer s) {
        Store store = s.store;
        s.route("POST", "/api/v1/ai/faces/upload_faces", c -> uploadFaces(store, c));
        s.route("GET", "/ai/faces/thumb/{name}", c -> {
            String name = c.pathParam("name");
            for (Store.Face f : store.state.faces.values()) {
                if (name.equals(f.imageFile)) return Reply.file("image/jpeg", store.blob(name));
            }
            throw new ApiError(404, 1049, "Face not found");
        });
        s.route("GET", "/api/v1/ai/faces/list_faces", c -> {
            Store.User user = c.user();
            String search = c.query("search");
            boolean hidden = "true".equalsIgnoreCase(c.query("show_hidden_faces"));
            List<Object> all = new ArrayList<>();
            for (Store.Face p : primaries(store, user.id)) {
                if (p.hidden && !hidden) continue;
                if (search != null && !search.isEmpty()
                        && (p.name == null || !p.name.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))) {
                    continue;
                }
                all.add(faceDto(s, store, p));
            }
            Map<String, Object> page = page(c, all, "faces", 40);
            page.put("total_faces", all.size());
            return page;
        });
        s.route("GET", "/api/v1/ai/faces/list_file_faces", c -> {
            Store.User user = c.user();
            Long fileId = c.queryLong("file_id");
            List<Object> faces = new ArrayList<>();
            for (Store.Face f : store.state.faces.values()) {
                if (f.userId != user.id || fileId == null || f.fileId != fileId) continue;
                Store.Face p = store.state.faces.get(f.groupId);
                faces.add(obj("id", f.id, "name", p.name, "boundaries", obj("x", f.x, "y", f.y, "width", f.width, "height", f.height),
                        "is_primary", f.id == p.id, "matching_face", p.id, "hidden", p.hidden, "relation", p.relation,
                        "thumb_url", thumb(s, f)));
            }
            return obj("error_code", 0, "result", true, "faces", faces);
        });
        s.route("GET", "/api/v1/ai/faces/list_grouped_faces", c -> {
            Store.User user = c.user();
            Store.Face p = group(store, user, c.queryLong("face_id"));
            List<Object> all = new ArrayList<>();
            for (Store.Face f : members(store, p)) {
                if (f.id != p.id) all.add(faceDto(s, store, f));
            }
            Map<String, Object> page = page(c, all, "grouped_faces", 50);
            page.put("primary_face", faceDto(s, store, p));
            page.put("total_count", all.size());
            return page;
        });
        s.route("GET", "/api/v1/ai/faces/list_matching_faces", c -> {
            Store.User user = c.user();
            Store.Face p = group(store, user, c.queryLong("face_id"));
            List<Object> all = new ArrayList<>();
            Set<Long> seen = new LinkedHashSet<>();
            for (Store.Face f : members(store, p)) {
                Store.FileRec file = store.state.files.get(f.fileId);
                if (file != null && !file.deleted && seen.add(file.id)) all.add(searchFile(s, file, thumb(s, f)));
            }
            Map<String, Object> page = page(c, all, "files", 20);
            page.put("face", faceDto(s, store, p));
            return page;
        });
        s.route("GET", "/api/v1/ai/faces/suggested_faces", c -> {
            Store.User user = c.user();
            Store.Face p = group(store, user, c.queryLong("face_id"));
            List<Object[]> near = new ArrayList<>();
            for (Store.Face other : primaries(store, user.id)) {
                if (other.id == p.id || p.vector == null || other.vector == null) continue;
                near.add(new Object[]{other, distance(p.vector, other.vector)});
            }
            near.sort(Comparator.comparingDouble(o -> (Double) o[1]));
            List<Object> all = new ArrayList<>();
            for (Object[] n : near) {
                Store.Face f = (Store.Face) n[0];
                Map<String, Object> dto = faceDto(s, store, f);
                all.add(obj("id", f.id, "name", f.name, "grouped", dto.get("grouped"), "hidden", f.hidden,
                        "relation", f.relation, "thumb_url", dto.get("thumb_url"), "distance", ((Double) n[1]).floatValue()));
            }
            return page(c, all, "faces", 10);
        });
        s.route("POST", "/api/v1/ai/faces/update_face_info", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            Store.Face p = group(store, user, body.has("face_id") ? body.get("face_id").getAsLong() : null);
            JsonObject info = body.has("face_info") && body.get("face_info").isJsonObject() ? body.getAsJsonObject("face_info") : new JsonObject();
            if (info.has("new_primary_file_id")) {
                long fileId = info.get("new_primary_file_id").getAsLong();
                Store.Face next = null;
                for (Store.Face f : members(store, p)) {
                    if (f.fileId == fileId) next = f;
                }
                if (next == null) throw new ApiError(404, 1049, "Face not found in that file");
                next.name = p.name;
                next.relation = p.relation;
                next.hidden = p.hidden;
                for (Store.Face f : members(store, p)) f.groupId = next.id;
                p = next;
            }
            if (info.has("name")) p.name = info.get("name").isJsonNull() ? null : info.get("name").getAsString().trim();
            if (info.has("relation")) p.relation = info.get("relation").getAsInt();
            if (info.has("hidden")) p.hidden = info.get("hidden").getAsBoolean();
            p.updatedAt = System.currentTimeMillis();
            return ok("Face updated", "face", faceDto(s, store, p));
        });
        s.route("POST", "/api/v1/ai/faces/group_faces", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            Store.Face p = group(store, user, body.has("primary_face_id") ? body.get("primary_face_id").getAsLong() : null);
            int grouped = 0;
            for (Long id : Call.longs(body.get("face_ids"))) {
                Store.Face other = group(store, user, id);
                if (other.id == p.id) continue;
                for (Store.Face f : members(store, other)) {
                    f.groupId = p.id;
                    grouped++;
                }
                if (p.name == null || p.name.isEmpty()) p.name = other.name;
                other.name = null;
            }
            return ok("Faces grouped", "main_face", faceDto(s, store, p), "grouped_count", grouped);
        });
        s.route("POST", "/api/v1/ai/faces/ungroup_faces", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            if (body.has("face_id")) {
                Store.Face f = face(store, user, body.get("face_id").getAsLong());
                ungroup(store, f);
                Map<String, Object> dto = faceDto(s, store, f);
                return obj("id", f.id, "name", f.name, "grouped", dto.get("grouped"), "hidden", f.hidden,
                        "relation", f.relation, "thumb_url", dto.get("thumb_url"), "error_code", 0, "result", true);
            }
            Store.Face p = group(store, user, body.has("primary_face_id") ? body.get("primary_face_id").getAsLong() : null);
            List<Object> ungrouped = new ArrayList<>();
            for (Long id : Call.longs(body.get("face_ids"))) {
                Store.Face f = face(store, user, id);
                if (f.groupId == null || f.groupId != p.id || f.id == p.id) continue;
                ungroup(store, f);
                ungrouped.add(faceDto(s, store, f));
            }
            return ok("Faces ungrouped", "ungrouped_count", ungrouped.size(), "ungrouped_faces", ungrouped,
                    "primary_face", faceDto(s, store, p));
        });
        s.route("POST", "/api/v1/ai/faces/delete_faces", c -> {
            Store.User user = c.user();
            int deleted = 0, failed = 0;
            for (Long id : Call.longs(c.json().get("face_ids"))) {
                Store.Face f = store.state.faces.get(id);
                if (f == null || f.userId != user.id) {
                    failed++;
                    continue;
                }
                remove(store, f);
                deleted++;
            }
            return obj("deleted_count", deleted, "failed_count", failed, "error_code", 0, "result", failed == 0);
        });
        s.route("POST", "/api/v1/ai/faces/dissolve_group", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            Store.Face p = group(store, user, body.has("primary_face_id") ? body.get("primary_face_id").getAsLong() : null);
            List<Object> ungrouped = new ArrayList<>();
            for (Store.Face f : members(store, p)) {
                if (f.id == p.id) continue;
                ungroup(store, f);
                ungrouped.add(faceDto(s, store, f));
            }
            return ok("Group dissolved", "ungrouped_count", ungrouped.size(), "ungrouped_faces", ungrouped);
        });
        s.route("POST", "/api/v1/ai/faces/delete_group", c -> {
            Store.User user = c.user();
            List<Long> deleted = new ArrayList<>();
            for (Long id : Call.longs(c.json().get("primary_face_ids"))) {
                Store.Face p = group(store, user, id);
                for (Store.Face f : members(store, p)) {
                    store.state.faces.remove(f.id);
                    if (f.imageFile != null) store.blob(f.imageFile).delete();
                    deleted.add(f.id);
                }
            }
            return ok("Groups deleted", "deleted_count", deleted.size(), "deleted_face_ids", deleted);
        });
        s.route("GET", "/api/v1/ai/reprocessing/status", c -> {
            Store.User user = c.user();
            int total = 0, processed = 0;
            for (Store.FileRec f : store.liveFiles(user.id)) {
                if (f.fileType != 2) continue;
                total++;
                if (store.state.labels.containsKey(f.id) || hasFaces(store, f.id)) processed++;
            }
            return obj("status", total == 0 ? "idle" : processed == total ? "completed" : "in_progress",
                    "user_type", user.productId == null ? "free" : "paid", "total_photos", total,
                    "processed_count", processed, "failed_count", 0);
        });
        s.route("POST", "/api/v1/ai/labels/upload_labels_and_text", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            Store.FileRec f = store.file(user, body.has("file_id") ? body.get("file_id").getAsLong() : -1);
            Store.Labels l = new Store.Labels();
            l.fileId = f.id;
            l.deviceId = f.deviceId;
            JsonObject labels = body.has("labels") && body.get("labels").isJsonObject() ? body.getAsJsonObject("labels") : new JsonObject();
            l.objects = strings(labels.get("objects"));
            l.scenes = strings(labels.get("scenes"));
            l.imageText = str(body, "image_text");
            store.state.labels.put(f.id, l);
            return obj("message", "Labels saved", "errorCode", 0, "result", true);
        });
        s.route("POST", "/api/v1/ai/assistant/search", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            JsonObject params = body.has("search_params") && body.get("search_params").isJsonObject()
                    ? body.getAsJsonObject("search_params") : understand(store, user, str(body, "message"));
            return search(s, store, user, params, str(body, "query_context"));
        });
        s.route("POST", "/api/v1/ai/assistant/chat", c -> {
            Store.User user = c.user();
            String message = str(c.json(), "message");
            if (message == null || message.trim().isEmpty()) throw new ApiError(400, 1000, "Invalid parameters: message");
            user.aiChatHistory += "user: " + message.trim() + "\n";
            JsonObject params = understand(store, user, message);
            String answer;
            String type;
            if (params.size() > 0) {
                type = "photo_search";
                answer = "Searching your backup for " + describe(params) + ".";
            } else {
                type = "help";
                List<String> known = vocabulary(store, user.id);
                answer = known.isEmpty()
                        ? "I don't know anything about your photos yet. Once they are backed up and analysed, ask me about them."
                        : "I couldn't match that to your photos. Try one of: " + String.join(", ", known.subList(0, Math.min(5, known.size()))) + ".";
            }
            user.aiChatHistory += "assistant: " + answer + "\n";
            return obj("response_type", type, "message", answer, "search_params", type.equals("photo_search") ? params : null,
                    "error_code", 0, "result", true);
        });
        s.route("POST", "/api/v1/ai/assistant/clear", c -> {
            c.user().aiChatHistory = "";
            return ok("Chat history cleared");
        });
        s.route("GET", "/api/v1/ai/assistant/context", c -> {
            Store.User user = c.user();
            int labels = vocabulary(store, user.id).size();
            int faces = primaries(store, user.id).size();
            return obj("cached", labels + faces > 0, "expires_in", 3600, "faces_count", faces, "labels_count", labels,
                    "error_code", 0, "result", true);
        });
        s.route("GET", "/api/v1/ai/assistant/welcome", c -> {
            Store.User user = c.user();
            int photos = 0, videos = 0, named = 0;
            for (Store.FileRec f : store.liveFiles(user.id)) {
                if (f.fileType == 2) photos++;
                if (f.fileType == 3) videos++;
            }
            List<String> prompts = new ArrayList<>();
            for (Store.Face p : primaries(store, user.id)) {
                if (p.name != null && !p.name.isEmpty()) {
                    named++;
                    if (prompts.size() < 2) prompts.add("Show me photos of " + p.name);
                }
            }
            for (String label : vocabulary(store, user.id)) {
                if (prompts.size() < 4) prompts.add("Find photos with " + label);
            }
            return obj("message", "Hi " + (user.name == null ? "" : user.name) + "! You have " + photos + " photos and "
                            + videos + " videos backed up. Ask me to find some.",
                    "sample_prompts", prompts, "stats", obj("total_photos", photos, "total_videos", videos, "named_faces", named),
                    "capabilities", List.of("Find photos by what is in them", "Find photos of people you named",
                            "Find photos from a year", "Find videos"),
                    "error_code", 0, "result", true);
        });
        s.route("GET", "/api/v1/ai/get_active_models", c -> {
            c.user();
            List<Object> models = new ArrayList<>();
            File[] files = new File(store.dir, "models").listFiles();
            if (files != null) {
                java.util.Arrays.sort(files);
                int id = 0;
                for (File f : files) {
                    String base = f.getName().replaceFirst("\\.[^.]*$", "");
                    String[] nv = base.split("-v(?=\\d+$)");
                    models.add(obj("id", ++id, "name", nv[0], "version", nv.length > 1 ? Integer.parseInt(nv[1]) : 1,
                            "download_url", s.url() + "ai/models/" + f.getName(), "file_size", f.length(),
                            "create_date", Store.iso(f.lastModified()), "is_active", true));
                }
            }
            return obj("message", "Active models", "errorCode", 0, "result", true, "models", models);
        });
        s.route("GET", "/ai/models/{name}", c -> {
            File f = new File(new File(store.dir, "models"), c.pathParam("name"));
            if (!f.isFile() || f.getName().contains("..")) throw new ApiError(404, 0, "No such model");
            return Reply.file("application/octet-stream", f);
        });
    }

    // ---- faces ----

    private static Object uploadFaces(Store store, Call c) throws Exception {
        Store.User user = c.user();
        Map<String, Call.Part> parts = c.parts();
        Store.FileRec file = store.file(user, Long.parseLong(c.field("file_id")));
        int count = c.field("face_count") == null ? 0 : Integer.parseInt(c.field("face_count"));
        for (Store.Face old : new ArrayList<>(store.state.faces.values())) {
            if (old.fileId == file.id) remove(store, old);
        }
        int processed = 0;
        for (int i = 0; i < count; i++) {
            String details = c.field("images_metadata." + i + ".face_details");
            if (details == null) continue;
            JsonObject box = JsonParser.parseString(details).getAsJsonObject();
            Store.Face f = new Store.Face();
            f.id = store.nextId("face");
            f.userId = user.id;
            f.fileId = file.id;
            f.deviceId = file.deviceId;
            f.x = box.get("x").getAsInt();
            f.y = box.get("y").getAsInt();
            f.width = box.get("width").getAsInt();
            f.height = box.get("height").getAsInt();
            String vector = c.field("images_metadata." + i + ".face_vector");
            if (vector != null) {
                JsonArray a = JsonParser.parseString(vector).getAsJsonArray();
                f.vector = new float[a.size()];
                for (int k = 0; k < a.size(); k++) f.vector[k] = a.get(k).getAsFloat();
            }
            Call.Part image = parts.get("images_metadata." + i + ".image");
            if (image != null) {
                f.imageFile = "face-" + AccountApi.randomHex(12) + ".jpg";
                Files.write(store.blob(f.imageFile).toPath(), image.data);
            }
            f.createdAt = System.currentTimeMillis();
            f.updatedAt = f.createdAt;
            f.groupId = f.id;
            Store.Face nearest = null;
            double best = SAME_PERSON;
            if (f.vector != null) {
                for (Store.Face p : primaries(store, user.id)) {
                    if (p.vector == null || p.vector.length != f.vector.length) continue;
                    double d = distance(p.vector, f.vector);
                    if (d < best) {
                        best = d;
                        nearest = p;
                    }
                }
            }
            if (nearest != null) f.groupId = nearest.id;
            store.state.faces.put(f.id, f);
            processed++;
        }
        return obj("message", processed + " faces saved", "errorCode", 0, "result", true, "faces_processed", processed);
    }

    /** Primary faces (one per person group) of a user, oldest first. */
    static List<Store.Face> primaries(Store store, long userId) {
        List<Store.Face> out = new ArrayList<>();
        for (Store.Face f : store.state.faces.values()) {
            if (f.userId == userId && f.groupId != null && f.groupId == f.id) out.add(f);
        }
        return out;
    }

    static List<Store.Face> members(Store store, Store.Face primary) {
        List<Store.Face> out = new ArrayList<>();
        for (Store.Face f : store.state.faces.values()) {
            if (f.groupId != null && f.groupId == primary.id) out.add(f);
        }
        return out;
    }

    private static Store.Face face(Store store, Store.User user, Long id) throws ApiError {
        Store.Face f = id == null ? null : store.state.faces.get(id);
        if (f == null || f.userId != user.id) throw new ApiError(404, 1049, "Face not found");
        return f;
    }

    /** The primary face of the group the given face belongs to. */
    private static Store.Face group(Store store, Store.User user, Long id) throws ApiError {
        Store.Face f = face(store, user, id);
        return store.state.faces.get(f.groupId);
    }

    private static void ungroup(Store store, Store.Face f) {
        Store.Face p = store.state.faces.get(f.groupId);
        if (p != null && p.id == f.id) {
            Store.Face next = null;
            for (Store.Face m : members(store, p)) {
                if (m.id != f.id && next == null) next = m;
            }
            if (next != null) {
                next.name = p.name;
                next.relation = p.relation;
                next.hidden = p.hidden;
                for (Store.Face m : members(store, p)) {
                    if (m.id != f.id) m.groupId = next.id;
                }
            }
            f.name = null;
        }
        f.groupId = f.id;
        f.updatedAt = System.currentTimeMillis();
    }

    private static void remove(Store store, Store.Face f) {
        ungroup(store, f);
        store.state.faces.remove(f.id);
        if (f.imageFile != null) store.blob(f.imageFile).delete();
    }

    private static boolean hasFaces(Store store, long fileId) {
        for (Store.Face f : store.state.faces.values()) {
            if (f.fileId == fileId) return true;
        }
        return false;
    }

    private static Map<String, Object> faceDto(StubServer s, Store store, Store.Face f) {
        Store.Face p = store.state.faces.get(f.groupId);
        List<Store.Face> group = members(store, p);
        Set<Long> files = new LinkedHashSet<>();
        for (Store.Face m : group) files.add(m.fileId);
        return obj("id", f.id, "name", p.name, "grouped", group.size() > 1, "hidden", p.hidden, "relation", p.relation,
                "thumb_url", thumb(s, f), "match_count", files.size(), "photo_count", files.size(),
                "created_at", f.createdAt, "updated_at", f.updatedAt);
    }

    private static String thumb(StubServer s, Store.Face f) {
        return f.imageFile == null ? null : s.url() + "ai/faces/thumb/" + f.imageFile;
    }

    static double distance(float[] a, float[] b) {
        if (a.length != b.length) return Double.MAX_VALUE;
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            double d = a[i] - b[i];
            sum += d * d;
        }
        return Math.sqrt(sum);
    }

    // ---- assistant ----

    /** Search parameters read from a message: known labels, face names, photo or video, a year. */
    private static JsonObject understand(Store store, Store.User user, String message) {
        JsonObject params = new JsonObject();
        if (message == null) return params;
        String text = " " + message.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N} ]", " ") + " ";
        JsonArray labels = new JsonArray();
        for (String label : vocabulary(store, user.id)) {
            String l = label.toLowerCase(Locale.ROOT);
            if (text.contains(" " + l + " ") || text.contains(" " + l + "s ")) labels.add(label);
        }
        if (labels.size() > 0) params.add("labels", labels);
        JsonArray names = new JsonArray();
        for (Store.Face p : primaries(store, user.id)) {
            if (p.name != null && !p.name.isEmpty() && text.contains(" " + p.name.toLowerCase(Locale.ROOT) + " ")) names.add(p.name);
        }
        if (names.size() > 0) params.add("face_names", names);
        if (text.contains(" video")) params.addProperty("media_type", "video");
        else if (text.contains(" photo") || text.contains(" picture")) params.addProperty("media_type", "photo");
        java.util.regex.Matcher year = java.util.regex.Pattern.compile(" (19|20)\\d\\d ").matcher(text);
        if (year.find()) {
            String y = year.group().trim();
            params.addProperty("date_start", y + "-01-01");
            params.addProperty("date_end", y + "-12-31");
        }
        return params;
    }

    private static String describe(JsonObject params) {
        List<String> parts = new ArrayList<>();
        if (params.has("media_type")) parts.add(params.get("media_type").getAsString() + "s");
        if (params.has("labels")) parts.add("with " + join(params.getAsJsonArray("labels")));
        if (params.has("face_names")) parts.add("of " + join(params.getAsJsonArray("face_names")));
        if (params.has("date_start")) parts.add("from " + params.get("date_start").getAsString().substring(0, 4));
        return String.join(" ", parts);
    }

    private static Object search(StubServer s, Store store, Store.User user, JsonObject p, String context) throws ApiError {
        List<String> labels = lower(strings(p.get("labels")));
        List<String> exclude = lower(strings(p.get("exclude_labels")));
        List<String> names = lower(strings(p.get("face_names")));
        List<Long> relations = Call.longs(p.get("face_relations"));
        String text = str(p, "text_search");
        String media = str(p, "media_type");
        Long from = date(str(p, "date_start"), false);
        Long to = date(str(p, "date_end"), true);
        Integer device = p.has("device_id") && !p.get("device_id").isJsonNull() ? p.get("device_id").getAsInt() : null;
        List<Store.FileRec> hits = new ArrayList<>();
        for (Store.FileRec f : store.liveFiles(user.id)) {
            if (f.fileType != 2 && f.fileType != 3) continue;
            if ("photo".equalsIgnoreCase(media) && f.fileType != 2) continue;
            if ("video".equalsIgnoreCase(media) && f.fileType != 3) continue;
            if (device != null && f.deviceId != device) continue;
            if (from != null && f.modificationDate < from) continue;
            if (to != null && f.modificationDate > to) continue;
            Store.Labels l = store.state.labels.get(f.id);
            List<String> tags = new ArrayList<>();
            if (l != null) {
                tags.addAll(lower(l.objects));
                tags.addAll(lower(l.scenes));
            }
            if (!labels.isEmpty() && labels.stream().noneMatch(tags::contains)) continue;
            if (exclude.stream().anyMatch(tags::contains)) continue;
            if (text != null && !text.isEmpty()) {
                String t = text.toLowerCase(Locale.ROOT);
                boolean inText = l != null && l.imageText != null && l.imageText.toLowerCase(Locale.ROOT).contains(t);
                if (!inText && !f.name.toLowerCase(Locale.ROOT).contains(t)) continue;
            }
            if (!names.isEmpty() || !relations.isEmpty()) {
                boolean person = false;
                for (Store.Face face : store.state.faces.values()) {
                    if (face.fileId != f.id) continue;
                    Store.Face g = store.state.faces.get(face.groupId);
                    if (g.name != null && names.contains(g.name.toLowerCase(Locale.ROOT))) person = true;
                    if (relations.contains((long) g.relation)) person = true;
                }
                if (!person) continue;
            }
            hits.add(f);
        }
        Comparator<Store.FileRec> order = Comparator.comparingLong(f -> f.modificationDate);
        hits.sort("date_asc".equalsIgnoreCase(str(p, "sort_by")) ? order : order.reversed());
        int start = FileApi.marker(str(p, "next_marker"));
        int limit = p.has("limit") && !p.get("limit").isJsonNull() ? Math.max(1, p.get("limit").getAsInt()) : 50;
        List<Object> files = new ArrayList<>();
        for (int i = start; i < hits.size() && files.size() < limit; i++) files.add(searchFile(s, hits.get(i), null));
        int next = start + files.size();
        return obj("message", hits.isEmpty() ? "No matching photos found" : "Found " + hits.size() + " matching items",
                "files", files, "total_count", hits.size(), "query_context", context,
                "next_marker", next < hits.size() ? String.valueOf(next) : null, "search_params", p,
                "error_code", 0, "result", true);
    }

    /** A file as the AI endpoints give it: their type is 2 for a video and 1 for a photo. */
    private static Map<String, Object> searchFile(StubServer s, Store.FileRec f, String faceThumb) {
        return obj("id", f.id, "name", f.name, "size", f.size, "modification_date", f.modificationDate,
                "device_id", f.deviceId, "user_id", f.userId, "type", f.fileType == 3 ? 2 : 1,
                "largeThumb", FileApi.thumbUrl(s, f, "large"), "smallThumb", FileApi.thumbUrl(s, f, "small"),
                "face_thumb_url", faceThumb, "isFavorite", f.isFavorite);
    }

    /** The stored labels of a user's files, most frequent first. */
    private static List<String> vocabulary(Store store, long userId) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Store.Labels l : store.state.labels.values()) {
            Store.FileRec f = store.state.files.get(l.fileId);
            if (f == null || f.deleted || f.userId != userId) continue;
            for (String x : l.objects) counts.merge(x, 1, Integer::sum);
            for (String x : l.scenes) counts.merge(x, 1, Integer::sum);
        }
        List<String> out = new ArrayList<>(counts.keySet());
        out.sort((a, b) -> counts.get(b) - counts.get(a));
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

    private static Long date(String value, boolean endOfDay) {
        if (value == null || value.isEmpty()) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long t = f.parse(value.length() > 10 ? value.substring(0, 10) : value).getTime();
            return endOfDay ? t + 24L * 3600 * 1000 - 1 : t;
        } catch (ParseException e) {
            return null;
        }
    }

    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!x.isJsonNull()) out.add(x.getAsString());
            }
        }
        return out;
    }

    private static List<String> lower(List<String> in) {
        List<String> out = new ArrayList<>();
        for (String x : in) out.add(x.toLowerCase(Locale.ROOT));
        return out;
    }

    private static String join(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return String.join(" and ", out);
    }
}
