// Replacement of the app's AI and media endpoints (the editor lines of the home drawer). The real
// services (speech recognition, scene detection, narration, text rewriting) are plain stand-ins
// here: every answer is derived from the request's own input — caption segments and roles from the
// uploaded audio's length read from its header (WAV or mp4), scenes from the uploaded video's
// length, rewritten text from the text sent — never a fixed answer. Points are kept per account
// for the life of the server, each charge recorded (the free-use counts are EditorApi's).
package stubserver;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MediaApi {
    /** One caption segment per this many ms of uploaded audio. */
    static final long SEGMENT_MS = 2000;
    /** One point per started this many seconds of recognised audio, without an app config. */
    static final int POINT_SECONDS = 10;

    private final AppServer server;
    private final AtomicLong taskIds = new AtomicLong(5000);
    /** A submission of slices: the audio charged so far (ms) and its point record. */
    private static class Submission {
        long ms;
        JSONObject record;
    }

    /** Submissions of slices, by account and the submission's "unique" part. */
    private final Map<String, Submission> submissions = new ConcurrentHashMap<>();
    /** Recognition tasks: the resp {text, utterances} and roles of each upload. */
    private final Map<String, JSONObject> tasks = new ConcurrentHashMap<>();

    public MediaApi(AppServer server) {
        this.server = server;
        server.route("POST", "/scenedetect/dedup/videofile/upload", this::upload);
        server.route("POST", "/scenedetect/videofile/upload", this::upload);
        server.route("POST", "/scenedetect/task_query", call -> result(task(call.param("task_id"))));
        server.route("POST", "/scenedetect/dedup/video/scene", this::scenes);
        server.route("POST", "/scenedetect/video/scene", this::scenes);
        server.route("POST", "/scenedetect/get_zhipu_trans", this::rewrite);
        server.route("POST", "/scenedetect/original/upload", this::originalUpload);
        server.route("GET", "/scenedetect/original/subtitle", call -> answer(call.user(), task(call.param("task_id"))));
        server.route("POST", "/scenedetect/produce/narrate", this::narrate);
        server.route("GET", "/voice/actor/config", call -> AppServer.data("voice-actors.json"));
        server.route("GET", "/voice/actor/azure/config", call -> AppServer.data("voice-actors.json"));
    }

    /**
     * Multipart upload of a video (de-duplication: kept and served back as fileUrl) or of a
     * slice's audio (recognised: one segment per SEGMENT_MS of its length, points taken).
     */
    private Object upload(AppServer.Call call) throws Exception {
        AppServer.Account account = call.user();
        Map<String, Object> parts = multipart(call);
        Path file = (Path) parts.get("file");
        if (file == null) {
            throw new AppServer.Fail(500, "no file");
        }
        long ms = durationMs(file);
        if (!isWav(file)) {
            JSONObject answer = new JSONObject();
            answer.put("fileUrl", server.fileUrl(file.getFileName().toString()));
            answer.put("duration", ms);
            return answer;
        }
        takePoints(account, parts.get("unique"), ms, "语音标记");
        String index = String.valueOf(call.exchange.getRequestHeaders().getFirst("index") != null
                ? call.exchange.getRequestHeaders().getFirst("index") : parts.get("index"));
        JSONObject task = recognise(ms, "片段" + index, false);
        return answer(account, task);
    }

    /** Create mode: the whole film's audio, recognised with two speakers taking turns. */
    private Object originalUpload(AppServer.Call call) throws Exception {
        AppServer.Account account = call.user();
        Path file = (Path) multipart(call).get("file");
        if (file == null) {
            throw new AppServer.Fail(500, "no file");
        }
        long ms = durationMs(file);
        takePoints(account, null, ms, "原片原创");
        return answer(account, recognise(ms, "原片", true));
    }

    /** The seconds a point pays for: the app config's pointConsumeSecond, as the app shows it. */
    private static int pointSeconds() {
        try {
            int seconds = ((JSONObject) AppServer.data("app-config.json")).getIntValue("pointConsumeSecond");
            return seconds > 0 ? seconds : POINT_SECONDS;
        } catch (IOException e) {
            return POINT_SECONDS;
        }
    }

    /**
     * Takes the points the app showed for this audio and records them: its length in seconds (not
     * floored) per point, rounded up. The slices of one submission (part "unique") are shown and
     * charged as one length, under one record.
     */
    private void takePoints(AppServer.Account account, Object submission, long ms, String description) throws AppServer.Fail {
        int seconds = pointSeconds();
        Submission taken = submission == null ? new Submission()
                : submissions.computeIfAbsent(account.id + "/" + submission, key -> new Submission());
        long total = taken.ms + ms;
        int cost = (int) Math.ceil(total / 1000.0 / seconds) - (taken.record == null ? 0 : taken.record.getIntValue("point"));
        int forever = account.recharge.getIntValue("foreverPoint");
        int temp = account.recharge.getIntValue("tempPoint");
        if (forever + temp < cost) {
            throw new AppServer.Fail(500, "点数不足，请充值");
        }
        int fromTemp = Math.min(temp, cost);
        account.recharge.put("tempPoint", temp - fromTemp);
        account.recharge.put("foreverPoint", forever - (cost - fromTemp));
        taken.ms = total;
        if (taken.record == null) {
            taken.record = server.accountApi.pointUse(account, description, cost);
        } else {
            taken.record.put("point", taken.record.getIntValue("point") + cost);
        }
    }

    /** Segments of SEGMENT_MS over the audio's length, each a sentence ending with "。"; with roles, speakers 1 and 2 alternate. */
    private JSONObject recognise(long ms, String name, boolean roles) {
        JSONArray utterances = new JSONArray();
        StringBuilder all = new StringBuilder();
        int n = 0;
        for (long start = 0; start < ms; start += SEGMENT_MS) {
            n++;
            JSONObject u = new JSONObject();
            String text = name + "第" + n + "句。";
            u.put("text", text);
            u.put("start_time", start);
            u.put("end_time", Math.min(ms, start + SEGMENT_MS));
            if (roles) {
                u.put("roleType", 1);
                JSONObject additions = new JSONObject();
                additions.put("speaker", String.valueOf(n % 2 == 1 ? 1 : 2));
                u.put("additions", additions);
            }
            utterances.add(u);
            all.append(text);
        }
        JSONObject resp = new JSONObject();
        resp.put("text", all.toString());
        resp.put("utterances", utterances);
        JSONObject task = new JSONObject();
        String id = String.valueOf(taskIds.incrementAndGet());
        task.put("taskId", id);
        task.put("resp", resp);
        if (roles) {
            JSONArray roleList = new JSONArray();
            for (int speaker = 1; speaker <= Math.min(2, n); speaker++) {
                JSONObject role = new JSONObject();
                role.put("roleId", String.valueOf(speaker));
                role.put("roleName", "角色" + speaker);
                role.put("startTime", (speaker - 1) * SEGMENT_MS);
                role.put("endTime", Math.min(ms, speaker * SEGMENT_MS));
                roleList.add(role);
            }
            task.put("roleList", roleList);
        }
        tasks.put(id, task);
        return task;
    }

    private JSONObject task(String id) throws AppServer.Fail {
        JSONObject task = id == null ? null : tasks.get(id);
        if (task == null) {
            throw new AppServer.Fail(500, "no such task");
        }
        return task;
    }

    private static JSONObject result(JSONObject task) {
        JSONObject result = new JSONObject();
        result.put("resp", task.get("resp"));
        return result;
    }

    /** UploadConvertBean: taskId, points left, the recognition result and the roles. */
    private static JSONObject answer(AppServer.Account account, JSONObject task) {
        JSONObject answer = new JSONObject();
        answer.put("taskId", task.get("taskId"));
        answer.put("pointSurplusNum", account.recharge.getIntValue("foreverPoint") + account.recharge.getIntValue("tempPoint"));
        answer.put("result", result(task));
        answer.put("roleList", task.get("roleList"));
        return answer;
    }

    /**
     * Scene config of an uploaded video: one scene per SEGMENT_MS of it (or per fragment sent),
     * with moves, scales and speeds (1.01 to 1.11, as the app's own scene config) that follow the
     * scene's number.
     */
    private Object scenes(AppServer.Call call) throws Exception {
        call.user();
        JSONObject request = call.json();
        String url = request.getString("videoPath");
        String name = url == null ? null : url.substring(url.lastIndexOf('/') + 1);
        Path file = name == null ? null : server.uploads.resolve(name);
        if (file == null || !Files.isRegularFile(file)) {
            throw new AppServer.Fail(500, "no such video");
        }
        List<long[]> ranges = new ArrayList<>();
        JSONArray fragments = request.getJSONArray("videoCommonFragments");
        if (fragments != null && !fragments.isEmpty()) {
            for (int i = 0; i < fragments.size(); i++) {
                JSONObject f = fragments.getJSONObject(i);
                ranges.add(new long[]{f.getLongValue("startDuration"), f.getLongValue("endDuration")});
            }
        } else {
            long ms = durationMs(file);
            for (long start = 0; start < ms; start += SEGMENT_MS) {
                ranges.add(new long[]{start, Math.min(ms, start + SEGMENT_MS)});
            }
        }
        JSONArray scene = new JSONArray();
        for (int i = 0; i < ranges.size(); i++) {
            JSONObject s = new JSONObject();
            s.put("scnenNum", i + 1);
            s.put("startDuration", ranges.get(i)[0]);
            s.put("endDuration", ranges.get(i)[1]);
            s.put("lrMove", (i % 3 - 1) * 0.02f);
            s.put("udMove", ((i + 1) % 3 - 1) * 0.02f);
            s.put("scale", 1.0f + 0.05f * (i % 2));
            s.put("flip", i % 2);
            s.put("videoPts", 1.01f + 0.02f * (i % 6));
            scene.add(s);
        }
        JSONObject transition = new JSONObject();
        transition.put("coverDuration", 0.5f);
        transition.put("framePercent", 0.1f);
        JSONObject randomSet = new JSONObject();
        randomSet.put("lightMax", 0.1f);
        randomSet.put("contrastMax", 0.1f);
        randomSet.put("saturationMax", 0.1f);
        randomSet.put("colorToneMax", 0.1f);
        JSONObject global = new JSONObject();
        global.put("transition", transition);
        global.put("randomSet", randomSet);
        JSONObject config = new JSONObject();
        config.put("scene", scene);
        config.put("globleConfig", global);
        return config;
    }

    /** Text rewriting: each text comes back with its clauses in reverse order, ending with "。". */
    private Object rewrite(AppServer.Call call) throws Exception {
        call.user();
        JSONArray texts = JSON.parseArray(call.json().getString("text"));
        JSONArray answer = new JSONArray();
        for (int i = 0; texts != null && i < texts.size(); i++) {
            JSONObject t = texts.getJSONObject(i);
            String[] clauses = String.valueOf(t.getString("text")).split("[，,。]");
            StringBuilder text = new StringBuilder();
            for (int c = clauses.length - 1; c >= 0; c--) {
                if (!clauses[c].isEmpty()) {
                    text.append(text.length() > 0 ? "，" : "").append(clauses[c]);
                }
            }
            JSONObject r = new JSONObject();
            r.put("descId", t.getIntValue("descId"));
            r.put("aiTextIndex", t.getLongValue("aiTextIndex"));
            r.put("text", text.length() > 0 ? text + "。" : "");
            answer.add(r);
        }
        return answer;
    }

    /** Narration of the chosen roles: one narration per utterance of those roles, from its text. */
    private Object narrate(AppServer.Call call) throws Exception {
        call.user();
        JSONObject request = call.json();
        JSONObject task = task(request.getString("task_id"));
        Map<String, String> names = new HashMap<>();
        JSONArray roles = request.getJSONArray("roleList");
        for (int i = 0; roles != null && i < roles.size(); i++) {
            names.put(roles.getJSONObject(i).getString("roleId"), roles.getJSONObject(i).getString("roleName"));
        }
        JSONArray narrates = new JSONArray();
        JSONArray utterances = task.getJSONObject("resp").getJSONArray("utterances");
        for (int i = 0; i < utterances.size(); i++) {
            JSONObject u = utterances.getJSONObject(i);
            JSONObject additions = u.getJSONObject("additions");
            String speaker = additions == null ? null : additions.getString("speaker");
            if (speaker == null || !names.containsKey(speaker)) {
                continue;
            }
            JSONObject sentence = new JSONObject();
            sentence.put("sentence", names.get(speaker) + "说：" + u.getString("text"));
            sentence.put("startTime", u.getLongValue("start_time"));
            sentence.put("endTime", u.getLongValue("end_time"));
            JSONObject narrate = new JSONObject();
            narrate.put("startTime", u.getLongValue("start_time"));
            narrate.put("endTime", u.getLongValue("end_time"));
            JSONArray sentences = new JSONArray();
            sentences.add(sentence);
            narrate.put("sentenceInfoList", sentences);
            narrates.add(narrate);
        }
        JSONObject answer = new JSONObject();
        answer.put("narrateList", narrates);
        return answer;
    }

    /** The parts of a multipart body: text parts as strings, the "file" part saved to uploads. */
    private Map<String, Object> multipart(AppServer.Call call) throws IOException {
        Map<String, Object> parts = new HashMap<>();
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2;
            String name = field(headers, "name");
            String fileName = field(headers, "filename");
            if (name != null && fileName != null) {
                Path file = server.uploads.resolve(taskIds.incrementAndGet() + "-" + fileName.replaceAll("[^\\w.-]", "_"));
                Files.write(file, java.util.Arrays.copyOfRange(body, dataStart, dataEnd));
                parts.put(name, file);
            } else if (name != null) {
                parts.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
            }
            start = next;
        }
        return parts;
    }

    private static String field(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static boolean isWav(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            byte[] head = new byte[12];
            return in.read(head) == 12 && new String(head, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")
                    && new String(head, 8, 4, StandardCharsets.ISO_8859_1).equals("WAVE");
        }
    }

    /** The length in ms from the file's header: a WAV's data size over its byte rate, an mp4's mvhd. */
    static long durationMs(Path file) throws IOException {
        byte[] b = Files.readAllBytes(file);
        java.nio.ByteBuffer le = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        if (isWav(file)) {
            int byteRate = le.getInt(28);
            for (int pos = 12; pos + 8 <= b.length; ) {
                String id = new String(b, pos, 4, StandardCharsets.ISO_8859_1);
                int size = le.getInt(pos + 4);
                if (id.equals("data")) {
                    return byteRate > 0 ? size * 1000L / byteRate : 0;
                }
                pos += 8 + size;
            }
            return 0;
        }
        int at = indexOf(b, "mvhd".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (at < 0) {
            return 0;
        }
        try (DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(b, at + 4, 40))) {
            int version = in.readUnsignedByte();
            in.skipBytes(3);
            if (version == 1) {
                in.skipBytes(16);
                long scale = in.readInt() & 0xffffffffL;
                return scale > 0 ? in.readLong() * 1000 / scale : 0;
            }
            in.skipBytes(8);
            long scale = in.readInt() & 0xffffffffL;
            return scale > 0 ? (in.readInt() & 0xffffffffL) * 1000 / scale : 0;
        }
    }
}
