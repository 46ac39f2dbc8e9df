// Part of the replacement of the app's own server (see AppServer): accounts and everything around
// them. Login by SMS code (the codes it issues are kept, not sent), register, password reset,
// WeChat login/bind/unbind, profile changes, cancellation, invitation codes, uploaded files (kept
// in AppServer.uploads and served back by their url), feedback, notices with per-user read state,
// the user's order and point records (every points charge of the server leaves one), and the app
// settings/version files.
package stubserver;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AccountApi {

    /** What the server keeps of one account beside its UserVo (Account.info). */
    public static class Profile {
        public String password;
        public String openid;
        /** This account's own invitation code, which others may enter. */
        public String invitation;
        public boolean cancelled;
        /** Paid orders (RecordChargeVo) and point uses (RecordExpendVo), newest first. */
        public final JSONArray orders = new JSONArray();
        public final JSONArray points = new JSONArray();
        public final List<JSONObject> feedback = new ArrayList<>();
        public final List<String> logs = new ArrayList<>();
        /** Ids of the notices this account has opened. */
        final Set<Integer> readNotices = new HashSet<>();
    }

    private final AppServer server;
    /** The last SMS code issued to each phone; a code is used up by a successful check. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<AppServer.Account, Profile> profiles = new ConcurrentHashMap<>();
    private final AtomicLong uploadNumber = new AtomicLong();
    /** The latest release that GET /app/version announces (version.json at start). */
    public final JSONObject latestVersion;

    public AccountApi(AppServer server) throws IOException {
        this.server = server;
        latestVersion = (JSONObject) server.content("version.json");
        server.route("GET", "/verification", this::sendCode);
        server.route("POST", "/login", call -> {
            AppServer.Account account = checkCode(call);
            return token(signIn(account));
        });
        server.route("POST", "/register", this::register);
        server.route("POST", "/login/password", call -> {
            AppServer.Account account = server.accounts.get(String.valueOf(call.param("phone")));
            if (account == null || profile(account).cancelled) {
                throw new AppServer.Fail(500, "该手机号未注册");
            }
            checkCode(call);
            profile(account).password = call.param("password");
            return null;
        });
        server.route("POST", "/wx", this::wxLogin);
        server.route("POST", "/wx/binding", this::wxBind);
        server.route("POST", "/wx/unbind", call -> {
            AppServer.Account account = call.user();
            profile(account).openid = null;
            account.info.put("ifBindingWx", 0);
            return null;
        });
        server.route("POST", "/info", call -> {
            AppServer.Account account = call.user();
            JSONObject change = call.json();
            if (change.containsKey("name")) {
                account.info.put("nickname", change.getString("name"));
            }
            if (change.containsKey("headUrl")) {
                account.info.put("headUrl", change.getString("headUrl"));
            }
            return null;
        });
        server.route("POST", "/cancel", call -> {
            AppServer.Account account = call.user();
            profile(account).cancelled = true;
            server.tokens.values().removeIf(a -> a == account);
            return null;
        });
        server.route("POST", "/invitation", this::useInvitation);
        server.route("POST", "/app/upload", call -> upload(call, null));
        server.route("POST", "/scenedetect/log/upload", call -> upload(call, profile(call.user()).logs));
        server.route("POST", "/app/feedback", call -> {
            profile(call.user()).feedback.add(call.json());
            return null;
        });
        server.route("GET", "/front", call -> server.content("front.json"));
        server.route("GET", "/app/share", call -> {
            AppServer.Account account = call.user();
            JSONObject share = (JSONObject) server.content("share.json");
            share.put("invitation", profile(account).invitation);
            return share;
        });
        server.route("GET", "/app/notice", this::notices);
        server.route("POST", "/app/notice/view", call -> {
            profile(call.user()).readNotices.add(call.intParam("id", 0));
            return null;
        });
        server.route("GET", "/app/home/notice", call -> server.content("home-notices.json"));
        server.route("GET", "/app/config", call -> {
            AppServer.Account account = call.user();
            JSONObject config = (JSONObject) AppServer.data("app-config.json");
            // The automatic line's guide is for a user who has neither skipped it nor been through that line.
            config.put("ifFirstAutomaticUser", server.editor.guideSkipped.contains(account.id)
                    || server.editor.automaticUsers.contains(account.id) ? 0 : 1);
            return config;
        });
        server.route("GET", "/app/version", call -> latestVersion);
        server.route("GET", "/app/order/info", call -> AppServer.page(profile(call.user()).orders, call, 10));
        server.route("GET", "/app/point/consumer/info", call -> AppServer.page(profile(call.user()).points, call, 10));
    }

    /** Records a use of points (RecordExpendVo), newest first: what they paid for, how many, when. */
    JSONObject pointUse(AppServer.Account account, String description, int point) {
        JSONObject use = new JSONObject();
        use.put("description", description);
        use.put("point", point);
        use.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        profile(account).points.add(0, use);
        return use;
    }

    /** What the server keeps of an account; a new account gets its profile fields here. */
    public Profile profile(AppServer.Account account) {
        return profiles.computeIfAbsent(account, a -> {
            Profile profile = new Profile();
            profile.invitation = "YQ" + a.id;
            JSONObject info = a.info;
            info.putIfAbsent("virtuallyId", String.valueOf(a.id));
            info.putIfAbsent("nickname", "用户" + a.phone.substring(Math.max(0, a.phone.length() - 4)));
            info.putIfAbsent("ifBindingWx", 0);
            info.putIfAbsent("isShowShare", 1);
            info.putIfAbsent("roleType", 0);
            info.putIfAbsent("levelNum", 0);
            info.putIfAbsent("isMember", 0);
            return profile;
        });
    }

    /** GET /verification {phone}: issues a 6-digit code for the phone (60 s between codes is the app's). */
    private Object sendCode(AppServer.Call call) throws AppServer.Fail {
        String phone = call.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new AppServer.Fail(500, "手机号格式不正确");
        }
        codes.put(phone, String.format("%06d", (int) (Math.random() * 1000000)));
        return null;
    }

    /** The account of the request's phone, made on first use, once its phoneCode matches the issued code. */
    private AppServer.Account checkCode(AppServer.Call call) throws AppServer.Fail {
        String phone = String.valueOf(call.param("phone"));
        String code = call.param("phoneCode");
        if (code == null || !code.equals(codes.get(phone))) {
            throw new AppServer.Fail(500, "验证码错误");
        }
        codes.remove(phone);
        return server.account(phone);
    }

    private AppServer.Account signIn(AppServer.Account account) throws AppServer.Fail {
        if (profile(account).cancelled) {
            throw new AppServer.Fail(500, "该账号已注销");
        }
        return account;
    }

    private JSONObject token(AppServer.Account account) {
        JSONObject token = new JSONObject();
        token.put("token", server.issueToken(account));
        return token;
    }

    /** POST /register {phone, phoneCode, invitation?}: a new account, which may use another's code. */
    private Object register(AppServer.Call call) throws AppServer.Fail {
        String phone = String.valueOf(call.param("phone"));
        if (server.accounts.containsKey(phone)) {
            throw new AppServer.Fail(500, "该手机号已注册");
        }
        String invitation = call.param("invitation");
        if (invitation != null && owner(invitation) == null) {
            throw new AppServer.Fail(500, "邀请码不存在");
        }
        AppServer.Account account = checkCode(call);
        profile(account);
        account.info.put("useInvitation", invitation);
        return token(account);
    }

    /** The account whose invitation code this is, or null. */
    AppServer.Account owner(String invitation) {
        for (Map.Entry<AppServer.Account, Profile> entry : profiles.entrySet()) {
            if (invitation.equals(entry.getValue().invitation) && !entry.getValue().cancelled) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** POST /invitation?invitation=: the signed-in user enters another account's code, once. */
    private Object useInvitation(AppServer.Call call) throws AppServer.Fail {
        AppServer.Account account = call.user();
        String invitation = call.param("invitation");
        if (account.info.getString("useInvitation") != null) {
            throw new AppServer.Fail(500, "已填写过邀请码");
        }
        AppServer.Account owner = invitation == null ? null : owner(invitation);
        if (owner == null || owner == account) {
            throw new AppServer.Fail(500, "邀请码不存在");
        }
        account.info.put("useInvitation", invitation);
        return null;
    }

    private AppServer.Account byOpenid(String openid) {
        for (Map.Entry<AppServer.Account, Profile> entry : profiles.entrySet()) {
            if (openid.equals(entry.getValue().openid) && !entry.getValue().cancelled) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** POST /wx {openid, headUrl, nickname}: the account bound to that WeChat user, made on first login. */
    private Object wxLogin(AppServer.Call call) throws AppServer.Fail {
        JSONObject wx = call.json();
        String openid = wx.getString("openid");
        if (openid == null) {
            throw new AppServer.Fail(500, "微信授权失败");
        }
        AppServer.Account account = byOpenid(openid);
        if (account == null) {
            account = server.account("wx:" + openid);
            account.info.put("nickname", wx.getString("nickname"));
            account.info.put("headUrl", wx.getString("headUrl"));
            profile(account).openid = openid;
            account.info.put("ifBindingWx", 1);
        }
        return token(signIn(account));
    }

    /** POST /wx/binding {openid, headUrl, nickname}: binds a WeChat user that no other account has. */
    private Object wxBind(AppServer.Call call) throws AppServer.Fail {
        AppServer.Account account = call.user();
        String openid = call.json().getString("openid");
        AppServer.Account other = openid == null ? null : byOpenid(openid);
        if (openid == null || (other != null && other != account)) {
            throw new AppServer.Fail(500, "该微信已绑定其他账号");
        }
        profile(account).openid = openid;
        account.info.put("ifBindingWx", 1);
        return null;
    }

    /** GET /app/notice: the notices with this user's read state (isView 1 once opened). */
    private Object notices(AppServer.Call call) throws Exception {
        Profile profile = profile(call.user());
        JSONArray notices = (JSONArray) server.content("notices.json");
        for (int i = 0; i < notices.size(); i++) {
            JSONObject notice = notices.getJSONObject(i);
            notice.put("isView", profile.readNotices.contains(notice.getIntValue("id")) ? 1 : 0);
        }
        return notices;
    }

    /**
     * A multipart upload: the "file" part is kept in the uploads folder under a new name, and its
     * url answered; kept also lists the name when given.
     */
    Object upload(AppServer.Call call, List<String> kept) throws Exception {
        call.user();
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            throw new AppServer.Fail(500, "no file");
        }
        String boundary = "--" + type.substring(b + "boundary=".length()).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
        String text = new String(call.body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int headerEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(start, headerEnd);
            int f = headers.indexOf("filename=\"");
            if (headers.contains("name=\"file\"") && f >= 0) {
                String original = headers.substring(f + 10, headers.indexOf('"', f + 10));
                String name = "u" + uploadNumber.incrementAndGet() + "-" + original.replaceAll("[^A-Za-z0-9._-]", "_");
                byte[] data = new byte[next - headerEnd - 4];
                System.arraycopy(call.body, headerEnd + 4, data, 0, data.length);
                Files.write(server.uploads.resolve(name), data);
                if (kept != null) {
                    kept.add(name);
                }
                JSONObject answer = new JSONObject();
                answer.put("url", server.fileUrl(name));
                return answer;
            }
            start = next + 2;
        }
        throw new AppServer.Fail(500, "no file");
    }
}
