// Stands in for the app's back-end (http://203.0.113.1:8082 and http://203.0.113.10:8082, one service), which can't be had.
// A small working replacement: every call the app makes (see shared/server-api.md) does its work in memory from the
// request and from a seed file (engineers, orders, pictures); the SMS gateway's part is a line `SMS <phone> <code>` on
// System.out. The app reaches it through the JVM proxy settings (http.proxyHost/http.proxyPort), so request URIs are
// absolute and it routes on the path alone. Pictures it stores or seeds are served back by GET at /upload/<name>.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

	/** Order statuses: 1 open (waiting for an engineer), then as the app reads them (3 taken .. 11 completed, 12 cancelled). */
	static final int OPEN = 1, TAKEN = 3, TOOLS = 5, TO_CAR = 6, BEFORE_SHOT = 7, BEFORE_OK = 8, SERVING = 9, AFTER_SHOT = 10, DONE = 11, CANCELLED = 12;
	static final int BEFORE_PICS = 6, AFTER_PICS = 10;

	static final String[] USER_KEYS = { "techieid", "nickName", "realName", "techiePhone", "cardId", "techieFace", "age", "sex",
			"province", "city", "section", "account", "evaluateRate", "techieOrder", "score", "isCheck", "inviteCode", "token",
			"expireTime", "cardidPhoto1", "cardidPhoto2", "cardidPhoto3" };
	static final String[] ROW_KEYS = { "orderId", "orderNumber", "createTime", "userid", "userFace", "userNick", "userPhone",
			"carNumber", "userOrder", "carTypename", "amount", "grabTime", "orderStatus", "rewardAmount" };
	static final String[] WORK_KEYS = { "orderNumber", "userid", "userNick", "userFace", "userPhone", "carNumber", "carAddrimg",
			"latitude", "longitude", "posLat", "posLng", "automatnaddr", "carryCode", "carryQrcode", "isTool", "orderStatus",
			"isRemake", "carTypename", "startImage1", "startImage2", "startImage3", "startImage4", "startImage5", "startImage6" };
	static final String PIC_KEYS = " techieFace cardidPhoto1 cardidPhoto2 cardidPhoto3 userFace carAddrimg"
			+ " startImage1 startImage2 startImage3 startImage4 startImage5 startImage6 ";
	static final String ENGINEER_DEFAULTS = "{'nickName':'','realName':'','techiePhone':'','cardId':'','techieFace':'','age':0,"
			+ "'sex':0,'province':'','city':'','section':'','account':0,'evaluateRate':0,'techieOrder':0,'score':0,'isCheck':0,"
			+ "'inviteCode':'','token':'','expireTime':'','cardidPhoto1':'','cardidPhoto2':'','cardidPhoto3':'','online':false,"
			+ "'clientId':'','invitedBy':0}";
	static final String ORDER_DEFAULTS = "{'orderStatus':1,'techieid':0,'createTime':0,'grabTime':0,'userid':0,'userNick':'',"
			+ "'userPhone':'','userFace':'','userOrder':0,'carNumber':'','carTypename':'','carAddrimg':'','amount':0,"
			+ "'rewardAmount':0,'latitude':0,'longitude':0,'posLat':0,'posLng':0,'automatnaddr':'','carryCode':'',"
			+ "'carryQrcode':'','isTool':0,'isRemake':false,'startImage1':'','startImage2':'','startImage3':'','startImage4':'',"
			+ "'startImage5':'','startImage6':'','beforeShot':0,'afterShot':0,'pickupCode':''}";

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();
	private String servicePhone = "";
	private final List<JSONObject> engineers = new ArrayList<>();
	private final TreeMap<Integer, JSONObject> orders = new TreeMap<>();
	/** Income records: techieid, incomeType, amount (signed), createTime (seconds). */
	private final List<JSONObject> incomes = new ArrayList<>();
	/** Session id -> {phone, code} of the code request that opened it. */
	private final Map<String, String[]> sessions = new HashMap<>();
	private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
	private final Map<String, byte[]> stored = new HashMap<>();
	/** Seeded picture names -> colour; their PNGs are drawn when first asked for. */
	private final Map<String, Integer> seeded = new HashMap<>();
	private int nextPicture = 1;

	/** A refusal: the call answers success false with this message. */
	static class Refused extends RuntimeException {
		Refused(String msg) {
			super(msg);
		}
	}

	/** One request: its path, form fields, uploaded files and the host the app addressed. */
	static class Req {
		String path, host, session;
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		int i(String name, int dflt) {
			try {
				return Integer.parseInt(p(name));
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	private StubServer(int port, String seedPath) throws Exception {
		loadSeed(new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::exchange);
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the server on the port (0: a free one) with the seed file. */
	public static StubServer start(int port, String seedPath) {
		try {
			return new StubServer(port, seedPath);
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start: " + e, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code sent to this phone, as its owner reads it off the phone; null if none was sent. */
	public String codeFor(String phone) {
		return lastCodes.get(phone);
	}

	/** The push client id the engineer with this phone last sent (/api/techie/device); "" if none. */
	public synchronized String clientIdOf(String phone) {
		return engineerBy("techiePhone", phone).optString("clientId");
	}

	/** The back office's part: checks the engineer with this phone (isCheck 1). */
	public synchronized void approve(String phone) {
		try {
			engineerBy("techiePhone", phone).put("isCheck", 1);
		} catch (Exception e) {
			throw new IllegalArgumentException("no engineer " + phone, e);
		}
	}

	/**
	 * The customer's part, done in the customer's app: 8 confirms the before-photos, 6 asks for them again (a retake),
	 * 11 confirms the after-photos (the order is finished and paid), 12 cancels the order. False when the order's
	 * status does not allow it.
	 */
	public synchronized boolean customerSets(int orderId, int status) {
		JSONObject o = orders.get(orderId);
		int current = o == null ? 0 : o.optInt("orderStatus");
		if (o == null || !(status == BEFORE_OK && current == BEFORE_SHOT || status == TO_CAR && current == BEFORE_SHOT
				|| status == DONE && current == AFTER_SHOT || status == CANCELLED && current < DONE)) {
			return false;
		}
		try {
			if (status == DONE) {
				settle(o);
			} else {
				o.put("orderStatus", status);
				if (status == TO_CAR) {
					o.put("isRemake", true).put("beforeShot", 0);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	/** Usage: StubServer PORT SEEDFILE (blocks). */
	public static void main(String[] args) throws Exception {
		StubServer s = start(Integer.parseInt(args.length > 0 ? args[0] : "8082"), args.length > 1 ? args[1] : "stubs/seed.json");
		System.out.println("stand-in server on 127.0.0.1:" + s.port() + " (use it as the HTTP proxy)");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- seed

	private void loadSeed(JSONObject seed) throws Exception {
		servicePhone = seed.optString("servicePhone");
		JSONObject pics = seed.optJSONObject("pictures");
		if (pics != null) {
			for (Iterator<String> it = pics.keys(); it.hasNext();) {
				String name = it.next();
				seeded.put(name, Integer.parseInt(pics.getString(name), 16));
			}
		}
		JSONArray es = seed.optJSONArray("engineers");
		for (int i = 0; es != null && i < es.length(); i++) {
			engineers.add(withDefaults(es.getJSONObject(i), ENGINEER_DEFAULTS));
		}
		JSONArray os = seed.optJSONArray("orders");
		for (int i = 0; os != null && i < os.length(); i++) {
			JSONObject template = withDefaults(os.getJSONObject(i), ORDER_DEFAULTS);
			int copies = template.optInt("copies", 1);
			for (int k = 0; k < copies; k++) { // "copies": N makes N such orders a day apart, numbered on
				JSONObject o = new JSONObject(template.toString());
				o.remove("copies");
				o.put("orderId", template.getInt("orderId") + k);
				if (copies > 1) {
					o.put("orderNumber", template.getString("orderNumber") + String.format("%02d", k + 1));
					o.put("createTime", template.getLong("createTime") + k * 86400L);
					o.put("grabTime", template.getLong("grabTime") + k * 86400L);
				}
				orders.put(o.getInt("orderId"), o);
				if (o.getInt("orderStatus") == DONE && o.getInt("techieid") != 0) {
					income(o.getInt("techieid"), "订单收入", o.getDouble("amount"), o.getLong("grabTime"));
					if (o.getDouble("rewardAmount") > 0) {
						income(o.getInt("techieid"), "小费", o.getDouble("rewardAmount"), o.getLong("grabTime"));
					}
				}
			}
		}
	}

	private static JSONObject withDefaults(JSONObject o, String defaults) throws Exception {
		JSONObject d = new JSONObject(defaults);
		for (Iterator<String> it = d.keys(); it.hasNext();) {
			String k = it.next();
			if (!o.has(k)) {
				o.put(k, d.get(k));
			}
		}
		return o;
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			URI uri = ex.getRequestURI();
			r.path = uri.getPath();
			r.host = uri.getRawAuthority() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
			if (r.host == null) {
				r.host = "127.0.0.1:" + port();
			}
			if ("GET".equals(ex.getRequestMethod()) && r.path.startsWith("/upload/")) {
				byte[] bytes = picture(r.path.substring("/upload/".length()));
				send(ex, bytes == null ? 404 : 200, r.path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg",
						bytes == null ? new byte[0] : bytes);
				return;
			}
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			Matcher m = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(cookie == null ? "" : cookie);
			r.session = m.find() ? m.group(1) : "";
			readParams(r, uri.getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
			JSONObject reply;
			synchronized (this) {
				try {
					reply = call(r);
				} catch (Refused e) {
					reply = new JSONObject().put("success", false).put("msg", e.getMessage());
				}
			}
			if (reply == null) {
				send(ex, 404, "application/json", "{\"success\":false,\"msg\":\"no such call\"}".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Form fields from the query, a url-encoded body or a multipart body. */
	static void readParams(Req r, String query, String type, byte[] body) {
		formFields(r, query);
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) {
			byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, delim, 0);
			while (at >= 0) {
				int start = at + delim.length + 2; // after the delimiter's CRLF (or "--" on the last one)
				int next = indexOf(body, delim, start);
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || headEnd < 0 || headEnd > next) {
					break;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
				String name = attr(head, "name"), fileName = attr(head, "filename");
				if (name != null && fileName != null) {
					r.files.put(name, data);
					r.fileNames.put(name, fileName);
				} else if (name != null) {
					r.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
				at = next;
			}
		} else {
			formFields(r, new String(body, StandardCharsets.UTF_8));
		}
	}

	private static void formFields(Req r, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				r.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- pictures

	/** A stored or seeded picture's bytes, or null. */
	private synchronized byte[] picture(String name) throws IOException {
		byte[] b = stored.get(name);
		if (b == null && seeded.containsKey(name)) {
			// Seeded names are not real photos. Each one is drawn once as a 64 by 64 PNG filled
			// with its seed colour, whatever extension the name has. The bytes are then cached in
			// stored, so later requests get the same data.
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(new Color(seeded.get(name)));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			b = out.toByteArray();
			stored.put(name, b);
		}
		return b;
	}

	/** Stores the request's "file" under a new name and returns the name. */
	private String store(Req r) {
		byte[] data = r.files.get("file");
		if (data == null || data.length == 0) {
			throw new Refused("没有收到图片");
		}
		String orig = r.fileNames.get("file").toLowerCase();
		String name = "p" + (nextPicture++) + (orig.endsWith(".png") ? ".png" : ".jpg");
		stored.put(name, data);
		return name;
	}

	/** The address a picture name is served at, on the host the app addressed; addresses and "" stay as they are. */
	private static String address(Req r, String name) {
		return name.isEmpty() || name.startsWith("http") ? name : "http://" + r.host + "/upload/" + name;
	}

	/** The picture name in an address this server handed out (or the value itself). */
	private static String nameOf(String address) {
		return address.substring(address.lastIndexOf('/') + 1);
	}

	// ---------------------------------------------------------------- calls

	private JSONObject call(Req r) throws Exception {
		switch (r.path.toLowerCase()) {
		case "/api/public/sms":
			return sms(r);
		case "/api/public/techie_login": {
			checkCode(r);
			JSONObject t = engineerBy("techiePhone", r.p("phone"));
			if (t == null) {
				throw new Refused("该手机号尚未注册");
			}
			newToken(t);
			return ok(user(r, t));
		}
		case "/api/public/techie_shoot":
			return ok(picInfor(r, store(r)));
		case "/api/public/techie_reg":
			return register(r);
		case "/api/public/techietoken":
			return ok(user(r, techie(r)));
		}
		if (!r.path.toLowerCase().startsWith("/api/techie/")) {
			return null;
		}
		JSONObject t = techie(r);
		int id = t.getInt("techieid");
		switch (r.path.toLowerCase()) {
		case "/api/techie/grabwork":
			return ok(new JSONObject().put("isonline", t.getBoolean("online")));
		case "/api/techie/work":
			checked(t);
			if (r.p("nowlat").isEmpty() || r.p("nowlong").isEmpty()) {
				throw new Refused("未获取到您的位置");
			}
			t.put("online", true).put("nowlat", Double.parseDouble(r.p("nowlat"))).put("nowlong", Double.parseDouble(r.p("nowlong")))
					.put("nowaddress", r.p("nowaddress"));
			return ok("开始接单");
		case "/api/techie/keepwork":
			checked(t);
			t.put("online", true);
			return ok("继续接单");
		case "/api/techie/rest":
			t.put("online", false);
			return ok("休息中");
		case "/api/techie/device":
			if (r.p("deviceid").isEmpty()) {
				throw new Refused("缺少设备号");
			}
			t.put("clientId", r.p("deviceid"));
			return ok("已保存");
		case "/api/techie/graborder":
			return grab(r, t);
		case "/api/techie/workorder": {
			int current = 0;
			for (JSONObject o : orders.values()) {
				int s = o.getInt("orderStatus");
				if (o.getInt("techieid") == id && s >= TAKEN && s < DONE) {
					current = o.getInt("orderId");
				}
			}
			return ok(new JSONObject().put("orderId", current));
		}
		case "/api/techie/working":
			return ok(work(r, mine(r, t)));
		case "/api/techie/fetchtool":
			return step(mine(r, t), TOOLS, TAKEN, 4, TOOLS);
		case "/api/techie/arrived":
			return step(mine(r, t), TO_CAR, TAKEN, 4, TOOLS, TO_CAR);
		case "/api/techie/shoot":
			return shot(r, mine(r, t), TO_CAR, "beforeShot", BEFORE_PICS, BEFORE_SHOT);
		case "/api/techie/startwork":
			return step(mine(r, t), SERVING, BEFORE_SHOT, BEFORE_OK); // 7: the customer let the 2 minutes pass
		case "/api/techie/complete": {
			JSONObject o = mine(r, t);
			step(o, SERVING, SERVING);
			o.put("completeTime", now());
			return ok("服务完成");
		}
		case "/api/techie/shooted":
			return shot(r, mine(r, t), SERVING, "afterShot", AFTER_PICS, AFTER_SHOT);
		case "/api/techie/finished": {
			JSONObject o = mine(r, t);
			if (o.getInt("orderStatus") == DONE) {
				return ok("订单已完成");
			}
			step(o, AFTER_SHOT, AFTER_SHOT);
			settle(o);
			return ok("订单已完成");
		}
		case "/api/techie/filltool":
			return pickUp(r, t);
		case "/api/techie/orderlist":
			return ok(page(r, id, false));
		case "/api/techie/myorder":
			return ok(page(r, id, true));
		case "/api/techie/income": {
			JSONArray a = new JSONArray();
			for (int i = incomes.size() - 1; i >= 0; i--) {
				JSONObject in = incomes.get(i);
				if (in.getInt("techieid") == id) {
					a.put(new JSONObject().put("incomeType", in.getString("incomeType"))
							.put("amount", String.format("%.2f", in.getDouble("amount"))).put("createTime", in.getLong("createTime")));
				}
			}
			return ok(a);
		}
		case "/api/techie/withdraw":
			return withdraw(r, t);
		case "/api/techie/invite":
			return invite(r, t);
		case "/api/techie/savetechie": {
			String name = store(r);
			t.put("techieFace", name);
			return ok(new JSONObject().put("face", address(r, name)));
		}
		default:
			return null;
		}
	}

	/** A success; a String is its message (with an empty infor), anything else its infor. */
	private static JSONObject ok(Object infor) throws Exception {
		boolean text = infor instanceof String;
		return new JSONObject().put("success", true).put("msg", text && !"".equals(infor) ? infor : "成功").put("infor", text ? "" : infor);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	private JSONObject sms(Req r) throws Exception {
		String phone = r.p("phone");
		if (!phone.matches("1[3-9]\\d{9}")) {
			throw new Refused("手机号码格式不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		String session = hex(16).toUpperCase();
		sessions.put(session, new String[] { phone, code });
		lastCodes.put(phone, code);
		// No message is sent. Besides the printed line, the code stays in lastCodes, where codeFor
		// reads it. A newer request for the same phone replaces it there, but the older session
		// stays usable until checkCode consumes it.
		System.out.println("SMS " + phone + " " + code);
		return ok(new JSONObject().put("sessionid", session));
	}

	/** The code request's session must be for this phone with this code; a code serves once. */
	private void checkCode(Req r) {
		String[] s = sessions.get(r.session);
		if (s == null) {
			throw new Refused("请先获取验证码");
		}
		if (!s[0].equals(r.p("phone"))) {
			throw new Refused("手机号与获取验证码的手机号不一致");
		}
		if (!s[1].equals(r.p("validate"))) {
			throw new Refused("验证码错误");
		}
		sessions.remove(r.session);
	}

	private void newToken(JSONObject t) throws Exception {
		t.put("token", hex(16));
		t.put("expireTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 30L * 86400000L)));
	}

	private JSONObject engineerBy(String key, String value) {
		for (JSONObject t : engineers) {
			if (!value.isEmpty() && value.equals(t.optString(key))) {
				return t;
			}
		}
		return null;
	}

	/** The engineer the request's token names. */
	private JSONObject techie(Req r) {
		JSONObject t = engineerBy("token", r.p("token"));
		if (t == null) {
			throw new Refused("登录已失效，请重新登录");
		}
		return t;
	}

	private static void checked(JSONObject t) {
		if (t.optInt("isCheck") == 0) {
			throw new Refused("您的资料正在审核中，审核通过后才能接单");
		}
	}

	private JSONObject user(Req r, JSONObject t) throws Exception {
		JSONObject u = new JSONObject();
		for (String k : USER_KEYS) {
			Object v = t.get(k);
			u.put(k, PIC_KEYS.contains(" " + k + " ") ? address(r, (String) v) : v);
		}
		u.put("techieOrder", String.valueOf(t.getInt("techieOrder")));
		u.put("account", Math.round(t.getDouble("account") * 100) / 100.0);
		return u;
	}

	private JSONObject picInfor(Req r, String name) throws Exception {
		return new JSONObject().put("name", name).put("shootimage", address(r, name));
	}

	private JSONObject register(Req r) throws Exception {
		checkCode(r);
		if (engineerBy("techiePhone", r.p("phone")) != null) {
			throw new Refused("该手机号已注册");
		}
		JSONObject t = withDefaults(new JSONObject(), ENGINEER_DEFAULTS);
		for (int i = 1; i <= 3; i++) {
			String name = nameOf(r.p("phone" + i));
			if (name.isEmpty() || !stored.containsKey(name)) {
				throw new Refused("请上传三张身份证照片");
			}
			t.put("cardidPhoto" + i, name);
		}
		int id = 1;
		for (JSONObject e : engineers) {
			id = Math.max(id, e.getInt("techieid") + 1);
		}
		String invite;
		do {
			invite = hex(3).toUpperCase();
		} while (engineerBy("inviteCode", invite) != null);
		String phone = r.p("phone");
		t.put("techieid", id).put("techiePhone", phone).put("nickName", "技师" + phone.substring(phone.length() - 4))
				.put("inviteCode", invite);
		newToken(t);
		engineers.add(t);
		return ok(user(r, t));
	}

	private JSONObject grab(Req r, JSONObject t) throws Exception {
		checked(t);
		JSONObject o = orders.get(r.i("orderid", -1));
		if (o == null) {
			throw new Refused("订单不存在");
		}
		if (o.getInt("orderStatus") == CANCELLED) {
			throw new Refused("订单已被客户取消");
		}
		if (o.getInt("orderStatus") != OPEN) {
			throw new Refused("手慢了，订单已被抢走");
		}
		o.put("orderStatus", TAKEN).put("techieid", t.getInt("techieid")).put("grabTime", now())
				.put("grabLat", r.p("lat")).put("grabLng", r.p("lng"));
		t.put("online", false); // busy with this order until he goes on listening
		return ok("抢单成功");
	}

	/** The engineer's own order named by "orderid". */
	private JSONObject mine(Req r, JSONObject t) throws Exception {
		JSONObject o = orders.get(r.i("orderid", -1));
		if (o == null || o.getInt("techieid") != t.getInt("techieid")) {
			throw new Refused("订单不存在");
		}
		return o;
	}

	/** Moves the order to status `to` when its status is one of `from`. */
	private JSONObject step(JSONObject o, int to, int... from) throws Exception {
		int s = o.getInt("orderStatus");
		if (s == CANCELLED) {
			throw new Refused("订单已被客户取消");
		}
		for (int f : from) {
			if (f == s) {
				o.put("orderStatus", to);
				return ok("成功");
			}
		}
		throw new Refused("订单状态不正确");
	}

	/** Stores one of the order's photos; once all `count` are in, the order moves to `done`. */
	private JSONObject shot(Req r, JSONObject o, int during, String mask, int count, int done) throws Exception {
		if (o.getInt("orderStatus") == CANCELLED) {
			throw new Refused("订单已被客户取消");
		}
		if (o.getInt("orderStatus") != during) {
			throw new Refused("订单状态不正确");
		}
		int image = r.i("image", 0);
		if (image < 1 || image > count) {
			throw new Refused("图片序号不正确");
		}
		String name = store(r);
		if (during == TO_CAR) {
			o.put("startImage" + image, name);
		} else {
			o.put("endImage" + image, name);
		}
		int bits = o.getInt(mask) | (1 << (image - 1));
		o.put(mask, bits);
		if (bits == (1 << count) - 1) {
			o.put("orderStatus", done).put("isRemake", false);
		}
		return ok(picInfor(r, name));
	}

	/** Finishes the order: status 11, its amount (and tip) into the engineer's account, his order count up. */
	private void settle(JSONObject o) throws Exception {
		o.put("orderStatus", DONE).put("finishTime", now());
		JSONObject t = engineerBy("techieid", String.valueOf(o.getInt("techieid")));
		double tip = o.getDouble("rewardAmount");
		t.put("account", t.getDouble("account") + o.getDouble("amount") + tip);
		t.put("techieOrder", t.getInt("techieOrder") + 1);
		income(t.getInt("techieid"), "订单收入", o.getDouble("amount"), now());
		if (tip > 0) {
			income(t.getInt("techieid"), "小费", tip, now());
		}
	}

	private void income(int techieid, String type, double amount, long time) throws Exception {
		incomes.add(new JSONObject().put("techieid", techieid).put("incomeType", type).put("amount", amount).put("createTime", time));
	}

	/** The goods pick-up code of the engineer's order (by its number), made on first ask, with its QR picture. */
	private JSONObject pickUp(Req r, JSONObject t) throws Exception {
		JSONObject o = null;
		for (JSONObject x : orders.values()) {
			if (x.getString("orderNumber").equals(r.p("orderid")) && x.getInt("techieid") == t.getInt("techieid")) {
				o = x;
			}
		}
		if (o == null) {
			throw new Refused("订单不存在");
		}
		if (o.getString("pickupCode").isEmpty()) {
			o.put("pickupCode", String.format("%06d", random.nextInt(1000000)));
			// The QR picture is only a seeded name, so picture() serves a plain square of one
			// colour, not an encoded QR code.
			seeded.put("qr_" + o.getString("orderNumber") + ".png", 0x222222);
		}
		return ok(new JSONObject().put("carry_code", o.getString("pickupCode"))
				.put("carry_qrcode", address(r, "qr_" + o.getString("orderNumber") + ".png")).put("customertel", servicePhone));
	}

	private JSONObject work(Req r, JSONObject o) throws Exception {
		JSONObject w = new JSONObject();
		for (String k : WORK_KEYS) {
			Object v = o.get(k);
			w.put(k, PIC_KEYS.contains(" " + k + " ") ? address(r, (String) v) : v);
		}
		w.put("techieOrder", o.getInt("userOrder")); // the customer's order count
		w.put("amount", String.format("%.2f", o.getDouble("amount")));
		w.put("customerPhone", servicePhone);
		return w;
	}

	/** The engineer's orders (or his completed ones), newest first, below startid when it is not 0, at most pagesize. */
	private JSONArray page(Req r, int techieid, boolean completedOnly) throws Exception {
		int size = Math.max(1, r.i("pagesize", 20)), startId = r.i("startid", 0);
		JSONArray a = new JSONArray();
		for (JSONObject o : orders.descendingMap().values()) {
			if (a.length() == size) {
				break;
			}
			if (o.getInt("techieid") == techieid && (startId == 0 || o.getInt("orderId") < startId)
					&& (!completedOnly || o.getInt("orderStatus") == DONE)) {
				JSONObject row = new JSONObject();
				for (String k : ROW_KEYS) {
					Object v = o.get(k);
					row.put(k, PIC_KEYS.contains(" " + k + " ") ? address(r, (String) v) : v);
				}
				a.put(row);
			}
		}
		return a;
	}

	private JSONObject withdraw(Req r, JSONObject t) throws Exception {
		if (r.p("cardno").isEmpty()) {
			throw new Refused("请输入银行卡号");
		}
		double amount;
		try {
			amount = Double.parseDouble(r.p("amount"));
		} catch (NumberFormatException e) {
			throw new Refused("提现金额不正确");
		}
		if (!(amount > 0)) {
			throw new Refused("提现金额不正确");
		}
		double balance = t.getDouble("account");
		if (amount > balance + 1e-9) {
			throw new Refused("余额不足");
		}
		balance = Math.round((balance - amount) * 100) / 100.0;
		// No payout is made anywhere. The only effects are the lowered balance and the negative
		// income record added below.
		t.put("account", balance);
		income(t.getInt("techieid"), "提现", -amount, now());
		return ok(new JSONObject().put("balance", balance));
	}

	private JSONObject invite(Req r, JSONObject t) throws Exception {
		String code = r.p("inviteCode");
		if (code.isEmpty()) {
			throw new Refused("请输入邀请码");
		}
		if (t.getInt("invitedBy") != 0) {
			throw new Refused("您已经填写过邀请码");
		}
		JSONObject other = engineerBy("inviteCode", code);
		if (other == null) {
			throw new Refused("邀请码不存在");
		}
		if (other == t) {
			throw new Refused("不能填写自己的邀请码");
		}
		t.put("invitedBy", other.getInt("techieid"));
		return ok("提交成功");
	}
}
