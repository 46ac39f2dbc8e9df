// Part of the replacement of the app's own server (see AppServer): the endpoints of the editor
// lines that CreateActivity starts (auto-mux, montage, choose-wisely, hot news). Points are kept for real on the account, each charge recorded. The AI and media services behind
// these endpoints are plain stand-ins that derive every answer from the request's own input:
// speech recognition cuts the uploaded audio, whose length it reads from the file's header, into
// sentences of two seconds; narration and text generation build their text from the text sent.
package stubserver;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class MontageApi {
    /** Length of one recognised sentence, in ms. */
    private static final long SENTENCE_MS = 2000;
    private final AppServer server;
    /** Recognition result ({text, utterances}) of each task. */
    private final Map<String, JSONObject> tasks = new ConcurrentHashMap<>();
    private final AtomicLong taskIds = new AtomicLong(9000);
    /** Speech found in each montage's audio, by task. */
    private final Map<String, JSONObject> montages = new ConcurrentHashMap<>();
    /** Dialogue found in each uploaded audio, by task. */
    private final Map<String, JSONObject> dialogues = new ConcurrentHashMap<>();
    /** Hot-news narration tasks ({taskId, title, content, surplusRepeatNum, round}). */
    private final Map<String, JSONObject> hotNews = new ConcurrentHashMap<>();
    /** Narrations made per account and montage video ("account/videoId"). */
    private final Map<String, Integer> narrations = new ConcurrentHashMap<>();

    MontageApi(AppServer server) {
        this.server = server;
        server.route("POST", "/scenedetect/audio/upload/new", this::audioUpload);
        server.route("POST", "/scenedetect/query/subtitle/new", this::querySubtitle);
        server.route("POST", "/scenedetect/montage/upload", this::montageUpload);
        server.route("POST", "/scenedetect/montage/subtitle", call -> {
            call.user();
            JSONObject task = montages.get(String.valueOf(call.param("task_id")));
            if (task == null) {
                throw new AppServer.Fail(500, "no such task");
            }
            return task;
        });
        server.route("POST", "/scenedetect/upgrade/intelligence/upload", this::dialogueUpload);
        server.route("POST", "/scenedetect/upgrade/intelligence/subtitle", call -> {
            call.user();
            JSONObject fragments = dialogues.get(String.valueOf(call.param("task_id")));
            if (fragments == null) {
                throw new AppServer.Fail(500, "no such task");
            }
            return fragments;
        });
        server.route("POST", "/scenedetect/upgrade/intelligence/narrate", this::dialogueNarrate);
        server.route("GET", "/hot/news/list/info", call -> AppServer.data("hot-news.json"));
        server.route("POST", "/hot/news/product/content", this::hotNewsContent);
        server.route("POST", "/hot/news/repeat/content", this::hotNewsRepeat);
        server.route("POST", "/scenedetect/montage/narrate/surplusNum", call -> {
            call.user();
            return narrationsLeft(call.user(), call.param("videoId"));
        });
        server.route("POST", "/scenedetect/montage/narrate", this::montageNarrate);
        server.route("POST", "/scenedetect/montage/narrate/repeat", call -> {
            AppServer.Account account = call.user();
            JSONObject made = montageNarrations.get(account.id + "/" + call.param("videoId"));
            if (made == null) {
                throw new AppServer.Fail(500, "no narration for this video");
            }
            return made;
        });
    }

    /** The last narration made per account and montage video ("account/videoId"). */
    private final Map<String, JSONObject> montageNarrations = new ConcurrentHashMap<>();

    /**
     * POST /scenedetect/montage/narrate {videoId, taskId, list: [{start_time, end_time (µs), text}]}:
     * a narration line retelling each range's speech over its time, while the video has
     * narrations left (montageNarrateNum); {montageNarrateInfo: [{content, startTime, endTime (ms)}], surplusNum}.
     */
    private Object montageNarrate(AppServer.Call call) throws Exception {
        AppServer.Account account = call.user();
        String key = account.id + "/" + call.param("videoId");
        if ((Integer) narrationsLeft(account, call.param("videoId")) <= 0) {
            throw new AppServer.Fail(500, "智能文案次数已用完");
        }
        JSONArray lines = new JSONArray();
        JSONArray ranges = call.json().getJSONArray("list");
        for (int i = 0; ranges != null && i < ranges.size(); i++) {
            JSONObject range = ranges.getJSONObject(i);
            lines.add(new JSONObject().fluentPut("content", "旁白：" + range.getString("text"))
                    .fluentPut("startTime", range.getLongValue("start_time") / 1000).fluentPut("endTime", range.getLongValue("end_time") / 1000));
        }
        narrations.merge(key, 1, Integer::sum);
        JSONObject answer = new JSONObject();
        answer.put("montageNarrateInfo", lines);
        answer.put("surplusNum", narrationsLeft(account, call.param("videoId")));
        montageNarrations.put(key, answer);
        return answer;
    }

    /**
     * Multipart POST scenedetect/audio/upload/new (file): recognises the audio, charging one point
     * per pointConsumeSecond seconds of it; {taskId, pointSurplusNum, result: {resp}}.
     */
    private Object audioUpload(AppServer.Call call) throws Exception {
        AppServer.Account account = call.user();
        long ms = uploadedAudioMs(call);
        int perPoint = ((JSONObject) AppServer.data("app-config.json")).getIntValue("pointConsumeSecond");
        int left = charge(account, (int) Math.ceil(ms / 1000.0 / perPoint), "自动标记");
        server.editor.automaticUsers.add(account.id);
        JSONObject resp = recognise(ms);
        String taskId = String.valueOf(taskIds.incrementAndGet());
        tasks.put(taskId, resp);
        JSONObject result = new JSONObject();
        result.put("resp", resp);
        JSONObject answer = new JSONObject();
        answer.put("taskId", taskId);
        answer.put("pointSurplusNum", left);
        answer.put("result", result);
        return answer;
    }

    /** POST scenedetect/query/subtitle/new {task_id}: the recognition result of a task, {resp}. */
    private Object querySubtitle(AppServer.Call call) throws Exception {
        call.user();
        JSONObject resp = tasks.get(String.valueOf(call.param("task_id")));
        if (resp == null) {
            throw new AppServer.Fail(500, "no such task");
        }
        JSONObject answer = new JSONObject();
        answer.put("resp", resp);
        return answer;
    }

    /**
     * Multipart POST /scenedetect/montage/upload (file): the speech of the spliced video's audio,
     * one point per montagePointConsumeSecond seconds; {taskId, pointSurplusNum, result: {resp},
     * roleList: [{roleId, roleName, startTime, endTime, dialogInfoList}]} by speaker.
     */
    private Object montageUpload(AppServer.Call call) throws Exception {
        AppServer.Account account = call.user();
        long ms = uploadedAudioMs(call);
        int perPoint = ((JSONObject) AppServer.data("app-config.json")).getIntValue("montagePointConsumeSecond");
        int left = charge(account, (int) Math.ceil(ms / 1000.0 / perPoint), "高燃混剪");
        JSONObject resp = recognise(ms);
        Map<String, JSONObject> roles = new java.util.TreeMap<>();
        for (Object heard : resp.getJSONArray("utterances")) {
            JSONObject sentence = (JSONObject) heard;
            String speaker = sentence.getJSONObject("additions").getString("speaker");
            JSONObject role = roles.computeIfAbsent(speaker, id -> new JSONObject().fluentPut("roleId", id)
                    .fluentPut("roleName", "角色" + id).fluentPut("startTime", sentence.get("start_time"))
                    .fluentPut("dialogInfoList", new JSONArray()));
            role.put("endTime", sentence.get("end_time"));
            role.getJSONArray("dialogInfoList").add(new JSONObject().fluentPut("text", sentence.get("text"))
                    .fluentPut("startTime", sentence.get("start_time")).fluentPut("endTime", sentence.get("end_time")));
        }
        JSONObject answer = new JSONObject();
        answer.put("taskId", String.valueOf(taskIds.incrementAndGet()));
        answer.put("pointSurplusNum", left);
        answer.put("result", new JSONObject().fluentPut("resp", resp));
        answer.put("roleList", new JSONArray(new java.util.ArrayList<Object>(roles.values())));
        montages.put(answer.getString("taskId"), answer);
        return answer;
    }

    /**
     * Multipart POST /scenedetect/upgrade/intelligence/upload (file): the dialogue heard in the
     * audio, one point per pointConsumeSecond seconds; {taskId, fragmentInfoList: [{dialogInfoList:
     * [{text, startTime, endTime, type, status}]}]}, all sentences one fragment, marked (status 2).
     */
    private Object dialogueUpload(AppServer.Call call) throws Exception {
        AppServer.Account account = call.user();
        long ms = uploadedAudioMs(call);
        int perPoint = ((JSONObject) AppServer.data("app-config.json")).getIntValue("pointConsumeSecond");
        charge(account, (int) Math.ceil(ms / 1000.0 / perPoint), "精彩瞬间");
        JSONArray dialog = new JSONArray();
        for (Object heard : recognise(ms).getJSONArray("utterances")) {
            JSONObject sentence = (JSONObject) heard;
            dialog.add(new JSONObject().fluentPut("text", sentence.get("text")).fluentPut("startTime", sentence.get("start_time"))
                    .fluentPut("endTime", sentence.get("end_time")).fluentPut("type", 1).fluentPut("status", 2));
        }
        JSONObject answer = new JSONObject();
        answer.put("taskId", String.valueOf(taskIds.incrementAndGet()));
        answer.put("fragmentInfoList", new JSONArray().fluentAdd(new JSONObject().fluentPut("dialogInfoList", dialog)));
        dialogues.put(answer.getString("taskId"), answer);
        return answer;
    }

    /**
     * POST scenedetect/upgrade/intelligence/narrate {task_id, list: [{list: [{text, start_time,
     * end_time}]}]}: one narration per group sent, a sentence retelling each line over its time.
     */
    private Object dialogueNarrate(AppServer.Call call) throws Exception {
        call.user();
        JSONArray narrations = new JSONArray();
        JSONArray groups = call.json().getJSONArray("list");
        for (int g = 0; groups != null && g < groups.size(); g++) {
            JSONArray lines = groups.getJSONObject(g).getJSONArray("list");
            JSONArray sentences = new JSONArray();
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < lines.size(); i++) {
                JSONObject line = lines.getJSONObject(i);
                String sentence = "旁白：" + line.getString("text");
                sentences.add(new JSONObject().fluentPut("sentence", sentence)
                        .fluentPut("startTime", line.getLongValue("start_time")).fluentPut("endTime", line.getLongValue("end_time")));
                text.append(sentence);
            }
            if (!sentences.isEmpty()) {
                narrations.add(new JSONObject().fluentPut("text", text.toString())
                        .fluentPut("startTime", sentences.getJSONObject(0).getLongValue("startTime"))
                        .fluentPut("endTime", sentences.getJSONObject(sentences.size() - 1).getLongValue("endTime"))
                        .fluentPut("sentenceInfoList", sentences));
            }
        }
        return narrations;
    }

    /**
     * POST /hot/news/product/content {id, title}: a narration written around the title sent,
     * for hotNewsPoint points; {taskId, content, surplusRepeatNum}.
     */
    private Object hotNewsContent(AppServer.Call call) throws Exception {
        AppServer.Account account = call.user();
        String title = call.param("title");
        if (title == null || title.isEmpty()) {
            throw new AppServer.Fail(500, "请选择热点标题");
        }
        JSONObject config = (JSONObject) AppServer.data("app-config.json");
        charge(account, config.getIntValue("hotNewsPoint"), "热点新闻");
        JSONObject task = new JSONObject();
        task.put("taskId", String.valueOf(taskIds.incrementAndGet()));
        task.put("title", title);
        task.put("surplusRepeatNum", config.getIntValue("hotNewsRepeatNum"));
        task.put("content", narration(title, 0));
        hotNews.put(task.getString("taskId"), task);
        return task;
    }

    /** POST /hot/news/repeat/content {taskId}: the next wording of the task's narration, while repeats are left. */
    private Object hotNewsRepeat(AppServer.Call call) throws Exception {
        call.user();
        JSONObject task = hotNews.get(String.valueOf(call.param("taskId")));
        if (task == null) {
            throw new AppServer.Fail(500, "no such task");
        }
        int left = task.getIntValue("surplusRepeatNum");
        if (left <= 0) {
            throw new AppServer.Fail(500, "重试次数已耗尽");
        }
        task.put("surplusRepeatNum", left - 1);
        task.put("content", narration(task.getString("title"), task.getIntValue("round") + 1));
        task.put("round", task.getIntValue("round") + 1);
        return task;
    }

    private static final String[] OPENINGS = {"今日热点：", "大家好，今天来聊一聊", "最近有一件事很受关注："};

    /** A narration built from the title, worded by round. */
    static String narration(String title, int round) {
        return OPENINGS[round % OPENINGS.length] + title + "。这件事在网上引发了大量讨论，" + title
                + "背后的原因值得我们每个人关注和思考。你怎么看这件事？欢迎在评论区留言说说你的看法。";
    }

    /** Narrations left for a montage video: montageNarrateNum of the settings, less those made. */
    private Object narrationsLeft(AppServer.Account account, String videoId) throws Exception {
        int allowed = ((JSONObject) AppServer.data("app-config.json")).getIntValue("montageNarrateNum");
        return Math.max(0, allowed - narrations.getOrDefault(account.id + "/" + videoId, 0));
    }

    /** Sentences of SENTENCE_MS over the audio, each ending with "。", spoken in turn by speaker 1 (the lead) and 2. */
    static JSONObject recognise(long ms) {
        JSONArray utterances = new JSONArray();
        StringBuilder all = new StringBuilder();
        for (long start = 0; start < ms; start += SENTENCE_MS) {
            int n = utterances.size() + 1;
            String speaker = String.valueOf(2 - n % 2);
            JSONObject sentence = new JSONObject();
            sentence.put("text", "第" + n + "句。");
            sentence.put("start_time", start);
            sentence.put("end_time", Math.min(ms, start + SENTENCE_MS));
            sentence.put("roleType", "1".equals(speaker) ? 1 : 0);
            sentence.put("additions", new JSONObject().fluentPut("speaker", speaker));
            utterances.add(sentence);
            all.append(sentence.getString("text"));
        }
        JSONObject resp = new JSONObject();
        resp.put("text", all.toString());
        resp.put("utterances", utterances);
        return resp;
    }

    /**
     * Takes points, the temporary ones first, and records them under the description; fails when
     * the account has too few. Answers what is left.
     */
    private int charge(AppServer.Account account, int cost, String description) throws AppServer.Fail {
        int temp = account.recharge.getIntValue("tempPoint");
        int forever = account.recharge.getIntValue("foreverPoint");
        if (temp + forever < cost) {
            throw new AppServer.Fail(500, "剪辑点不足");
        }
        account.recharge.put("tempPoint", Math.max(0, temp - cost));
        account.recharge.put("foreverPoint", forever - Math.max(0, cost - temp));
        server.accountApi.pointUse(account, description, cost);
        return temp + forever - cost;
    }

    /** Keeps the uploaded "file" part (as /app/upload does) and answers its length in ms. */
    private long uploadedAudioMs(AppServer.Call call) throws Exception {
        String url = ((JSONObject) server.accountApi.upload(call, null)).getString("url");
        return MediaApi.durationMs(server.uploads.resolve(url.substring(url.lastIndexOf('/') + 1)));
    }
}
