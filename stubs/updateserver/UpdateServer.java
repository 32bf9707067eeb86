/*
 * Stand-in for the app's update server (a server that can't be had here), serving on 127.0.0.1
 * what UpdateChecker asks for, with the JDK's HTTP server:
 *   {base}/v202005/version.txt         one "code,version" line per city
 *   {base}/v202005/config.json         the app's config
 *   {base}/v202005/{city}/{version}.zip  the city's data files, under "{version}/"
 * It has data for the city folders it is given (the project's own city, and the second fictional
 * city "tc" in stubs/updateserver/tc); the other cities it lists have no zip, so asking for one
 * answers 404.
 * Start: java -cp target/classes updateserver.UpdateServer PORT CITY_DIR VERSION [CITY_DIR VERSION ...]
 */
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
    public static final String APP_PATH = "/app/android";
    // Cities listed besides the one served, as in a real list (the checker reads lists of more than ten lines).
    private static final String[] OTHER_CITIES = {"bj", "sh", "gz", "sz", "hk", "am", "nj", "cq", "wh", "cd"};

    private final HttpServer server;
    private final Map<String, byte[]> files = new HashMap<>();
    private final StringBuilder served = new StringBuilder();

    public UpdateServer(int port, File cityDir, int version) throws IOException {
        addCity(cityDir, version);
        put("v202005/config.json", "[{\"app\":\"tb\",\"qq\":\"200000000\",\"google\":3,\"tencent\":1,\"bytedance\":0}]".getBytes(StandardCharsets.UTF_8));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(APP_PATH + "/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath().substring(APP_PATH.length() + 1));
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Serves the city folder's data at the version, listed after the cities served before it. */
    public void addCity(File cityDir, int version) throws IOException {
        String city = cityDir.getName();
        served.append(city).append(',').append(version).append('\n');
        StringBuilder versions = new StringBuilder(served);
        for (String other : OTHER_CITIES) {
            versions.append(other).append(",1\n");
        }
        put("v202005/version.txt", versions.toString().getBytes(StandardCharsets.UTF_8));
        put("v202005/" + city + "/" + version + ".zip", zip(cityDir, version + "/"));
    }

    /** Serves another file, e.g. a zip built by the caller. */
    public void put(String path, byte[] body) {
        files.put(path, body);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + APP_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The folder's files under the prefix. */
    public static byte[] zip(File dir, String prefix) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : dir.listFiles()) {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]), Integer.parseInt(args[2]));
        for (int i = 3; i + 1 < args.length; i += 2) {
            server.addCity(new File(args[i]), Integer.parseInt(args[i + 1]));
        }
        System.out.println(server.baseUrl());
    }
}
