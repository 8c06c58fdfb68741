package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The backend stand-in's hand-written data file (data.json beside this class): channels, news, videos,
 * images, campaign pop-ups and the app's start-up settings. Read-only; what requests change lives in
 * ServerState.
 */
public class Data {

    final JsonObject root;

    private Data(JsonObject root) {
        this.root = root;
    }

    static Data load() throws IOException {
        InputStream in = Data.class.getResourceAsStream("/server/data.json");
        if (in == null) {
            File file = new File(System.getProperty("user.dir"), "stubs/server/data.json");
            in = Files.newInputStream(file.toPath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Data(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public JsonObject object(String name) {
        return root.getAsJsonObject(name).deepCopy();
    }

    public JsonArray array(String name) {
        return root.getAsJsonArray(name).deepCopy();
    }

    /** The news item (article, video or gallery) with this id, or null. */
    public JsonObject news(String id) {
        for (JsonElement e : root.getAsJsonArray("news")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("articleId").getAsString().equals(id)) {
                return o.deepCopy();
            }
        }
        return null;
    }
}
