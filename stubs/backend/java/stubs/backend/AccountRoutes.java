/*
 * Backend stand-in, account family: sign-up, sign-in (the app sends the MD5 of the password, which
 * is what is stored and compared), tokens, profile, third-party binding, captcha mails (kept in an
 * outbox, readable at GET _stub/outbox?email=...), follows, user search, and the IM user info the
 * message module asks for (im/v1/getUser; getProfile also takes its accid).
 */
package stubs.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Codes;
import stubs.backend.BackendServer.Req;
import stubs.backend.Store.Account;

class AccountRoutes {

    /** MD5 of the empty string: what the app sends for "no password". */
    private static final String EMPTY_MD5 = "d41d8cd98f00b204e9800998ecf8427e";

    private final BackendServer server;
    private final Store store;

    private AccountRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(BackendServer s) {
        AccountRoutes r = new AccountRoutes(s);
        s.route("POST", "account/v1/signup", r::signup);
        s.route("POST", "account/v1/signin", r::signin);
        s.route("POST", "account/v1/signout", r::signout);
        s.route("GET", "account/v1/checkType", r::checkType);
        s.route("GET", "account/v1/checkToken", req -> r.accountData(req.needUser(), req.needUser()));
        s.route("GET", "account/v1/refreshToken", r::refreshToken);
        s.route("POST", "account/v1/resetPassword", r::resetPassword);
        s.route("GET", "account/v1/getProfile", r::getProfile);
        s.route("POST", "account/v1/setProfile", r::setProfile);
        s.route("GET", "account/v1/getAvatarUploadInfo", r::avatarUploadInfo);
        s.route("POST", "account/v1/bind/signin", r::bindSignin);
        s.route("POST", "account/v1/bind/doBind", r::doBind);
        s.route("POST", "auth/v1/captcha/send", r::sendCaptcha);
        s.route("POST", "auth/v1/captcha/validate", r::validateCaptcha);
        s.route("GET", "_stub/outbox", req -> BackendServer.Raw.json(r.mail(req.need("email"))));
        s.route("GET", "account/v1/search", r::search);
        s.route("GET", "account/v1/search/getRecommend", req -> r.accounts(r.recommended(req.user(), false), req.intParam("size", 10), req.user()));
        s.route("GET", "follow/v1/getRecommend", req -> r.accounts(r.recommended(req.needUser(), true), 10, req.user()));
        s.route("GET", "follow/v1/followOfficial", req -> r.follow(req.needUser(), s.store.official.id));
        s.route("POST", "follow/v1/doFollow", req -> r.follow(req.needUser(), req.intParam("user_id", 0)));
        s.route("POST", "follow/v1/undoFollow", r::undoFollow);
        s.route("GET", "follow/v1/checkFollow", r::checkFollow);
        s.route("GET", "follow/v1/getMyFollows", req -> r.followList(req, req.needUser().id, true));
        s.route("GET", "follow/v1/getUserFollows", req -> r.followList(req, r.account(req.intParam("user_id", 0)).id, true));
        s.route("GET", "follow/v1/getMyFollower", req -> r.followList(req, req.needUser().id, false));
        s.route("GET", "follow/v1/getUserFollower", req -> r.followList(req, r.account(req.intParam("user_id", 0)).id, false));
        s.route("GET", "im/v1/getUser", r::imUser);
    }

    Account account(int id) {
        Account account = store.accounts.get(id);
        if (account == null) {
            throw new ApiError(Codes.ACCOUNT_NOT_FOUND, "account not found");
        }
        return account;
    }

    private static boolean hasPassword(String md5) {
        return md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(EMPTY_MD5);
    }

    /** {token, account}: the answer of every call that signs an account in. */
    private JSONObject signedIn(Account account) {
        JSONObject data = accountData(account, account);
        data.put("token", store.newToken(account));
        return data;
    }

    JSONObject accountData(Account account, Account viewer) {
        JSONObject data = new JSONObject();
        data.put("account", store.accountJson(account, viewer));
        return data;
    }

