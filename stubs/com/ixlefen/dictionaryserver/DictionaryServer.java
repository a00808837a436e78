// Stand-in for the dictionary server at dictionaries.example (AppSettings.dictionaryServerUrl), which does not exist:
// serves list.txt (the names of a folder's *.txt files, one a line, without ".txt") and each <Name>.txt, on loopback only.
// Run: java -cp target/classes com.ixlefen.dictionaryserver.DictionaryServer <port> <folder>
package com.ixlefen.dictionaryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class DictionaryServer {
	private final HttpServer server;
	private final File folder;

	public DictionaryServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		File file = new File(folder, name);
		byte[] body = null;
		if (name.equals("list.txt")) {
			String[] names = folder.list((dir, n) -> n.endsWith(".txt"));
			Arrays.sort(names);
			StringBuilder list = new StringBuilder();
			for (String n : names)
				list.append(n, 0, n.length() - 4).append('\n');
			body = list.toString().getBytes("UTF-8");
		} else if (name.endsWith(".txt") && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(body == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK,
				body == null ? -1 : body.length);
		if (body != null)
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		DictionaryServer server = new DictionaryServer(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("Dictionaries of " + args[1] + " at http://127.0.0.1:" + server.port() + "/");
	}
}
