/*
 * Part of the stand-in for the app's backup server (see StubServer): family plans. A user whose
 * verified purchase is a family product owns a family; others join it with its referral code and
 * share its storage; the owner can remove members.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.AccountApi.GB;
import static stubserver.AccountApi.str;
import static stubserver.StubServer.obj;

final class FamilyApi implements StubServer.Module {

    @Override
    public void register(StubServer s) {
        Store store = s.store;
        s.route("GET", "/api/v1/family/plan", c -> {
            Store.User user = c.user();
            Store.Family f = user.familyId == null ? null : store.state.families.get(user.familyId);
            if (f == null) throw new ApiError(404, 1065, "You are not part of a family plan");
            Store.User owner = store.state.users.get(f.ownerId);
            List<Object> members = new ArrayList<>();
            for (Store.User m : members(store, f)) {
                if (m.id != f.ownerId) members.add(person(store, m, f));
            }
            List<Object> invites = new ArrayList<>();
            for (Map.Entry<Long, String> e : f.invites.entrySet()) {
                invites.add(obj("id", e.getKey(), "target_user", e.getKey(), "createdate", e.getValue()));
            }
            // total_storage in GB, as the app reads it; storage_used of each person in bytes
            return obj("id", f.id, "owner", person(store, owner, f), "family_plan", owner.planId,
                    "referral_code", f.referralCode, "members", members, "invites", invites,
                    "total_storage", f.capacity / GB, "used_storage", usedSpace(store, f), "max_members", f.maxMembers,
                    "plan_type", owner.planName);
        });
        s.route("GET", "/api/v1/family/plan/{referral_code}", c -> {
            Store.User user = c.user();
            Store.Family f = byCode(store, c.pathParam("referral_code"));
            Store.User owner = store.state.users.get(f.ownerId);
            int current = members(store, f).size();
            double used = usedSpace(store, f) / (double) GB;
            double total = f.capacity / (double) GB;
            boolean canJoin = user.familyId == null && current < f.maxMembers;
            return obj("referral_code", f.referralCode, "owner", obj("name", owner.name, "email", owner.email),
                    "plan", obj("plan_name", owner.planName, "storage_capacity_gb", (int) total, "is_family", true),
                    "members", obj("current", current, "maximum", f.maxMembers, "available_slots", f.maxMembers - current),
                    "storage", obj("used_gb", used, "total_gb", total, "available_gb", total - used,
                            "usage_percentage", total == 0 ? 0 : used * 100 / total),
                    "status", "active", "can_join", canJoin, "created_date", f.createDate);
        });
        s.route("POST", "/api/v1/family/join", c -> {
            Store.User user = c.user();
            Store.Family f = byCode(store, str(c.json(), "referral_code"));
            if (f.id == (user.familyId == null ? -1 : user.familyId)) {
                throw new ApiError(400, 1030, "You are already a member of this family plan");
            }
            if (user.familyId != null) throw new ApiError(400, 1066, "You are already a member of another family plan");
            if (members(store, f).size() >= f.maxMembers) throw new ApiError(400, 1028, "This family plan has reached its member limit");
            user.familyId = f.id;
            user.familyJoinDate = Store.isoNow();
            Store.User owner = store.state.users.get(f.ownerId);
            store.notify(owner.id, "Family plan", user.name + " joined your family plan");
            return obj("message", "You joined the family plan", "referral_code", f.referralCode,
                    "owner", obj("name", owner.name, "email", owner.email),
                    "your_new_plan", obj("plan_name", owner.planName, "storage_capacity_gb", (int) (f.capacity / GB)),
                    "members", obj("current", members(store, f).size(), "maximum", f.maxMembers),
                    "joined_date", user.familyJoinDate);
        });
        s.route("POST", "/api/v1/family/remove", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            Store.Family f = user.familyId == null ? null : store.state.families.get(user.familyId);
            if (f == null) throw new ApiError(404, 1065, "You are not part of a family plan");
            if (f.ownerId != user.id) throw new ApiError(403, 1057, "You don't have permission to perform this action");
            long memberId = body.has("member_id") ? body.get("member_id").getAsLong() : -1;
            if (memberId == user.id) throw new ApiError(400, 2, "Owner cannot remove themselves from the family plan");
            Store.User member = store.state.users.get(memberId);
            if (member == null || member.familyId == null || member.familyId != f.id) {
                throw new ApiError(404, 1, "User not found");
            }
            member.familyId = null;
            member.familyJoinDate = null;
            store.notify(member.id, "Family plan", "You were removed from " + user.name + "'s family plan");
            return obj("message", member.name + " was removed from the family plan");
        });
    }

    /** Gives the owner of a family product a family (kept if the owner already has one). */
    static void ownFamily(Store store, Store.User owner, int maxMembers, long capacity) {
        Store.Family f = owner.familyId == null ? null : store.state.families.get(owner.familyId);
        if (f == null || f.ownerId != owner.id) {
            f = new Store.Family();
            f.id = store.nextId("family");
            f.ownerId = owner.id;
            f.referralCode = "F" + AccountApi.randomHex(5).toUpperCase();
            f.createDate = Store.isoNow();
            store.state.families.put(f.id, f);
            owner.familyId = f.id;
            owner.familyJoinDate = f.createDate;
        }
        f.maxMembers = maxMembers;
        f.capacity = capacity;
    }

    static List<Store.User> members(Store store, Store.Family f) {
        List<Store.User> out = new ArrayList<>();
        for (Store.User u : store.state.users.values()) {
            if (!u.deleted && u.familyId != null && u.familyId == f.id) out.add(u);
        }
        return out;
    }

    static long usedSpace(Store store, Store.Family f) {
        long sum = 0;
        for (Store.User u : members(store, f)) sum += store.usedSpace(u.id);
        return sum;
    }

    /** The family as the full user info carries it (number_of_users: the plan's seats, as the app reads it). */
    static Map<String, Object> familyPlanInfo(Store store, Store.Family f) {
        List<Object> members = new ArrayList<>();
        for (Store.User m : members(store, f)) {
            members.add(obj("userid", m.id, "name", m.name, "usedSpace", store.usedSpace(m.id)));
        }
        long used = usedSpace(store, f);
        return obj("user_source_id", f.ownerId, "familyUsedSpace", used, "familyId", f.id, "plan_capacity", f.capacity,
                "number_of_users", f.maxMembers, "availableSpace", Math.max(0, f.capacity - used),
                "family_link", f.referralCode, "availableUsers", Math.max(0, f.maxMembers - members.size()),
                "members", members);
    }

    private static Store.Family byCode(Store store, String code) throws ApiError {
        for (Store.Family f : store.state.families.values()) {
            if (f.referralCode.equalsIgnoreCase(code == null ? "" : code.trim())) return f;
        }
        throw new ApiError(404, 1027, "This referral link is invalid");
    }

    private static Map<String, Object> person(Store store, Store.User u, Store.Family f) {
        return obj("id", String.valueOf(u.id), "name", u.name, "email", u.email, "storage_used", store.usedSpace(u.id),
                "join_date", u.familyJoinDate, "status", u.id == f.ownerId ? "owner" : "active");
    }
}