    private Object signup(Req req) {
        String username = req.need("username").trim();
        String password = req.param("password");
        if (!hasPassword(password) || !username.contains("@")) {
            throw new ApiError(Codes.BAD_PARAM, "an email and a password are needed");
        }
        if (store.accountByName(username) != null) {
            throw new ApiError(Codes.ACCOUNT_EXISTS, "account exists");
        }
        String source = req.param("source");
        return signedIn(store.newAccount(username, password.toLowerCase(), source == null ? "air" : source));
    }

    private Object signin(Req req) {
        Account account = store.accountByName(req.need("username").trim());
        if (account == null) {
            throw new ApiError(Codes.ACCOUNT_NOT_FOUND, "account not found");
        }
        String password = req.param("password");
        if (account.passwordMd5 == null || password == null || !account.passwordMd5.equalsIgnoreCase(password)) {
            throw new ApiError(Codes.PASSWORD_WRONG, "wrong password");
        }
        return signedIn(account);
    }

    private Object signout(Req req) {
        String token = req.header("X-User-Token");
        if (token != null) {
            store.tokens.remove(token);
        }
        return null;
    }

    private Object checkType(Req req) {
        Account account = store.accountByName(req.need("username").trim());
        if (account == null) {
            throw new ApiError(Codes.ACCOUNT_NOT_FOUND, "account not found");
        }
        JSONObject data = new JSONObject();
        // an account made by a third-party bind has no password: the app tells the user which
        // platform to sign in with
        if (account.passwordMd5 == null && !account.binds.isEmpty()) {
            data.put("type", "bind");
            data.put("bind", store.bindJson(account));
        } else {
            data.put("type", "signup");
        }
        return data;
    }

    private Object refreshToken(Req req) {
        Account account = req.needUser();
        if (!account.passwordTag.equals(req.param("password_tag"))) {
            throw new ApiError(Codes.PASSWORD_CHANGED, "password changed, sign in again");
        }
        store.tokens.remove(req.header("X-User-Token"));
        JSONObject data = new JSONObject();
        data.put("token", store.newToken(account));
        return data;
    }

    private Object resetPassword(Req req) {
        String username = req.need("username").trim();
        Account account = store.accountByName(username);
        if (account == null) {
            throw new ApiError(Codes.ACCOUNT_NOT_FOUND, "account not found");
        }
        String captcha = req.need("captcha");
        if (!captcha.equals(store.captchas.get(username.toLowerCase() + "/forgetAccountPassword"))) {
            throw new ApiError(Codes.CAPTCHA_INVALID, "captcha invalid");
        }
        String password = req.param("password");
        if (!hasPassword(password)) {
            throw new ApiError(Codes.BAD_PARAM, "a password is needed");
        }
        store.captchas.remove(username.toLowerCase() + "/forgetAccountPassword");
        account.passwordMd5 = password.toLowerCase();
        account.passwordTag = store.randomHex(8);
        store.revokeTokens(account);
        return signedIn(account);
    }

