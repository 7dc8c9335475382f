/*
 * Part of the stand-in for the app's backup server (see StubServer): backed-up files. Chunked
 * uploads (with or without metadata and thumbnails), direct uploads through presigned part URLs
 * (the server plays the object store too), listing and change feeds, favourites, deletion,
 * download links and the file contents, cold-storage jobs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.AccountApi.str;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class FileApi implements StubServer.Module {

    static final long PART_URL_SECONDS = 3600;

    @Override
    public void register(StubServer s) {
        Store store = s.store;
        s.route("POST", "/api/v1/files/UploadFile", c -> chunk(s, c));
        s.route("POST", "/api/v1/files/UploadFileWithMetadata", c -> chunk(s, c));
        s.route("POST", "/api/v1/files/direct/InitiateDirectUpload", c -> initiate(s, c));
        s.route("POST", "/api/v1/files/direct/RefreshPresignedUrls", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            Store.Upload up = session(store, user, str(body, "uploadSessionId"));
            List<Integer> numbers = new ArrayList<>();
            for (Long n : Call.longs(body.get("partNumbers"))) numbers.add(n.intValue());
            return ok("Presigned URLs refreshed", "presignedUrls", partUrls(s, up, numbers), "expiresIn", PART_URL_SECONDS);
        });
        s.route("PUT", "/s3/{session}/{part}", c -> putPart(s, c));
        s.route("POST", "/api/v1/files/direct/FinalizeDirectUpload", c -> finalizeUpload(s, c));
        s.route("POST", "/api/v1/files/direct/AbortDirectUpload", c -> {
            Store.User user = c.user();
            Store.Upload up = session(store, user, str(c.json(), "uploadSessionId"));
            dropUpload(store, up);
            return ok("Upload aborted");
        });
        s.route("GET", "/api/v1/files/GetUserFiles", c -> {
            Store.User user = c.user();
            List<Store.FileRec> files = store.liveFiles(user.id);
            int field = c.queryInt("sorting_field", 3);
            Comparator<Store.FileRec> order = field == 1 ? Comparator.comparingLong(f -> f.id)
                    : field == 2 ? Comparator.comparingLong(f -> f.size)
                    : Comparator.comparingLong(f -> f.modificationDate);
            order = order.thenComparingLong(f -> f.id);
            files.sort(c.queryInt("sorting_option", 1) == 0 ? order : order.reversed());
            int from = marker(c.query("NextMarker"));
            int limit = Math.max(1, c.queryInt("Limit", 100));
            List<Object> page = new ArrayList<>();
            for (int i = from; i < files.size() && page.size() < limit; i++) page.add(fileJson(s, files.get(i)));
            int next = from + page.size();
            return ok("User files", "files", page, "nextMarker", next < files.size() ? String.valueOf(next) : "");
        });
        s.route("GET", "/api/v1/files/GetFilesChanges", c -> {
            Store.User user = c.user();
            long after = marker(c.query("NextMarker"));
            int limit = Math.max(1, c.queryInt("Limit", 1000));
            List<Object> out = new ArrayList<>();
            long last = after;
            boolean more = false;
            for (Store.FileChange ch : store.state.fileChanges) {
                if (ch.userId != user.id || ch.id <= after) continue;
                if (out.size() == limit) {
                    more = true;
                    break;
                }
                out.add(obj("id", ch.id, "fileId", ch.fileId, "userId", ch.userId, "deviceId", ch.deviceId,
                        "devicePath", ch.devicePath, "fileType", ch.fileType, "action", ch.type,
                        "type", String.valueOf(ch.type), "createDate", ch.createDate));
                last = ch.id;
            }
            boolean always = "true".equalsIgnoreCase(c.query("alwaysReturnNextMarker"));
            return ok("Files changes", "nextMarker", more || always ? String.valueOf(last) : null, "filesChanges", out);
        });
        s.route("POST", "/api/v1/files/set_favorite_batch", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            JsonArray items = body.has("files") && body.get("files").isJsonArray() ? body.getAsJsonArray("files") : new JsonArray();
            List<Object> failed = new ArrayList<>();
            int done = 0;
            for (JsonElement e : items) {
                JsonObject o = e.getAsJsonObject();
                long id = o.get("fileID").getAsLong();
                try {
                    setFavorite(store, store.file(user, id), o.has("isSet") && o.get("isSet").getAsBoolean());
                    done++;
                } catch (ApiError err) {
                    failed.add(obj("fileID", id, "error", err.getMessage()));
                }
            }
            return obj("result", failed.isEmpty(), "message", done + " of " + items.size() + " files updated",
                    "error_code", 0, "processed_count", done, "total_files", items.size(), "failed_files", failed);
        });
        s.route("POST", "/api/v1/files/ToggleFileFavorite", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            Store.FileRec f = store.file(user, body.has("fileID") ? body.get("fileID").getAsLong() : -1);
            setFavorite(store, f, body.has("isSet") && body.get("isSet").getAsBoolean());
            return ok(f.isFavorite ? "Added to favourites" : "Removed from favourites");
        });
        s.route("POST", "/api/v1/files/DeleteFiles", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            JsonArray items = body.has("files") && body.get("files").isJsonArray() ? body.getAsJsonArray("files") : new JsonArray();
            List<String> errors = new ArrayList<>();
            int deleted = 0;
            for (JsonElement e : items) {
                long id = e.getAsJsonObject().get("fileID").getAsLong();
                try {
                    delete(store, store.file(user, id));
                    deleted++;
                } catch (ApiError err) {
                    errors.add(id + ": " + err.getMessage());
                }
            }
            return obj("result", true, "message", deleted + " files deleted", "error_code", 0,
                    "deletedCount", deleted, "failedCount", errors.size(), "errors", errors);
        });
        s.route("POST", "/api/v1/files/DownloadFiles", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            List<Object> links = new ArrayList<>();
            long total = 0;
            Store.ColdJob job = null; // the retrieval job that the request's archived files wait for
            if (body.has("files") && body.get("files").isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray("files")) {
                    Store.FileRec f = store.file(user, e.getAsJsonObject().get("fileId").getAsLong());
                    Store.ColdJob retrieval = coldJobOf(store, f);
                    if (f.coldStorage && (retrieval == null || retrieval.status != COLD_READY)) {
                        // in the archive: no link; a file not asked for yet goes into a new job
                        if (retrieval == null) {
                            if (job == null || job.status != COLD_CREATED) job = newColdJob(store, user, f.deviceId);
                            job.fileIds.add(f.id);
                        } else if (job == null) {
                            job = retrieval;
                        }
                        links.add(obj("fileID", f.id, "url", ""));
                    } else {
                        links.add(obj("fileID", f.id, "url", blobUrl(s, f)));
                    }
                    total += f.size;
                }
            }
            return ok("Download links", "files", links, "jobID", job == null ? 0 : job.id, "nextMarker", "",
                    "totalFileSize", total);
        });
        s.route("GET", "/files/blob/{id}", c -> {
            Store.FileRec f = byKey(store, c);
            return Reply.file(contentType(f.extension), store.blob("file-" + f.id))
                    .header("Content-Disposition", "attachment; filename=\"" + f.name + "\"");
        });
        s.route("GET", "/files/thumb/{id}/{size}", c -> {
            Store.FileRec f = byKey(store, c);
            String name = "small".equalsIgnoreCase(c.pathParam("size")) ? f.smallThumb : f.largeThumb;
            if (name == null) throw new ApiError(404, 1048, "No thumbnail");
            return Reply.file("image/jpeg", store.blob(name));
        });
        s.route("GET", "/api/v1/files/GetUserColdJobs", c -> {
            Store.User user = c.user();
            List<Object> jobs = new ArrayList<>();
            int from = Math.max(0, c.queryInt("NextMarker", 1) - 1);
            int limit = Math.max(1, c.queryInt("Limit", 1));
            int index = 0;
            for (Store.ColdJob j : store.state.coldJobs.values()) {
                if (j.userId != user.id) continue;
                progress(j);
                if (index++ < from || jobs.size() >= limit) continue;
                jobs.add(obj("jobId", j.id, "userId", j.userId, "deviceId", j.deviceId, "jobStatus", j.status,
                        "createDate", j.createDate, "jobType", 1, "email", user.email, "filesCount", j.fileIds.size()));
            }
            return ok("Cold jobs", "jobs", jobs, "nextMarker", from + jobs.size() + 1);
        });
        s.route("POST", "/api/v1/files/InitiateColdJob", c -> {
            Store.User user = c.user();
            long id = JsonParser.parseString(c.text()).getAsLong();
            Store.ColdJob job = store.state.coldJobs.get(id);
            if (job == null || job.userId != user.id) throw new ApiError(404, 0, "Job not found");
            if (job.status == COLD_CREATED) {
                // the archive starts retrieving the job's files
                job.status = COLD_WORKING;
                job.startedAt = System.currentTimeMillis();
            }
            return ok("Restore started");
        });
        s.route("GET", "/api/v1/files/GetUserJobFiles", c -> {
            Store.User user = c.user();
            Long id = c.queryLong("JobID");
            Store.ColdJob job = id == null ? null : store.state.coldJobs.get(id);
            if (job == null || job.userId != user.id) throw new ApiError(404, 0, "Job not found");
            progress(job);
            List<Object> files = new ArrayList<>();
            for (Long fileId : job.fileIds) {
                Store.FileRec f = store.state.files.get(fileId);
                if (f == null || f.deleted) continue;
                files.add(obj("fileId", f.id, "fileName", f.name, "fileSize", f.size, "fileType", f.fileType,
                        "filePath", f.devicePath, "deviceId", f.deviceId, "devicePath", f.devicePath,
                        "createDate", Store.iso(f.createDate), "modificationDate", Store.iso(f.modificationDate),
                        "isColdStorage", f.coldStorage, "isFavorite", f.isFavorite));
            }
            return ok("Job files", "files", files, "nextMarker", null);
        });
    }

    // ---- cold storage (archive) retrieval jobs ----

    /** Job statuses as the app reads them: made, retrieving, files ready (a test may open a job as ready). */
    static final int COLD_CREATED = 0, COLD_WORKING = 2, COLD_READY = 3;
    /** How long the archive takes to bring a job's files back (hours on a real archive). */
    static final long COLD_RETRIEVAL_MILLIS = 5_000;

    static Store.ColdJob newColdJob(Store store, Store.User user, long deviceId) {
        Store.ColdJob job = new Store.ColdJob();
        job.id = store.nextId("coldJob");
        job.userId = user.id;
        job.deviceId = deviceId;
        job.status = COLD_CREATED;
        job.createDate = Store.isoNow();
        store.state.coldJobs.put(job.id, job);
        return job;
    }

    /** The latest job that holds the file, or null. */
    private static Store.ColdJob coldJobOf(Store store, Store.FileRec f) {
        Store.ColdJob found = null;
        for (Store.ColdJob j : store.state.coldJobs.values()) {
            progress(j);
            if (j.userId == f.userId && j.fileIds.contains(f.id)) found = j;
        }
        return found;
    }

    /** A retrieving job is ready once the archive's retrieval time has passed since it started. */
    static void progress(Store.ColdJob job) {
        if (job.status == COLD_WORKING && System.currentTimeMillis() - job.startedAt >= COLD_RETRIEVAL_MILLIS) {
            job.status = COLD_READY;
        }
    }

    // ---- chunked upload (UploadFile, UploadFileWithMetadata) ----

    private static Object chunk(StubServer s, Call c) throws Exception {
        Store store = s.store;
        Store.User user = c.user();
        Map<String, Call.Part> parts = c.parts();
        Store.Device device = DeviceApi.device(store, user, c.field("fileDeviceID"));
        String path = c.field("path");
        if (path == null || path.isEmpty()) throw new ApiError(400, 1000, "Invalid parameters: path");
        long size = longOf(c.field("fileSize"));
        long offset = longOf(c.field("chunkOffset"));
        long modified = longOf(c.field("fileModificationDate"));
        Call.Part data = filePart(parts);
        if (data == null) throw new ApiError(400, 1000, "Invalid parameters: file");
        String key = "chunk-" + user.id + "-" + device.id + "-" + Integer.toHexString(path.hashCode()) + "-" + modified;
        Store.Upload up = store.state.uploads.get(key);
        if (offset == 0) {
            checkNew(store, user, device.id, path, size);
            if (up != null) dropUpload(store, up);
            up = new Store.Upload();
            up.id = key;
            up.userId = user.id;
            up.deviceId = device.id;
            up.path = path;
            up.fileSize = size;
            up.modificationDate = modified;
            up.fileUri = c.field("FileUri");
            up.fileType = c.field("fileType");
            store.state.uploads.put(key, up);
        } else if (up == null || up.received != offset) {
            throw new ApiError(400, 10, "Upload session expired - restarting from beginning");
        }
        File partial = store.blob(key);
        Files.write(partial.toPath(), data.data, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        up.received += data.data.length;
        if (!Boolean.parseBoolean(c.field("isLast"))) {
            return ok("Chunk received", "file", null);
        }
        if (up.fileSize > 0 && up.received != up.fileSize) {
            dropUpload(store, up);
            throw new ApiError(400, 10, "Upload incomplete: received " + up.received + " of " + up.fileSize + " bytes");
        }
        store.state.uploads.remove(key);
        Store.FileRec f = createFile(store, user, up, partial, parts, c.field("metadata"));
        return ok("File uploaded", "file", fileJson(s, f));
    }

    // ---- direct upload ----

    private static Object initiate(StubServer s, Call c) throws Exception {
        Store store = s.store;
        Store.User user = c.user();
        JsonObject body = c.json();
        Store.Device device = DeviceApi.device(store, user, str(body, "fileDeviceID"));
        String path = str(body, "path");
        if (path == null || path.isEmpty()) throw new ApiError(400, 1000, "Invalid parameters: path");
        long size = body.has("fileSize") ? body.get("fileSize").getAsLong() : 0;
        long partSize = body.has("partSize") ? body.get("partSize").getAsLong() : 8L * 1024 * 1024;
        if (partSize <= 0) throw new ApiError(400, 1000, "Invalid parameters: partSize");
        checkNew(store, user, device.id, path, size);
        Store.Upload up = new Store.Upload();
        up.id = "direct-" + AccountApi.randomHex(12);
        up.userId = user.id;
        up.deviceId = device.id;
        up.path = path;
        up.fileUri = str(body, "FileUri");
        up.fileSize = size;
        up.partSize = partSize;
        up.modificationDate = body.has("fileModificationDate") ? body.get("fileModificationDate").getAsLong() : 0;
        up.fileType = str(body, "fileType");
        up.totalParts = (int) Math.max(1, (size + partSize - 1) / partSize);
        store.state.uploads.put(up.id, up);
        List<Integer> numbers = new ArrayList<>();
        for (int i = 1; i <= up.totalParts; i++) numbers.add(i);
        return ok("Upload initiated", "uploadSessionId", up.id, "s3Key", "users/" + user.id + "/" + up.id,
                "uploadId", up.id, "totalParts", up.totalParts, "presignedUrls", partUrls(s, up, numbers),
                "expiresIn", PART_URL_SECONDS);
    }

    private static List<Object> partUrls(StubServer s, Store.Upload up, List<Integer> numbers) throws ApiError {
        long expires = System.currentTimeMillis() / 1000 + PART_URL_SECONDS;
        List<Object> urls = new ArrayList<>();
        for (int n : numbers) {
            if (n < 1 || n > up.totalParts) throw new ApiError(400, 1000, "Invalid parameters: part " + n);
            urls.add(obj("partNumber", n, "url", s.url() + "s3/" + up.id + "/" + n + "?AWSAccessKeyId=stubserver&Expires="
                    + expires + "&Signature=" + sign(s.store, up.id + ":" + n + ":" + expires),
                    "expiresAt", Store.iso(expires * 1000)));
        }
        return urls;
    }

    /** Stores one part sent to a presigned URL and answers with its ETag, as the object store does. */
    private static Object putPart(StubServer s, Call c) throws Exception {
        Store store = s.store;
        String session = c.pathParam("session");
        int part = Integer.parseInt(c.pathParam("part"));
        long expires = c.queryLong("Expires") == null ? 0 : c.queryLong("Expires");
        String signature = c.query("Signature");
        if (signature == null || !signature.equals(sign(store, session + ":" + part + ":" + expires))
                || expires < System.currentTimeMillis() / 1000) {
            return Reply.bytes(403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8));
        }
        Store.Upload up = store.state.uploads.get(session);
        if (up == null) {
            return Reply.bytes(404, "application/xml", "<Error><Code>NoSuchUpload</Code></Error>".getBytes(StandardCharsets.UTF_8));
        }
        byte[] data = c.body();
        Files.write(store.blob("part-" + session + "-" + part).toPath(), data);
        String etag = "\"" + hex(MessageDigest.getInstance("MD5").digest(data)) + "\"";
        up.etags.put(part, etag);
        return Reply.bytes(200, "text/plain", new byte[0]).header("ETag", etag);
    }

    private static Object finalizeUpload(StubServer s, Call c) throws Exception {
        Store store = s.store;
        Store.User user = c.user();
        Store.Upload up = session(store, user, c.field("uploadSessionId"));
        String partsJson = c.field("parts");
        JsonArray parts = partsJson == null || partsJson.isEmpty() ? new JsonArray() : JsonParser.parseString(partsJson).getAsJsonArray();
        File whole = store.blob("upload-" + up.id);
        try (OutputStream out = new FileOutputStream(whole)) {
            int expected = 1;
            for (JsonElement e : parts) {
                JsonObject p = e.getAsJsonObject();
                int n = p.get("partNumber").getAsInt();
                String etag = str(p, "etag");
                if (n != expected++ || etag == null || !etag.equals(up.etags.get(n))) {
                    throw new ApiError(400, 10, "Part " + n + " does not match the uploaded parts");
                }
                out.write(Files.readAllBytes(store.blob("part-" + up.id + "-" + n).toPath()));
            }
        }
        if (whole.length() != up.fileSize) {
            whole.delete();
            throw new ApiError(400, 10, "Upload incomplete: " + whole.length() + " of " + up.fileSize + " bytes");
        }
        dropUpload(store, up);
        Store.FileRec f = createFile(store, user, up, whole, c.parts(), c.field("metadata"));
        return ok("File uploaded", "file", fileJson(s, f));
    }

    private static Store.Upload session(Store store, Store.User user, String id) throws ApiError {
        Store.Upload up = id == null ? null : store.state.uploads.get(id);
        if (up == null || up.userId != user.id) {
            throw new ApiError(400, 10, "Upload session expired - restarting from beginning");
        }
        return up;
    }

    private static void dropUpload(Store store, Store.Upload up) {
        store.state.uploads.remove(up.id);
        store.blob(up.id).delete();
        for (int n = 1; n <= up.totalParts; n++) store.blob("part-" + up.id + "-" + n).delete();
    }

    // ---- files ----

    /** Refuses a file of an expired account, one that already stands at this path of the device, or that does not fit the quota. */
    private static void checkNew(Store store, Store.User user, long deviceId, String path, long size) throws ApiError {
        if (AccountApi.expired(user)) throw new ApiError(403, 1053, "Your account has expired");
        if (path.length() > 1024) throw new ApiError(400, 1102, "Backup path exceeds server limit");
        for (Store.FileRec f : store.liveFiles(user.id)) {
            if (f.deviceId == deviceId && f.devicePath.equals(path)) {
                throw new ApiError(409, 1051, "File already exists");
            }
        }
        Map<String, Object> info = AccountApi.user(store, user);
        if ((Long) info.get("usedSpace") + size > (Long) info.get("totalCapacity")) {
            throw new ApiError(422, 1000, "Storage full");
        }
    }

    private static Store.FileRec createFile(Store store, Store.User user, Store.Upload up, File content,
                                            Map<String, Call.Part> parts, String metadataJson) throws IOException {
        Store.FileRec f = new Store.FileRec();
        f.id = store.nextId("file");
        f.userId = user.id;
        f.deviceId = up.deviceId;
        f.devicePath = up.path;
        int slash = up.path.lastIndexOf('/');
        f.name = up.path.substring(slash + 1);
        f.parentPath = slash > 0 ? up.path.substring(0, slash) : "/";
        int dot = f.name.lastIndexOf('.');
        f.extension = dot >= 0 ? f.name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        f.fileUri = up.fileUri;
        f.size = content.length();
        f.modificationDate = up.modificationDate;
        f.createDate = System.currentTimeMillis();
        f.fileType = fileType(up.fileType, f.extension);
        f.s3Key = "users/" + user.id + "/files/" + f.id;
        f.downloadKey = AccountApi.randomHex(16);
        Files.move(content.toPath(), store.blob("file-" + f.id).toPath());
        for (Call.Part p : parts.values()) {
            String n = p.name.toLowerCase(Locale.ROOT);
            if (p.filename == null || p.data.length == 0) continue;
            if (n.contains("small")) {
                f.smallThumb = "thumb-small-" + f.id;
                Files.write(store.blob(f.smallThumb).toPath(), p.data);
            } else if (n.contains("large")) {
                f.largeThumb = "thumb-large-" + f.id;
                Files.write(store.blob(f.largeThumb).toPath(), p.data);
            }
        }
        f.metadata = metadata(metadataJson);
        store.state.files.put(f.id, f);
        for (Store.Device d : store.state.devices.values()) {
            if (d.id == up.deviceId) d.lastUploadDT = Store.isoNow();
        }
        return f;
    }

    /** The app sends metadata with PascalCase keys; files carry it with snake_case keys. */
    private static Map<String, Object> metadata(String json) {
        if (json == null || json.isEmpty()) return null;
        JsonObject m;
        try {
            m = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        Map<String, Object> out = obj();
        String[][] keys = {{"Width", "width"}, {"Height", "height"}, {"Make", "make"}, {"Model", "model"},
                {"DateTaken", "date_taken"}, {"GPSLatitude", "gps_latitude"}, {"GPSLongitude", "gps_longitude"},
                {"Location", "location"}, {"Duration", "duration"}};
        for (String[] k : keys) {
            JsonElement v = m.has(k[0]) ? m.get(k[0]) : m.get(k[1]);
            if (v == null || v.isJsonNull()) continue;
            if (v.getAsJsonPrimitive().isNumber()) out.put(k[1], v.getAsNumber());
            else if (!v.getAsString().isEmpty()) out.put(k[1], v.getAsString());
        }
        return out;
    }

    static int fileType(String hint, String extension) {
        if (hint != null) {
            try {
                return Integer.parseInt(hint.trim());
            } catch (NumberFormatException ignored) {
                String h = hint.toLowerCase(Locale.ROOT);
                if (h.contains("photo") || h.contains("image")) return 2;
                if (h.contains("video")) return 3;
                if (h.contains("audio") || h.contains("music")) return 4;
            }
        }
        switch (extension) {
            case "jpg": case "jpeg": case "png": case "gif": case "heic": case "heif": case "webp": case "bmp": case "dng":
                return 2;
            case "mp4": case "mov": case "3gp": case "mkv": case "avi": case "webm": case "m4v":
                return 3;
            case "mp3": case "m4a": case "wav": case "aac": case "ogg": case "flac": case "amr":
                return 4;
            case "pdf": case "doc": case "docx": case "txt": case "xls": case "xlsx": case "ppt": case "pptx": case "odt": case "rtf":
                return 1;
            case "vcf":
                return 7;
            default:
                return 0;
        }
    }

    static Map<String, Object> fileJson(StubServer s, Store.FileRec f) {
        return obj("createDate", f.createDate, "deviceID", f.deviceId, "devicePath", f.devicePath,
                "extension", f.extension, "fileFlags", 0, "filePath", f.devicePath, "fileType", f.fileType,
                "fileUri", f.fileUri == null ? "" : f.fileUri, "flag", 0, "id", f.id, "isColdStorage", f.coldStorage,
                "isFavorite", f.isFavorite, "largeThumb", thumbUrl(s, f, "large"), "modificationDate", f.modificationDate,
                "name", f.name, "parentPath", f.parentPath, "s3Key", f.s3Key, "size", f.size,
                "smallThumb", thumbUrl(s, f, "small"), "type", f.fileType, "userBackupPath", f.devicePath,
                "userID", f.userId, "videoThumb", f.fileType == 3 ? thumbUrl(s, f, "large") : "", "metadata", f.metadata);
    }

    static String thumbUrl(StubServer s, Store.FileRec f, String size) {
        String name = "small".equals(size) ? f.smallThumb : f.largeThumb;
        return name == null ? "" : s.url() + "files/thumb/" + f.id + "/" + size + "?k=" + f.downloadKey;
    }

    static String blobUrl(StubServer s, Store.FileRec f) {
        return s.url() + "files/blob/" + f.id + "?k=" + f.downloadKey;
    }

    private static Store.FileRec byKey(Store store, Call c) throws ApiError {
        Store.FileRec f;
        try {
            f = store.state.files.get(Long.parseLong(c.pathParam("id")));
        } catch (NumberFormatException e) {
            f = null;
        }
        if (f == null || f.deleted || !f.downloadKey.equals(c.query("k"))) throw new ApiError(404, 1048, "File not found");
        return f;
    }

    static void setFavorite(Store store, Store.FileRec f, boolean on) {
        if (f.isFavorite == on) return;
        f.isFavorite = on;
        change(store, f, on ? 1 : 2);
    }

    static void delete(Store store, Store.FileRec f) {
        f.deleted = true;
        store.blob("file-" + f.id).delete();
        if (f.smallThumb != null) store.blob(f.smallThumb).delete();
        if (f.largeThumb != null) store.blob(f.largeThumb).delete();
        change(store, f, 0);
    }

    private static void change(Store store, Store.FileRec f, int type) {
        Store.FileChange ch = new Store.FileChange();
        ch.id = store.nextId("fileChange");
        ch.userId = f.userId;
        ch.fileId = f.id;
        ch.deviceId = f.deviceId;
        ch.devicePath = f.devicePath;
        ch.fileType = f.fileType;
        ch.type = type;
        ch.createDate = System.currentTimeMillis();
        store.state.fileChanges.add(ch);
    }

    static int marker(String v) {
        try {
            return v == null || v.isEmpty() ? 0 : Math.max(0, Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Call.Part filePart(Map<String, Call.Part> parts) {
        Call.Part any = null;
        for (Call.Part p : parts.values()) {
            String n = p.name.toLowerCase(Locale.ROOT);
            if (n.contains("thumb")) continue;
            if (n.equals("file") || n.equals("chunk")) return p;
            if (p.filename != null && any == null) any = p;
        }
        return any;
    }

    private static long longOf(String v) throws ApiError {
        try {
            return v == null || v.isEmpty() ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, 1000, "Invalid parameters: " + v);
        }
    }

    private static String contentType(String extension) {
        switch (extension) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "mp4": return "video/mp4";
            case "pdf": return "application/pdf";
            case "txt": return "text/plain";
            default: return "application/octet-stream";
        }
    }

    private static String sign(Store store, String text) {
        try {
            if (store.state.secret == null) store.state.secret = AccountApi.randomHex(32);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(store.state.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x));
        return b.toString();
    }
}
