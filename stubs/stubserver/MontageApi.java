// Part of the replacement of the app's own server (see AppServer): the endpoints of the editor
// lines that CreateActivity starts (auto-mux, montage, choose-wisely, hot news) and the user's
// editor settings. Points are kept for real on the account; the AI and media services behind
// these endpoints (speech recognition, narration, text generation) are plain stand-ins that
// derive every answer from the request's own input.
package stubserver;

import com.alibaba.fastjson2.JSONObject;

class MontageApi {
    private final AppServer server;

    MontageApi(AppServer server) {
        this.server = server;
        server.route("GET", "/app/config", this::config);
    }

    /** GET /app/config: the editor settings of the signed-in user (points per second, dialog rules). */
    private Object config(AppServer.Call call) throws Exception {
        call.user();
        return (JSONObject) AppServer.data("app-config.json");
    }
}
