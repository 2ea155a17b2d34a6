// Stand-in for the static-map web service, which can't be had here: no map is drawn.
// java stubs/StaticMapServer.java PORT is an HTTP server on 127.0.0.1:PORT that the device reaches
// as its HTTP proxy; it prints each request and answers the static-map path with a PNG of the
// requested size: a plain background, a marker at the centre and the requested coordinates.
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StaticMapServer {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			System.out.println("MAPA: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// Every path other than the static map gets 404 with no body, whereas a real HTTP
			// proxy would forward the request to its host.
			if (!exchange.getRequestURI().getPath().endsWith("/maps/api/staticmap")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : (raw == null ? "" : raw).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			int width = 320, height = 320;
			String[] size = query.getOrDefault("size", "").split("x");
			try {
				width = Math.max(1, Math.min(2048, Integer.parseInt(size[0])));
				height = Math.max(1, Math.min(2048, Integer.parseInt(size[1])));
			} catch (RuntimeException e) {
				// the default size
			}
			// The image contains no map, only the marker and the markers and zoom values as text;
			// all other query parameters are ignored.
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0xE8, 0xE4, 0xD8));
			g.fillRect(0, 0, width, height);
			g.setColor(new Color(0xC6, 0x28, 0x28));
			g.fillOval(width / 2 - 10, height / 2 - 10, 20, 20);
			g.setColor(Color.BLACK);
			g.drawString(query.getOrDefault("markers", "?") + "  zoom " + query.getOrDefault("zoom", "?"), 8, 20);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		System.out.println("MAPA: escuchando en 127.0.0.1:" + port + " (proxy HTTP del dispositivo)");
	}
}
