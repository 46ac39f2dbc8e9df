// Part of the replacement of the app's own server: the college feed, VIP levels, the advisor's and
// the user's WeChat numbers, agent figures, the tutor, the invite and first-charge activities, and
// the font and music lists, and the Douyin authorization of the account check. Lists come from data
// files (data/make-college.json, vip-levels.json, invite-tasks.json, fonts.json, bgm.json); what
// each user has done (WeChat number, advisor, agent recharges, claimed rewards, the Douyin
// authorization code posted) lives in memory per Account.
package stubserver;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import stubserver.AppServer.Account;
import stubserver.AppServer.Call;
import stubserver.AppServer.Fail;

public class ContentApi {
    /** Share of an invited user's recharge that the agent earns. */
    static final BigDecimal COMMISSION = new BigDecimal("0.20");

    /** What one user has done here. */
    public static class State {
        public volatile String wxNum;
        /** The advisor (导师) of this user, whose WeChat number the user sees. */
        public volatile Account advisor;
        /** Recharges of the users this agent invited: {phone, rechargeDate, recharge, commission}. */
        public final List<JSONObject> agentRecords = new ArrayList<>();
        /** Ids of the invite tasks whose reward was claimed. */
        public final Set<String> claimed = new HashSet<>();
        /** The Douyin authorization code this user posted; until then the account check asks for one. */
        public volatile String douyinCode;
    }

    private static final Map<Account, State> STATES = new WeakHashMap<>();

    /** The state of an account (accounts belong to one server, so does their state). */
    public static synchronized State state(Account account) {
        return STATES.computeIfAbsent(account, a -> new State());
    }

