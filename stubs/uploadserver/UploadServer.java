/*
 * Stand-in for the upload server that SendSinaWeiboActivity posts a recording to
 * (http://www.upload-server.example/baby_preschool.aspx?username=...), which can't be had here.
 * It receives the multipart POST on this machine, stores the file part under its folder in a
 * folder named after the username, and answers with a link to it made from the request's host;
 * a GET of that link returns the file. The app's address stays as written: point the JVM's
 * http.proxyHost and http.proxyPort at this server.
 *
 * Start: java -cp target/classes uploadserver.UploadServer [port] [folder]
 */
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class UploadServer {
	private final HttpServer mServer;
	private final File mFolder;

	public UploadServer(int port, File folder) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					if ("POST".equals(exchange.getRequestMethod())) {
						receive(exchange);
					} else {
						send(exchange);
					}
				} finally {
					exchange.close();
				}
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void receive(HttpExchange exchange) throws IOException {
		String user = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith("username=")) {
				user = new File(pair.substring("username=".length())).getName();
			}
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		byte[] body = readAll(exchange.getRequestBody());
		String text = new String(body, "ISO-8859-1");
		int head = at < 0 ? -1 : text.indexOf("filename=\"");
		int start = head < 0 ? -1 : text.indexOf("\r\n\r\n", head);
		int end = start < 0 ? -1 : text.indexOf("\r\n--" + type.substring(at + 9), start);
		if (user.length() == 0 || end < 0) {
			answer(exchange, 400, "no file part\n".getBytes("UTF-8"));
			return;
		}
		String name = new File(text.substring(head + 10, text.indexOf('"', head + 10))).getName();
		File file = new File(new File(mFolder, user), name);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		out.write(body, start + 4, end - start - 4);
		out.close();
		String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + user + "/"
				+ name + "\n";
		answer(exchange, 200, link.getBytes("UTF-8"));
	}

	private void send(HttpExchange exchange) throws IOException {
		File file = new File(mFolder, exchange.getRequestURI().getPath());
		if (!file.isFile() || !file.getCanonicalPath().startsWith(mFolder.getCanonicalPath())) {
			answer(exchange, 404, "not found\n".getBytes("UTF-8"));
			return;
		}
		answer(exchange, 200, readAll(new FileInputStream(file)));
	}

	private static void answer(HttpExchange exchange, int code, byte[] data) throws IOException {
		exchange.sendResponseHeaders(code, data.length);
		exchange.getResponseBody().write(data);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		in.close();
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "uploads");
		UploadServer server = new UploadServer(port, folder);
		System.out.println("upload server on 127.0.0.1:" + server.getPort() + ", storing in "
				+ folder.getAbsolutePath());
	}
}
