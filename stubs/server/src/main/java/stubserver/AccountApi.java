/*
 * Part of the stand-in for the app's backup server (see StubServer): accounts. Sign-up, password
 * sign-in, access and refresh tokens, verification codes (logged, not mailed), password reset,
 * referral codes, rewards, account deletion, user flags and the full user info. Social sign-in is
 * a sign-in service and is not rebuilt: it is refused.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;

final class AccountApi implements StubServer.Module {

    static final long GB = 1024L * 1024 * 1024;
    static final long MB = 1024L * 1024;
    /** Capacity of the free plan every account starts on. */
    static final long FREE_CAPACITY = 5 * GB;
    /** Space each reward type (0..5) adds once collected. */
    static final long[] REWARD_SPACE = {500 * MB, 500 * MB, GB, GB, 250 * MB, 2 * GB};

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(StubServer s) {
        s.route("POST", "/api/v1/users/CreateUser", c -> createUser(s.store, c));
        s.route("POST", "/api/v1/authentication/Authenticate", c -> authenticate(s.store, c));
        s.route("POST", "/api/v1/authentication/RefreshAccessToken", c -> refresh(s.store, c));
        s.route("POST", "/api/v1/Verification/GenerateVerificationCode", c -> {
            String email = str(c.json(), "email");
            if (email == null || !email.contains("@")) throw new ApiError(400, 1003, "Invalid email address");
            issueCode(s.store, email);
            return ok("Verification code sent");
        });
        s.route("POST", "/api/v1/Verification/ValidateVerificationCode", c -> {
            JsonObject body = c.json();
            checkCode(s.store, str(body, "email"), str(body, "OTP"), false);
            return ok("Verification code is valid");
        });
        s.route("POST", "/api/v1/users/ForgetPassword", c -> {
            Store.User user = s.store.userByEmail(str(c.json(), "userName"));
            if (user == null) throw new ApiError(404, 1002, "Email address not found");
            if (user.passwordHash == null) throw new ApiError(400, 1032, "This account uses social login");
            issueCode(s.store, user.email);
            return ok("Password reset code sent");
        });
        s.route("POST", "/api/v1/users/ResetPasssword", c -> {
            JsonObject body = c.json();
            Store.User user = s.store.userByEmail(str(body, "userName"));
            if (user == null) throw new ApiError(404, 1002, "Email address not found");
            String password = str(body, "newPassword");
            if (password == null || password.isEmpty() || !password.equals(str(body, "confirmNewPassword"))) {
                throw new ApiError(400, 1004, "Invalid password");
            }
            checkCode(s.store, user.email, str(body, "otp"), true);
            user.passwordHash = hash(user.id, password);
            revokeTokens(s.store, user.id);
            return ok("Password changed");
        });
        s.route("POST", "/api/v1/users/CheckReferralCodeSource", c -> {
            String code = str(c.json(), "referralCode");
            if (referralOwner(s.store, code) == null) throw new ApiError(400, 1055, "Invalid referral code");
            return ok("Referral code is valid");
        });
        s.route("POST", "/api/v1/users/CreateUserRewards", c -> {
            Store.User user = c.user();
            JsonObject body = c.json();
            int type = body.has("reward_type") ? body.get("reward_type").getAsInt() : -1;
            if (type < 0 || type >= REWARD_SPACE.length) throw new ApiError(400, 1000, "Invalid parameters: reward_type");
            if (user.redeemedRewards.contains(type)) throw new ApiError(409, 0, "This reward was already collected");
            user.redeemedRewards.add(type);
            user.rewardSpace += REWARD_SPACE[type];
            return obj("result", true, "message", "Reward added", "data", obj("rewardSpace", REWARD_SPACE[type]));
        });
        s.route("POST", "/api/v1/gcloud_social_auth_view", c -> {
            throw new ApiError(501, 0, "Social sign-in is not available on this server");
        });
        s.route("DELETE", "/api/v1/users/DeleteAccount", c -> {
            Store.User user = c.user();
            String password = str(c.json(), "password");
            if (user.passwordHash != null && (password == null || !user.passwordHash.equals(hash(user.id, password)))) {
                throw new ApiError(400, 1004, "Invalid password");
            }
            JsonObject body = c.json();
            user.deleted = true;
            user.deleteReason = str(body, "reason");
            revokeTokens(s.store, user.id);
            return ok("Account deleted");
        });
        s.route("POST", "/api/v1/users/GetUserFlags", c -> {
            Store.User user = c.user();
            String build = str(c.json(), "buildNumber");
            boolean newest = true;
            for (Store.Device d : s.store.state.devices.values()) {
                if (d.userId == user.id && d.buildNumber != null && build != null && d.buildNumber.compareTo(build) > 0) {
                    newest = false;
                }
            }
            Map<String, Object> bonus = obj("earnedSpace", user.rewardSpace, "flags", user.redeemedRewards.size());
            Map<String, Object> flags = obj("flag", 0, "isAccountUpdated", user.productId != null,
                    "isMandatoryUpdate", false, "isSoftwareUpdated", newest);
            return ok("User flags", "data", obj("bonusFlags", bonus, "flags", flags));
        });
        s.route("GET", "/api/v1/users/GetFullUserInfo", c -> fullUserInfo(s.store, c));
    }

    private static Object createUser(Store store, Call c) throws Exception {
        JsonObject body = c.json();
        JsonObject u = body.has("user") && body.get("user").isJsonObject() ? body.getAsJsonObject("user") : null;
        JsonObject d = body.has("device") && body.get("device").isJsonObject() ? body.getAsJsonObject("device") : new JsonObject();
        if (u == null) throw new ApiError(400, 1000, "Invalid parameters: user");
        String email = str(u, "email");
        String password = str(u, "password");
        if (email == null || !email.contains("@")) throw new ApiError(400, 1003, "Invalid email address");
        if (store.userByEmail(email) != null) throw new ApiError(409, 1008, "An account with this email already exists");
        int loginMethod = u.has("loginMethod") ? u.get("loginMethod").getAsInt() : 0;
        if (loginMethod == 0 && (password == null || password.isEmpty())) throw new ApiError(400, 1004, "Invalid password");
        String otp = str(body, "otp");
        boolean confirmed = otp != null && !otp.isEmpty();
        if (confirmed) {
            checkCode(store, email, otp, true);
        }
        String referral = str(u, "referralCode");
        if (referral != null && !referral.isEmpty() && referralOwner(store, referral) == null) {
            throw new ApiError(400, 1055, "Invalid referral code");
        }
        Store.User user = new Store.User();
        user.id = store.nextId("user");
        user.name = str(u, "name");
        user.email = email.trim();
        user.passwordHash = password == null || password.isEmpty() ? null : hash(user.id, password);
        user.loginMethod = loginMethod;
        user.loginId = str(u, "loginId");
        user.language = str(u, "language");
        user.timeZone = u.has("timeZone") ? u.get("timeZone").getAsInt() : 0;
        user.buildNumber = str(u, "buildNumber");
        user.createDate = Store.isoNow();
        user.referralCode = newReferralCode(store);
        user.referralCodeSource = referral;
        user.totalCapacity = FREE_CAPACITY;
        user.planName = "Free";
        user.emailConfirmed = confirmed;
        store.state.users.put(user.id, user);
        Store.Device device = DeviceApi.createDevice(store, user, d);
        device.isBackUp = d.size() > 0; // the phone signed up on is the account's backup device (a sign-up sending none gets a bare record)
        store.notify(user.id, "Welcome", "Your account " + user.email + " is ready. Backups from "
                + DeviceApi.displayName(device) + " will appear here.");
        Map<String, Object> reply = ok("User created",
                "data", obj("userId", String.valueOf(user.id), "deviceId", device.id, "isUserExpired", expired(user)));
        reply.putAll(issueTokens(store, user));
        return reply;
    }

    private static Object authenticate(Store store, Call c) throws Exception {
        JsonObject body = c.json();
        JsonObject u = body.has("user") && body.get("user").isJsonObject() ? body.getAsJsonObject("user") : new JsonObject();
        Store.User user = store.userByEmail(str(u, "userName"));
        if (user == null) throw new ApiError(404, 1002, "Email address not found");
        String password = str(u, "password");
        if (user.passwordHash == null || password == null || !user.passwordHash.equals(hash(user.id, password))) {
            throw new ApiError(401, 1004, "Invalid password");
        }
        Map<String, Object> reply = ok("Authenticated",
                "data", obj("isUserExpired", expired(user), "userId", String.valueOf(user.id)));
        reply.putAll(issueTokens(store, user));
        return reply;
    }

    /** A refresh answers without error_code: the app reads any error_code as a failed refresh. */
    private static Object refresh(Store store, Call c) throws Exception {
        JsonObject body = c.json();
        String given = str(body, "refreshToken");
        if (given == null || given.isEmpty()) given = str(body, "token");
        Long userId = given == null ? null : store.state.refreshTokens.remove(given);
        Store.User user = userId == null ? null : store.state.users.get(userId);
        if (user == null || user.deleted) {
            throw new ApiError(401, 1005, "Your session has expired. Please log in again");
        }
        Map<String, Object> reply = obj("message", "Token refreshed", "result", true,
                "data", obj("isUserExpired", expired(user), "userId", String.valueOf(user.id)));
        reply.putAll(issueTokens(store, user));
        return reply;
    }

    /** Whether the account's plan or trial has ended (its stored end date has passed). */
    static boolean expired(Store.User user) {
        return user.endDate != null && user.endDate < System.currentTimeMillis();
    }

    static Map<String, Object> issueTokens(Store store, Store.User user) {
        long ttl = Long.getLong("stubserver.tokenTtlSeconds", 3600L);
        Store.Token token = new Store.Token();
        token.userId = user.id;
        token.expiresAt = System.currentTimeMillis() + ttl * 1000;
        String access = randomHex(24);
        String refresh = randomHex(24);
        store.state.accessTokens.put(access, token);
        store.state.refreshTokens.put(refresh, user.id);
        return obj("token", access, "refreshToken", refresh);
    }

    private static void revokeTokens(Store store, long userId) {
        store.state.accessTokens.values().removeIf(t -> t.userId == userId);
        store.state.refreshTokens.values().removeIf(id -> id == userId);
    }

    private static void issueCode(Store store, String email) {
        Store.Code code = new Store.Code();
        code.code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        code.expiresAt = System.currentTimeMillis() + 15 * 60 * 1000;
        store.state.codes.put(email.trim().toLowerCase(Locale.ROOT), code);
        System.out.println("[stubserver] verification code for " + email + ": " + code.code);
    }

    /** Checks a code issued for email; a used code is dropped when consume is set. */
    private static void checkCode(Store store, String email, String otp, boolean consume) throws ApiError {
        String key = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        Store.Code code = store.state.codes.get(key);
        if (code == null || code.expiresAt < System.currentTimeMillis()) {
            throw new ApiError(400, 1031, "Invalid verification code");
        }
        if (code.attempts >= 5) {
            throw new ApiError(400, 1036, "Too many verification attempts. Please request a new code");
        }
        if (otp == null || !code.code.equals(otp.trim())) {
            code.attempts++;
            throw new ApiError(400, 1031, "Invalid verification code");
        }
        if (consume) store.state.codes.remove(key);
    }

    static Store.User referralOwner(Store store, String code) {
        if (code == null || code.isEmpty()) return null;
        for (Store.User u : store.state.users.values()) {
            if (!u.deleted && code.equalsIgnoreCase(u.referralCode)) return u;
        }
        return null;
    }

    private static String newReferralCode(Store store) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
            if (referralOwner(store, b.toString()) == null) return b.toString();
        }
    }

    private static Object fullUserInfo(Store store, Call c) throws ApiError {
        Store.User user = c.user();
        int infoType = c.queryInt("info_type", 0);
        String deviceId = c.query("device_id");
        List<Object> machines = new ArrayList<>();
        if (infoType != 1) {
            for (Store.Device d : store.state.devices.values()) {
                if (d.userId != user.id) continue;
                if (infoType == 2 && deviceId != null && !deviceId.equals(String.valueOf(d.id))
                        && !deviceId.equals(d.imei) && !deviceId.equals(d.sn)) {
                    continue;
                }
                machines.add(DeviceApi.machine(store, d));
            }
        }
        return obj("data", obj("error_code", 0, "machines", machines, "message", "User info",
                "result", true, "user", user(store, user)));
    }

    static Map<String, Object> user(Store store, Store.User user) {
        Store.Family family = user.familyId == null ? null : store.state.families.get(user.familyId);
        long planCapacity = family != null ? family.capacity : user.totalCapacity;
        long used = family != null ? FamilyApi.usedSpace(store, family) : store.usedSpace(user.id);
        boolean free = user.productId == null && family == null;
        Map<String, Object> rewards = obj();
        for (int i = 0; i < REWARD_SPACE.length; i++) rewards.put(String.valueOf(i), REWARD_SPACE[i]);
        Map<String, Object> userFlags = obj("flagNumber", 0, "isEmailConfirmed", user.emailConfirmed,
                "isStorePlan", user.productId != null,
                "isStoreRemoveAds", user.productId != null);
        Map<String, Object> out = obj(
                "userid", user.id,
                "name", user.name,
                "email", user.email,
                "createDate", user.createDate,
                "country", user.language,
                "countryCode", user.timeZone,
                "buildNumber", user.buildNumber,
                "loginMethod", user.loginMethod,
                "totalCapacity", planCapacity + user.rewardSpace,
                "usedSpace", used,
                "bonusSpace", user.rewardSpace,
                "referralCode", user.referralCode,
                "referralCodeSource", user.referralCodeSource,
                "referralsCount", referralsCount(store, user),
                "redeemed_rewards", user.redeemedRewards,
                "rewardsSpace", rewards,
                "userFlags", userFlags,
                "productID", user.productId == null ? "" : user.productId,
                "isSubscribe", user.productId != null,
                "isAccountExpired", expired(user),
                "regEndDate", user.endDate == null ? "" : Store.iso(user.endDate),
                "isTrail", false,
                "mobilesLimit", 0,
                "userStatus", 0,
                "plan", obj("capacity", planCapacity, "createDate", user.createDate,
                        "isFamily", family != null || user.isFamilyPlan, "isFreePlan", free,
                        "numberOfUsers", family != null ? FamilyApi.members(store, family).size() : 1,
                        "planId", user.planId, "planName", user.planName, "subFreq", 0),
                "filesInfo", DeviceApi.stats(store.liveFiles(user.id)));
        if (family != null) out.put("familyPlan", FamilyApi.familyPlanInfo(store, family));
        return out;
    }

    private static int referralsCount(Store store, Store.User user) {
        int n = 0;
        for (Store.User u : store.state.users.values()) {
            if (user.referralCode.equalsIgnoreCase(u.referralCodeSource == null ? "" : u.referralCodeSource)) n++;
        }
        return n;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static String hash(long userId, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest((userId + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