    private Object getProfile(Req req) {
        Account viewer = req.user();
        String id = req.param("user_id") != null ? req.param("user_id") : req.param("uid");
        String accid = req.param("accid");
        if (id == null && accid != null) {
            // the message module names an account by its IM accid
            id = accid.startsWith("air") ? accid.substring(3) : accid;
        }
        Account account;
        if (id == null || id.isEmpty()) {
            account = req.needUser();
        } else {
            try {
                account = account(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                throw new ApiError(Codes.ACCOUNT_NOT_FOUND, "account not found");
            }
        }
        JSONObject data = accountData(account, viewer);
        int likes = 0;
        int gotLikes = 0;
        for (Store.Post post : store.posts.values()) {
            if (!post.deleted && post.likes.contains(account.id)) {
                likes++;
            }
            if (!post.deleted && post.uid == account.id) {
                gotLikes += post.likes.size();
            }
        }
        JSONObject counts = new JSONObject();
        counts.put("follower", store.followersOf(account.id).size());
        counts.put("follows", store.followsOf(account.id).size());
        counts.put("post", store.postsOf(account.id, viewer != null && viewer.id == account.id).size());
        counts.put("like", likes);
        counts.put("got_like", gotLikes);
        data.put("counts", counts);
        data.put("followed", viewer != null && store.isFollowing(viewer.id, account.id));
        data.put("bind", store.bindJson(account));
        return data;
    }

    private Object setProfile(Req req) {
        Account account = req.needUser();
        // the app URL-encodes nickname and description before they go into the form
        if (req.param("nickname") != null) {
            account.nickname = BackendServer.decode(req.param("nickname"));
        }
        if (req.param("description") != null) {
            account.description = BackendServer.decode(req.param("description"));
        }
        if (req.param("gender") != null) {
            account.gender = req.intParam("gender", account.gender);
        }
        if (req.param("avatar") != null) {
            account.avatar = req.param("avatar");
        }
        return accountData(account, account);
    }

    private Object avatarUploadInfo(Req req) {
        Account account = req.needUser();
        JSONObject info = server.oss.credentials();
        String key = "avatar/" + account.id + "/" + store.randomHex(6) + ".jpg";
        info.put("key", key);
        info.put("url", server.oss.url(key));
        JSONObject data = new JSONObject();
        data.put("info", info);
        return data;
    }

    /** The stand-in cannot ask a platform who a token belongs to, so platform and token name the outside account. */
    private Account boundAccount(String platform, String identity) {
        for (Account account : store.accounts.values()) {
            for (Store.Bind bind : account.binds) {
                if (bind.platform.equalsIgnoreCase(platform) && bind.identity.equals(identity)) {
                    return account;
                }
            }
        }
        return null;
    }

    private Object bindSignin(Req req) {
        Account account = boundAccount(req.need("platform"), req.need("token"));
        if (account == null) {
            throw new ApiError(Codes.ACCOUNT_NOT_FOUND, "no account is bound to this login");
        }
        return signedIn(account);
    }

    private Object doBind(Req req) {
        String platform = req.need("platform");
        String identity = req.need("token");
        Account bound = boundAccount(platform, identity);
        if (bound != null) {
            JSONObject errorData = new JSONObject();
            errorData.put("bind", store.bindJson(bound));
            throw new ApiError(Codes.ALREADY_BOUND, "this login is bound already", errorData);
        }
        String username = req.need("username").trim();
        String password = req.param("password");
        Account account = store.accountByName(username);
        if (account == null) {
            account = store.newAccount(username, hasPassword(password) ? password.toLowerCase() : null,
                    req.param("source") == null ? "air" : req.param("source"));
            if (req.param("avatar") != null) {
                account.avatar = req.param("avatar");
            }
        } else if (account.passwordMd5 == null || !hasPassword(password) || !account.passwordMd5.equalsIgnoreCase(password)) {
            // the email has an account: binding to it needs its password
            throw new ApiError(Codes.PASSWORD_WRONG, "the account's password is needed");
        }
        Store.Bind bind = new Store.Bind();
        bind.platform = platform;
        bind.identity = identity;
        bind.bindName = req.param("bind_name");
        bind.createTime = store.now();
        account.binds.add(bind);
        return signedIn(account);
    }

    private Object sendCaptcha(Req req) {
        String email = req.need("email").trim();
        String type = req.need("type");
        if (type.equals("forgetAccountPassword") && store.accountByName(email) == null) {
            throw new ApiError(Codes.ACCOUNT_NOT_FOUND, "account not found");
        }
        String captcha = store.randomDigits(6);
        store.captchas.put(email.toLowerCase() + "/" + type, captcha);
        JSONObject mail = new JSONObject();
        mail.put("to", email);
        mail.put("type", type);
        mail.put("captcha", captcha);
        mail.put("time", store.now());
        store.outbox.put(email.toLowerCase(), mail);
        System.out.println("[backend stand-in] mail to " + email + ": " + type + " captcha " + captcha);
        return null;
    }

    private Object validateCaptcha(Req req) {
        String key = req.need("email").trim().toLowerCase() + "/" + req.need("type");
        if (!req.need("captcha").equals(store.captchas.get(key))) {
            throw new ApiError(Codes.CAPTCHA_INVALID, "captcha invalid");
        }
        return null;
    }

    private JSONObject mail(String email) {
        JSONObject mail = store.outbox.get(email.trim().toLowerCase());
        if (mail == null) {
            throw new ApiError(Codes.ACCOUNT_NOT_FOUND, "no mail sent to " + email);
        }
        return mail;
    }

    private Object search(Req req) {
        String value = req.need("value").toLowerCase();
        List<Account> found = new ArrayList<>();
        for (Account account : store.accounts.values()) {
            if (account.nickname.toLowerCase().contains(value) || account.username.toLowerCase().contains(value)) {
                found.add(account);
            }
        }
        return accounts(found, req.intParam("size", 20), req.user());
    }

    /** Accounts by follower count; for the feed only those the viewer does not follow yet. */
    private List<Account> recommended(Account viewer, boolean notFollowed) {
        List<Account> result = new ArrayList<>();
        for (Account account : store.accounts.values()) {
            if (viewer != null && (account.id == viewer.id || (notFollowed && store.isFollowing(viewer.id, account.id)))) {
                continue;
            }
            result.add(account);
        }
        result.sort((a, b) -> store.followersOf(b.id).size() - store.followersOf(a.id).size());
        return result;
    }

    private JSONObject accounts(List<Account> list, int size, Account viewer) {
        JSONArray array = new JSONArray();
        for (Account account : list.subList(0, Math.min(Math.max(size, 0), list.size()))) {
            array.add(store.accountJson(account, viewer));
        }
        JSONObject data = new JSONObject();
        data.put("accounts", array);
        return data;
    }

    private Object follow(Account viewer, int id) {
        Account target = account(id);
        if (target.id == viewer.id) {
            throw new ApiError(Codes.BAD_PARAM, "cannot follow oneself");
        }
        Map<Integer, Long> follows = store.followsOf(viewer.id);
        if (!follows.containsKey(target.id)) {
            follows.put(target.id, store.now());
            store.notice(target.id, "follow_user", viewer.id, null, 0);
        }
        JSONObject follow = new JSONObject();
        follow.put("uid", viewer.id);
        follow.put("follow_uid", target.id);
        follow.put("create_time", follows.get(target.id));
        JSONObject data = new JSONObject();
        data.put("follow", follow);
        return data;
    }

    private Object undoFollow(Req req) {
        Account viewer = req.needUser();
        JSONObject data = new JSONObject();
        data.put("flag", store.followsOf(viewer.id).remove(account(req.intParam("user_id", 0)).id) != null);
        return data;
    }

    private Object checkFollow(Req req) {
        Account viewer = req.needUser();
        JSONArray followed = new JSONArray();
        followed.add(store.isFollowing(viewer.id, account(req.intParam("user_id", 0)).id));
        JSONObject data = new JSONObject();
        data.put("followed", followed);
        return data;
    }

    /** The accounts id follows (follows == true) or that follow id, newest first, page by page. */
    private Object followList(Req req, int id, boolean follows) {
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<Integer, Map<Integer, Long>> entry : store.follows.entrySet()) {
            for (Map.Entry<Integer, Long> followed : entry.getValue().entrySet()) {
                int other = follows ? followed.getKey() : entry.getKey();
                if ((follows ? entry.getKey() : followed.getKey()) == id) {
                    JSONObject item = new JSONObject();
                    item.put("account", store.accountJson(store.accounts.get(other), req.user()));
                    item.put("create_time", followed.getValue());
                    list.add(item);
                }
            }
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("create_time"), a.getLongValue("create_time")));
        return page(list, req.intParam("page_number", 1), req.intParam("page_size", 20));
    }

    /** One page of a list, numbered from 1, with the totals the app's list parsers read. */
    static JSONObject page(List<?> all, int number, int size) {
        number = Math.max(number, 1);
        size = size <= 0 ? 20 : size;
        JSONArray list = new JSONArray();
        for (int i = (number - 1) * size; i < Math.min(all.size(), number * size); i++) {
            list.add(all.get(i));
        }
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("page_number", number);
        data.put("page_size", size);
        data.put("total_count", all.size());
        data.put("total_page", (all.size() + size - 1) / size);
        return data;
    }

    /** The IM identity of an account: its accid, and to the account itself the token its IM client signs in with. */
    private Object imUser(Req req) {
        Account viewer = req.needUser();
        Account account = account(req.intParam("user_id", 0));
        JSONObject data = new JSONObject();
        data.put("accid", "air" + account.id);
        if (account.id == viewer.id) {
            if (account.imToken == null) {
                account.imToken = store.randomHex(16);
            }
            data.put("token", account.imToken);
        }
        return data;
    }
}
