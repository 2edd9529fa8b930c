package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the call-number server http://203.0.113.10/DS_Server/servlet/com.gorilla.api.OpenAPI
 * (POST method=loadCallNumberJson): today's open sessions of timetable.csv that have begun (08:30,
 * 13:30, 18:00), named "department (room) 上午/下午/夜間", each calling one number more every six
 * minutes up to 40; the pharmacy counter, open all day, one more every three minutes; the blood
 * counter from 07:30 to 17:30, one more every four minutes. Time is HisStub's clock.
 */
public class CallNumberStub {
    private static final LocalTime[] STARTS = {LocalTime.of(8, 30), LocalTime.of(13, 30), LocalTime.of(18, 0)};
    private static final String[] PARTS = {"上午", "下午", "夜間"};

    static void handle(HttpExchange exchange) throws IOException {
        if (!"loadCallNumberJson".equals(StubServers.form(exchange).get("method"))) {
            StubServers.send(exchange, 400, "unknown method");
            return;
        }
        LocalDateTime now = LocalDateTime.now(HisStub.clock);
        List<Map<String, Object>> clinics = new ArrayList<>();
        for (String[] row : HisStub.sessionsOn(now.toLocalDate())) {
            int shift = Integer.parseInt(row[1]) - 1;
            long minutes = Duration.between(now.toLocalDate().atTime(STARTS[shift]), now).toMinutes();
            if (row[7].equals("N") && minutes >= 0) {
                Map<String, Object> clinic = new LinkedHashMap<>();
                clinic.put("name", row[3] + " (" + row[4] + ") " + PARTS[shift]);
                clinic.put("regNo", Math.min(1 + minutes / 6, 40));
                clinic.put("doctorName", row[5]);
                clinics.add(clinic);
            }
        }
        int minuteOfDay = now.getHour() * 60 + now.getMinute();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("clinics", clinics);
        answer.put("pharmacyNo", 1 + minuteOfDay / 3);
        answer.put("bloodNo", minuteOfDay >= 450 && minuteOfDay < 1050 ? 1 + (minuteOfDay - 450) / 4 : 0);
        answer.put("ret", 0);
        StubServers.send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }
}
