// Stand-in for the four online translation services that MainActivity calls
// (translate.google.com, clients5.google.com, translate.googleapis.com, mymemory.translated.net),
// which these machines cannot reach. A small HTTP server on 127.0.0.1 that answers each endpoint
// in the reply format its fetch method parses, translating German and Punjabi both ways from the
// word list words.tsv beside it: the whole phrase first, else word by word, keeping unknown words.
// Where it knows none of the words it answers with an empty translation, so the app's chain falls
// through to its next source. Point the AppState host fields at url().
package translation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TranslationServer {
    private final Map<String, List<String>> germanToPunjabi = new HashMap<>();
    private final Map<String, List<String>> punjabiToGerman = new HashMap<>();
    private final HttpServer server;

    public TranslationServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs", "translation", "words.tsv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || !line.contains("\t")) {
                continue;
            }
            String[] columns = line.split("\t", 2);
            String german = columns[0];
            List<String> punjabi = Arrays.asList(columns[1].split("\\|"));
            germanToPunjabi.put(key(german), punjabi);
            for (String word : punjabi) {
                punjabiToGerman.computeIfAbsent(key(word), k -> new ArrayList<>()).add(german);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // translate.google.com (client=at, text=) and clients5.google.com (client=dict-chrome-ex, q=)
        serve("/translate_a/t", params -> {
            String text = params.containsKey("text") ? params.get("text") : params.get("q");
            List<String> found = translate(text, params.get("sl"), params.get("tl"));
            JSONObject reply = new JSONObject();
            JSONArray sentences = new JSONArray();
            if (!found.isEmpty()) {
                sentences.put(new JSONObject().put("trans", found.get(0)).put("orig", text));
            }
            reply.put("sentences", sentences);
            if (found.size() > 1) {
                reply.put("dict", new JSONArray().put(new JSONObject().put("terms", new JSONArray(found))));
            }
            return reply.toString();
        });
        // translate.googleapis.com: [[["translation","original",null,null,1]],null,"sl"]
        serve("/translate_a/single", params -> {
            List<String> found = translate(params.get("q"), params.get("sl"), params.get("tl"));
            JSONArray segment = new JSONArray().put(found.isEmpty() ? "" : found.get(0)).put(params.get("q")).put(JSONObject.NULL).put(JSONObject.NULL).put(1);
            // One segment covers the whole text; Google's endpoint splits longer text into one
            // segment per sentence.
            return new JSONArray().put(new JSONArray().put(segment)).put(JSONObject.NULL).put(params.get("sl")).toString();
        });
        // mymemory.translated.net: langpair=sl|tl
        serve("/api/get", params -> {
            String[] pair = params.getOrDefault("langpair", "|").split("\\|", 2);
            List<String> found = translate(params.get("q"), pair[0], pair[1]);
            JSONObject data = new JSONObject().put("translatedText", found.isEmpty() ? "" : found.get(0));
            // Always reports responseStatus 200, even for an empty answer or an unknown pair;
            // MyMemory reports errors such as an invalid language pair through another status.
            return new JSONObject().put("responseData", data).put("responseStatus", 200).toString();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The translation first, then the phrase's alternatives where the list has any; empty where
     * no word is known or the pair is not German and Punjabi.
     */
    List<String> translate(String text, String source, String target) {
        // Only German to Punjabi and back are served; any other pair, or missing text, gives an
        // empty answer, where the real services translate many pairs.
        Map<String, List<String>> words = "de".equals(source) && "pa".equals(target) ? germanToPunjabi
                : "pa".equals(source) && "de".equals(target) ? punjabiToGerman : null;
        if (words == null || text == null) {
            return Collections.emptyList();
        }
        if (words.containsKey(key(text))) {
            return words.get(key(text));
        }
        StringBuilder translation = new StringBuilder();
        boolean known = false;
        for (String word : text.trim().split("\\s+")) {
            List<String> found = words.get(key(word));
            known |= found != null;
            translation.append(translation.length() > 0 ? " " : "").append(found != null ? found.get(0) : word);
        }
        return known ? Collections.singletonList(translation.toString()) : Collections.emptyList();
    }

    private static String key(String text) {
        return text.trim().replaceAll("^\\p{P}+|\\p{P}+$", "").toLowerCase(Locale.ROOT);
    }

    private void serve(String path, Answer answer) {
        server.createContext(path, exchange -> {
            try {
                reply(exchange, answer.reply(params(exchange)));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    private interface Answer {
        String reply(Map<String, String> params) throws JSONException;
    }

    private static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
