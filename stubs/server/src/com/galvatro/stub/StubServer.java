/*
 * Stand-in for the app's backend (users, content, playlists, downloads, payments), which is not
 * available here. It loads stubs/server/seed.json, answers every RestClient call from that store
 * and serves a placeholder image and a short WAV for the content's media. Payments are a billing
 * service: they answer unpaid unless a test's own call switches acceptance on.
 *
 * Start: mvn -q test-compile exec:java  (listens on 127.0.0.1, port of the app's base_url: 8089)
 */
package com.galvatro.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StubServer {
    private static final int PAGE_SIZE = 4;
    private static HttpServer server;
    private static String base;
    private static JsonObject store;
    private static final Set<String> sessions = new HashSet<>();
    private static final List<Map<String, String>> downloads = new ArrayList<>();
    private static final List<Map<String, String>> pings = new ArrayList<>();
    private static final List<String> media = new ArrayList<>();
    private static final Set<String> tokens = new HashSet<>();
    private static final Set<String> failing = new HashSet<>();
    private static final Set<String> dropping = new HashSet<>();
    private static boolean acceptPayments;
    private static int nextId = 100;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in backend on " + base);
    }

    /** Starts once per JVM on 127.0.0.1:port and loads the seed. */
    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            base = "http://127.0.0.1:" + port + "/";
        }
        reset();
    }

    /** Reloads the seed and forgets sessions, downloads, pings and payment acceptance. */
    public static synchronized void reset() throws IOException {
        store = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement user : store.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            u.addProperty("subscription_id", "");
            u.addProperty("subscription_date_from", "");
            u.addProperty("subscription_date_to", "");
            u.addProperty("expired", false);
        }
        sessions.clear();
        downloads.clear();
        pings.clear();
        media.clear();
        tokens.clear();
        failing.clear();
        dropping.clear();
        acceptPayments = false;
    }

    /** The billing switch; only a test's own call turns it on. */
    public static synchronized void acceptPayments(boolean accept) {
        acceptPayments = accept;
    }

    /** Makes just these calls answer with an HTTP error, as a failing backend would; only a test's own call sets it. */
    public static synchronized void failCalls(String... paths) {
        failing.clear();
        failing.addAll(Arrays.asList(paths));
    }

    /** Makes just these calls end without an answer, as a lost connection would. */
    public static synchronized void dropCalls(String... paths) {
        dropping.clear();
        dropping.addAll(Arrays.asList(paths));
    }

    public static synchronized JsonObject user(String email) {
        return find("users", u -> u.get("email").getAsString().equals(email));
    }

    public static synchronized void setAppVersion(String version, String notes) {
        store.getAsJsonObject("app").addProperty("andversion", version);
        store.getAsJsonObject("app").addProperty("release_notes", notes);
    }

    public static synchronized List<Map<String, String>> downloads() {
        return new ArrayList<>(downloads);
    }

    public static synchronized List<Map<String, String>> pings() {
        return new ArrayList<>(pings);
    }

    /** The media paths asked for, oldest first. */
    public static synchronized List<String> media() {
        return new ArrayList<>(media);
    }

    public static synchronized boolean loggedIn(String userId) {
        return sessions.contains(userId);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        synchronized (StubServer.class) {
            if (dropping.contains(path)) {
                exchange.close();
                return;
            }
        }
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body;
        boolean failed = false;
        String type = "application/json";
        if (path.startsWith("media/")) {
            synchronized (StubServer.class) {
                media.add(path);
            }
            body = path.endsWith(".png") ? Media.png() : Media.wav();
            type = path.endsWith(".png") ? "image/png" : "audio/wav";
        } else if (path.startsWith("pages/")) {
            body = page(path.substring(6), params).getBytes(StandardCharsets.UTF_8);
            type = "text/html";
        } else {
            JsonObject answer;
            synchronized (StubServer.class) {
                failed = failing.contains(path);
                answer = failed ? fail("The server could not do that.") : answer(path, params);
            }
            body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(failed ? 500 : body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static JsonObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "apilogin": return login(p);
            case "apiLogout": return sessions.remove(p.get("user_id")) ? ok("Logged out") : fail("You are not logged in.");
            case "apiForgotpassword": {
                JsonObject user = user(p.getOrDefault("email", ""));
                if (user == null) return fail("No account uses that email address.");
                user.addProperty("reset_requested", true);
                return ok("A reset link has been sent to " + p.get("email"));
            }
            case "apiChangePassword": {
                JsonObject user = byId("users", "user_id", p.get("user_id"));
                if (user == null || !user.get("password").getAsString().equals(p.get("old_password"))) return fail("The current password is wrong.");
                if (p.getOrDefault("new_password", "").isEmpty()) return fail("Please choose a new password.");
                user.addProperty("password", p.get("new_password"));
                return ok("Your password has been changed.");
            }
            case "apiLandingData": return landing(p);
            case "apiSearch": return search(p);
            case "apiAllSermons": return list("data", sermons(p), p);
            case "apiAllTeachings": return list("sunday_schools_data", content("sunday_schools", p, s -> true), p);
            case "apiAllSingings": return list("signings_data", content("singings", p, s -> !p.containsKey("meeting_id") || s.get("meeting_id").getAsString().equals(p.get("meeting_id"))), p);
            case "apiAllPodcasts": return list("podcasts_data", content("podcasts", p, s -> true), p);
            case "apiSingingDetail": {
                JsonObject singing = byId("singings", "id", p.get("singing_id"));
                if (singing == null) return fail("No such album.");
                JsonObject answer = ok(null);
                answer.add("signing_data", expand("singings", singing));
                return answer;
            }
            case "apiLiveStreams": return list("streams_data", content("live", p, s -> true), p);
            case "apiRadioStreams": return list("streams_data", content("radio", p, s -> true), p);
            case "apiPlaylist": return playlists(p);
            case "apiAddPlaylist": {
                if (byId("users", "user_id", p.get("user_id")) == null) return fail("Unknown user.");
                if (p.getOrDefault("playlist_name", "").trim().isEmpty()) return fail("Please name the playlist.");
                JsonObject playlist = new JsonObject();
                playlist.addProperty("id", String.valueOf(++nextId));
                playlist.addProperty("user_id", p.get("user_id"));
                playlist.addProperty("playlist_name", p.get("playlist_name").trim());
                playlist.addProperty("date_of_creation", p.getOrDefault("date_of_creation", ""));
                playlist.add("items", new JsonArray());
                store.getAsJsonArray("playlists").add(playlist);
                JsonObject answer = ok("Playlist created.");
                answer.addProperty("playlists_id", playlist.get("id").getAsString());
                return answer;
            }
            case "apiAddPlayListItem": {
                JsonObject playlist = byId("playlists", "id", p.get("playlist_id"));
                if (playlist == null) return fail("No such playlist.");
                JsonObject item = new JsonObject();
                item.addProperty("id", String.valueOf(++nextId));
                for (String key : new String[]{"title", "url", "cover_picture", "artists", "audio_duration"}) {
                    item.addProperty(key, p.getOrDefault(key, ""));
                }
                playlist.getAsJsonArray("items").add(item);
                return ok("Added to " + playlist.get("playlist_name").getAsString());
            }
            case "apiAllPlayListContent": {
                JsonObject playlist = byId("playlists", "id", p.get("playlist_id"));
                if (playlist == null) return fail("No such playlist.");
                JsonObject answer = ok(null);
                answer.add("playlists_content_data", items(playlist));
                return answer;
            }
            case "apiDeletePlaylistcontent": {
                for (JsonElement playlist : store.getAsJsonArray("playlists")) {
                    JsonArray items = playlist.getAsJsonObject().getAsJsonArray("items");
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getAsJsonObject().has("title") && items.get(i).getAsJsonObject().get("id").getAsString().equals(p.get("playlist_content_id"))) {
                            items.remove(i);
                            return ok("Removed.");
                        }
                    }
                }
                return fail("No such item.");
            }
            case "renamePlaylist": {
                JsonObject playlist = byId("playlists", "id", p.get("playlist_id"));
                if (playlist == null) return fail("No such playlist.");
                if (p.getOrDefault("playlist_name", "").trim().isEmpty()) return fail("Please name the playlist.");
                playlist.addProperty("playlist_name", p.get("playlist_name").trim());
                return ok("Playlist renamed.");
            }
            case "deletePlaylist": {
                JsonObject playlist = byId("playlists", "id", p.get("playlist_id"));
                if (playlist == null) return fail("No such playlist.");
                store.getAsJsonArray("playlists").remove(playlist);
                return ok("Playlist deleted.");
            }
            case "apiAllLocationdata": {
                JsonObject answer = ok(null);
                JsonArray data = new JsonArray();
                store.getAsJsonArray("locations").forEach(l -> data.add(location(l.getAsJsonObject().get("id").getAsString())));
                answer.add("data", data);
                return answer;
            }
            case "apiAllSermonMeetingsByLocation": return meetings("sermons", p, true);
            case "apiAllSingMeetingByLocation": return meetings("singings", p, false);
            case "apiAllmembersbytype": {
                List<JsonObject> sermons = content("sermons", p, s -> true);
                JsonArray data = new JsonArray();
                for (JsonElement a : store.getAsJsonArray("artists")) {
                    String id = a.getAsJsonObject().get("id").getAsString();
                    if (a.getAsJsonObject().get("artist_type").getAsString().equals(p.get("member_type"))
                            && sermons.stream().anyMatch(s -> Arrays.asList(s.get("artist_list").getAsString().split(",")).contains(id))) {
                        data.add(artist(id));
                    }
                }
                JsonObject answer = ok(null);
                answer.add("data", data);
                return answer;
            }
            case "apiDownloadInput": {
                if (byId("users", "user_id", p.get("user_id")) == null) return fail("Unknown user.");
                if (p.get("listing_type") == null || p.get("source_id") == null) return fail("Missing listing.");
                downloads.add(p);
                return ok("Download recorded.");
            }
            case "apiCreateCardToken": {
                if (!acceptPayments) return fail("Payment declined: no payment was taken.");
                String card = p.getOrDefault("card_number", "");
                if (!card.matches("\\d{13,19}") || !p.getOrDefault("cvc", "").matches("\\d{3,4}")) return fail("Your card was declined.");
                String token = "tok_" + (++nextId);
                tokens.add(token);
                JsonObject answer = ok(null);
                answer.addProperty("token", token);
                return answer;
            }
            case "apiCreateSubscription": {
                JsonObject user = byId("users", "user_id", p.getOrDefault("user_id", p.get("fam_user_id")));
                if (!acceptPayments || !tokens.remove(p.get("token")) || user == null) return fail("No payment was taken.");
                String plan = p.getOrDefault("subscription_type", "");
                LocalDate today = LocalDate.now();
                user.addProperty("subscription_id", "sub_" + (++nextId));
                user.addProperty("subscription_date_from", today.toString());
                user.addProperty("subscription_date_to", (plan.contains("monthly") ? today.plusMonths(1) : today.plusYears(1)).toString());
                user.addProperty("expired", false);
                JsonObject answer = ok("Subscribed to " + plan);
                for (String key : new String[]{"subscription_id", "subscription_date_from", "subscription_date_to"}) {
                    answer.add(key, user.get(key));
                }
                return answer;
            }
            case "apiUserDonate": {
                if (!acceptPayments || !tokens.remove(p.get("token"))) return fail("No payment was taken.");
                return ok("Thank you for your donation of $" + p.get("amount") + ".");
            }
            case "pingFakeApi":
                pings.add(p);
                return ok(null);
            default:
                return fail("Unknown call " + path);
        }
    }

    private static JsonObject login(Map<String, String> p) {
        JsonObject user = user(p.getOrDefault("email", ""));
        if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
            return fail("Incorrect email or password.");
        }
        if (p.containsKey("code")) {
            if (!user.get("code").getAsString().equals(p.get("code"))) return fail("Invalid verification code.");
            user.addProperty("verified", true);
        }
        sessions.add(user.get("user_id").getAsString());
        JsonObject data = user.deepCopy();
        data.remove("password");
        data.remove("code");
        data.add("andversion", store.getAsJsonObject("app").get("andversion"));
        data.add("release_notes", store.getAsJsonObject("app").get("release_notes"));
        String to = user.get("subscription_date_to").getAsString();
        data.addProperty("expired", to.isEmpty() || LocalDate.parse(to).isBefore(LocalDate.now()));
        JsonObject answer = ok("Welcome back!");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject landing(Map<String, String> p) {
        JsonObject answer = ok(null);
        JsonArray featured = new JsonArray();
        for (JsonElement f : store.getAsJsonArray("featured")) {
            String kind = kindOf(f.getAsJsonObject().get("listing_type").getAsString());
            JsonObject item = byId(kind, "id", f.getAsJsonObject().get("id").getAsString());
            if (languages(p).contains(item.get("language_id").getAsString())) {
                JsonObject entry = expand(kind, item);
                entry.add("listing_type", f.getAsJsonObject().get("listing_type"));
                featured.add(entry);
            }
        }
        answer.add("featured_data", featured);
        answer.add("sermons_data", array(sermons(p)));
        answer.add("sunday_schools_data", array(content("sunday_schools", p, s -> true)));
        answer.add("signings_data", array(content("singings", p, s -> true)));
        answer.add("podcasts_data", array(content("podcasts", p, s -> true)));
        answer.add("playlists_data", p.containsKey("user_id") ? playlists(p).get("playlists_data") : new JsonArray());
        return answer;
    }

    private static JsonObject search(Map<String, String> p) {
        String keyword = p.getOrDefault("keyword", "").toLowerCase();
        Predicate<JsonObject> matches = s -> !keyword.isEmpty() && s.get("title").getAsString().toLowerCase().contains(keyword);
        JsonObject answer = ok(null);
        answer.add("featured_data", new JsonArray());
        answer.add("sermons_data", array(content("sermons", p, matches)));
        answer.add("sunday_schools_data", array(content("sunday_schools", p, matches)));
        answer.add("signings_data", array(content("singings", p, matches)));
        answer.add("podcasts_data", array(content("podcasts", p, matches)));
        JsonArray tracks = new JsonArray();
        for (JsonObject singing : content("singings", p, s -> true)) {
            for (JsonElement t : singing.getAsJsonArray("tracks")) {
                if (!keyword.isEmpty() && t.getAsJsonObject().get("track_title").getAsString().toLowerCase().contains(keyword)) {
                    tracks.add(t);
                }
            }
        }
        answer.add("tracks_data", tracks);
        answer.add("playlists_data", new JsonArray());
        return answer;
    }

    private static List<JsonObject> sermons(Map<String, String> p) {
        return content("sermons", p, s -> (!p.containsKey("artist_id") || s.getAsJsonArray("artists").contains(new Gson().toJsonTree(p.get("artist_id"))))
                && (!p.containsKey("meeting_id") || s.get("meeting_id").getAsString().equals(p.get("meeting_id")))
                && (!p.containsKey("message_date") || s.get("message_date").getAsString().equals(p.get("message_date"))
                    && s.get("location_id").getAsString().equals(p.get("location_id"))));
    }

    private static JsonObject meetings(String kind, Map<String, String> p, boolean withDates) {
        List<JsonObject> items = content(kind, p, s -> s.get("location_id").getAsString().equals(p.get("location_id")));
        JsonArray meetings = new JsonArray();
        for (JsonElement m : store.getAsJsonArray("meetings")) {
            String id = m.getAsJsonObject().get("id").getAsString();
            if (items.stream().anyMatch(s -> s.get("meeting_id").getAsString().equals(id))) {
                meetings.add(meeting(id));
            }
        }
        JsonArray dates = new JsonArray();
        if (withDates) {
            items.stream().map(s -> s.get("message_date").getAsString()).distinct().forEach(dates::add);
        }
        JsonObject answer = ok(null);
        answer.add("meetings", meetings);
        answer.add("message_dates", dates);
        return answer;
    }

    private static JsonObject playlists(Map<String, String> p) {
        JsonArray data = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("playlists")) {
            JsonObject playlist = e.getAsJsonObject();
            String owner = playlist.get("user_id").getAsString();
            if (owner.equals(p.get("user_id")) || owner.equals("1") && "1".equals(p.get("generated_playlist_id"))) {
                JsonObject entry = playlist.deepCopy();
                JsonArray items = items(playlist);
                entry.remove("items");
                entry.addProperty("img", items.size() > 0 ? items.get(0).getAsJsonObject().get("cover_picture").getAsString() : base + "media/playlist.png");
                entry.addProperty("audio_duration", String.valueOf(items.size()));
                data.add(entry);
            }
        }
        JsonObject answer = ok(null);
        answer.add("playlists_data", data);
        return answer;
    }

    /** A playlist's items; the generated one refers to content, the users' ones hold what was added. */
    private static JsonArray items(JsonObject playlist) {
        JsonArray items = new JsonArray();
        for (JsonElement e : playlist.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject entry = new JsonObject();
            if (item.has("kind")) {
                JsonObject content = expand(item.get("kind").getAsString(), byId(item.get("kind").getAsString(), "id", item.get("id").getAsString()));
                entry.add("id", item.get("id"));
                entry.add("title", content.get("title"));
                entry.add("url", content.get("flac_url"));
                entry.add("cover_picture", content.get("image"));
                entry.add("artists", content.get("artist_list"));
                entry.add("audio_duration", content.get("audio_duration"));
            } else {
                entry = item.deepCopy();
            }
            entry.add("playlist_id", playlist.get("id"));
            JsonArray artists = new JsonArray();
            for (String id : entry.get("artists").getAsString().split(",")) {
                if (byId("artists", "id", id) != null) artists.add(artist(id));
            }
            entry.add("artist_list", artists);
            items.add(entry);
        }
        return items;
    }

    private static JsonObject list(String key, List<JsonObject> items, Map<String, String> p) {
        if (p.containsKey("page")) {
            int page = Integer.parseInt(p.get("page"));
            items = items.subList(Math.min(items.size(), (page - 1) * PAGE_SIZE), Math.min(items.size(), page * PAGE_SIZE));
        }
        JsonObject answer = ok(null);
        answer.add(key, array(items));
        return answer;
    }

    /** Items of a kind in the requested languages, sorted by date when asked ("2": newest first), expanded. */
    private static List<JsonObject> content(String kind, Map<String, String> p, Predicate<JsonObject> filter) {
        Set<String> languages = languages(p);
        Comparator<JsonObject> byDate = Comparator.comparing(s -> date(s));
        return store.getAsJsonArray(kind).asList().stream().map(JsonElement::getAsJsonObject)
                .filter(s -> languages.contains(s.get("language_id").getAsString())).filter(filter)
                .sorted(!p.containsKey("sort") ? (a, b) -> 0 : "1".equals(p.get("sort")) ? byDate : byDate.reversed())
                .map(s -> expand(kind, s)).collect(Collectors.toList());
    }

    private static Set<String> languages(Map<String, String> p) {
        return new HashSet<>(Arrays.asList(p.getOrDefault("lang", "1").split(",")));
    }

    private static String date(JsonObject s) {
        for (String key : new String[]{"message_date", "meeting_date", "date"}) {
            if (s.has(key)) return s.get(key).getAsString();
        }
        return s.get("id").getAsString();
    }

    /** The JSON shape the app reads for one item of a kind. */
    private static JsonObject expand(String kind, JsonObject s) {
        JsonObject out = s.deepCopy();
        String id = s.get("id").getAsString();
        String language = store.getAsJsonObject("languages").get(s.get("language_id").getAsString()).getAsString();
        out.addProperty("language", language);
        out.addProperty("primary_language_id", s.get("language_id").getAsString());
        out.addProperty("create_date", date(s));
        out.addProperty("image", base + "media/" + kind + "-" + id + ".png");
        if (kind.equals("live") || kind.equals("radio")) {
            out.addProperty("url", base + "media/" + kind + "-" + id + ".wav");
            return out;
        }
        JsonArray artists = new JsonArray();
        s.getAsJsonArray("artists").forEach(a -> artists.add(artist(a.getAsString())));
        out.add("artists", artists);
        out.addProperty("artist_list", s.getAsJsonArray("artists").asList().stream().map(JsonElement::getAsString).collect(Collectors.joining(",")));
        if (kind.equals("singings")) {
            JsonArray tracks = new JsonArray();
            for (JsonElement t : s.getAsJsonArray("tracks")) {
                JsonObject track = t.getAsJsonObject().deepCopy();
                String trackId = track.get("id").getAsString();
                track.addProperty("cover_picture", out.get("image").getAsString());
                track.addProperty("album_title", s.get("title").getAsString());
                track.addProperty("singing_id", id);
                track.add("language_id", s.get("language_id"));
                track.addProperty("language", language);
                track.add("location_id", s.get("location_id"));
                track.add("location", location(s.get("location_id").getAsString()).get("name"));
                track.addProperty("audio_duration", "00:00:03");
                track.addProperty("flac_url", base + "media/track-" + trackId + "-flac.wav");
                track.addProperty("ogg_url", base + "media/track-" + trackId + "-ogg.wav");
                tracks.add(track);
            }
            out.add("tracks", tracks);
            return out;
        }
        out.addProperty("audio_duration", "00:00:03");
        out.addProperty("flac_url", base + "media/" + kind + "-" + id + "-flac.wav");
        out.addProperty("ogg_url", base + "media/" + kind + "-" + id + "-ogg.wav");
        if (s.has("location_id")) {
            JsonArray locations = new JsonArray();
            locations.add(location(s.get("location_id").getAsString()));
            out.add("location", locations);
            out.addProperty("meeting_date", s.get("message_date").getAsString());
            out.addProperty("translated", "0");
            out.addProperty("description", s.get("title").getAsString() + ", " + locations.get(0).getAsJsonObject().get("name").getAsString());
            if (!s.get("meeting_id").getAsString().isEmpty()) out.add("meeting", meeting(s.get("meeting_id").getAsString()));
        }
        return out;
    }

    private static JsonObject artist(String id) {
        JsonObject artist = byId("artists", "id", id).deepCopy();
        artist.addProperty("image", base + "media/artist-" + id + ".png");
        return artist;
    }

    private static JsonObject location(String id) {
        JsonObject location = byId("locations", "id", id).deepCopy();
        location.addProperty("image", base + "media/location-" + id + ".png");
        return location;
    }

    private static JsonObject meeting(String id) {
        JsonObject meeting = byId("meetings", "id", id).deepCopy();
        meeting.addProperty("image", base + "media/meeting-" + id + ".png");
        meeting.add("create_date", meeting.get("meeting_date"));
        return meeting;
    }

    private static String kindOf(String listingType) {
        switch (listingType.toLowerCase()) {
            case "sermon": return "sermons";
            case "sunday_school": return "sunday_schools";
            case "podcast": return "podcasts";
            case "singing_album": return "singings";
            case "live_stream": return "live";
            default: return "radio";
        }
    }

    private static String page(String name, Map<String, String> p) {
        String text = "Gospel Trumpet: " + name;
        JsonObject user = byId("users", "user_id", p.get("user_id"));
        if (name.equals("subscription") && user != null) {
            text = user.get("email").getAsString() + ": subscription " + user.get("subscription_id").getAsString()
                    + " from " + user.get("subscription_date_from").getAsString() + " to " + user.get("subscription_date_to").getAsString();
        }
        return "<html><body><h1>" + text + "</h1></body></html>";
    }

    private static JsonObject byId(String collection, String key, String id) {
        return find(collection, o -> o.get(key).getAsString().equals(id));
    }

    private static JsonObject find(String collection, Predicate<JsonObject> test) {
        for (JsonElement e : store.getAsJsonArray(collection)) {
            if (test.test(e.getAsJsonObject())) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static JsonObject ok(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        if (message != null) answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("message", message);
        return answer;
    }

    /** The media the content points at: a placeholder picture and three seconds of tone. */
    static class Media {
        static byte[] wav() {
            int rate = 8000, samples = rate * 3;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeAscii(out, "RIFF"); writeInt(out, 36 + samples * 2, 4); writeAscii(out, "WAVEfmt ");
            writeInt(out, 16, 4); writeInt(out, 1, 2); writeInt(out, 1, 2); writeInt(out, rate, 4); writeInt(out, rate * 2, 4);
            writeInt(out, 2, 2); writeInt(out, 16, 2); writeAscii(out, "data"); writeInt(out, samples * 2, 4);
            for (int i = 0; i < samples; i++) {
                writeInt(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
            }
            return out.toByteArray();
        }

        static byte[] png() {
            // an 8x8 gold square
            return java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mM4sdAKK2IYWhIAEa9owURWnpMAAAAASUVORK5CYII=");
        }

        private static void writeAscii(ByteArrayOutputStream out, String s) {
            out.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
        }

        private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
            for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 0xff);
        }
    }
}
