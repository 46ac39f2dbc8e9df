// Part of the replacement of the app's own server (see AppServer): the editor entry's endpoints.
// Caption limits, the speed settings, the free uses and the teaching videos come from data files;
// the uses each account has taken and its picture-to-video products are kept in memory. It cannot
// make a video from a picture: a product that is ready plays the sample video of
// data/picture-video.json.
package stubserver;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class EditorApi {
    private final AppServer server;
    /** Uses taken by each account: "speed" or "dedup-<id>" + "/" + account id. */
    private final Map<String, Integer> used = new ConcurrentHashMap<>();
    /** Picture-to-video products of each account, newest first. */
    private final Map<Long, List<JSONObject>> products = new ConcurrentHashMap<>();
    private final AtomicLong taskIds = new AtomicLong(500);
    /** Accounts that skipped the editing guide (GET /scenedetect/automatic/jump/over). */
    public final java.util.Set<Long> guideSkipped = ConcurrentHashMap.newKeySet();
    /** Accounts whose audio the automatic line recognised (scenedetect/audio/upload/new): the guide is behind them. */
    public final java.util.Set<Long> automaticUsers = ConcurrentHashMap.newKeySet();

    public EditorApi(AppServer server) {
        this.server = server;
        server.route("GET", "/scenedetect/subtitle/char/limit", call -> AppServer.data("subtitle-char-limit.json"));
        server.route("GET", "/app/speed/config", call -> AppServer.data("speed-config.json"));
        server.route("GET", "/app/speed/count", call -> residue(call, "speed", false));
        server.route("GET", "/app/speed/up", call -> residue(call, "speed", true));
        server.route("GET", "/app/dedup/count", call -> residue(call, "dedup-" + call.param("id"), false));
        server.route("GET", "/app/dedup/up", call -> residue(call, "dedup-" + call.param("id"), true));
        server.route("GET", "/teach/video/info", this::teachVideo);
        server.route("GET", "/scenedetect/automatic/jump/over", call -> {
            guideSkipped.add(call.user().id);
            return null;
        });
        server.route("POST", "/scenedetect/picture/product/video", this::pictureToVideo);
        server.route("GET", "/scenedetect/product/video/list", this::productList);
        server.route("POST", "/scenedetect/product/video/repeat", this::repeat);
    }

    /** {residueCount}: the free uses left to the account; taking one counts a use (never below 0 left). */
    private Object residue(AppServer.Call call, String what, boolean take) throws Exception {
        AppServer.Account account = call.user();
        int free = freeCount(what);
        String key = what + "/" + account.id;
        int taken = take ? used.merge(key, 1, Integer::sum) : used.getOrDefault(key, 0);
        JSONObject answer = new JSONObject();
        answer.put("residueCount", Math.max(0, free - taken));
        return answer;
    }

    private static int freeCount(String what) throws Exception {
        if ("speed".equals(what)) {
            return ((JSONObject) AppServer.data("speed-config.json")).getIntValue("freeCount");
        }
        JSONArray dedups = (JSONArray) AppServer.data("dedup-config.json");
        for (int i = 0; i < dedups.size(); i++) {
            if (what.equals("dedup-" + dedups.getJSONObject(i).getString("id"))) {
                return dedups.getJSONObject(i).getIntValue("freeCount");
            }
        }
        throw new AppServer.Fail(500, "no such function: " + what);
    }

    /** GET /teach/video/info {type}: the teaching video of a function type, or null when it has none. */
    private Object teachVideo(AppServer.Call call) throws Exception {
        JSONArray videos = (JSONArray) server.content("teach-videos.json");
        for (int i = 0; i < videos.size(); i++) {
            if (videos.getJSONObject(i).getString("type").equals(call.param("type"))) {
                return videos.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Multipart POST /scenedetect/picture/product/video (part "file"): keeps the picture, takes the
     * points of one product (temporary points first) and starts a product; answers {taskImgUrl}.
     */
    private Object pictureToVideo(AppServer.Call call) throws Exception {
        AppServer.Account account = call.user();
        JSONObject settings = (JSONObject) server.content("picture-video.json");
        // The points the app's settings (/app/config) tell the user one product takes.
        int cost = ((JSONObject) AppServer.data("app-config.json")).getIntValue("consumePoint");
        int temp = account.recharge.getIntValue("tempPoint");
        int forever = account.recharge.getIntValue("foreverPoint");
        if (temp + forever < cost) {
            throw new AppServer.Fail(500, "剪辑点不足");
        }
        String picture = ((JSONObject) server.accountApi.upload(call, null)).getString("url");
        account.recharge.put("tempPoint", Math.max(0, temp - cost));
        account.recharge.put("foreverPoint", forever - Math.max(0, cost - temp));
        server.accountApi.pointUse(account, "图生视频", cost);
        String taskId = String.valueOf(taskIds.incrementAndGet());
        JSONObject product = new JSONObject();
        product.put("taskId", taskId);
        product.put("taskImgUrl", picture);
        product.put("videoUrl", "");
        product.put("videoSecond", settings.getString("videoSecond"));
        product.put("surplusRepeatNum", settings.getIntValue("repeatNum"));
        start(product);
        products.computeIfAbsent(account.id, id -> new ArrayList<>()).add(0, product);
        JSONObject answer = new JSONObject();
        answer.put("taskImgUrl", product.getString("taskImgUrl"));
        return answer;
    }

    /** A product (re)starts generating; it is listed once as generating (state 0), then ready (state 1). */
    private static void start(JSONObject product) {
        product.put("state", 0);
        product.put("listed", false);
        product.put("videoUrl", "");
        product.put("videoProductTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    private Object productList(AppServer.Call call) throws Exception {
        List<JSONObject> mine = products.getOrDefault(call.user().id, new ArrayList<>());
        JSONArray answer = new JSONArray();
        String video = ((JSONObject) server.content("picture-video.json")).getString("video");
        for (JSONObject product : mine) {
            if (product.getIntValue("state") == 0 && product.getBooleanValue("listed")) {
                product.put("state", 1);
                product.put("videoUrl", video);
            }
            product.put("listed", true);
            JSONObject row = new JSONObject(product);
            row.remove("listed");
            answer.add(row);
        }
        return answer;
    }

    /** POST /scenedetect/product/video/repeat {taskId}: makes a finished product again, while retries are left. */
    private Object repeat(AppServer.Call call) throws Exception {
        String taskId = call.param("taskId");
        for (JSONObject product : products.getOrDefault(call.user().id, new ArrayList<>())) {
            if (product.getString("taskId").equals(taskId)) {
                if (product.getIntValue("surplusRepeatNum") <= 0) {
                    throw new AppServer.Fail(500, "重试次数已用尽");
                }
                if (product.getIntValue("state") < 1) {
                    throw new AppServer.Fail(500, "视频生成中请稍候");
                }
                product.put("surplusRepeatNum", product.getIntValue("surplusRepeatNum") - 1);
                start(product);
                return null;
            }
        }
        throw new AppServer.Fail(500, "no such task: " + taskId);
    }
}
