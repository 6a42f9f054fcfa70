/*
 * Stand-in for the app's wallpaper server (api.example, images.example), which can't be had: a
 * small HTTP server on this machine serving the three API calls and the image files of a data
 * folder. albums.json there holds [{"id", "desc", "photos": [{"thumb", "path"}]}]. It answers
 * requests in proxy form too, so http.proxyHost/http.proxyPort can point the app's URLs at it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperServer {
	private final HttpServer server;
	private final File dataDir;
	private final JSONArray albums;

	/** Serves dataDir on port (0 for any free one) of 127.0.0.1. */
	public WallpaperServer(File dataDir, int port) throws IOException, JSONException {
		this.dataDir = dataDir;
		albums = new JSONArray(new String(
				Files.readAllBytes(new File(dataDir, "albums.json").toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!path.startsWith("/api_")) {
			File file = new File(dataDir, path);
			if (file.isFile()) {
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, new byte[0]);
			}
			return;
		}
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		JSONArray data = new JSONArray();
		try {
			switch (path) {
			case "/api_album.php":
				for (int i = 0; i < albums.length(); i++) {
					JSONObject album = albums.getJSONObject(i);
					data.put(new JSONObject().put("id", album.getInt("id")).put("desc", album.getString("desc")));
				}
				break;
			case "/api_photo.php":
				int start = Integer.parseInt(query.get("start"));
				int count = Integer.parseInt(query.get("count"));
				for (int i = 0; i < albums.length(); i++) {
					JSONObject album = albums.getJSONObject(i);
					if (String.valueOf(album.getInt("id")).equals(query.get("aid"))) {
						JSONArray photos = album.getJSONArray("photos");
						for (int j = start; j < photos.length() && j < start + count; j++) {
							data.put(photos.get(j));
						}
					}
				}
				break;
			case "/api_photo_random.php":
				List<Object> all = new ArrayList<>();
				for (int i = 0; i < albums.length(); i++) {
					JSONArray photos = albums.getJSONObject(i).getJSONArray("photos");
					for (int j = 0; j < photos.length(); j++) {
						all.add(photos.get(j));
					}
				}
				Collections.shuffle(all);
				for (Object photo : all.subList(0, Math.min(all.size(), Integer.parseInt(query.get("count"))))) {
					data.put(photo);
				}
				break;
			default:
				send(exchange, 404, new byte[0]);
				return;
			}
			send(exchange, 200, new JSONObject().put("code", 100).put("data", data).toString()
					.getBytes(StandardCharsets.UTF_8));
		} catch (JSONException | RuntimeException e) {
			send(exchange, 400, new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
