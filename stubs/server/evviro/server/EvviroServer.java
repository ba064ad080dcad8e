// Stands in for the app's own HTTP server (SERVER_URL and SERVER_DOCUMENT_URL in src/main/assets/config.txt),
// which cannot be had: a small working replacement on the JDK's HTTP server, seeded from stubs/server/data.json.
// Payment (WeChat, bank) and SMS are not rebuilt: orders stay unpaid and SMS codes are printed; the static
// test hooks at the end (markOrderPaid, creditCoins, createAuthCode, smsCode, reset) stand in for them.
package evviro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public class EvviroServer {

	static final Charset U = StandardCharsets.UTF_8;
	static final SecureRandom RND = new SecureRandom();
	static final List<HttpServer> servers = new ArrayList<>();
	static final Map<String, Integer> sessions = new HashMap<>();	// sessionToken -> user id
	static final Map<String, String> smsCodes = new HashMap<>();	// phone -> last SMS code
	static final Map<String, String> authCodes = new HashMap<>();	// exchange code -> phone of the user who redeemed it ("" while unused)
	static final Map<String, Integer> installs = new HashMap<>();	// deviceId -> starts
	static File home, uploads;
	static String base;	// SERVER_URL, ends in '/'
	static JSONObject data;
	static int nextId;

	public static void main(String[] args) {
		start();
		System.out.println("EvviroServer listening at " + base + " (data " + new File(home, "data.json") + ")");
	}

	/** Starts the server where config.txt points; later calls do nothing. The project dir is
	 *  -Devviro.dir or the working directory. */
	public static synchronized void start() {
		if (!servers.isEmpty()) return;
		try {
			File dir = new File(System.getProperty("evviro.dir", System.getProperty("user.dir")));
			home = new File(dir, "stubs/server");
			uploads = Files.createTempDirectory("evviro-uploads").toFile();
			Map<String, String> cfg = new HashMap<>();
			for (String line : Files.readAllLines(new File(dir, "src/main/assets/config.txt").toPath(), U)) {
				int eq = line.indexOf('=');
				if (eq > 0 && !line.startsWith("#")) cfg.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
			base = cfg.get("SERVER_URL");
			reset();
			Map<Integer, HttpServer> byPort = new LinkedHashMap<>();
			Set<String> paths = new HashSet<>();
			for (String u : new String[] { base, cfg.get("SERVER_DOCUMENT_URL") }) {
				URI uri = URI.create(u);
				HttpServer s = byPort.get(uri.getPort());
				if (s == null) {
					s = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 50);
					s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "evviro-server"); t.setDaemon(true); return t; }));
					byPort.put(uri.getPort(), s);
				}
				if (paths.add(uri.getPort() + uri.getPath())) s.createContext(uri.getPath(), EvviroServer::handle);
			}
			for (HttpServer s : byPort.values()) { s.start(); servers.add(s); }
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---- HTTP ----

	interface H { boolean run(Req r, JSONObject o) throws Exception; }

	/** A refusal: the reply gets the flag false and this message. */
	static class Fail extends RuntimeException { Fail(String m) { super(m, null, false, false); } }

	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		String remote = "";
		String s(String k) { return p.getOrDefault(k, ""); }
		boolean has(String k) { return !s(k).isEmpty(); }
		int i(String k, int d) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return d; } }
		double d(String k, double d) { try { return Double.parseDouble(s(k).trim()); } catch (NumberFormatException e) { return d; } }
		JSONObject optUser() { Integer id = sessions.get(s("sessionToken")); return id == null ? null : userById(id); }
		JSONObject user() { JSONObject u = optUser(); if (u == null) throw new Fail("请先登录"); return u; }
	}

	static final Map<String, String> FLAG = new HashMap<>();
	static {
		for (String f : ("GetPhoneUpdateVerificationCode=isGetVerificationCode GetPwdUpdateVerificationCode=isGetVerificationCode "
				+ "UpdatePhone=isSuccess GetHeadPortraitUrl=isSuccess UpdateUserInfo=isUpdateUser GetOrderInfoByOrderId=isGetOrderInfo "
				+ "ListTestPaperByPageNumber=isListTestPaper SetMessageState=isSetMessageState SetAllMessageReadBySessionToken=isSetMessageState "
				+ "DeleteMessageBySessionToken=isDeleteMessageBSessionToken DeleteMessageById=isDeleteMessage "
				+ "UploadYouthLawEducationFile=isUpload AppVersionUpdate=isNeedUpdate").split(" "))
			FLAG.put(f.split("=")[0], f.split("=")[1]);
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			String name = x.getRequestURI().getPath().substring(x.getHttpContext().getPath().length());
			if (name.startsWith("files/") || name.startsWith("upload/")) { serveFile(x, name); return; }
			H h = R.get(name);
			if (h == null) { send(x, 404, "text/plain;charset=UTF-8", ("no such endpoint: " + name).getBytes(U)); return; }
			Req r = new Req();
			r.remote = x.getRemoteAddress().getAddress().getHostAddress();
			params(r, x.getRequestURI().getRawQuery());
			byte[] body = x.getRequestBody().readAllBytes();
			String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) multipart(r, body, type);
			else if (type.startsWith("application/x-www-form-urlencoded")) params(r, new String(body, U));
			JSONObject o = new JSONObject(), reply = new JSONObject();
			boolean ok;
			synchronized (EvviroServer.class) {
				try { ok = h.run(r, o); } catch (Fail f) { ok = false; o = new JSONObject().put("message", f.getMessage()); }
			}
			reply.put(FLAG.getOrDefault(name, "is" + name), ok);
			for (Iterator<String> k = o.keys(); k.hasNext();) { String key = k.next(); reply.put(key, o.get(key)); }
			if (!ok && !reply.has("message")) reply.put("message", "操作失败");
			send(x, 200, "application/json;charset=UTF-8", ascii(reply.toString()).getBytes(U));
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(U));
		}
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	/** Non-ASCII as \\uXXXX, so the reply reads the same in UTF-8 and GB2312. */
	static String ascii(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString();
	}

	static void serveFile(HttpExchange x, String name) throws IOException {
		String n = name.substring(name.indexOf('/') + 1);
		File f = name.startsWith("files/") ? new File(home, "files/" + n) : new File(uploads, n);
		if (!n.matches("[A-Za-z0-9._-]+") || n.startsWith(".") || !f.isFile()) { send(x, 404, "text/plain", "not found".getBytes(U)); return; }
		String ext = n.substring(n.lastIndexOf('.') + 1).toLowerCase();
		String type = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "mp4", "video/mp4", "pdf", "application/pdf")
				.getOrDefault(ext, "application/octet-stream");
		send(x, 200, type, Files.readAllBytes(f.toPath()));
	}

	/** Form-encoded pairs (UTF-8, '+' = space); the first of duplicate keys wins. */
	static void params(Req r, String raw) {
		if (raw == null) return;
		for (String kv : raw.split("&")) {
			if (kv.isEmpty()) continue;
			int eq = kv.indexOf('=');
			r.p.putIfAbsent(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
		}
	}

	static String dec(String s) {
		try { return URLDecoder.decode(s, U); } catch (IllegalArgumentException e) { return s; }
	}

	static void multipart(Req r, byte[] b, String type) {
		int bi = type.indexOf("boundary=");
		if (bi < 0) return;
		byte[] delim = ("--" + type.substring(bi + 9).split(";")[0].replace("\"", "").trim()).getBytes(U);
		for (int at = indexOf(b, delim, 0); at >= 0;) {
			int start = at + delim.length;
			if (start + 1 >= b.length || b[start] == '-' && b[start + 1] == '-') break;
			int head = indexOf(b, "\r\n\r\n".getBytes(U), start), next = head < 0 ? -1 : indexOf(b, delim, head + 4);
			if (next < 0) break;
			String h = new String(b, start, head - start, U), name = attr(h, "name"), file = attr(h, "filename");
			byte[] v = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
			if (name != null && file != null) { r.files.put(name, v); r.fileNames.put(name, file); }
			else if (name != null) r.p.putIfAbsent(name, new String(v, U));
			at = next;
		}
	}

	static String attr(String h, String a) {
		Matcher m = Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(h);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] b, byte[] n, int from) {
		outer: for (int i = from; i <= b.length - n.length; i++) {
			for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- data helpers ----

	static String url(String rel) { return base + rel; }
	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
	static double round2(double v) { return Math.round(v * 100) / 100.0; }
	static String token() { byte[] b = new byte[16]; RND.nextBytes(b); StringBuilder s = new StringBuilder(); for (byte c : b) s.append(String.format("%02x", c)); return s.toString(); }

	static List<JSONObject> items(String kind) {
		JSONArray a = data.optJSONArray(kind);
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	static List<JSONObject> where(String kind, Predicate<JSONObject> p) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject it : items(kind)) if (p.test(it)) l.add(it);
		return l;
	}

	static List<JSONObject> newest(List<JSONObject> l) { Collections.reverse(l); return l; }

	static void removeWhere(String kind, Predicate<JSONObject> p) throws Exception {
		data.put(kind, new JSONArray(where(kind, p.negate())));
	}

	static JSONObject find(String kind, String id) {
		for (JSONObject it : items(kind)) if (String.valueOf(it.optInt("id")).equals(id.trim())) return it;
		return null;
	}

	static JSONObject get(String kind, String id) {
		JSONObject it = find(kind, id);
		if (it == null) throw new Fail("未找到该内容");
		return it;
	}

	/** Fills the fields of the kind's "defaults" that the item leaves out. */
	static JSONObject fill(String kind, JSONObject it) throws Exception {
		JSONObject d = data.getJSONObject("defaults").optJSONObject(kind);
		for (Iterator<String> k = d == null ? Collections.emptyIterator() : d.keys(); k.hasNext();) {
			String key = k.next();
			if (!it.has(key)) it.put(key, d.get(key) instanceof JSONArray ? new JSONArray() : d.get(key));
		}
		return it;
	}

	static JSONObject add(String kind, JSONObject it) throws Exception {
		fill(kind, it).put("id", nextId++);
		data.getJSONArray(kind).put(it);
		return it;
	}

	/** Filter rules: "param=field" (equal), "param~field" (contains), ":value" = value when the param is absent. */
	static List<JSONObject> sel(String kind, Req r, String... rules) {
		return where(kind, it -> {
			for (String rule : rules) {
				int op = rule.replace('~', '=').indexOf('='), c = rule.indexOf(':');
				String param = rule.substring(0, op), field = rule.substring(op + 1, c < 0 ? rule.length() : c);
				String v = !param.isEmpty() && r.has(param) ? r.s(param) : c < 0 ? null : rule.substring(c + 1);
				String f = String.valueOf(it.opt(field));
				if (v != null && (rule.charAt(op) == '~' ? !f.contains(v) : !f.equals(v))) return false;
			}
			return true;
		});
	}

	static final Map<String, String> PHOTO = new HashMap<>();
	static {
		for (String p : ("lawStories=photoUrls lawKnowledge=photoUrls lawLibrary=photoUrls courseware=photoUrls movies=photoUrls "
				+ "cartoons=photos news=photoUrl protect=photoUrl prevent=photoUrl activities=photoUrl:S textbooks=photoUrl:S "
				+ "pictureBooks=photoNameUrl:S platformVideos=photoNameUrl:S llsProgrammes=photoNameUrl:S").split(" "))
			PHOTO.put(p.split("=")[0], p.split("=")[1]);
	}

	/** The reply form of an item: its public fields, photo URLs, free file URL, neighbours, per-user flags. */
	static JSONObject shape(String kind, JSONObject it, Req r) throws Exception {
		JSONObject o = new JSONObject();
		for (Iterator<String> k = it.keys(); k.hasNext();) { String key = k.next(); if (!key.startsWith("_")) o.put(key, it.get(key)); }
		o.put("amount", 1).put("pageNumber", 1);
		String ph = it.optString("_photo"), key = PHOTO.get(kind);
		if (!ph.isEmpty() && key != null) {
			if (o.has("photoName")) o.put("photoName", ph);
			if (key.endsWith(":S")) o.put(key.substring(0, key.length() - 2), url("files/" + ph));
			else o.put(key, new JSONArray().put(new JSONObject().put("photoName", ph).put("photoUrl", url("files/" + ph))));
		}
		if (o.has("fileUrl") && it.has("_file") && free(it)) o.put("fileUrl", url(it.getString("_file")));
		if (kind.equals("news") || kind.equals("protect") || kind.equals("prevent")) {
			List<JSONObject> all = where(kind, x -> x.optInt("isRelease", 1) == it.optInt("isRelease", 1) && x.optInt("category") == it.optInt("category"));
			int i = all.indexOf(it);
			o.put("previousPage", i > 0 ? String.valueOf(all.get(i - 1).getInt("id")) : "");
			o.put("laterPage", i < all.size() - 1 ? String.valueOf(all.get(i + 1).getInt("id")) : "");
		}
		if (kind.equals("comments")) {
			JSONObject w = userById(it.getInt("userId")), u = r.optUser();
			JSONArray f = it.getJSONArray("_favors");
			if (w == null) w = new JSONObject();
			o.put("isFavorFlag", u != null && indexOf(f, u.getInt("id")) >= 0 ? 1 : 0).put("totalFaver", f.length())
					.put("nickName", w.optString("nickName")).put("telephone", w.optString("phone")).put("userType", w.optInt("userType", 1))
					.put("photo", w.optString("headPortrait")).put("photoUrl", portrait(w)).put("untilNow", untilNow(it.getString("updateTime")));
		}
		return o;
	}

	static boolean page(JSONObject o, Req r, String kind, List<JSONObject> all, String prefix) throws Exception {
		return page(o, r, kind, all, prefix + "Num", prefix + "TotalNum", prefix + "List");
	}

	/** One page (pageIndex from 1, recordNumber / number / randNumber items): …Num, …TotalNum and the list. */
	static boolean page(JSONObject o, Req r, String kind, List<JSONObject> all, String num, String total, String list) throws Exception {
		int size = Math.max(1, r.i("recordNumber", r.i("number", r.i("randNumber", all.size())))), index = Math.max(1, r.i("pageIndex", 1));
		JSONArray a = new JSONArray();
		for (long i = (long) (index - 1) * size; i < Math.min(all.size(), (long) index * size); i++)
			a.put(shape(kind, all.get((int) i), r).put("amount", all.size()).put("pageNumber", index));
		o.put(num, a.length()).put(total, all.size()).put(list, a);
		return true;
	}

	static JSONArray one(JSONObject o) { return new JSONArray().put(o); }

	static int indexOf(JSONArray a, int v) {
		for (int i = 0; i < a.length(); i++) if (a.optInt(i) == v) return i;
		return -1;
	}

	/** Adds or removes v; true if that changed the array. */
	static boolean toggle(JSONArray a, int v, boolean on) {
		int at = indexOf(a, v);
		if (on == at >= 0) return false;
		if (on) a.put(v); else a.remove(at);
		return true;
	}

	static String untilNow(String time) throws Exception {
		long m = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()) / 60000;
		return m < 1 ? "刚刚" : m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m / 1440 + "天前";
	}

	// ---- users, goods, orders ----

	static JSONObject userById(int id) {
		for (JSONObject u : items("users")) if (u.optInt("id") == id) return u;
		return null;
	}

	static JSONObject userByPhone(String phone) {
		for (JSONObject u : items("users")) if (u.optString("phone").equals(phone)) return u;
		return null;
	}

	static String portrait(JSONObject u) { return u.optString("headPortrait").isEmpty() ? "" : url(u.optString("headPortrait")); }

	/** A new session: the data the app stores after login. */
	static boolean session(JSONObject o, JSONObject u) throws Exception {
		String t = token();
		sessions.put(t, u.getInt("id"));
		o.put("sessionToken", t).put("userId", u.getInt("id")).put("userType", u.getInt("userType")).put("phone", u.getString("phone"))
				.put("acountName", u.getString("acountName")).put("nickName", u.getString("nickName"));
		return true;
	}

	static String sms(String phone) {
		String c = String.format("%06d", RND.nextInt(1000000));
		smsCodes.put(phone, c);
		System.out.println("[EvviroServer] SMS code for " + phone + ": " + c);
		return c;
	}

	static void checkCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(smsCodes.get(phone))) throw new Fail("验证码错误");
		smsCodes.remove(phone);
	}

	static final Map<String, String[]> GOODS = Map.of("1", new String[] { "courseware" }, "2", new String[] { "movies" },
			"3", new String[] { "cartoons" }, "7", new String[] { "llsProgrammes" }, "8", new String[] { "platformVideos" },
			"9", new String[] { "pictureBooks" });

	/** The item of an order's goodsType (the codes of api.md: 2 law movie, 3 cartoon, 9 picture book…). */
	static JSONObject goods(String type, String id) {
		for (String kind : GOODS.getOrDefault(type, new String[0])) { JSONObject it = find(kind, id); if (it != null) return it; }
		throw new Fail("商品不存在");
	}

	static boolean free(JSONObject it) { return it.optInt("isFree") == 0; }
	static double due(JSONObject it) { return free(it) ? 0 : round2(it.optDouble("price", 0) * it.optDouble("discount", 1)); }

	static String title(JSONObject it) {
		for (String k : new String[] { "title", "movieName", "courswareName", "name" }) if (it.has(k)) return it.optString(k);
		return "";
	}

	/** Free, or bought in a paid order of the user (or, for a guest, of the device). */
	static boolean hasRight(JSONObject it, JSONObject u, String device) {
		if (free(it)) return true;
		for (JSONObject od : items("orders"))
			if (od.optInt("paymentState") == 2 && od.optInt("itemType") != 4 && od.optInt("itemId") == it.optInt("id")
					&& (u != null ? od.optInt("userId") == u.optInt("id") : od.optInt("userId") == 0 && od.optString("_device").equals(device)))
				return true;
		return false;
	}

	static boolean fileUrl(JSONObject o, JSONObject it, JSONObject u, String device) throws Exception {
		boolean right = hasRight(it, u, device);
		o.put("isHaveRight", right);
		if (right) o.put("fileUrl", url(it.getString("_file")));
		return true;
	}

	static boolean order(JSONObject o, Req r, JSONObject u, String device) throws Exception {
		String type = r.s("goodsType");
		JSONObject od = new JSONObject();
		double total;
		String name = "", photo = "";
		if (type.equals("4")) {
			int coins = r.i("goodsId", 0);
			if (coins <= 0) throw new Fail("请选择充值金额");
			total = round2(r.d("totalPayment", coins / 10.0));
			od.put("_coins", coins).put("itemId", coins);
		} else {
			JSONObject it = goods(type, r.s("goodsId"));
			total = due(it);
			name = title(it);
			photo = it.optString("_photo").isEmpty() ? "" : url("files/" + it.optString("_photo"));
			od.put("itemId", it.getInt("id"));
		}
		od.put("itemType", Integer.parseInt(type)).put("tradeName", name).put("tradePhotoUrl", photo).put("tradeAmount", 1)
				.put("unitPrice", total).put("totalPayment", total).put("actualPayment", total).put("payment", 0).put("paymentState", 1)
				.put("paymentMethod", 0).put("paymentTime", "").put("orderState", 1).put("creationTime", now()).put("startTime", now())
				.put("deadline", "").put("expirationTime", "").put("alipayTransactionNumber", "").put("weChatNumber", "")
				.put("contactNumber", u == null ? "" : r.has("contactNumber") ? r.s("contactNumber") : u.optString("acountName"))
				.put("purchaser", u == null ? "" : u.optString("nickName")).put("submitterPhone", u == null ? "" : u.optString("phone"))
				.put("submitterPortraitUrl", u == null ? "" : portrait(u)).put("platformType", 1).put("taskState", 0)
				.put("userId", u == null ? 0 : u.getInt("id")).put("_device", device == null ? "" : device).put("_deleted", false);
		add("orders", od).put("orderNumber", "EV" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + od.getInt("id"));
		if (u != null) message(u, "您的订单" + od.getInt("id") + "（" + (name.isEmpty() ? "微豆充值" : name) + "）已提交，应付¥" + total + "。");
		o.put("orderId", String.valueOf(od.getInt("id")));
		return true;
	}

	static JSONObject userOrder(JSONObject u, String id) {
		JSONObject od = find("orders", id);
		if (od == null || od.optInt("userId") != u.optInt("id") || od.optBoolean("_deleted")) throw new Fail("订单不存在");
		return od;
	}

	static JSONObject guestOrder(String device, String id) {
		JSONObject od = find("orders", id);
		if (od == null || od.optInt("userId") != 0 || !od.optString("_device").equals(device)) throw new Fail("订单不存在");
		return od;
	}

	static JSONObject unpaid(JSONObject od) {
		if (od.optInt("paymentState") != 1 || od.optInt("orderState") != 1) throw new Fail("订单已支付或已取消");
		return od;
	}

	static void pay(JSONObject od, int method) throws Exception {
		od.put("paymentState", 2).put("paymentMethod", method).put("paymentTime", now()).put("actualPayment", od.getDouble("totalPayment"))
				.put("payment", od.getDouble("totalPayment"));
		JSONObject u = userById(od.getInt("userId"));
		if (u != null && od.has("_coins")) u.put("evviroCoinCount", u.getInt("evviroCoinCount") + od.getInt("_coins"));
		if (u != null) message(u, "您的订单" + od.getInt("id") + "已支付成功。");
	}

	static void message(JSONObject u, String content) throws Exception {
		add("messages", new JSONObject().put("messageName", "订单消息").put("messageContent", content).put("messageType", 2)
				.put("messageTime", now()).put("userId", u.getInt("id")).put("userType", u.getInt("userType")));
	}

	/** The user's messages (own and broadcast) of the requested messageType, if one is sent. */
	static List<JSONObject> mine(Req r, JSONObject u) {
		return where("messages", m -> (m.optInt("userId") == 0 || m.optInt("userId") == u.optInt("id"))
				&& (!r.has("messageType") || r.s("messageType").equals(String.valueOf(m.optInt("messageType")))));
	}

	static int cmp(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(num(i < x.length ? x[i] : "0"), num(i < y.length ? y[i] : "0"));
			if (c != 0) return c;
		}
		return 0;
	}

	static int num(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; } }

	static String store(Req r, String prefix) throws IOException {
		byte[] b = r.files.get("file");
		if (b == null) throw new Fail("未收到文件");
		String n = r.fileNames.get("file"), ext = n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
		String name = prefix + token().substring(0, 12) + (ext.isEmpty() ? "" : "." + ext);
		Files.write(new File(uploads, name).toPath(), b);
		return name;
	}

	// ---- endpoints ----

	static final Map<String, H> R = new HashMap<>();

	// name, kind, reply prefix (or num/total/list keys), filter rules
	static final String[] LISTS = {
		"ListLawStoryByPageNumber lawStories lawStory title~title",
		"ListLawKnowledgeByPageNumber lawKnowledge lawKnowledge title~title",
		"ListLawLibraryByPageNumber lawLibrary lawLibrary title~title",
		"ListCoursewareByPageNumber courseware courseware coursewareType=grade",
		"ListTestPaperByPageNumber testPapers testPaper paperType=paperType",
		"ListLawMovieByPageNumber movies lawMovie movieType=movieType title~movieName",
		"ListLawMovieByNumber movies lawMovie movieType=movieType",
		"ListLawMovieRecommendedByNumber movies movie movieType=movieType =recommended:1",
		"ListCartoonByPageNumber cartoons cartoon type=type",
		"ListPictureBookTempByPage pictureBooks pictureBookTemp",
		"ListNewsByPageNumber news newsNum/totalNewsNum/newsList newsType=newsType",
		"ListNoticeByPageNumber notices notice effectiveState=effective",
		"ListActivityByPageNumber activities activity",
		"ListTextbookSupplementaryByPageNumber textbooks textbookSupplementary",
		"ListYouthRightPreventByPageNumber prevent youthRightPrevent isRelease=isRelease:1 category=category",
		"ListYouthRightProtectByPageNumber protect youthRightProtect isRelease=isRelease:1 category=category",
		"ListProgrammePlatfromVideoInfoByPage platformVideos programmePlatfromVideoInfo programmeType=programmeType",
		"ListGrade grades grade",
		"ListSystemMessageByPageNumber messages message =messageType:1 =userId:0",
	};

	static {
		for (String line : LISTS) {
			String[] f = line.split(" ");
			String[] keys = f[2].contains("/") ? f[2].split("/") : new String[] { f[2] + "Num", f[2] + "TotalNum", f[2] + "List" };
			String[] rules = Arrays.copyOfRange(f, 3, f.length);
			R.put(f[0], (r, o) -> page(o, r, f[1], f[0].startsWith("ListSystemMessage") ? newest(sel(f[1], r, rules)) : sel(f[1], r, rules), keys[0], keys[1], keys[2]));
		}
		R.put("ListProgrammeLLSInfoByPage", (r, o) -> {
			page(o, r, "llsProgrammes", items("llsProgrammes"), "programmeLLSInfoNum", "programmeLLSInfoTotalNumber", "programmeLLSInfoList");
			if (o.getInt("programmeLLSInfoNum") == 0) o.remove("programmeLLSInfoList");
			return true;
		});
		R.put("ListProgrammePlatfromVideoInfoByRandNumber", (r, o) -> {
			List<JSONObject> l = items("platformVideos");
			Collections.shuffle(l, RND);
			return page(o, r, "platformVideos", l, "programmePlatfromVideoInfo");
		});

		// items by id
		R.put("GetCoursewareById", (r, o) -> { o.put("coursewareInfo", one(shape("courseware", get("courseware", r.s("coursewareId")), r))); return true; });
		R.put("GetLawMovieById", (r, o) -> {
			JSONObject it = get("movies", r.s("lawMovieId"));
			it.put("totalClick", it.getInt("totalClick") + 1);
			o.put("lawMovieInfo", one(shape("movies", it, r)));
			return true;
		});
		R.put("GetCartoonById", (r, o) -> { o.put("cartoonInfo", one(shape("cartoons", get("cartoons", r.s("cartoonId")), r))); return true; });
		R.put("GetPictureBookTempById", (r, o) -> { o.put("pictureBookTemp", shape("pictureBooks", get("pictureBooks", r.s("id")), r)); return true; });
		R.put("GetPreCoursewareAndSufCourseware", (r, o) -> {
			List<JSONObject> all = items("courseware");
			int i = all.indexOf(get("courseware", r.s("coursewareId")));
			JSONObject none = fill("courseware", new JSONObject().put("id", 0));
			o.put("preCoursewareInfo", one(shape("courseware", i > 0 ? all.get(i - 1) : none, r)));
			o.put("sufCoursewareInfo", one(shape("courseware", i < all.size() - 1 ? all.get(i + 1) : none, r)));
			return true;
		});
		R.put("GetProgrammeLLSInfoById", (r, o) -> {
			JSONObject it = get("llsProgrammes", r.s("id"));
			o.put("programmeLLSInfo", shape("llsProgrammes", it, r).put("videoFileNameUrl", url(it.getString("_part")))
					.put("mobileFullVideoFileNameUrl", hasRight(it, r.optUser(), null) ? url(it.getString("_file")) : ""));
			return true;
		});
		R.put("GetProgrammePlatfromVideoInfoById", (r, o) -> {
			JSONObject it = get("platformVideos", r.s("id"));
			String play = hasRight(it, r.optUser(), null) ? url(it.getString("_file")) : "";
			o.put("programmePlatfromVideoInfo", shape("platformVideos", it, r).put("videoFileNameUrl", play).put("mobileVideonFileNameUrl", play).put("phonePlayUrl", ""));
			return true;
		});

		// entitlement
		R.put("GetCoursewareFileUrlBySessionToken", (r, o) -> fileUrl(o, get("courseware", r.s("coursewareId")), r.user(), null));
		R.put("GetCoursewareFileUrlByDeviceId", (r, o) -> fileUrl(o, get("courseware", r.s("coursewareId")), null, r.s("deviceId")));
		R.put("GetLawMovieFileUrlBySessionToken", (r, o) -> fileUrl(o, get("movies", r.s("lawMovieId")), r.user(), null));
		R.put("GetLawMovieFileUrlByDeviceId", (r, o) -> fileUrl(o, get("movies", r.s("lawMovieId")), null, r.s("deviceId")));

		// collections
		R.put("CollectCoursewareByCoursewareId", (r, o) -> collect(r, true));
		R.put("DiscollectCoursewareByCoursewareId", (r, o) -> collect(r, false));
		R.put("GetCoursewareCollectionRecordBySessionToken", (r, o) -> {
			o.put("isCollectCourseware", indexOf(r.user().getJSONArray("_collections"), get("courseware", r.s("coursewareId")).getInt("id")) >= 0);
			return true;
		});
		R.put("ListCollectRecordBySessionToken", (r, o) -> {
			JSONArray c = r.user().getJSONArray("_collections");
			return page(o, r, "courseware", where("courseware", it -> indexOf(c, it.optInt("id")) >= 0), "collectRecord");
		});
		R.put("ListTestQuestionByUserId", (r, o) -> {
			int n = r.user().getJSONArray("_questions").length();
			o.put("testQuestionNum", n).put("testQuestionTotalNum", n);
			return true;
		});

		// comments
		R.put("AddItemComment", (r, o) -> {
			JSONObject u = r.user(), it = goods(r.s("goodsType"), r.s("goodsId"));
			if (!r.has("content")) throw new Fail("评论内容不能为空");
			add("comments", new JSONObject().put("commentContent", r.s("content")).put("itemId", it.getInt("id")).put("itemType", r.i("goodsType", 2))
					.put("userId", u.getInt("id")).put("updateTime", now()));
			o.put("message", "评论成功");
			return true;
		});
		R.put("ListItemCommentByItemIdAndItemType", (r, o) -> page(o, r, "comments", newest(sel("comments", r, "goodsId=itemId", "goodsType=itemType")), "itemComment"));
		R.put("GetItemCommentById", (r, o) -> { o.put("itemCommentInfo", one(shape("comments", get("comments", r.s("itemCommentId")), r))); return true; });
		R.put("FavorItemCommentById", (r, o) -> favor(r, true));
		R.put("DisFavorItemCommentById", (r, o) -> favor(r, false));

		// feedback
		R.put("AddOpinionFeedback", (r, o) -> {
			JSONObject u = r.optUser();
			if (u == null && r.has("sessionToken")) throw new Fail("登录已失效，请重新登录");
			if (!r.has("opinionContent")) throw new Fail("反馈内容不能为空");
			add("feedback", new JSONObject().put("opinionContent", r.s("opinionContent")).put("opinionType", r.i("opinionType", 1))
					.put("telephone", r.s("telephone")).put("email", r.s("email"))
					.put("userId", u == null ? 0 : u.getInt("id")).put("userType", u == null ? 1 : u.getInt("userType")).put("commitTime", now()));
			return true;
		});
		R.put("ListOpinionFeedbackBySessionToken", (r, o) -> {
			int id = r.user().getInt("id");
			return page(o, r, "feedback", newest(where("feedback", f -> f.optInt("userId") == id)), "opinionFeedback");
		});
		R.put("ListOpinionReplyBySessionToken", (r, o) -> {
			JSONObject f = get("feedback", r.s("opinionFeedBackId"));
			if (f.getInt("userId") != r.user().getInt("id")) throw new Fail("未找到该反馈");
			return page(o, r, "replies", where("replies", x -> x.optInt("opinionId") == f.optInt("id")), "opinionReply");
		});

		// messages
		R.put("ListMessageByMessageType", (r, o) -> page(o, r, "messages", newest(mine(r, r.user())), "message"));
		R.put("GetUnreadMessageNumByMessageType", (r, o) -> {
			o.put("messageNum", mine(r, r.user()).stream().filter(m -> m.optInt("readOrNot") == 1).count());
			return true;
		});
		R.put("SetMessageState", (r, o) -> { get("messages", r.s("messageId")).put("readOrNot", 2); return true; });
		R.put("SetAllMessageReadBySessionToken", (r, o) -> { for (JSONObject m : mine(r, r.user())) m.put("readOrNot", 2); return true; });
		R.put("DeleteMessageById", (r, o) -> {
			JSONObject m = get("messages", r.s("messageId"));
			if (!mine(new Req(), r.user()).contains(m)) throw new Fail("未找到该消息");
			removeWhere("messages", x -> x == m);
			return true;
		});
		R.put("DeleteMessageBySessionToken", (r, o) -> { List<JSONObject> l = mine(r, r.user()); removeWhere("messages", l::contains); return true; });

		// users
		R.put("UserLogin", (r, o) -> {
			JSONObject u = userByPhone(r.s("phone"));
			if (u == null || !r.has("password") || !u.getString("password").equals(r.s("password"))) throw new Fail("手机号或密码错误");
			return session(o, u);
		});
		R.put("GetRegisterVerificationCode", (r, o) -> {
			if (!r.has("telephone")) throw new Fail("请输入手机号");
			if (userByPhone(r.s("telephone")) != null) throw new Fail("该手机号已注册");
			sms(r.s("telephone"));
			return true;
		});
		R.put("UserRegister", (r, o) -> {
			String phone = r.s("mobilePhone");
			if (phone.isEmpty() || !r.has("password")) throw new Fail("请输入手机号和密码");
			if (userByPhone(phone) != null) throw new Fail("该手机号已注册");
			checkCode(phone, r.s("verificationCode"));
			JSONObject u = add("users", new JSONObject().put("phone", phone).put("password", r.s("password")).put("userType", 1).put("acountName", phone)
					.put("nickName", phone).put("email", "").put("address", "").put("grade", 1).put("evviroCoinCount", 0).put("headPortrait", "")
					.put("_collections", new JSONArray()).put("_questions", new JSONArray()).put("_videos", new JSONArray()));
			return session(o, u);
		});
		R.put("UserQuit", (r, o) -> { if (sessions.remove(r.s("sessionToken")) == null) throw new Fail("未登录"); return true; });
		R.put("GetUserInfoBySessionToken", (r, o) -> {
			JSONObject u = r.user();
			o.put("userInfo", one(new JSONObject().put("evviroCoinCount", u.getInt("evviroCoinCount")).put("grade", u.getInt("grade"))
					.put("email", u.getString("email")).put("address", u.getString("address")).put("nickName", u.getString("nickName"))
					.put("phone", u.getString("phone")).put("headPortrait", portrait(u))));
			return true;
		});
		R.put("UpdateUserInfo", (r, o) -> { r.user().put("email", r.s("email")).put("address", r.s("address")).put("nickName", r.s("nickName")); return true; });
		R.put("GetHeadPortraitUrl", (r, o) -> { o.put("picUrl", portrait(r.user())); return true; });
		R.put("GetPwdUpdateVerificationCode", (r, o) -> {
			if (userByPhone(r.s("telephone")) == null) throw new Fail("该手机号未注册");
			sms(r.s("telephone"));
			return true;
		});
		R.put("ResetPwd", (r, o) -> {
			JSONObject u = userByPhone(r.s("mobilePhone"));
			if (u == null) throw new Fail("该手机号未注册");
			if (!r.has("newPwd") || !r.s("newPwd").equals(r.s("reNewPwd"))) throw new Fail("两次输入的密码不一致");
			checkCode(u.getString("phone"), r.s("verificationCode"));
			u.put("password", r.s("newPwd"));
			return session(o, u);
		});
		R.put("GetPhoneUpdateVerificationCode", (r, o) -> {
			if (userById(r.i("id", -1)) == null) throw new Fail("用户不存在");
			if (!r.has("telephone") || userByPhone(r.s("telephone")) != null) throw new Fail("该手机号已被使用");
			sms(r.s("telephone"));
			return true;
		});
		R.put("UpdatePhone", (r, o) -> {
			JSONObject u = userById(r.i("id", -1));
			String phone = r.s("newPhone");
			if (u == null) throw new Fail("用户不存在");
			if (phone.isEmpty() || userByPhone(phone) != null) throw new Fail("该手机号已被使用");
			checkCode(phone, r.s("verificationCode"));
			if (u.getString("acountName").equals(u.getString("phone"))) u.put("acountName", phone);
			u.put("phone", phone);
			return true;
		});
		R.put("UpdatePwd", (r, o) -> {
			JSONObject u = r.optUser();
			if (u == null || u.getInt("id") != r.i("id", -1)) throw new Fail("用户不存在");
			if (!u.getString("password").equals(r.s("oldPwd"))) throw new Fail("旧密码与账户不匹配");
			if (!r.has("newPwd")) throw new Fail("请输入新密码");
			u.put("password", r.s("newPwd"));
			sessions.remove(r.s("sessionToken"));
			return session(o, u);
		});

		// uploads
		R.put("UploadUserHeadPortrait", (r, o) -> {
			JSONObject u = r.user();
			u.put("headPortrait", "upload/" + store(r, "head"));
			o.put("picUrl", portrait(u));
			return true;
		});
		R.put("UploadYouthLawEducationFile", (r, o) -> { o.put("youthLawEducationFileName", store(r, "video" + r.i("pathType", 0) + "-")); return true; });
		R.put("AddProgrammeVideoInfo", (r, o) -> {
			JSONObject u = r.user();
			String n = r.s("videoFileName");
			if (!n.matches("video[A-Za-z0-9._-]+") || !new File(uploads, n).isFile()) throw new Fail("视频文件不存在");
			if (!r.has("title")) throw new Fail("请填写视频标题");
			u.getJSONArray("_videos").put(new JSONObject().put("title", r.s("title")).put("videoFileName", n).put("videoUrl", url("upload/" + n)).put("updateTime", now()));
			return true;
		});

		// orders and payment
		R.put("AddOrder", (r, o) -> order(o, r, r.user(), null));
		R.put("AddOrderByDeviceId", (r, o) -> order(o, r, null, r.s("deviceId")));
		R.put("ListOrderInfoBySessionToken", (r, o) -> {
			int id = r.user().getInt("id");
			return page(o, r, "orders", newest(where("orders", x -> x.optInt("userId") == id && !x.optBoolean("_deleted"))), "orderNum", "orderTotalNum", "orderList");
		});
		R.put("GetOrderInfoByOrderId", (r, o) -> { o.put("orderInfo", one(shape("orders", userOrder(r.user(), r.s("orderId")), r))); return true; });
		R.put("CancelOrderBySessionToken", (r, o) -> { unpaid(userOrder(r.user(), r.s("orderId"))).put("orderState", 2); return true; });
		R.put("DeleteOrderBySessionToken", (r, o) -> { userOrder(r.user(), r.s("orderId")).put("_deleted", true); return true; });
		R.put("AddEvviroCoinDealRecord", (r, o) -> {
			JSONObject u = r.user(), od = unpaid(userOrder(u, r.s("orderId")));
			if (od.getInt("itemType") == 4 && r.i("evviroCoinCount", 0) > 0) throw new Fail("充值订单不能用微豆支付");
			double left = od.getDouble("actualPayment");
			int n = Math.max(0, Math.min(r.i("evviroCoinCount", 0), Math.min(u.getInt("evviroCoinCount"), (int) Math.ceil(left * 10 - 0.001))));
			u.put("evviroCoinCount", u.getInt("evviroCoinCount") - n);
			od.put("actualPayment", round2(left - n / 10.0)).put("payment", round2(od.getDouble("payment") + n / 10.0));
			if (od.getInt("itemType") != 4 && od.getDouble("actualPayment") <= 0) pay(od, 3);
			return true;
		});
		R.put("GetWeiXinPayInfo", (r, o) -> {
			JSONObject od = find("orders", r.s("orderId"));
			if (od == null || od.optBoolean("_deleted")) throw new Fail("订单不存在");
			if (r.has("sessionToken") ? od.getInt("userId") != r.user().getInt("id") : od.getInt("userId") != 0) throw new Fail("订单不存在");
			unpaid(od);
			JSONObject w = data.getJSONObject("weixin");
			String nonce = token(), ts = String.valueOf(System.currentTimeMillis() / 1000);
			// The prepay id is built here from the time, the order id and the payment times 100
			// (12.5 gives 1250), whereas WeChat Pay issues prepay ids from its own order API.
			String prepay = "wx" + ts + "o" + od.getInt("id") + "f" + Math.round(od.getDouble("actualPayment") * 100);
			String sign = md5("appid=" + w.getString("appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + w.getString("partnerId")
					+ "&prepayid=" + prepay + "&timestamp=" + ts + "&key=" + w.getString("key"));
			o.put("payInfo", new JSONObject().put("appid", w.getString("appid")).put("partnerId", w.getString("partnerId")).put("prepayId", prepay)
					.put("nonce_str", nonce).put("timeStamp", ts).put("sign", sign));
			return true;
		});
		R.put("CheckWeiXinPayAPPIsFinished", (r, o) -> paid(o, userOrder(r.user(), r.s("orderId"))));
		R.put("CheckWeiXinPayAPPIsFinishedByDeviceId", (r, o) -> paid(o, guestOrder(r.s("deviceId"), r.s("orderId"))));
		R.put("GetCMBCEncodeMessage", (r, o) -> {
			JSONObject od = unpaid(r.has("sessionToken") ? userOrder(r.user(), r.s("orderId")) : guestOrder(r.s("deviceId"), r.s("orderId")));
			String msg = "orderId=" + od.getInt("id") + "&orderNumber=" + od.getString("orderNumber") + "&amount=" + od.getDouble("actualPayment") + "&time=" + now();
			o.put("encodeMessage", Base64.getUrlEncoder().withoutPadding().encodeToString(msg.getBytes(U)));
			return true;
		});
		R.put("GetAuthCodeInfoByCode", (r, o) -> {
			JSONObject u = r.user();
			String code = r.s("authCode").trim();
			if (!"".equals(authCodes.get(code))) throw new Fail("兑换码无效或已被使用");
			authCodes.put(code, u.getString("phone"));
			o.put("message", "兑换成功");
			return true;
		});

		// app
		R.put("AppVersionUpdate", (r, o) -> {
			JSONObject v = data.getJSONObject("version");
			boolean need = cmp(v.getString("version"), r.s("version")) > 0;
			o.put("appUrl", url(v.getString("appFile"))).put("version", v.getString("version"));
			if (!need) o.put("message", "已是最新版本");
			return need;
		});
		R.put("AddAppInstallStatistics", (r, o) -> { installs.merge(r.s("deviceId"), 1, Integer::sum); return true; });
		R.put("GetClientCity", (r, o) -> { o.put("message", r.remote.startsWith("127.") || r.remote.equals("0:0:0:0:0:0:0:1") ? "本地网络" : "未知城市（" + r.remote + "）"); return true; });
	}

	static boolean collect(Req r, boolean on) throws Exception {
		JSONObject u = r.user(), it = get("courseware", r.s("coursewareId"));
		if (toggle(u.getJSONArray("_collections"), it.getInt("id"), on)) it.put("collectCount", Math.max(0, it.getInt("collectCount") + (on ? 1 : -1)));
		return true;
	}

	static boolean favor(Req r, boolean on) {
		if (!toggle(get("comments", r.s("itemCommentId")).optJSONArray("_favors"), r.user().optInt("id"), on)) throw new Fail(on ? "您已点过赞" : "您尚未点赞");
		return true;
	}

	static boolean paid(JSONObject o, JSONObject od) throws Exception {
		boolean done = od.getInt("paymentState") == 2;
		o.put("paymentState", od.getInt("paymentState"));
		if (!done) o.put("message", "支付未完成");
		return done;
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte c : MessageDigest.getInstance("MD5").digest(s.getBytes(U))) b.append(String.format("%02X", c));
		return b.toString();
	}

	// ---- test hooks (payment, SMS and exchange codes are services that are not rebuilt) ----

	static <T> T q(Callable<T> c) {
		synchronized (EvviroServer.class) {
			try { return c.call(); } catch (RuntimeException e) { throw e; } catch (Exception e) { throw new IllegalStateException(e); }
		}
	}

	/** Restores the seed state of data.json: sessions, orders, codes and uploads made since are dropped. */
	public static void reset() {
		q(() -> {
			data = new JSONObject(new String(Files.readAllBytes(new File(home, "data.json").toPath()), U));
			for (Iterator<String> k = data.getJSONObject("defaults").keys(); k.hasNext();) { String kind = k.next(); for (JSONObject it : items(kind)) fill(kind, it); }
			nextId = 10001;
			sessions.clear(); smsCodes.clear(); authCodes.clear(); installs.clear();
			return null;
		});
	}

	/** A test's stand-in for a confirmed WeChat or bank payment: marks an unpaid order paid (and grants its goods). */
	public static boolean markOrderPaid(String orderId) {
		return q(() -> {
			JSONObject od = find("orders", orderId);
			if (od == null || od.getInt("paymentState") != 1 || od.getInt("orderState") != 1) return false;
			pay(od, 1);
			return true;
		});
	}

	/** A test's stand-in for bought 微豆: adds coins to the user with this phone. */
	public static void creditCoins(String phone, int coins) {
		q(() -> userByPhone(phone).put("evviroCoinCount", userByPhone(phone).getInt("evviroCoinCount") + coins));
	}

	/** A new exchange code, valid once (no other code is valid). */
	public static String createAuthCode() {
		return q(() -> { String c = token().substring(0, 10).toUpperCase(); authCodes.put(c, ""); return c; });
	}

	/** The phone of the user who redeemed the exchange code, "" while it is unused. */
	public static String authCodeUser(String code) { return q(() -> authCodes.get(code)); }

	/** How many starts the device has reported (AddAppInstallStatistics). */
	public static int installCount(String deviceId) { return q(() -> installs.getOrDefault(deviceId, 0)); }

	/** The last SMS code made for this phone, or null. */
	public static String smsCode(String phone) { return q(() -> smsCodes.get(phone)); }

	/** Titles of the videos the user with this phone has published (AddProgrammeVideoInfo). */
	public static List<String> uploadedVideos(String phone) {
		return q(() -> {
			List<String> l = new ArrayList<>();
			JSONArray v = userByPhone(phone).getJSONArray("_videos");
			for (int i = 0; i < v.length(); i++) l.add(v.getJSONObject(i).getString("title"));
			return l;
		});
	}
}
