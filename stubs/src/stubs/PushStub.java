package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push server http://push.example:11905/APNSupporter/: records the devices'
 * tokens (GetToken: token, name, type) and the reminders to send (SetRemind: remind, as
 * BookingItem.toRemoteString writes it). Sending the pushes is Firebase's part and is not rebuilt.
 */
public class PushStub {
    public static final List<Map<String, String>> tokens = new CopyOnWriteArrayList<>();
    public static final List<String> reminds = new CopyOnWriteArrayList<>();

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = StubServers.form(exchange);
        if (path.equals("/APNSupporter/GetToken") && form.containsKey("token")) {
            tokens.add(form);
            StubServers.send(exchange, 200, "OK");
        } else if (path.equals("/APNSupporter/SetRemind") && form.containsKey("remind")) {
            reminds.add(form.get("remind"));
            StubServers.send(exchange, 200, "OK");
        } else {
            StubServers.send(exchange, 404, "unknown request");
        }
    }
}
