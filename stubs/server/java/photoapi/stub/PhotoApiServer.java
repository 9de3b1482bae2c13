// Stand-in for the photo API and image host that the app calls; the real servers
// (http://api.photoservice.example/PhotoApi/<method> and Keys.Domain http://api.photohost.example)
// cannot be had, so this serves the same JSON (APIResponse shape, read with Gson), pictures and
// downloads from stubs/data/photos.json and stubs/data/files/<albumId>/<file>, with votes,
// favourites and counts kept in memory. Both host names resolve to 127.0.0.1 through
// stubs/hosts (-Djdk.net.hosts.file), so one server on 127.0.0.1:80 answers both:
//   /PhotoApi/<method>                                   GET query or POST form parameters
//   /Resource/FileUploads/Photos/Albums/<albumId>/<file>  optional ?w=&h=&mode=crop (quality ignored)
//   /photoapi/downFile?albumId=&fileName=                 404 for a missing file
package photoapi.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class PhotoApiServer {
    static { System.setProperty("java.awt.headless", "true"); }

    private static final int PORT = 80;
    private static final String IMG_PREFIX = "/Resource/FileUploads/Photos/Albums/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static PhotoApiServer current;

    // ---- data model: field names are those of the app's models (Gson maps by field name) ----
    static final class Data { List<Cat> categories = new ArrayList<>(); List<Alb> albums = new ArrayList<>(); List<Pic> photos = new ArrayList<>(); }
    static final class Cat { int id, parentId, sortId, albumCount; String name, picture, thumb; }
    static final class Alb {
        int id, categoryId, photoCount, voteCount, starId, viewCount; String name, picture, des, thumb;
        Alb copy() { Alb a = new Alb(); a.id = id; a.categoryId = categoryId; a.photoCount = photoCount; a.voteCount = voteCount;
            a.starId = starId; a.viewCount = viewCount; a.name = name; a.picture = picture; a.des = des; a.thumb = thumb; return a; }
    }
    static final class Pic {
        int id, albumId, categoryId, catTypeId, parentId, voteCount, viewCount, downCount, nextId, prevId;
        String name, des, desLong, fileName, picture, picDes;
        List<Pic> PhotoList;
        Pic copy() { Pic p = new Pic(); p.id = id; p.albumId = albumId; p.categoryId = categoryId; p.catTypeId = catTypeId;
            p.parentId = parentId; p.voteCount = voteCount; p.viewCount = viewCount; p.downCount = downCount; p.name = name;
            p.des = des; p.desLong = desLong; p.fileName = fileName; p.picture = picture; p.picDes = picDes; return p; }
    }
    /** Same fields as the app's APIResponse (StarList/Star are never filled). */
    static final class Resp {
        Boolean Success = false, isFavorite = false, isVote = false; String errors = "";
        List<Cat> CatList; List<Alb> AlbumList; List<Pic> PhotoList; Alb Album; Pic Photo; int prevId, nextId;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final java.util.concurrent.atomic.AtomicBoolean stopped = new java.util.concurrent.atomic.AtomicBoolean();
    private final File filesDir;
    private final Data data;
    private final Map<Integer, Pic> photos = new LinkedHashMap<>();
    private final Map<Integer, Alb> albums = new LinkedHashMap<>();
    // per device (deviseNumber) sets, insertion order = order of the action
    private final Map<String, Set<Integer>> photoVotes = new HashMap<>(), photoFavs = new HashMap<>(),
            albumVotes = new HashMap<>(), albumFavs = new HashMap<>();

    // ---- public API ----
    /**
     * Loads dataJson and serves pictures/downloads from filesDir (files/<albumId>/<file>) on port 80
     * of the address the app's host names resolve to (127.0.0.1 through stubs/hosts); a server
     * started earlier by this class is stopped first.
     */
    public static synchronized PhotoApiServer start(File dataJson, File filesDir) throws IOException {
        if (current != null) current.stop();
        current = new PhotoApiServer(dataJson, filesDir);
        return current;
    }

    /** Uses stubs/data/photos.json and stubs/data/files under System.getProperty("user.dir"). */
    public static PhotoApiServer startDefault() throws IOException {
        File data = new File(System.getProperty("user.dir"), "stubs/data");
        return start(new File(data, "photos.json"), new File(data, "files"));
    }

    /** Stops at once (stop(0)) and frees the port; safe to call twice. */
    public void stop() {
        if (!stopped.compareAndSet(false, true)) return;
        server.stop(0);
        executor.shutdownNow();
        synchronized (PhotoApiServer.class) { if (current == this) current = null; }
    }

    private PhotoApiServer(File dataJson, File filesDir) throws IOException {
        this.filesDir = filesDir;
        try (Reader r = Files.newBufferedReader(dataJson.toPath(), StandardCharsets.UTF_8)) { data = GSON.fromJson(r, Data.class); }
        if (data.categories == null) data.categories = new ArrayList<>();
        if (data.albums == null) data.albums = new ArrayList<>();
        if (data.photos == null) data.photos = new ArrayList<>();
        for (Alb a : data.albums) albums.put(a.id, a);
        for (Pic p : data.photos) photos.put(p.id, p);
        for (Pic p : data.photos) { // fill what a hand-written data file may leave out
            Pic parent = photos.get(p.parentId);
            if (p.albumId == 0 && parent != null) p.albumId = parent.albumId;
            if (p.categoryId == 0 && albums.containsKey(p.albumId)) p.categoryId = albums.get(p.albumId).categoryId;
            if (p.catTypeId == 0) p.catTypeId = 15;
        }
        for (Alb a : data.albums) a.photoCount = (int) data.photos.stream().filter(p -> p.parentId == 0 && p.albumId == a.id).count();
        for (Cat c : data.categories) c.albumCount = (int) data.albums.stream().filter(a -> a.categoryId == c.id).count();

        executor = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "photo-api-stub"); t.setDaemon(true); return t; });
        server = bindWhenFree(new InetSocketAddress(InetAddress.getByName("api.photoservice.example"), PORT));
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    // Every JVM here that runs the tests or the start command serves on this one port: wait while
    // another holds it.
    private static HttpServer bindWhenFree(InetSocketAddress address) throws IOException {
        for (int i = 0; ; i++) {
            try { return HttpServer.create(address, 64); }
            catch (java.net.BindException e) {
                if (i >= 1200) throw e;
                try { Thread.sleep(100); } catch (InterruptedException ie) { throw e; }
            }
        }
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.startsWith("/PhotoApi/")) { // case matters: /photoapi/downFile is the file host
                Resp r;
                synchronized (this) { r = api(path.substring(10), p); }
                if (r == null) { r = new Resp(); r.errors = "Unknown method: " + path.substring(10); send(ex, 404, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8)); }
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(IMG_PREFIX)) {
                String[] parts = path.substring(IMG_PREFIX.length()).split("/", -1);
                File f = parts.length == 2 ? file(parts[0], parts[1]) : null;
                if (f == null) notFound(ex); else sendImage(ex, f, p);
            } else if (path.equalsIgnoreCase("/photoapi/downFile")) {
                File f = file(p.getOrDefault("albumId", ""), p.getOrDefault("fileName", ""));
                if (f == null) notFound(ex);
                else {
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + f.getName() + "\"");
                    send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
                }
            } else notFound(ex);
        } catch (Exception e) {
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), m);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) { parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), m); }
        }
        return m;
    }

    private static void parseForm(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try { m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8")); }
            catch (IllegalArgumentException e) { m.put(k, v); }
            catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e); }
        }
    }

    /** files/<albumId>/<name>, or null if the names are unsafe or the file is missing. */
    private File file(String albumId, String name) {
        if (!albumId.matches("\\d+") || name.isEmpty() || name.startsWith(".") || name.contains("/") || name.contains("\\")) return null;
        File f = new File(new File(filesDir, albumId), name);
        return f.isFile() ? f : null;
    }

    private static String type(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    private static void notFound(HttpExchange ex) throws IOException { send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8)); }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Raw file, or scaled to w x h (mode=crop: fill and centre-crop; otherwise fit inside). */
    private static void sendImage(HttpExchange ex, File f, Map<String, String> p) throws IOException {
        int w = Math.min(intOf(p.get("w")), 4000), h = Math.min(intOf(p.get("h")), 4000);
        BufferedImage src = (w > 0 || h > 0) ? ImageIO.read(f) : null;
        if (src == null) { send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath())); return; }
        int sw = src.getWidth(), sh = src.getHeight();
        boolean crop = "crop".equalsIgnoreCase(p.get("mode")) && w > 0 && h > 0;
        double scale = w <= 0 ? (double) h / sh : h <= 0 ? (double) w / sw
                : crop ? Math.max((double) w / sw, (double) h / sh) : Math.min((double) w / sw, (double) h / sh);
        int dw = Math.max(1, (int) Math.round(sw * scale)), dh = Math.max(1, (int) Math.round(sh * scale));
        int ow = crop ? w : dw, oh = crop ? h : dh;
        boolean jpeg = type(f.getName()).equals("image/jpeg");
        BufferedImage out = new BufferedImage(ow, oh, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, (ow - dw) / 2, (oh - dh) / 2, dw, dh, null);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(out, jpeg ? "jpeg" : "png", bos);
        send(ex, 200, jpeg ? "image/jpeg" : "image/png", bos.toByteArray());
    }

    // ---- API ----
    private static int intOf(String s) {
        try { return s == null ? 0 : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private Resp api(String method, Map<String, String> p) {
        String dev = p.getOrDefault("deviseNumber", "");
        int pageIndex = intOf(p.get("pageIndex")), pageSize = intOf(p.get("pageSize")), sort = intOf(p.get("sortType"));
        int albumId = intOf(p.get("albumId")), catTypeId = intOf(p.get("catTypeId")), photoId = intOf(p.get("photoId"));
        String text = p.getOrDefault("text", "").toLowerCase(Locale.ROOT);
        Resp r = new Resp();
        r.Success = true;
        switch (method) {
            case "getListPhotoByAll": {
                int cat = intOf(p.get("categoryId"));
                r.PhotoList = page(sorted(items(x -> (albumId == 0 || x.albumId == albumId) && (cat == 0 || x.categoryId == cat)
                        && (catTypeId == 0 || x.catTypeId == catTypeId)), sort), pageIndex, pageSize);
                return r;
            }
            case "getListPhotosAutoComplete": {
                int cat = intOf(p.get("categoryId"));
                r.PhotoList = sorted(items(x -> (albumId == 0 || x.albumId == albumId) && (cat == 0 || x.categoryId == cat)
                        && (catTypeId == 0 || x.catTypeId == catTypeId)), 1);
                return r;
            }
            case "getListPhotoRandoms": {
                int cat = intOf(p.get("catId")), top = intOf(p.get("top"));
                List<Pic> l = sorted(items(x -> x.id != photoId && (albumId == 0 || x.albumId == albumId) && (cat == 0 || x.categoryId == cat)
                        && (catTypeId == 0 || x.catTypeId == catTypeId)), 6);
                r.PhotoList = top > 0 && l.size() > top ? new ArrayList<>(l.subList(0, top)) : l;
                return r;
            }
            case "getLisPhotosSearch": // the app sends catTypeId=1 here, so catTypeId is ignored
                r.PhotoList = page(sorted(items(x -> x.name != null && x.name.toLowerCase(Locale.ROOT).contains(text)), 1), pageIndex, pageSize);
                return r;
            case "getListPhotoByAlbumId":
                r.PhotoList = sorted(items(x -> x.albumId == albumId), 1);
                return r;
            case "getListPhotosFavorites": {
                List<Pic> l = new ArrayList<>();
                for (int id : set(photoFavs, dev)) { Pic x = photos.get(id); if (x != null && (catTypeId == 0 || x.catTypeId == catTypeId)) l.add(x.copy()); }
                Collections.reverse(l); // latest favourite first
                r.PhotoList = page(l, pageIndex, pageSize);
                return r;
            }
            case "getPhotoById": {
                Pic x = photos.get(photoId);
                if (x == null) return error("Photo not found: " + photoId);
                x.viewCount++;
                Pic out = x.copy();
                out.PhotoList = photos.values().stream().filter(s -> s.parentId == x.id).sorted(Comparator.comparingInt(s -> s.id))
                        .map(Pic::copy).collect(Collectors.toList());
                List<Pic> sib = sorted(photos.values().stream().filter(s -> s.parentId == x.parentId && s.categoryId == x.categoryId)
                        .collect(Collectors.toList()), 1);
                int i = indexOf(sib, x.id);
                r.prevId = out.prevId = i > 0 ? sib.get(i - 1).id : 0;
                r.nextId = out.nextId = i >= 0 && i < sib.size() - 1 ? sib.get(i + 1).id : 0;
                r.Photo = out;
                r.PhotoList = out.PhotoList;
                r.isVote = set(photoVotes, dev).contains(x.id);
                r.isFavorite = set(photoFavs, dev).contains(x.id);
                return r;
            }
            case "votePhoto": case "favoritePhoto": case "updateDownload": {
                Pic x = photos.get(photoId);
                if (x == null) return error("Photo not found: " + photoId);
                if (method.equals("votePhoto")) x.voteCount = Math.max(0, x.voteCount + (toggle(photoVotes, dev, x.id) ? 1 : -1));
                else if (method.equals("favoritePhoto")) toggle(photoFavs, dev, x.id);
                else x.downCount++;
                r.Photo = x.copy();
                r.isVote = set(photoVotes, dev).contains(x.id);
                r.isFavorite = set(photoFavs, dev).contains(x.id);
                return r;
            }
            case "getListAlbumsByCatId":
                r.AlbumList = albums(a -> a.categoryId == intOf(p.get("catId")), 2);
                return r;
            case "getListAlbumsByCatIdPaging":
                r.AlbumList = page(albums(a -> a.categoryId == intOf(p.get("catId")), 2), pageIndex, pageSize);
                return r;
            case "getListAlbumByAll":
                r.AlbumList = page(albums(a -> true, sort), pageIndex, pageSize);
                return r;
            case "getListsAlbumSearch":
                r.AlbumList = page(albums(a -> a.name != null && a.name.toLowerCase(Locale.ROOT).contains(text), 2), pageIndex, pageSize);
                return r;
            case "getListAlbumFavorites": {
                List<Alb> l = new ArrayList<>();
                for (int id : set(albumFavs, dev)) if (albums.containsKey(id)) l.add(albums.get(id).copy());
                Collections.reverse(l);
                r.AlbumList = page(l, pageIndex, pageSize);
                return r;
            }
            case "getAlbumById": case "voteAlbum": case "favoriteAlbum": {
                Alb a = albums.get(albumId);
                if (a == null) return error("Album not found: " + albumId);
                if (method.equals("getAlbumById")) { a.viewCount++; r.PhotoList = sorted(items(x -> x.albumId == a.id), 1); }
                else if (method.equals("voteAlbum")) a.voteCount = Math.max(0, a.voteCount + (toggle(albumVotes, dev, a.id) ? 1 : -1));
                else toggle(albumFavs, dev, a.id);
                r.Album = a.copy();
                r.isVote = set(albumVotes, dev).contains(a.id);
                r.isFavorite = set(albumFavs, dev).contains(a.id);
                return r;
            }
            case "getListCategories": {
                int parent = intOf(p.get("parentId"));
                r.CatList = data.categories.stream().filter(c -> parent == 0 || c.parentId == parent)
                        .sorted(Comparator.<Cat>comparingInt(c -> c.sortId).thenComparingInt(c -> c.id)).collect(Collectors.toList());
                return r;
            }
            default:
                return null;
        }
    }

    private static Resp error(String msg) { Resp r = new Resp(); r.errors = msg; return r; }

    private Set<Integer> set(Map<String, Set<Integer>> m, String dev) { return m.computeIfAbsent(dev, k -> new LinkedHashSet<>()); }

    /** Toggles id in the device's set; true if it is now in. */
    private boolean toggle(Map<String, Set<Integer>> m, String dev, int id) {
        Set<Integer> s = set(m, dev);
        if (s.remove(id)) return false;
        s.add(id);
        return true;
    }

    /** Copies of the list items (parentId 0, never sub-photos) matching f. */
    private List<Pic> items(Predicate<Pic> f) {
        return photos.values().stream().filter(x -> x.parentId == 0 && f.test(x)).map(Pic::copy).collect(Collectors.toList());
    }

    /** 1 newest (id desc), 2 oldest, 3 votes, 4 views, 5 downloads (ties: id desc), 6 random; anything else = 1. */
    private static List<Pic> sorted(List<Pic> l, int sort) {
        l = new ArrayList<>(l);
        if (sort == 6) { Collections.shuffle(l); return l; }
        ToIntFunction<Pic> key = sort == 3 ? x -> x.voteCount : sort == 4 ? x -> x.viewCount : sort == 5 ? x -> x.downCount : x -> 0;
        Comparator<Pic> c = sort == 2 ? Comparator.comparingInt(x -> x.id)
                : Comparator.comparingInt(key).reversed().thenComparing(Comparator.<Pic>comparingInt(x -> x.id).reversed());
        l.sort(c);
        return l;
    }

    /** Album copies; sort 1 id desc, 2 id asc, 3 votes, 4 views, 5 photo count, 6 random. */
    private List<Alb> albums(Predicate<Alb> f, int sort) {
        List<Alb> l = albums.values().stream().filter(f).map(Alb::copy).collect(Collectors.toList());
        if (sort == 6) { Collections.shuffle(l); return l; }
        ToIntFunction<Alb> key = sort == 3 ? a -> a.voteCount : sort == 4 ? a -> a.viewCount : sort == 5 ? a -> a.photoCount : a -> 0;
        l.sort(sort == 2 ? Comparator.comparingInt(a -> a.id)
                : Comparator.comparingInt(key).reversed().thenComparing(Comparator.<Alb>comparingInt(a -> a.id).reversed()));
        return l;
    }

    private static int indexOf(List<Pic> l, int id) {
        for (int i = 0; i < l.size(); i++) if (l.get(i).id == id) return i;
        return -1;
    }

    /** Page pageIndex (from 0) of pageSize items; pageSize <= 0 means everything. */
    private static <T> List<T> page(List<T> l, int pageIndex, int pageSize) {
        if (pageSize <= 0) return l;
        int from = (int) Math.min((long) Math.max(pageIndex, 0) * pageSize, l.size());
        return new ArrayList<>(l.subList(from, Math.min(from + pageSize, l.size())));
    }
}
