/*
 * Part of the stand-in for the app's backup server (see StubServer, LegacyApi): the older versions'
 * chunked upload, Services/NewServicePage.ashx. Each POST carries one chunk of a file as its raw
 * body, with the request in headers: Guid, Password, TimeStamp (signed as for the SOAP calls),
 * DeviceID, FileName (Base64 of the backup path), FileSize, ChunkOffset, ChunkSize, isLast,
 * ModificationDate and UploadID (empty for a new file). The answer is in headers too: errorCode 0
 * with UploadID and isLast; 1001 with correctOffset when the chunk does not start where the
 * received data ends (the client resumes from there); 1018 when the body is not ChunkSize long;
 * 1022 with correctOffset when the last chunk leaves the file short; 1016 when the account is full;
 * 1007 when the signature is wrong. The last chunk also returns the sizes of the account
 * (FilesInfo, UserUsedSpace, DeviceUsedSpace, DeviceFilesCount).
 */
package stubserver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;

final class LegacyUpload {
    private final LegacyApi api;

    LegacyUpload(LegacyApi api) {
        this.api = api;
    }

    private static Reply reply(int code, String message) {
        return Reply.bytes(200, "text/plain", new byte[0]).header("errorCode", String.valueOf(code))
                .header("GSErrorMessage", message);
    }

    Object chunk(Call call) throws IOException {
        synchronized (api) {
            return chunkOf(call);
        }
    }

    private Object chunkOf(Call call) throws IOException {
        byte[] body = call.body();
        LegacyApi.User user = api.signedBy(call.header("Guid"), call.header("Password"), call.header("TimeStamp"));
        if (user == null) return reply(1007, "Authentication failed");
        LegacyApi.Device device = user.devices.get(call.header("DeviceID"));
        if (device == null) return reply(1021, "Please Send the deviceID");
        long fileSize, offset, chunkSize;
        String path;
        try {
            fileSize = Long.parseLong(call.header("FileSize"));
            offset = Long.parseLong(call.header("ChunkOffset"));
            chunkSize = Long.parseLong(call.header("ChunkSize"));
            path = LegacyApi.decode(call.header("FileName"));
        } catch (RuntimeException e) {
            return reply(1021, "Required member not sent");
        }
        boolean last = "true".equalsIgnoreCase(call.header("isLast"));

        String uploadId = call.header("UploadID");
        LegacyApi.Upload up = uploadId == null ? null : api.state.uploads.get(uploadId);
        if (up == null || !up.guid.equals(user.guid) || !up.path.equals(path)) {
            if (offset != 0) {
                return reply(1001, "Offset error").header("correctOffset", "0").header("OffsetError", "no upload of this file");
            }
            LegacyApi.FileRec old = device.files.get(path);
            long free = user.capacity - LegacyApi.used(user) + (old == null ? 0 : old.size);
            if (fileSize > free) return reply(1016, "Account quota exceeded");
            up = new LegacyApi.Upload();
            up.id = UUID.randomUUID().toString();
            up.guid = user.guid;
            up.deviceId = device.id;
            up.path = path;
            up.size = fileSize;
            up.blob = "legacy-" + up.id;
            api.state.uploads.put(up.id, up);
        }
        if (offset != up.received) {
            return reply(1001, "Offset error").header("correctOffset", String.valueOf(up.received))
                    .header("OffsetError", "expected offset " + up.received).header("UploadID", up.id);
        }
        if (body.length != chunkSize) return reply(1018, "Chunk size mismatch").header("UploadID", up.id);
        try (OutputStream out = new FileOutputStream(api.blob(up.blob), up.received > 0)) {
            out.write(body);
        }
        up.received += body.length;
        Reply reply;
        if (last) {
            if (up.received != up.size) {
                api.save();
                return reply(1022, "Missing chunk").header("correctOffset", String.valueOf(up.received))
                        .header("UploadID", up.id);
            }
            LegacyApi.FileRec f = new LegacyApi.FileRec();
            f.path = up.path;
            f.size = up.size;
            f.blob = up.blob;
            try {
                f.modified = Long.parseLong(call.header("ModificationDate"));
            } catch (RuntimeException e) {
                f.modified = LegacyApi.filetime(System.currentTimeMillis());
            }
            LegacyApi.FileRec old = device.files.put(f.path, f);
            if (old != null && !old.blob.equals(f.blob)) api.blob(old.blob).delete();
            api.state.uploads.remove(up.id);
            device.lastAction = System.currentTimeMillis();
            StringBuilder info = new StringBuilder("{");
            for (Map.Entry<String, Long> e : LegacyApi.sizes(user.devices.values()).entrySet()) {
                if (info.length() > 1) info.append(',');
                info.append('"').append(e.getKey()).append("\":").append(e.getValue());
            }
            reply = reply(0, "").header("FilesInfo", info.append('}').toString())
                    .header("UserUsedSpace", String.valueOf(LegacyApi.used(user)))
                    .header("DeviceUsedSpace", String.valueOf(LegacyApi.used(device)))
                    .header("DeviceFilesCount", String.valueOf(device.files.size()));
        } else {
            reply = reply(0, "");
        }
        api.save();
        return reply.header("UploadID", up.id).header("isLast", String.valueOf(last));
    }
}
