package forum.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 论坛 WAP 服务器的替身（stands in for the forum's WAP server, host wap.forum.example）。
 * 只绑定 127.0.0.1，游戏通过 JVM 的 HTTP 代理设置访问它（-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=端口），
 * 所以请求带绝对地址（GET http://wap.forum.example/...）；也接受普通路径（GET /board?fid=1）。
 * 页面是 ForumCanvas 读的 '^tag^' 格式：首页（标题后的 ^img^ 图片、版面链接、新用户的 ^uid^、
 * 长页面、download.php? 链接），版面帖子列表，发帖表单（^input^ 与 ^submit^），发帖结果，以及一张 PNG。
 * 帖子只存在内存里。用法：java forum.server.ForumServer [端口]（0 = 任一空闲端口）。
 */
public class ForumServer implements Runnable {

	public static final String HOST = "wap.forum.example";

	static final String BASE = "http://" + HOST;

	static final String[] BOARD_NAMES = { "综合讨论区", "新手指南" };

	static final String[] RULES = { "文明发言，不得人身攻击", "不发广告与无关内容", "帖子标题写清主题", "交易请走官方渠道",
			"发现漏洞请告诉客服", "同一内容不要重复发表" };

	// 收到的请求目标（按原样），测试可读
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	// 版面编号 -> 帖子 {标题, 内容}
	final Map<String, List<String[]>> boards = new HashMap<String, List<String[]>>();

	final ServerSocket server;

	final Thread thread;

	int nextUid = 1;

	public ForumServer(int port) throws IOException {
		for (int i = 0; i < BOARD_NAMES.length; i++) {
			boards.put(String.valueOf(i + 1), new ArrayList<String[]>());
		}
		boards.get("1").add(new String[] { "欢迎来到论坛", "有问题请在这里发帖" });
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		thread = new Thread(this, "forum-server");
		thread.setDaemon(true);
		thread.start();
	}

