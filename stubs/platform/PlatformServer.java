/*
 * Stand-in for the game platform's server (not the real one), for tests and the example. It listens
 * on 127.0.0.1 on three free ports (alpha, beta, real), serves config/info.json pointing each mode at
 * its port, every endpoint GPPlatformAPI calls and the draveza upload URL, and answers from what it
 * was sent: the users and link tokens it issued, the links it recorded, the banners of
 * banners.json. The config host is served over HTTPS: start() makes a throwaway key for it with the
 * JDK's keytool, has the JVM trust that key, and names this stand-in as the JVM's HTTPS proxy, which
 * joins each CONNECT to its HTTPS server.
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformServer implements HttpHandler {

	private static final String[] MODES = { "alpha", "beta", "real" };
	private static final String CONFIG_HOST = "apps.platform.example";
	private static final String PASSWORD = "stand-in";

	private final HttpServer[] servers = new HttpServer[MODES.length];
	private final HttpsServer config;
	private final ServerSocket proxy;
	private final ExecutorService tunnels = Executors.newCachedThreadPool();
	private final JSONObject banners;
	private final Map<String, JSONObject> received = new HashMap<>();
	private final Map<String, String> userKeys = new HashMap<>();
	private final Map<String, JSONArray> links = new HashMap<>();
	private final Map<String, String> linkTokens = new HashMap<>();
	private final Map<String, Boolean> noticePush = new HashMap<>();
	private final Map<String, Boolean> nightPush = new HashMap<>();
	private final Set<String> purchaseTokens = new HashSet<>();

	/* What the last draveza upload carried */
	public volatile String uploadedData;
	public volatile String uploadedFileName;
	public volatile byte[] uploadedFile;

	private PlatformServer(Path keyStore) throws IOException, JSONException, GeneralSecurityException {
		banners = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "platform", "banners.json")), StandardCharsets.UTF_8));
		for (int i = 0; i < servers.length; i++) {
			servers[i] = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			servers[i].createContext("/", this);
			servers[i].setExecutor(Executors.newCachedThreadPool());
			servers[i].start();
		}

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore.toFile())) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		config = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		config.setHttpsConfigurator(new HttpsConfigurator(tls));
		config.createContext("/", this);
		config.setExecutor(tunnels);
		config.start();

		proxy = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		tunnels.execute(this::acceptTunnels);
	}

	public static PlatformServer start() throws IOException, JSONException, GeneralSecurityException, InterruptedException {
		// The JVM keeps the trust it read first, so a later stand-in reuses the key already trusted.
		String trusted = System.getProperty("javax.net.ssl.trustStore");
		Path keyStore = (trusted != null && trusted.endsWith("platform.p12")) ? Paths.get(trusted) : makeKeyStore();
		PlatformServer server = new PlatformServer(keyStore);
		System.setProperty("javax.net.ssl.trustStore", keyStore.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.proxy.getLocalPort()));
		return server;
	}

	/** A key and certificate for the config host, valid for a day. */
	private static Path makeKeyStore() throws IOException, InterruptedException {
		Path keyStore = Files.createTempDirectory("platform").resolve("platform.p12");
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "platform", "-keyalg", "RSA", "-validity", "1",
				"-dname", "CN=" + CONFIG_HOST, "-ext", "SAN=dns:" + CONFIG_HOST,
				"-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", PASSWORD)
				.inheritIO().start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		return keyStore;
	}

	/** Answers each CONNECT and joins the connection to the HTTPS server, whatever host it named. */
	private void acceptTunnels() {
		while (true) {
			try {
				Socket client = proxy.accept();
				tunnels.execute(() -> tunnel(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void tunnel(Socket client) {
		try (Socket from = client; Socket to = new Socket("127.0.0.1", config.getAddress().getPort())) {
			InputStream in = from.getInputStream();
			StringBuilder request = new StringBuilder();
			while (request.indexOf("\r\n\r\n") < 0) {
				int next = in.read();
				if (next < 0)
					return;
				request.append((char) next);
			}
			from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			tunnels.execute(() -> {
				try {
					in.transferTo(to.getOutputStream());
					to.shutdownOutput();
				} catch (IOException e) {
					// the other side closed
				}
			});
			to.getInputStream().transferTo(from.getOutputStream());
		} catch (IOException e) {
			// the other side closed
		}
	}

	/** The base URL of a service mode: -1 alpha, 0 beta, 1 real. */
	public String baseUrl(int serviceMode) {
		return "http://127.0.0.1:" + servers[serviceMode + 1].getAddress().getPort();
	}

	/** The last JSON body that reached a path, or null. */
	public synchronized JSONObject received(String path) {
		return received.get(path);
	}

	public void stop() {
		for (HttpServer server : servers)
			server.stop(0);
		config.stop(0);
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = "application/json";
		String answer;
		try {
			if (path.equals("/upload")) {
				answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
				type = "text/plain";
			} else if (path.equals("/config/info.json")) {
				answer = serverInfo();
			} else if (path.equals("/support.aspx") || path.equals("/Promotion/page.aspx")) {
				answer = "<html><body>" + path + " " + query(exchange) + "</body></html>";
				type = "text/html";
			} else {
				JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
				answer = answer(path, json, exchange.getRequestHeaders().getFirst("Host"));
			}
		} catch (JSONException e) {
			answer = reply("400", e.getMessage()).toString();
		}

		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized String answer(String path, JSONObject json, String host) throws JSONException {
		received.put(path, json);
		String game = json.optString("pGameIdx");
		String device = game + "|" + json.optString("pDeviceId");

		switch (path) {
		case "/v1/login.aspx":
			return login(json, game, device).toString();
		case "/v1/logout.aspx":
			if (linkTokens.remove(json.optString("pLinkToken")) == null)
				return reply("401", "unknown link token").toString();
			return reply("200", "").toString();
		case "/data/auth/authState.aspx": {
			JSONArray linked = links.get(json.optString("pUserKey"));
			return (linked != null) ? linked.toString() : "[]";
		}
		case "/Promotion/Info.aspx": {
			JSONArray list = banners.optJSONArray(json.optString("pCode"));
			JSONArray answer = new JSONArray();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject banner = new JSONObject(list.getJSONObject(i).toString());
				banner.put("cUrl", "http://" + host + "/Promotion/page.aspx?id=" + banner.getString("cPMIdx"));
				answer.put(banner);
			}
			return answer.toString();
		}
		case "/Pay/chkReceipt.aspx": {
			String token = json.optString("pPurchaseToken");
			if (json.optString("pProductId").isEmpty() || json.optString("pTx_Id").isEmpty()
					|| token.isEmpty() || !purchaseTokens.add(token))
				return reply("400", "receipt refused").toString();
			return reply("200", "").toString();
		}
		case "/data/push/pushAgree.aspx":
			noticePush.put(device, json.optBoolean("pIsAgree"));
			return reply("200", "").toString();
		case "/agreement.aspx":
			nightPush.put(device, json.optBoolean("pIsNightPush"));
			return reply("200", "").toString();
		case "/Promotion/Action.aspx":
		case "/data/push/openPush.aspx":
		case "/Pay/logIAPCancel.aspx":
			return reply("200", "").toString();
		default:
			return null;
		}
	}

	/**
	 * Issues a user key per game, provider and user id, and a new link token per login. A link login
	 * (pIsLink with pCurrUserKey) adds the provider to the current key instead.
	 */
	private JSONObject login(JSONObject json, String game, String device) throws JSONException {
		String idp = json.optString("pIDP");
		String userId = json.optString("pUserId");
		if (game.isEmpty())
			return reply("401", "unknown game");
		if (idp.isEmpty() || userId.isEmpty())
			return reply("400", "no account");

		String account = game + "|" + idp + "|" + userId;
		String current = json.optString("pCurrUserKey");
		String key = userKeys.get(account);
		if (json.optString("pIsLink").equals("1") && links.containsKey(current)) {
			key = current;
		}
		if (key == null) {
			key = UUID.randomUUID().toString().substring(0, 8);
			links.put(key, new JSONArray());
		}
		if (!key.equals(userKeys.get(account))) {
			userKeys.put(account, key);
			JSONObject link = new JSONObject();
			link.put("cIdp", idp);
			link.put("cUserId", userId);
			link.put("cEmail", json.optString("pEmail"));
			links.get(key).put(link);
		}

		String token = UUID.randomUUID().toString();
		linkTokens.put(token, key);

		JSONObject answer = reply("200", "");
		answer.put("userkey", key);
		answer.put("linktoken", token);
		answer.put("isnoticepush", noticePush.containsKey(device) && !noticePush.get(device) ? "0" : "1");
		answer.put("isnightpush", nightPush.containsKey(device) && nightPush.get(device) ? "1" : "0");
		return answer;
	}

	private String serverInfo() throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < MODES.length; i++) {
			JSONObject server = new JSONObject();
			server.put("type", MODES[i]);
			server.put("ip", "127.0.0.1");
			server.put("port", String.valueOf(servers[i].getAddress().getPort()));
			list.put(server);
		}
		return new JSONObject().put("ServerInfo", list).toString();
	}

	/**
	 * Keeps the "d" field and the "f" file of a multipart/form-data body.
	 */
	private String upload(String contentType, byte[] body) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String headers = part.substring(0, split);
			String content = part.substring(split + 4, part.length() - 2);
			if (headers.contains("name=\"d\"")) {
				uploadedData = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			} else if (headers.contains("name=\"f\"")) {
				int start = headers.indexOf("filename=\"") + 10;
				uploadedFileName = headers.substring(start, headers.indexOf('"', start));
				uploadedFile = content.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return "OK";
	}

	private static String query(HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();
		return (query == null) ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8);
	}

	private static JSONObject reply(String code, String message) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
