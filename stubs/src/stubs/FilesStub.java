package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the files server https://files.example/team/AFSS/ (memo.txt, as gzip then Base64 of
 * the memo JSON, and the health list file) and the storage server https://storage.example/team/AFSS/
 * (team.txt and the doctors' pictures, pictures/&lt;pictureID&gt;.jpg), from stubs/data.
 */
public class FilesStub {
    /**
     * The memo JSON served in place of data/memo.json once set, as the hospital updates it.
     */
    public static volatile String memo;
    /**
     * The team.txt served in place of data/team.txt once set.
     */
    public static volatile String team;

    static void handle(HttpExchange exchange, String host) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/team/AFSS/") || path.contains("..")) {
            StubServers.send(exchange, 404, "not found");
            return;
        }
        String name = path.substring("/team/AFSS/".length());
        if (host.equals("files.example") && name.equals("memo.txt")) {
            String json = memo != null ? memo : Files.readString(StubServers.data("memo.json"));
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(json.getBytes(StandardCharsets.UTF_8));
            }
            StubServers.send(exchange, 200, Base64.getMimeEncoder().encodeToString(zipped.toByteArray()));
            return;
        }
        if (host.equals("storage.example") && name.equals("team.txt") && team != null) {
            StubServers.send(exchange, 200, team);
            return;
        }
        Path file = host.equals("storage.example") && name.endsWith(".jpg")
                ? StubServers.data("pictures/" + name) : StubServers.data(name);
        boolean served = host.equals("files.example") ? name.equals("healthlist.txt")
                : name.equals("team.txt") || name.endsWith(".jpg");
        if (served && Files.isRegularFile(file)) {
            StubServers.send(exchange, 200, Files.readAllBytes(file),
                    name.endsWith(".jpg") ? "image/jpeg" : "text/plain; charset=utf-8");
        } else {
            StubServers.send(exchange, 404, "not found");
        }
    }
}