    /** Records a recharge of a user invited by this agent; the agent earns COMMISSION of it. */
    public static void agentRecharge(Account agent, String phone, String amount, LocalDate date) {
        JSONObject record = new JSONObject();
        record.put("phone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        record.put("rechargeDate", date.toString());
        record.put("recharge", amount);
        record.put("commission", new BigDecimal(amount).multiply(COMMISSION).setScale(2).toPlainString());
        List<JSONObject> records = state(agent).agentRecords;
        synchronized (records) {
            records.add(0, record);
        }
    }

    private final AppServer server;

    ContentApi(AppServer server) {
        this.server = server;
        server.route("GET", "/app/make/college", call -> AppServer.page((JSONArray) server.content("make-college.json"), call, 15));
        server.route("GET", "/my/vip", this::vipLevels);
        server.route("GET", "/app/sub", this::advisor);
        server.route("POST", "/app/sub/wxnum", call -> {
            String wxNum = call.param("wxNum");
            if (wxNum == null || wxNum.trim().isEmpty()) {
                throw new Fail(500, "微信号不能为空");
            }
            state(call.user()).wxNum = wxNum.trim();
            return null;
        });
        server.route("GET", "/agent/account", call -> {
            State state = state(agent(call));
            JSONObject answer = new JSONObject();
            answer.put("balance", sum(state, null).toPlainString());
            return answer;
        });
        server.route("GET", "/agent/recharge", call -> {
            State state = state(agent(call));
            LocalDate today = LocalDate.now();
            JSONObject answer = new JSONObject();
            answer.put("dayCommission", sum(state, today.toString()).toPlainString());
            answer.put("monthCommission", sum(state, today.toString().substring(0, 7)).toPlainString());
            answer.put("totalCommission", sum(state, null).toPlainString());
            return answer;
        });
        server.route("GET", "/agent/recharge/pager", call -> {
            List<JSONObject> records = state(agent(call)).agentRecords;
            synchronized (records) {
                return AppServer.page(new JSONArray(records), call, 20);
            }
        });
        server.route("GET", "/homepage/init/teacher", call -> {
            Account advisor = state(call.user()).advisor;
            JSONObject answer = new JSONObject();
            answer.put("imgUrl", server.fileUrl("qr.png"));
            answer.put("wx", advisor != null ? state(advisor).wxNum : null);
            return answer;
        });
        server.route("GET", "/activity/invite", call -> inviteTasks(call.user()));
        server.route("POST", "/activity/invite", this::claim);
        server.route("GET", "/activity/first/charge", call -> {
            Account user = call.user();
            JSONObject answer = new JSONObject();
            answer.put("isShow", 1);
            // 1: no VIP yet (first charge offer), 2: a VIP, 3: an agent.
            answer.put("status", user.info.getIntValue("roleType") == 1 ? 3 : user.recharge.getIntValue("isVip") == 1 ? 2 : 1);
            return answer;
        });
        server.route("GET", "/douyin/check/access/token", call -> state(call.user()).douyinCode == null);
        server.route("POST", "/douyin/authorization/code", call -> {
            state(call.user()).douyinCode = call.param("code");
            return null;
        });
        server.route("GET", "/app/font/list", call -> server.content("fonts.json"));
        server.route("GET", "/app/bgm/list", call -> server.content("bgm.json"));
    }

    /** The signed-in account if it is an agent (roleType 1). */
    private static Account agent(Call call) throws Fail {
        Account user = call.user();
        if (user.info.getIntValue("roleType") != 1) {
            throw new Fail(500, "您还不是代理");
        }
        return user;
    }

    /** Commission of the records whose date starts with the prefix (all records for null). */
    private static BigDecimal sum(State state, String datePrefix) {
        BigDecimal total = new BigDecimal("0.00");
        synchronized (state.agentRecords) {
            for (JSONObject record : state.agentRecords) {
                if (datePrefix == null || record.getString("rechargeDate").startsWith(datePrefix)) {
                    total = total.add(new BigDecimal(record.getString("commission")));
                }
            }
        }
        return total;
    }

    /** VIP levels; a task is done (status 1) when the user has met its condition. */
    private Object vipLevels(Call call) throws Exception {
        Account user = call.user();
        JSONArray levels = (JSONArray) server.content("vip-levels.json");
        for (int i = 0; i < levels.size(); i++) {
            JSONArray tasks = levels.getJSONObject(i).getJSONArray("tasks");
            for (int t = 0; tasks != null && t < tasks.size(); t++) {
                JSONObject task = tasks.getJSONObject(t);
                String need = task.getString("need");
                boolean done = "vip".equals(need) ? user.recharge.getIntValue("isVip") == 1
                        : "wechat".equals(need) ? state(user).wxNum != null
                        : "invite".equals(need) && invited(user) >= task.getIntValue("count");
                task.put("status", done ? 1 : 0);
            }
        }
        return levels;
    }

    private Object advisor(Call call) throws Fail {
        Account user = call.user();
        State state = state(user);
        JSONObject answer = new JSONObject();
        answer.put("wxNum", state.wxNum);
        answer.put("name", user.info.getString("nickname"));
        answer.put("headUrl", user.info.getString("headUrl"));
        if (state.advisor != null) {
            answer.put("subWxNum", state(state.advisor).wxNum);
            answer.put("subName", state.advisor.info.getString("nickname"));
            answer.put("subHeadUrl", state.advisor.info.getString("headUrl"));
        }
        return answer;
    }

    /** How many other accounts used this account's invitation code. */
    private int invited(Account user) {
        String code = server.accountApi.profile(user).invitation;
        int count = 0;
        for (Account other : server.accounts.values()) {
            if (other != user && code.equals(other.info.getString("useInvitation"))) {
                count++;
            }
        }
        return count;
    }

    /** The invite activity: each task is 0 (in progress), 1 (reward to claim) or 2 (claimed). */
    private JSONObject inviteTasks(Account user) throws Exception {
        JSONObject activity = (JSONObject) AppServer.data("invite-tasks.json");
        int invited = invited(user);
        Set<String> claimed = state(user).claimed;
        JSONArray tasks = activity.getJSONArray("taskList");
        for (int i = 0; i < tasks.size(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            int max = task.getIntValue("max");
            task.put("cur", Math.min(invited, max));
            synchronized (claimed) {
                task.put("status", claimed.contains(task.getString("id")) ? 2 : invited >= max ? 1 : 0);
            }
        }
        return activity;
    }

    /** POST /activity/invite?id=: claims a reached task's points once. */
    private Object claim(Call call) throws Exception {
        Account user = call.user();
        String id = call.param("id");
        JSONArray tasks = inviteTasks(user).getJSONArray("taskList");
        for (int i = 0; i < tasks.size(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            if (task.getString("id").equals(id)) {
                if (task.getIntValue("status") != 1) {
                    throw new Fail(500, task.getIntValue("status") == 2 ? "奖励已领取" : "任务未完成");
                }
                state(user).claimed.add(id);
                user.recharge.put("foreverPoint", user.recharge.getIntValue("foreverPoint") + task.getIntValue("point"));
                return null;
            }
        }
        throw new Fail(500, "no such task");
    }
}
