// Stand-in for the YouTube Data API v3 servers (search, videos, playlistItems), the search-suggest server and the
// thumbnail server: a small HTTP server on loopback that computes its answers from youtube/catalog.json.
package stubs.youtube;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class YoutubeServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static String baseUrl;
    private static Catalog catalog;

    /**
     * Starts the server on 127.0.0.1 at a free port (once; later calls just return the same URL) and returns its root
     * URL, e.g. "http://127.0.0.1:PORT/". Its threads are daemons, so it never keeps the JVM alive.
     */
    public static synchronized String start() throws IOException, InterruptedException {
        if (baseUrl != null) {
            return baseUrl;
        }
        catalog = GSON.fromJson(new InputStreamReader(YoutubeServer.class.getResourceAsStream("/youtube/catalog.json"),
                StandardCharsets.UTF_8), Catalog.class);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        ThreadFactory daemons = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "youtube-stub");
                thread.setDaemon(true);
                return thread;
            }
        };
        server.setExecutor(Executors.newCachedThreadPool(daemons));
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = daemons.newThread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.start();
        starter.join();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.equals("/youtube/v3/search")) {
            sendJson(exchange, 200, search(query));
        } else if (path.equals("/youtube/v3/videos")) {
            sendJson(exchange, 200, videos(query));
        } else if (path.equals("/youtube/v3/playlistItems")) {
            Playlist playlist = catalog.playlists.get(query.get("playlistId"));
            if (playlist == null) {
                sendJson(exchange, 404, map("error", map("code", 404, "message",
                        "The playlist identified with the request's playlistId parameter cannot be found.")));
            } else {
                sendJson(exchange, 200, playlistItems(query.get("playlistId"), playlist, query));
            }
        } else if (path.equals("/complete/search")) {
            send(exchange, 200, "text/javascript; charset=UTF-8",
                    GSON.toJson(Arrays.asList(query.get("q"), suggestions(query.get("q")))).getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/vi/[^/]+/(default|mqdefault|hqdefault)\\.jpg") && video(path.split("/")[2]) != null) {
            // The stub sends PNG bytes labelled image/png even though the path ends in .jpg,
            // whereas YouTube's thumbnail server sends JPEG images.
            send(exchange, 200, "image/png", thumbnail(path.split("/")[2], path.split("/")[3]));
        } else {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** search.list: the videos whose title, channel or tags hold every word of q. */
    private static Map<String, Object> search(Map<String, String> query) {
        // The stub only filters the catalog and keeps its order, while the real search ranks
        // results by relevance. An empty q splits into one empty word, which every text contains,
        // so every video matches.
        String[] words = lower(query.containsKey("q") ? query.get("q") : "").trim().split("\\s+");
        List<Object> items = new ArrayList<>();
        for (Video video : catalog.videos) {
            String text = lower(video.title + " " + video.channel + " " + video.tags);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                items.add(withEtag(map("kind", "youtube#searchResult", "id", map("kind", "youtube#video", "videoId", video.id),
                        "snippet", map("channelId", channelId(video), "title", video.title, "description", "",
                                "thumbnails", thumbnails(video.id), "channelTitle", video.channel, "liveBroadcastContent", "none"))));
            }
        }
        return listResponse("youtube#searchListResponse", items, query);
    }

    /** videos.list: chart=mostPopular ranks the videos popular in regionCode; otherwise the given ids, in order. */
    private static Map<String, Object> videos(Map<String, String> query) {
        List<Video> found = new ArrayList<>();
        if ("mostPopular".equals(query.get("chart"))) {
            final String region = (query.containsKey("regionCode") ? query.get("regionCode") : "US").toUpperCase(Locale.ROOT);
            for (Video video : catalog.videos) {
                if (video.popular.containsKey(region)) {
                    found.add(video);
                }
            }
            Collections.sort(found, new Comparator<Video>() {
                @Override
                public int compare(Video a, Video b) {
                    return a.popular.get(region) - b.popular.get(region);
                }
            });
        } else if (query.containsKey("id")) {
            for (String id : query.get("id").split(",")) {
                if (video(id) != null) {
                    found.add(video(id));
                }
            }
        }
        String part = query.containsKey("part") ? query.get("part") : "";
        List<Object> items = new ArrayList<>();
        for (Video video : found) {
            Map<String, Object> item = map("kind", "youtube#video", "id", video.id);
            if (part.contains("snippet")) {
                // Every video gets an empty description and the fixed categoryId "10", whereas the
                // real API returns each video's own description and category.
                item.put("snippet", map("channelId", channelId(video), "title", video.title, "description", "",
                        "thumbnails", thumbnails(video.id), "channelTitle", video.channel, "tags", video.tags,
                        "categoryId", "10", "liveBroadcastContent", "none"));
            }
            if (part.contains("contentDetails")) {
                item.put("contentDetails", map("duration", video.duration, "dimension", "2d", "definition", "hd",
                        "caption", "false", "licensedContent", true, "projection", "rectangular"));
            }
            if (part.contains("statistics")) {
                // The stub derives these counts from views rather than counting anything. For
                // example, 1,000,000 views gives likeCount "5000" and commentCount "200".
                item.put("statistics", map("viewCount", String.valueOf(video.views),
                        "likeCount", String.valueOf(video.views / 200), "commentCount", String.valueOf(video.views / 5000)));
            }
            items.add(withEtag(item));
        }
        return listResponse("youtube#videoListResponse", items, query);
    }

    /** playlistItems.list: the playlist's videos with their positions. */
    private static Map<String, Object> playlistItems(String playlistId, Playlist playlist, Map<String, String> query) {
        List<Object> items = new ArrayList<>();
        for (String id : playlist.videos) {
            Video video = video(id);
            items.add(withEtag(map("kind", "youtube#playlistItem",
                    "id", Base64.getUrlEncoder().withoutPadding().encodeToString((playlistId + "." + id).getBytes(StandardCharsets.UTF_8)),
                    "snippet", map("title", video.title, "description", "", "thumbnails", thumbnails(id),
                            "channelTitle", video.channel, "playlistId", playlistId, "position", items.size(),
                            "resourceId", map("kind", "youtube#video", "videoId", id)))));
        }
        return listResponse("youtube#playlistItemListResponse", items, query);
    }

    /** Suggestions: catalog channels and title parts ("Artist - Song (Official Video)") that start with the prefix. */
    private static List<String> suggestions(String prefix) {
        Set<String> found = new LinkedHashSet<>();
        for (Video video : catalog.videos) {
            List<String> candidates = new ArrayList<>(Arrays.asList(lower(video.title).replaceAll("\\(.*?\\)", "").split(" - ")));
            candidates.add(lower(video.channel));
            for (String candidate : candidates) {
                if (candidate.trim().startsWith(lower(prefix)) && found.size() < 10) {
                    found.add(candidate.trim());
                }
            }
        }
        return new ArrayList<>(found);
    }

    /** A solid placeholder image in the video's own colour, sized like the named thumbnail. */
    private static byte[] thumbnail(String id, String name) throws IOException {
        int width = name.startsWith("hq") ? 480 : name.startsWith("mq") ? 320 : 120;
        int height = name.startsWith("mq") ? 180 : width * 3 / 4;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, id.hashCode() & 0xFFFFFF);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> thumbnails(String id) {
        return map("default", map("url", baseUrl + "vi/" + id + "/default.jpg", "width", 120, "height", 90),
                "medium", map("url", baseUrl + "vi/" + id + "/mqdefault.jpg", "width", 320, "height", 180),
                "high", map("url", baseUrl + "vi/" + id + "/hqdefault.jpg", "width", 480, "height", 360));
    }

    /**
     * The envelope of every list answer; maxResults (default 5) cuts the items. It has no pageInfo object, which
     * YoutubeRequests' Gson parse of SearchListResponse could not take.
     */
    private static Map<String, Object> listResponse(String kind, List<Object> items, Map<String, String> query) {
        int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
        // The stub sends no nextPageToken and ignores pageToken, so a client only ever sees the
        // first maxResults items, while the real API pages through the rest.
        return withEtag(map("kind", kind, "items", items.subList(0, Math.min(max, items.size()))));
    }

    private static Map<String, Object> withEtag(Map<String, Object> resource) {
        resource.put("etag", Integer.toHexString(GSON.toJson(resource).hashCode()));
        return resource;
    }

    private static String channelId(Video video) {
        return "UC" + Integer.toHexString(video.channel.hashCode());
    }

    private static Video video(String id) {
        for (Video video : catalog.videos) {
            if (video.id.equals(id)) {
                return video;
            }
        }
        return null;
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static class Catalog {
        List<Video> videos;
        Map<String, Playlist> playlists;
    }

    static class Video {
        String id;
        String title;
        String channel;
        String duration;
        List<String> tags;
        long views;
        /** Region code -> rank in that region's most-popular chart. */
        Map<String, Integer> popular;
    }

    static class Playlist {
        List<String> videos;
    }
}