	public static void main(String[] args) throws Exception {
		ForumServer forum = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("forum stand-in on 127.0.0.1:" + forum.getPort());
		forum.thread.join();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}).start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	void serve(Socket client) {
		try {
			InputStream in = client.getInputStream();
			String[] request = readLine(in).split(" ");
			String host = null;
			for (String header = readLine(in); header.length() > 0; header = readLine(in)) {
				if (header.toLowerCase().startsWith("host:")) {
					host = header.substring(5).trim();
				}
			}
			String target = request.length > 1 ? request[1] : "/";
			requests.add(target);
			if (target.startsWith("http://")) {
				int end = target.length();
				for (int i = 7; i < target.length(); i++) {
					if (target.charAt(i) == '/' || target.charAt(i) == '?') {
						end = i;
						break;
					}
				}
				host = target.substring(7, end);
				target = target.substring(end);
			}
			if (!target.startsWith("/")) {
				target = "/" + target;
			}
			if (host != null && host.indexOf(':') != -1) {
				host = host.substring(0, host.indexOf(':'));
			}
			int mark = target.indexOf('?');
			String path = mark == -1 ? target : target.substring(0, mark);
			Map<String, String> params = parse(mark == -1 ? "" : target.substring(mark + 1));
			if (HOST.equals(host) || "127.0.0.1".equals(host)) {
				respond(client.getOutputStream(), path, params);
			} else {
				send(client.getOutputStream(), 502, "text/plain", "only " + HOST + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	void respond(OutputStream out, String path, Map<String, String> params) throws IOException {
		String fid = params.get("fid");
		List<String[]> posts = fid == null ? null : boards.get(fid);
		if (path.equals("/") || path.equals("/index")) {
			send(out, 200, "text/plain; charset=utf-8", home(params.get("uid")));
		} else if (path.equals("/board") && posts != null) {
			send(out, 200, "text/plain; charset=utf-8", board(fid, posts));
		} else if (path.equals("/post") && posts != null) {
			send(out, 200, "text/plain; charset=utf-8", "^title^^color^000000000^p^发表新帖\n^br^\n"
					+ "^color^000000000^p^标题:^input^subject\n^br^\n^color^000000000^p^内容:^input^body\n^br^\n"
					+ "^submit^" + BASE + "/save?fid=" + fid + "\n");
		} else if (path.equals("/save") && posts != null) {
			send(out, 200, "text/plain; charset=utf-8", save(fid, posts, params));
		} else if (path.equals("/rules")) {
			send(out, 200, "text/plain; charset=utf-8", rules());
		} else if (path.equals("/logo.png")) {
			BufferedImage logo = new BufferedImage(160, 36, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < logo.getHeight(); y++) {
				for (int x = 0; x < logo.getWidth(); x++) {
					logo.setRGB(x, y, 0x8B1A1A);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(logo, "png", png);
			send(out, 200, "image/png", png.toByteArray());
		} else {
			send(out, 404, "text/plain", "not found\n");
		}
	}

	String home(String uid) {
		StringBuilder page = new StringBuilder();
		page.append("^title^^img^" + BASE + "/logo.png\n^p^星河互动论坛\n^br^\n");
		page.append("^color^000000000^p^欢迎你，" + (uid == null ? "游客" : "00000000000".equals(uid) ? "新用户" : "用户 " + uid) + "\n^br^\n");
		synchronized (boards) {
			for (int i = 0; i < BOARD_NAMES.length; i++) {
				page.append("^color^000000255^a^" + BASE + "/board?fid=" + (i + 1) + "^p^" + BOARD_NAMES[i] + " ("
						+ boards.get(String.valueOf(i + 1)).size() + ")\n^br^\n");
			}
		}
		page.append("^color^000000255^a^" + BASE + "/rules^p^论坛规则\n^br^\n");
		page.append("^color^000000255^a^" + BASE + "/download.php?file=game.jad^p^下载新版游戏\n");
		if ("00000000000".equals(uid)) {
			synchronized (this) {
				page.append("^uid^" + String.valueOf(13800000000L + nextUid++) + "\n");
			}
		}
		return page.toString();
	}

	String board(String fid, List<String[]> posts) {
		StringBuilder page = new StringBuilder();
		page.append("^title^^color^000000000^p^" + BOARD_NAMES[Integer.parseInt(fid) - 1] + "\n^br^\n");
		page.append("^color^000000255^a^" + BASE + "/post?fid=" + fid + "^p^发表新帖\n^br^\n");
		page.append("^color^000000255^a^" + BASE + "/index^p^论坛首页\n^br^\n");
		synchronized (boards) {
			page.append("^color^000000000^p^共 " + posts.size() + " 帖\n^br^\n");
			for (int i = posts.size() - 1; i >= 0; i--) {
				page.append("^color^000000000^b^" + posts.get(i)[0] + "\n^br^\n");
				page.append("^color^000000000^p^" + posts.get(i)[1] + "\n^br^\n");
			}
		}
		return page.toString();
	}

	String save(String fid, List<String[]> posts, Map<String, String> params) {
		String subject = clean(params.get("subject")), body = clean(params.get("body"));
		String name = BOARD_NAMES[Integer.parseInt(fid) - 1];
		StringBuilder page = new StringBuilder();
		if (subject.length() == 0 && body.length() == 0) {
			page.append("^title^^color^000000000^p^没有内容\n^br^\n^color^000000000^p^标题和内容都是空的\n^br^\n");
		} else {
			synchronized (boards) {
				posts.add(new String[] { subject.length() > 0 ? subject : "(无标题)", body });
			}
			page.append("^title^^color^000000000^p^发表成功\n^br^\n^color^000000000^p^" + subject + "\n^br^\n");
		}
		page.append("^color^000000255^a^" + BASE + "/board?fid=" + fid + "^p^返回" + name + "\n^br^\n");
		page.append("^color^000000255^a^" + BASE + "/index^p^论坛首页\n");
		return page.toString();
	}

	String rules() {
		StringBuilder page = new StringBuilder("^title^^color^000000000^p^论坛规则\n^br^\n");
		for (int i = 0; i < 24; i++) {
			if (i % 6 == 0) {
				int board = i / 6 % BOARD_NAMES.length;
				page.append("^color^000000255^a^" + BASE + "/board?fid=" + (board + 1) + "^p^去" + BOARD_NAMES[board]
						+ "\n^br^\n");
			}
			page.append("^color^000000000^p^第" + (i + 1) + "条 " + RULES[i % RULES.length] + "\n^br^\n");
		}
		page.append("^color^000000255^a^" + BASE + "/index^p^论坛首页\n^br^\n");
		return page.toString();
	}

	// 用户输入不能带出标签或换行
	static String clean(String text) {
		return text == null ? "" : text.replace('^', '＾').replace('\r', ' ').replace('\n', ' ').trim();
	}

	static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return new String(line.toByteArray(), "ISO-8859-1");
	}

	static void send(OutputStream out, int code, String type, String body) throws IOException {
		send(out, code, type, body.getBytes("UTF-8"));
	}

	static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Bad Gateway")
				+ "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}
}
