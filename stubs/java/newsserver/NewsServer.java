/*
 * Stand-in for the app's news server, which cannot be had: the JSON actions of ios_index.php, the
 * appwebview.php information pages, the article pages (shownews.php) and the pictures and app
 * package it hands out. Its data is data.json beside it (issues, pages with hot areas, articles,
 * subjects, users, a pushed message, the newest app version); comments, users and feedback are
 * then kept in memory. The app reaches it through the Java system property
 * "xpaper.server" (read by QHttpClient.getServerUrl), always on 127.0.0.1.
 *
 * Run alone: java -cp <classes>:<gson.jar> newsserver.NewsServer [port] [--legacy]
 * --legacy answers the bare ios_index.php with the object the older TabNewsTopActivity reads
 * instead of the array HomePageFragment reads.
 */
package newsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class NewsServer implements HttpHandler {

	// page sizes per list
	static final int NEWS_PAGE = 5, EMPHASIS_PAGE = 4, SEARCH_PAGE = 5, SUBJECT_PAGE = 3,
			RELEASE_PAGE = 2, REMARK_PAGE = 5;
	// placeholder picture sizes and colours, one per kind
	static final int PAGE_W = 380, PAGE_H = 560;
	static final String NAME_RE = "[A-Za-z0-9_]{6,20}";

	static class Doc {
		String id, title, body, time, type, releaseId;
		Paper paper;
		boolean pic, focus;
		double[] area;
	}

	static class Paper {
		String id, name;
		Issue issue;
		List<Doc> docs = new ArrayList<Doc>();
	}

	static class Issue {
		String id, name, date;
		List<Paper> papers = new ArrayList<Paper>();
		List<Doc> docs = new ArrayList<Doc>();
	}

	static class Subject {
		String id, name;
		int def;
		List<Doc> docs = new ArrayList<Doc>();
	}

	static class User {
		String pass, nick;
		boolean locked;
	}

	private static NewsServer shared;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final boolean legacy;
	private HttpServer http;
	private String url;

	private final List<Issue> issues = new ArrayList<Issue>(); // newest first
	private final Map<String, Doc> docs = new LinkedHashMap<String, Doc>();
	private final Map<String, Paper> papers = new HashMap<String, Paper>();
	private final List<Subject> subjects = new ArrayList<Subject>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, List<String[]>> remarks = new HashMap<String, List<String[]>>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private JsonObject push, webpages;
	private String version, notes;

	private NewsServer(boolean legacy) {
		this.legacy = legacy;
		load();
	}

	public static NewsServer start(int port, boolean legacy) {
		NewsServer s = new NewsServer(legacy);
		try {
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		s.http.createContext("/", s);
		s.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "newsserver");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		s.url = "http://127.0.0.1:" + s.port();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return url;
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * One shared instance per JVM for the tests and the run. Its threads are daemons so they never
	 * keep the JVM alive. A class loader other than the first (a test sandbox) finds the url left
	 * in the system properties and uses that instance.
	 */
	public static synchronized String ensureStarted() {
		if (shared == null) {
			String running = System.getProperty("newsserver.shared");
			if (running != null)
				return running;
			final boolean legacy = Boolean.getBoolean("xpaper.server.legacy");
			final NewsServer[] box = new NewsServer[1];
			Thread t = new Thread(() -> box[0] = start(0, legacy));
			t.setDaemon(true); // the server's dispatcher thread inherits this
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			if (box[0] == null)
				throw new IllegalStateException("news server did not start");
			shared = box[0];
			System.setProperty("newsserver.shared", shared.url());
		}
		if (System.getProperty("xpaper.server") == null)
			System.setProperty("xpaper.server", shared.url());
		return shared.url();
	}

	public static void main(String[] args) {
		int port = 8080;
		boolean legacy = false;
		for (String a : args) {
			if (a.equals("--legacy"))
				legacy = true;
			else
				port = Integer.parseInt(a);
		}
		NewsServer s = start(port, legacy);
		System.out.println(s.url() + (legacy ? " (legacy)" : ""));
		// serves until killed: the dispatcher thread is not a daemon here
	}

	// ---- data ----

	private void load() {
		InputStream in = NewsServer.class.getResourceAsStream("data.json");
		if (in == null)
			throw new IllegalStateException("newsserver/data.json not on the classpath");
		JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
				.getAsJsonObject();
		for (JsonElement ie : root.getAsJsonArray("issues")) {
			JsonObject io = ie.getAsJsonObject();
			Issue is = new Issue();
			is.id = s(io, "id");
			is.name = s(io, "name");
			is.date = s(io, "date");
			for (JsonElement pe : io.getAsJsonArray("pages")) {
				JsonObject po = pe.getAsJsonObject();
				Paper p = new Paper();
				p.id = s(po, "id");
				p.name = s(po, "name");
				p.issue = is;
				papers.put(p.id, p);
				is.papers.add(p);
				for (JsonElement de : po.getAsJsonArray("docs")) {
					JsonObject o = de.getAsJsonObject();
					Doc d = new Doc();
					d.id = s(o, "id");
					d.title = s(o, "title");
					d.body = s(o, "body");
					d.time = s(o, "time");
					d.type = s(o, "type");
					d.pic = o.get("pic").getAsBoolean();
					d.focus = o.get("focus").getAsBoolean();
					JsonArray a = o.getAsJsonArray("area");
					d.area = new double[] { a.get(0).getAsDouble(), a.get(1).getAsDouble(),
							a.get(2).getAsDouble(), a.get(3).getAsDouble() };
					d.paper = p;
					d.releaseId = is.id;
					List<String[]> list = new ArrayList<String[]>();
					if (o.has("remarks"))
						for (JsonElement re : o.getAsJsonArray("remarks")) {
							JsonArray r = re.getAsJsonArray();
							list.add(new String[] { r.get(0).getAsString(), r.get(1).getAsString(),
									r.get(2).getAsString() });
						}
					// newest first
					Collections.sort(list, (x, y) -> y[2].compareTo(x[2]));
					remarks.put(d.id, list);
					docs.put(d.id, d);
					p.docs.add(d);
					is.docs.add(d);
				}
			}
			issues.add(is);
		}
		Collections.sort(issues, (x, y) -> y.date.compareTo(x.date));
		for (JsonElement se : root.getAsJsonArray("subjects")) {
			JsonObject so = se.getAsJsonObject();
			Subject sub = new Subject();
			sub.id = s(so, "id");
			sub.name = s(so, "name");
			sub.def = so.get("default").getAsInt();
			for (JsonElement id : so.getAsJsonArray("docs"))
				sub.docs.add(docs.get(id.getAsString()));
			subjects.add(sub);
		}
		for (JsonElement ue : root.getAsJsonArray("users")) {
			JsonObject uo = ue.getAsJsonObject();
			User u = new User();
			u.pass = s(uo, "pass");
			u.nick = s(uo, "nick");
			u.locked = uo.has("locked") && uo.get("locked").getAsBoolean();
			users.put(s(uo, "name"), u);
		}
		push = root.getAsJsonObject("push");
		version = s(root.getAsJsonObject("version"), "code");
		notes = s(root.getAsJsonObject("version"), "notes");
		webpages = root.getAsJsonObject("webpages");
	}

	private static String s(JsonObject o, String k) {
		return o.get(k).getAsString();
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			Map<String, String> p = params(x);
			if (path.equals("/ios_index.php")) {
				String body;
				synchronized (this) {
					body = action(p);
				}
				send(x, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/appwebview.php") || path.equals("/shownews.php")) {
				String html = path.equals("/shownews.php") ? articlePage(p.get("doc_id")) : webPage(p.get("action"));
				if (html == null)
					notFound(x);
				else
					send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				byte[] png = picture(path.substring(5, path.length() - 4));
				if (png == null)
					notFound(x);
				else
					send(x, 200, "image/png", png);
			} else if (path.equals(apkPath())) {
				send(x, 200, "application/vnd.android.package-archive", apk());
			} else {
				notFound(x);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	private void notFound(HttpExchange x) throws IOException {
		send(x, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		boolean none = body.length == 0 || "HEAD".equals(x.getRequestMethod());
		// -1: no body, Content-Length 0 (a 0 here would mean chunked)
		x.sendResponseHeaders(code, none ? -1 : body.length);
		if (!none) {
			OutputStream out = x.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** Query string and form body together; a value left empty (or sent null) counts as absent. */
	private static Map<String, String> params(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(x.getRequestURI().getRawQuery(), p);
		if ("POST".equalsIgnoreCase(x.getRequestMethod())) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = x.getRequestBody();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			parse(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parse(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
			if (!k.isEmpty() && !v.isEmpty() && !p.containsKey(k))
				p.put(k, v);
		}
	}

	private static int page(Map<String, String> p, String name) {
		try {
			return Math.max(1, Integer.parseInt(p.get(name).trim()));
		} catch (RuntimeException e) {
			return 1;
		}
	}

	private static <T> List<T> slice(List<T> all, int page, int size) {
		int from = (page - 1) * size;
		if (from >= all.size())
			return Collections.emptyList();
		return all.subList(from, Math.min(all.size(), from + size));
	}

	// ---- actions of ios_index.php ----

	private String action(Map<String, String> p) {
		String a = p.get("action");
		if (a == null)
			return index(p.get("release_id"));
		switch (a) {
		case "ios_newslist":
			return newslist(p, false);
		case "ios_emphasisIndex":
			return newslist(p, true);
		case "ios_content":
			return content(p.get("doc_id"));
		case "ios_remark":
			return remark(p);
		case "ios_gain_remark":
			return remarkList(p.get("doc_id"), page(p, "page"));
		case "return_msg":
			if (p.get("contents") == null)
				return msg(0);
			feedback.add(p);
			return msg(1);
		case "download":
		case "return_opinion":
			// the first-run report and the device report
			if (p.get("osName") == null)
				return msg(0);
			reports.add(p);
			return msg(1);
		case "userRegister":
			return register(p);
		case "userLogin":
			return login(p.get("userName"), p.get("userPass"));
		case "userPersonalSet":
			return passwordChange(p.get("userName"), p.get("userOldPass"), p.get("userNewPass"));
		case "version_update":
			return versionUpdate(p.get("client_code"));
		case "android_msgpush":
			return msgPush();
		case "ios_searchIndex":
			return search(p);
		case "ios_searchTime":
			return searchTime(p.get("time"));
		case "ios_subjectIndex":
			return subjectIndex(p.get("release_id") != null);
		case "ios_subjectThird":
			return subjectThird(p);
		case "ios_releaseIndex":
			return releaseIndex(p);
		case "android_releaseSecond":
			return releasePapers(p.get("release_id"));
		case "android_newslist":
			return paperNews(p.get("doc_paper_id"), p.get("doc_release_id"));
		case "get_theme":
			return json(one("theme_width", String.valueOf(PAGE_W)));
		default:
			// actions no caller reads (advertisement, errorLog, android_releaseSearch)
			return "{}";
		}
	}

	private Issue issue(String releaseId) {
		if (releaseId == null)
			return issues.get(0);
		for (Issue is : issues)
			if (is.id.equals(releaseId))
				return is;
		return null;
	}

	/** The pages of one issue (the newest when no release_id is sent). */
	private String index(String releaseId) {
		Issue is = issue(releaseId);
		if (is == null)
			return "";
		if (legacy && releaseId == null) {
			// the object TabNewsTopActivity reads: con, release_name and pages "0".."con-1"
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("con", is.papers.size());
			o.put("release_name", is.name);
			for (int i = 0; i < is.papers.size(); i++) {
				Paper pp = is.papers.get(i);
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("paper_url", paperUrl(pp));
				m.put("paper_id", pp.id);
				m.put("release_id", is.id);
				o.put(String.valueOf(i), m);
			}
			return json(o);
		}
		List<Object> list = new ArrayList<Object>();
		for (Paper pp : is.papers) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("paper_id", pp.id);
			m.put("paper_release_id", is.id);
			m.put("paper_count", String.valueOf(is.papers.size()));
			m.put("paper_url", paperUrl(pp));
			m.put("paper_name_cn", pp.name);
			m.put("paper_text", paperText(pp));
			list.add(m);
		}
		return json(list);
	}

	/**
	 * Hot areas of a page as JSON-array text, in the form MyImageView reads: one object per
	 * article, its edges in pixels of the page picture (data.json keeps them as fractions).
	 */
	private String paperText(Paper pp) {
		List<Object> list = new ArrayList<Object>();
		for (Doc d : pp.docs) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("left", Math.round(d.area[0] * PAGE_W));
			m.put("top", Math.round(d.area[1] * PAGE_H));
			m.put("right", Math.round(d.area[2] * PAGE_W));
			m.put("bottom", Math.round(d.area[3] * PAGE_H));
			m.put("doc_id", d.id);
			m.put("doc_title", d.title);
			m.put("type", d.type);
			m.put("doc_have_pic", docPic(d));
			list.add(m);
		}
		return json(list);
	}

	/** ios_newslist (every article of the issue) and ios_emphasisIndex (its chosen ones). */
	private String newslist(Map<String, String> p, boolean emphasis) {
		Issue is = issue(p.get("release_id"));
		if (is == null || p.get("release_id") == null)
			return "";
		List<Doc> all = new ArrayList<Doc>();
		List<Object> shuffling = new ArrayList<Object>();
		for (Doc d : is.docs)
			if (!emphasis || d.focus) {
				all.add(d);
				if (d.pic)
					shuffling.add(news(d));
			}
		List<Doc> part = slice(all, page(p, "flag"), emphasis ? EMPHASIS_PAGE : NEWS_PAGE);
		if (part.isEmpty())
			return "";
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		if (emphasis) {
			o.put("shuffling", shuffling);
		} else {
			Map<String, Object> pub = new LinkedHashMap<String, Object>();
			pub.put("release_time", is.date);
			pub.put("release_name", is.name);
			o.put("public", pub);
		}
		o.put("list_news", newsList(part));
		return json(o);
	}

	private String content(String docId) {
		Doc d = docId == null ? null : docs.get(docId);
		if (d == null)
			return "null";
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("news_details_url", articleUrl(d));
		o.put("remark_count", String.valueOf(remarks.get(d.id).size()));
		return json(o);
	}

	private String remark(Map<String, String> p) {
		String docId = p.get("doc_id"), text = p.get("pinglun_contents");
		if (docId == null || !docs.containsKey(docId) || text == null || text.trim().isEmpty())
			return msg(0);
		String ip = p.get("from_ip") == null ? "127.0.0.1" : p.get("from_ip");
		remarks.get(docId).add(0, new String[] { ip, text.trim(),
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) });
		return msg(1);
	}

	private String remarkList(String docId, int page) {
		List<String[]> all = docId == null ? null : remarks.get(docId);
		if (all == null)
			return "null";
		List<String[]> part = slice(all, page, REMARK_PAGE);
		if (part.isEmpty())
			return "null";
		List<Object> list = new ArrayList<Object>();
		for (String[] r : part) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("remark_ip", r[0]);
			m.put("remark_content", r[1]);
			m.put("remark_time", r[2]);
			list.add(m);
		}
		return json(one("remark", list));
	}

	private String register(Map<String, String> p) {
		String name = p.get("userName"), pass = p.get("userPass"), email = p.get("userEmail"),
				code = p.get("checkCode");
		if (code == null || !code.matches("\\d{4}"))
			return msg(3); // the check code the device draws is four digits
		if (name == null || pass == null || !name.matches(NAME_RE) || !pass.matches(NAME_RE)
				|| (email != null && !email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")))
			return msg(0);
		if (users.containsKey(name))
			return msg(2);
		User u = new User();
		u.pass = pass;
		u.nick = name;
		users.put(name, u);
		return msg(1);
	}

	private String login(String name, String pass) {
		User u = name == null ? null : users.get(name);
		if (u == null || !u.pass.equals(pass))
			return msg(0);
		if (u.locked)
			return msg(2);
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("msg", 1);
		o.put("userName", name);
		o.put("userNick", u.nick);
		return json(o);
	}

	private String passwordChange(String name, String oldPass, String newPass) {
		User u = name == null ? null : users.get(name);
		if (u == null || !u.pass.equals(oldPass) || newPass == null || !newPass.matches(NAME_RE))
			return msg(0);
		if (u.locked)
			return msg(2);
		u.pass = newPass;
		return msg(1);
	}

	private String versionUpdate(String client) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("result", older(client, version) ? "1" : "0");
		o.put("downloadurlString", url + apkPath());
		o.put("newcode", version);
		// the dialog runs the text through Html.fromHtml twice, so the markup goes escaped
		o.put("updatecontent", esc(notes));
		return json(o);
	}

	/** Compares dotted version names part by part as numbers; a missing part counts as 0. */
	static boolean older(String client, String newest) {
		String[] a = client == null ? new String[0] : client.split("\\D+"),
				b = newest.split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
			if (x != y)
				return x < y;
		}
		return false;
	}

	/** The current pushed message on every poll (the app keeps its id to show it once). */
	private String msgPush() {
		if (push == null)
			return "{\"id\":null}";
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("id", s(push, "id"));
		o.put("title", s(push, "title"));
		o.put("content", esc(s(push, "content"))); // decoded twice by NotificationActivity
		o.put("date", s(push, "date"));
		o.put("type", s(push, "type"));
		return json(o);
	}

	/** By title, by body or by date (only one is sent), newest first. */
	private String search(Map<String, String> p) {
		String title = p.get("doc_title"), body = p.get("doc_body"), time = p.get("doc_edit_time");
		List<Doc> found = new ArrayList<Doc>();
		for (Issue is : issues)
			for (Doc d : is.docs)
				if (title != null ? d.title.contains(title.trim())
						: body != null ? d.body.contains(body.trim())
						: time != null && sameDate(time, d.time))
					found.add(d);
		List<Doc> part = slice(found, page(p, "flag"), SEARCH_PAGE);
		return part.isEmpty() ? "0" : json(newsList(part));
	}

	/** True when the numbers of the asked date (y, y-M or y-M-d; padded or not) begin the article's. */
	private static boolean sameDate(String asked, String time) {
		List<Integer> a = numbers(asked), t = numbers(time);
		if (a.isEmpty() || a.size() > 3)
			return false;
		return t.subList(0, a.size()).equals(a);
	}

	private static List<Integer> numbers(String s) {
		List<Integer> n = new ArrayList<Integer>();
		for (String part : s.trim().split("\\D+"))
			if (!part.isEmpty() && part.length() < 9)
				n.add(Integer.parseInt(part));
		return n;
	}

	/** The dates (y-M-d) within the asked year, month or day on which articles appeared. */
	private String searchTime(String time) {
		Set<String> dates = new LinkedHashSet<String>();
		if (time != null)
			for (Issue is : issues)
				for (Doc d : is.docs)
					if (sameDate(time, d.time)) {
						List<Integer> n = numbers(d.time);
						dates.add(n.get(0) + "-" + n.get(1) + "-" + n.get(2));
					}
		if (dates.isEmpty())
			return "0";
		StringBuilder sb = new StringBuilder();
		for (String d : dates)
			sb.append(sb.length() > 0 ? "," : "").append(d);
		return json(one("result", sb.toString()));
	}

	private String subjectIndex(boolean withGallery) {
		List<Object> list = new ArrayList<Object>(), shuffling = new ArrayList<Object>();
		for (Subject sub : subjects) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("subject_id", sub.id);
			m.put("subject_name", sub.name);
			m.put("subject_img", url + "/img/subject/" + sub.id + ".png");
			m.put("default", sub.def);
			list.add(m);
			for (Doc d : sub.docs)
				if (d.pic) {
					shuffling.add(news(d)); // each subject's first article with a picture
					break;
				}
		}
		if (!withGallery)
			return json(list); // the older TabNewsZhuanTiActivity sends nothing and reads an array
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("shuffling", shuffling);
		o.put("subject", list);
		return json(o);
	}

	/** A subject's articles; paged by "flag" (end: empty body) or by "i" (end: "null"). */
	private String subjectThird(Map<String, String> p) {
		boolean byI = p.get("flag") == null && p.get("i") != null;
		String end = byI ? "null" : "";
		Subject found = null;
		for (Subject sub : subjects)
			if (sub.id.equals(p.get("subject_id")))
				found = sub;
		if (found == null)
			return end;
		List<Doc> part = slice(found.docs, page(p, byI ? "i" : "flag"), SUBJECT_PAGE);
		return part.isEmpty() ? end : json(newsList(part));
	}

	/** The issues, newest first; paged by "flag" (OldIssueFragment) or "i" (TabNewsQiCiActivity). */
	private String releaseIndex(Map<String, String> p) {
		boolean byI = p.get("flag") == null && p.get("i") != null;
		List<Issue> part = slice(issues, page(p, byI ? "i" : "flag"), RELEASE_PAGE);
		if (part.isEmpty())
			return "null";
		List<Object> list = new ArrayList<Object>();
		for (Issue is : part) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("release_id", is.id);
			m.put("release_name", is.name);
			m.put("release_time", is.date);
			if (byI) {
				m.put("paper_url", paperUrl(is.papers.get(0)));
				m.put("con", String.valueOf(is.papers.size()));
			}
			list.add(m);
		}
		return json(list);
	}

	private String releasePapers(String releaseId) {
		Issue is = releaseId == null ? null : issue(releaseId);
		List<Object> list = new ArrayList<Object>();
		if (is != null)
			for (Paper pp : is.papers) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("paper_id", pp.id);
				m.put("paper_url", paperUrl(pp));
				m.put("type", "1");
				m.put("paper_text", paperText(pp));
				list.add(m);
			}
		return json(list);
	}

	private String paperNews(String paperId, String releaseId) {
		Paper pp = paperId == null ? null : papers.get(paperId);
		if (pp == null || (releaseId != null && !pp.issue.id.equals(releaseId)))
			return "[]";
		return json(newsList(pp.docs));
	}

	// ---- replies ----

	private List<Object> newsList(List<Doc> list) {
		List<Object> out = new ArrayList<Object>();
		for (Doc d : list)
			out.add(news(d));
		return out;
	}

	/** An article as every list reads it (org.json by name, or gson into bean.News). */
	private Map<String, Object> news(Doc d) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("doc_id", d.id);
		m.put("doc_title", d.title);
		m.put("doc_edit_time", d.time);
		m.put("doc_have_pic", docPic(d));
		String first = d.body.split("\n")[0];
		m.put("zhaiyao", first.length() > 40 ? first.substring(0, 40) + "…" : first);
		m.put("paper_name_cn", d.paper.name);
		m.put("type", d.type);
		m.put("remark_doc_id_co", String.valueOf(remarks.get(d.id).size()));
		return m;
	}

	private static Map<String, Object> one(String k, Object v) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(k, v);
		return m;
	}

	private String msg(int code) {
		return json(one("msg", code));
	}

	private String json(Object o) {
		return gson.toJson(o);
	}

	private String paperUrl(Paper pp) {
		return url + "/img/page/" + pp.id + ".png";
	}

	private String docPic(Doc d) {
		return d.pic ? url + "/img/doc/" + d.id + ".png" : "";
	}

	private String articleUrl(Doc d) {
		return url + "/shownews.php?doc_id=" + d.id;
	}

	private String apkPath() {
		return "/apk/newsreader-" + version + ".apk";
	}

	// ---- pages, pictures, package ----

	private String articlePage(String docId) {
		Doc d = docId == null ? null : docs.get(docId);
		if (d == null)
			return null;
		StringBuilder b = new StringBuilder();
		b.append("<p class=\"meta\">").append(esc(d.paper.issue.name)).append(" ")
				.append(esc(d.paper.name)).append(" ").append(esc(d.time)).append("</p>\n");
		if (d.pic)
			b.append("<img src=\"").append(docPic(d)).append("\" width=\"100%\">\n");
		for (String para : d.body.split("\n"))
			b.append("<p>").append(esc(para)).append("</p>\n");
		synchronized (this) {
			b.append("<p class=\"meta\">评论 ").append(remarks.get(d.id).size()).append("</p>\n");
		}
		return html(d.title, b.toString());
	}

	private String webPage(String action) {
		JsonObject o = action == null || !webpages.has(action) ? null : webpages.getAsJsonObject(action);
		if (o == null)
			return null;
		StringBuilder b = new StringBuilder();
		for (String para : s(o, "body").split("\n"))
			b.append("<p>").append(esc(para)).append("</p>\n");
		return html(s(o, "title"), b.toString());
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head>\n<body><h1>" + esc(title) + "</h1>\n" + body + "</body></html>\n";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** kind/id: page/<paper id>, doc/<article id with a picture>, subject/<subject id>. */
	private synchronized byte[] picture(String name) {
		int slash = name.indexOf('/');
		if (slash < 0)
			return null;
		String kind = name.substring(0, slash), id = name.substring(slash + 1);
		boolean known = false;
		if (kind.equals("page"))
			known = papers.containsKey(id);
		else if (kind.equals("doc"))
			known = docs.containsKey(id) && docs.get(id).pic;
		else if (kind.equals("subject"))
			for (Subject sub : subjects)
				known |= sub.id.equals(id);
		if (!known)
			return null;
		// Every id of one kind gets the same plain single-colour PNG (page 380×560, article
		// 240×160, subject 96×96), drawn on its first request and then cached by kind in pictures.
		// The real server hands out each page's, article's and subject's own picture. Here the id
		// only decides whether the answer is a picture or a 404.
		byte[] png = pictures.get(kind);
		if (png == null) {
			png = kind.equals("page") ? png(PAGE_W, PAGE_H, new Color(0xEDE6D6))
					: kind.equals("doc") ? png(240, 160, new Color(0x4A7DB5)) : png(96, 96, new Color(0xE08A2E));
			pictures.put(kind, png);
		}
		return png;
	}

	private static byte[] png(int w, int h, Color c) {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/** Not a real package (the app's signature check refuses it), but a download of real length. */
	private byte[] apk() {
		byte[] head = ("placeholder package, version " + version + "\n").getBytes(StandardCharsets.UTF_8);
		// The package is always 16 KiB, the header line repeated to fill it, whatever version is
		// set. Its bytes never form an installable archive; only its length and name follow the
		// download the app expects.
		byte[] b = new byte[16 * 1024];
		for (int i = 0; i < b.length; i++)
			b[i] = head[i % head.length];
		return b;
	}
}
