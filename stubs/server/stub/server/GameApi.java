/*
 * Stands in for the game-center server: the game API under /api_game/ (lists, details, raiders, gift
 * packages, advertisement), the game APKs it points at (small generated zips, served slowly enough
 * to be paused, with Range support), placeholder pictures and the data, news and gift web pages.
 * Replies are computed from the game data below and the request's parameters.
 */
package stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class GameApi {

	/** One game of the catalogue. */
	static final class Game {
		final int id;
		final String name, type, star, updateTime;
		long downloadTimes;

		Game(int id, String name, String type, String star, String updateTime, long downloadTimes) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.star = star;
			this.updateTime = updateTime;
			this.downloadTimes = downloadTimes;
		}
	}

	private static final String[] NAMES = { "星际远征", "水果消消乐", "赛车狂飙", "三国名将", "斗地主", "萌宠乐园", "忍者跑酷", "海岛奇兵",
			"围棋大师", "塔防守卫", "极速滑雪", "魔法学院", "钓鱼达人", "僵尸突围", "篮球明星", "宝石迷阵", "飞机大战", "象棋残局", "城市建造", "天天跳舞",
			"机甲风暴", "小鸟快飞", "功夫少年" };
	private static final String[] TYPES = { "动作", "休闲", "赛车", "策略", "棋牌" };
	static final int APK_SIZE = 256 * 1024;
	static final int CHUNK = 8 * 1024;
	static final int CHUNK_DELAY_MS = 20;

	private static final List<Game> games = new ArrayList<Game>();
	private static final Map<Integer, Integer> completions = new ConcurrentHashMap<Integer, Integer>();
	private static byte[] apk;
	private static volatile boolean hold;

	private GameApi() {
	}

	/** Adds the /api_game/ context to the server (fresh data each time). */
	public static void install(HttpServer server) {
		synchronized (games) {
			games.clear();
			for (int i = 0; i < NAMES.length; i++) {
				int id = i + 1;
				String date = String.format("2014-%02d-%02d", 1 + i % 12, 1 + (i * 7) % 28);
				games.add(new Game(id, NAMES[i], TYPES[i % TYPES.length], String.valueOf(3 + (i % 5) * 0.5), date,
						(long) ((i * 7919) % 23) * 1370 + 120));
			}
		}
		completions.clear();
		apk = makeApk();
		server.createContext("/api_game/", GameApi::handle);
	}

	/** Download completions reported for a game (downloadurl + "&status=1"). */
	public static int completions(int gameId) {
		Integer n = completions.get(gameId);
		return n == null ? 0 : n;
	}

	/** While held, APK downloads stop after their first chunk (a stalled network), so a test can act mid-download. */
	public static void holdDownloads(boolean held) {
		hold = held;
	}

	/** Bytes of every game's APK. */
	public static int apkSize() {
		return apk.length;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/api_game/".length());
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/api_game/";
			if (path.equals("download")) {
				download(ex, q);
			} else if (path.startsWith("pic/")) {
				send(ex, 200, "image/png", png(path.hashCode()));
			} else if (path.startsWith("page/")) {
				send(ex, 200, "text/html; charset=utf-8", page(path.substring(5)).getBytes(StandardCharsets.UTF_8));
			} else {
				Object value = api(path, q, base);
				Map<String, Object> reply = new LinkedHashMap<String, Object>();
				if (value instanceof String) {
					reply.put("errorCode", 1);
					reply.put("errorMsg", value);
					reply.put("value", new LinkedHashMap<String, Object>());
				} else if (value == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					return;
				} else {
					reply.put("errorCode", 0);
					reply.put("errorMsg", "");
					reply.put("value", value);
				}
				send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// client went away (paused or deleted download)
		} finally {
			ex.close();
		}
	}

	/** The reply's value for an API path, an error message (String), or null for an unknown path. */
	private static Object api(String path, Map<String, String> q, String base) {
		int last = num(q.get("lastindex"), 0);
		int count = num(q.get("itemcount"), 10);
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		List<Game> all;
		synchronized (games) {
			all = new ArrayList<Game>(games);
		}
		switch (path) {
		case "recommendation": {
			List<Object> focus = new ArrayList<Object>();
			String[][] f = { { "1", "3", "" }, { "2", "1", "page/guide/1" }, { "3", "2", "page/news/2" },
					{ "4", "101", "page/gift/101" }, { "5", "201", "page/event/201" }, { "1", "7", "" } };
			for (int i = 0; i < f.length; i++) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("type", f[i][0]);
				m.put("id", f[i][1]);
				m.put("picurl", base + "pic/focus_" + i + ".png");
				m.put("weburl", f[i][2].isEmpty() ? "" : base + f[i][2]);
				m.put("sort", String.valueOf(i + 1));
				focus.add(m);
			}
			v.put("havemoregames", last + count < all.size() ? 1 : 0);
			v.put("focus", focus);
			v.put("games", gameList(page(all, last, count), base));
			return v;
		}
		case "newest":
			all.sort(Comparator.comparing((Game g) -> g.updateTime).reversed());
			v.put("havemoregames", last + count < all.size() ? 1 : 0);
			v.put("games", gameList(page(all, last, count), base));
			return v;
		case "hottest":
			all.sort(Comparator.comparingLong((Game g) -> g.downloadTimes).reversed());
			v.put("havemoregames", last + count < all.size() ? 1 : 0);
			v.put("games", gameList(page(all, last, count), base));
			return v;
		case "videos": {
			List<Object> videos = new ArrayList<Object>();
			for (Game g : page(all, last, count)) {
				Map<String, Object> m = video(g, base);
				List<Object> gl = new ArrayList<Object>();
				gl.add(game(g, base));
				m.put("games", gl);
				videos.add(m);
			}
			v.put("havemore", last + count < all.size() ? 1 : 0);
			v.put("videos", videos);
			return v;
		}
		case "advertisement": {
			Map<String, Object> ad = new LinkedHashMap<String, Object>();
			ad.put("type", "1");
			ad.put("value", "5");
			ad.put("picurl", base + "pic/ad_5.png");
			ad.put("url", "");
			List<Object> ads = new ArrayList<Object>();
			ads.add(ad);
			v.put("advertisments", ads);
			return v;
		}
		case "gamedetails": {
			Game g = find(all, q.get("gameid"));
			if (g == null) {
				return "游戏不存在";
			}
			Map<String, Object> detail = game(g, base);
			detail.put("copyright", "版权所有 " + g.name + "工作室");
			detail.put("customers_phone", "400-800-" + String.format("%04d", g.id));
			v.put("detail", detail);
			List<Object> pics = new ArrayList<Object>();
			for (int i = 1; i <= 3; i++) {
				Map<String, Object> p = new LinkedHashMap<String, Object>();
				p.put("sort", String.valueOf(i));
				p.put("picurl", base + "pic/shot_" + g.id + "_" + i + ".png");
				pics.add(p);
			}
			v.put("pics", pics);
			List<Object> rec = new ArrayList<Object>();
			for (int i = 1; i <= 4; i++) {
				Game o = all.get((g.id - 1 + i) % all.size());
				Map<String, Object> r = new LinkedHashMap<String, Object>();
				r.put("gameid", String.valueOf(o.id));
				r.put("gamename", o.name);
				r.put("iconurl", base + "pic/icon_" + o.id + ".png");
				rec.add(r);
			}
			v.put("recommedations", rec);
			v.put("packages", packages(g, base));
			Map<String, Object> datas = new LinkedHashMap<String, Object>();
			List<Object> vids = new ArrayList<Object>();
			vids.add(video(g, base));
			datas.put("1", vids);
			datas.put("2", datas(g, "news", 2, base));
			datas.put("3", datas(g, "test", 1, base));
			datas.put("4", datas(g, "guide", 1, base));
			v.put("datas", datas);
			return v;
		}
		case "gameraiders": {
			List<Object> raiders = new ArrayList<Object>();
			for (Game g : all) {
				raiders.addAll(datas(g, "guide", 1, base));
			}
			v.put("havemoregameraiders", last + count < raiders.size() ? 1 : 0);
			v.put("gameraiders", new ArrayList<Object>(raiders.subList(Math.min(last, raiders.size()),
					Math.min(last + count, raiders.size()))));
			return v;
		}
		case "gamepackages": {
			Game g = find(all, q.get("gameid"));
			if (g == null) {
				return "游戏不存在";
			}
			List<Object> ps = packages(g, base);
			v.put("havamorepackages", last + count < ps.size() ? 1 : 0);
			v.put("packages", new ArrayList<Object>(ps.subList(Math.min(last, ps.size()), Math.min(last + count, ps.size()))));
			return v;
		}
		default:
			return null;
		}
	}

	private static List<Game> page(List<Game> all, int last, int count) {
		return all.subList(Math.min(Math.max(last, 0), all.size()), Math.min(Math.max(last, 0) + count, all.size()));
	}

	private static Game find(List<Game> all, String id) {
		for (Game g : all) {
			if (String.valueOf(g.id).equals(id)) {
				return g;
			}
		}
		return null;
	}

	private static List<Object> gameList(List<Game> list, String base) {
		List<Object> out = new ArrayList<Object>();
		for (Game g : list) {
			out.add(game(g, base));
		}
		return out;
	}

	private static Map<String, Object> game(Game g, String base) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("gameid", String.valueOf(g.id));
		m.put("gamename", g.name);
		m.put("iconurl", base + "pic/icon_" + g.id + ".png");
		m.put("downloadurl", base + "download?gameid=" + g.id);
		m.put("star", g.star);
		m.put("gametype", g.type);
		m.put("downloadtimes", String.valueOf(g.downloadTimes));
		m.put("developers", g.name + "工作室");
		m.put("size", String.valueOf(apk.length));
		m.put("packagename", "com.example.game" + g.id);
		m.put("version", "1." + g.id);
		m.put("introduction", "《" + g.name + "》是一款" + g.type + "游戏。");
		m.put("updatetime", g.updateTime);
		return m;
	}

	private static Map<String, Object> video(Game g, String base) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("videoid", String.valueOf(1000 + g.id));
		m.put("gameid", String.valueOf(g.id));
		m.put("title", "《" + g.name + "》精彩视频");
		m.put("contenttype", "14");
		m.put("introduction", g.name + "的玩法演示");
		m.put("updatetime", g.updateTime);
		m.put("videopic", base + "pic/video_" + g.id + ".png");
		return m;
	}

	private static List<Object> datas(Game g, String kind, int n, String base) {
		String type = kind.equals("news") ? "2" : kind.equals("test") ? "3" : "4";
		String label = kind.equals("news") ? "新闻" : kind.equals("test") ? "评测" : "攻略";
		List<Object> out = new ArrayList<Object>();
		for (int i = 1; i <= n; i++) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			String id = String.valueOf(g.id * 10 + i);
			m.put("type", type);
			m.put("id", id);
			m.put("title", g.name + label + i);
			m.put("weburl", base + "page/" + kind + "/" + id);
			out.add(m);
		}
		return out;
	}

	private static List<Object> packages(Game g, String base) {
		List<Object> out = new ArrayList<Object>();
		for (int i = 1; i <= 2; i++) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			String id = String.valueOf(g.id * 100 + i);
			m.put("id", id);
			m.put("weburl", base + "page/gift/" + id);
			m.put("status", "1");
			m.put("title", g.name + (i == 1 ? "新手礼包" : "至尊礼包"));
			m.put("type", "1");
			out.add(m);
		}
		return out;
	}

	/** The APK of a game, slowly, from the Range start if any; with status=1 counts a completion. */
	private static void download(HttpExchange ex, Map<String, String> q) throws IOException {
		int id = num(q.get("gameid"), -1);
		boolean known;
		synchronized (games) {
			known = id >= 1 && id <= games.size();
		}
		if (!known) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if ("1".equals(q.get("status"))) {
			completions.merge(id, 1, Integer::sum);
			synchronized (games) {
				games.get(id - 1).downloadTimes++;
			}
			send(ex, 200, "application/json; charset=utf-8", "{\"errorCode\":0,\"errorMsg\":\"\",\"value\":{}}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Math.min(num(range.substring(6, range.indexOf('-')), 0), apk.length);
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"game" + id + ".apk\"");
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
		}
		ex.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
		OutputStream out = ex.getResponseBody();
		for (int off = from; off < apk.length; off += CHUNK) {
			out.write(apk, off, Math.min(CHUNK, apk.length - off));
			out.flush();
			try {
				do {
					Thread.sleep(CHUNK_DELAY_MS);
				} while (hold);
			} catch (InterruptedException e) {
				break;
			}
		}
		out.close();
	}

	private static String page(String path) {
		String[] p = path.split("/");
		String kind = p[0], id = p.length > 1 ? p[1] : "";
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		b.append(kind).append(' ').append(id).append("</title></head><body>");
		if (kind.equals("gift")) {
			String code = "GIFT-" + id + "-" + Integer.toHexString(("code" + id).hashCode()).toUpperCase();
			b.append("<h3>礼包 ").append(id).append("</h3><p id=\"code\"></p>")
					.append("<button id=\"fetch\" onclick=\"GiftPackage.saveCode('").append(id).append("','").append(code)
					.append("');setFetched(true,'").append(code).append("')\">领取</button>")
					.append("<button onclick=\"GiftPackage.copyCode(document.getElementById('code').innerText)\">复制</button>")
					.append("<script>function setFetched(f,c){document.getElementById('fetch').disabled=f;")
					.append("document.getElementById('code').innerText=f?c:'';}</script>");
		} else {
			b.append("<h3>").append(kind).append(' ').append(id).append("</h3><p>内容 ").append(id).append("</p>");
		}
		return b.append("</body></html>").toString();
	}

	private static byte[] makeApk() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bos);
			byte[] manifest = "<manifest package=\"com.example.game\"/>".getBytes(StandardCharsets.UTF_8);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(manifest);
			zip.closeEntry();
			byte[] data = new byte[APK_SIZE];
			new Random(7).nextBytes(data);
			ZipEntry dex = new ZipEntry("classes.dex");
			dex.setMethod(ZipEntry.STORED);
			dex.setSize(data.length);
			CRC32 crc = new CRC32();
			crc.update(data);
			dex.setCrc(crc.getValue());
			zip.putNextEntry(dex);
			zip.write(data);
			zip.closeEntry();
			zip.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A 4x4 solid PNG whose colour follows the seed. */
	private static byte[] png(int seed) throws IOException {
		int w = 4, h = 4;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int o = y * (1 + w * 3) + 1 + x * 3;
				raw[o] = (byte) seed;
				raw[o + 1] = (byte) (seed >> 8);
				raw[o + 2] = (byte) (seed >> 16);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(idat);
		d.write(raw);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
				.put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(out, "IHDR", ihdr.array());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null) {
			return q;
		}
		// a completion report appends "&status=1" to the download url
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			q.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}
