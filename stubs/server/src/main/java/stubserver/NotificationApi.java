/*
 * Part of the stand-in for the app's backup server (see StubServer): the user's notifications
 * (written by the server's own events, such as sign-up or a family plan change), their unseen
 * count and the seen flag.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class NotificationApi implements StubServer.Module {

    @Override
    public void register(StubServer s) {
        Store store = s.store;
        s.route("GET", "/api/v1/notification/GetNotifications", c -> {
            Store.User user = c.user();
            List<Store.Notification> mine = new ArrayList<>();
            for (Store.Notification n : store.state.notifications.values()) {
                if (n.userId == user.id) mine.add(0, n);
            }
            int from = FileApi.marker(c.query("marker"));
            int size = Math.max(1, c.queryInt("pageSize", 20));
            List<Object> results = new ArrayList<>();
            for (int i = from; i < mine.size() && results.size() < size; i++) {
                Store.Notification n = mine.get(i);
                results.add(obj("created_at", n.createdAt, "id", n.id, "message", n.message, "seen", n.seen,
                        "send_type", n.sendType, "title", n.title, "user_id", n.userId, "icon_url", ""));
            }
            int next = from + results.size();
            return obj("marker", next < mine.size() ? String.valueOf(next) : "", "results", results);
        });
        s.route("GET", "/api/v1/notification/GetNotificationsCount", c -> {
            Store.User user = c.user();
            int unseen = 0;
            for (Store.Notification n : store.state.notifications.values()) {
                if (n.userId == user.id && !n.seen) unseen++;
            }
            return obj("notifications_count", unseen);
        });
        s.route("POST", "/api/v1/notification/UpdateNotificationsFlag", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            Store.Notification n = body.has("notificationID") ? store.state.notifications.get(body.get("notificationID").getAsLong()) : null;
            if (n == null || n.userId != user.id) throw new ApiError(404, 1052, "Notification not found");
            n.seen = true;
            return ok("Notification marked as seen");
        });
    }
}
