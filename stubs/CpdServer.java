// Stand-in for the dispatch centre (the CPD), the server that commands the fleet: it is not rebuilt.
// java stubs/CpdServer.java PORT listens on 127.0.0.1:PORT, prints every line the app sends and
// sends every line typed on its standard input to the connected app, as is (lines end CR LF).
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CpdServer {
	static volatile Socket app;

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
		System.out.println("CPD: escuchando en 127.0.0.1:" + port);
		Thread typed = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				for (String line; (line = in.readLine()) != null;) {
					Socket s = app;
					if (s == null) {
						System.out.println("CPD: sin app conectada, no se envia: " + line);
						continue;
					}
					OutputStream os = s.getOutputStream();
					os.write((line + "\r\n").getBytes());
					os.flush();
					System.out.println("CPD> " + line);
				}
			} catch (Exception e) {
				System.out.println("CPD: " + e);
			}
		});
		typed.setDaemon(true);
		typed.start();
		while (true) {
			try (Socket s = server.accept()) {
				app = s;
				System.out.println("CPD: app conectada");
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				for (String line; (line = in.readLine()) != null;) {
					System.out.println("APP> " + line);
				}
			} catch (Exception e) {
				System.out.println("CPD: " + e);
			}
			app = null;
			System.out.println("CPD: app desconectada, esperando otra conexion");
		}
	}
}
