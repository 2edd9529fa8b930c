/*
 * Each request is answered inside the synchronized handle, which splits the path. TokenAPI issues
 * a token and stores it in tokens; every other API must pass signed against that token's start
 * time before its form is read. The API name then picks a branch: regNoAPI and bookingAPI find the
 * timetable row through session and check it with refusal, in the order missing, stopped, full,
 * while schedulesAPI counts places with the same hospital|date|shift|room key that bookings carry.
 * Bookings, the per-session lastNumbers counter and firstVisits are shared under the class lock. A
 * cancellation removes the booking, so placesLeft gives its place back, but lastNumbers is not
 * lowered, so that number is never issued again. reset clears these three but keeps issued tokens.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the hospital's HIS API at https://clinic.example/api. A token (TokenAPI/{key}, key
 * "AFSSAPP", valid ten minutes) signs every other request: {api}/{encKey}/{token}/{timestamp}, where
 * encKey is the hex SHA-256 of key and timestamp; a bad or old one is refused with 401. The schedule
 * of the coming two weeks is computed from the weekly timetable.csv; patients come from
 * patients.csv plus the first visits booked here; hospitals and notices from hospitals.json and
 * information.json. Bookings are kept in memory: numbers in order per session, places lowered, one
 * booking per patient and session.
 */
public class HisStub {
    private static final String KEY = "AFSSAPP";
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter TOKEN_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * The stubs' clock, Taipei time; the schedule and the call numbers follow it.
     */
    public static volatile Clock clock = Clock.system(ZoneId.of("Asia/Taipei"));

    private static final Map<String, LocalDateTime> tokens = new HashMap<>();
    private static final Map<String, String[]> firstVisits = new HashMap<>();
    private static final List<Map<String, Object>> bookings = new ArrayList<>();
    private static final Map<String, Integer> lastNumbers = new HashMap<>();

    /**
     * Forgets the bookings and first visits made so far.
     */
    public static synchronized void reset() {
        firstVisits.clear();
        bookings.clear();
        lastNumbers.clear();
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length == 4 && path[2].equals("TokenAPI")) {
            if (!path[3].equals(KEY)) {
                StubServers.send(exchange, 403, "unknown key");
                return;
            }
            String token = UUID.randomUUID().toString();
            LocalDateTime start = LocalDateTime.now(clock).truncatedTo(ChronoUnit.SECONDS);
            tokens.put(token, start);
            Map<String, String> item = new LinkedHashMap<>();
            item.put("startTime", start.format(TOKEN_TIME));
            item.put("endTime", start.plusMinutes(10).format(TOKEN_TIME));
            item.put("dynamicToken", token);
            // the answer is a JSON string that holds the array
            StubServers.send(exchange, 200, GSON.toJson(GSON.toJson(List.of(item))));
            return;
        }
        if (path.length != 6 || !signed(path[3], path[4], path[5])) {
            StubServers.send(exchange, 401, "invalid token");
            return;
        }
        Map<String, String> form = exchange.getRequestMethod().equals("POST") ? StubServers.form(exchange) : Map.of();
        Object answer;
        switch (path[2]) {
            case "schedulesAPI":
                answer = schedule();
                break;
            case "hospitalAPI":
                answer = GSON.fromJson(Files.readString(StubServers.data("hospitals.json")), List.class);
                break;
            case "informationAPI":
                answer = GSON.fromJson(Files.readString(StubServers.data("information.json")), List.class);
                break;
            case "authPatientAPI": {
                String name = patientName(form);
                answer = name != null ? message("0", null, "ptName", name)
                        : message("1", "查無此病患資料，請確認身分證字號與出生日期。");
                break;
            }
            case "regNoAPI": {
                String[] session = session(form);
                String refusal = refusal(session, form);
                answer = refusal != null ? message(refusal.substring(0, 1), refusal.substring(2))
                        : message("0", null, "dNo", lastNumbers.getOrDefault(key(form), 0) + 1);
                break;
            }
            case "bookingAPI":
                answer = book(form);
                break;
            case "queryBookingAPI": {
                List<Map<String, Object>> found = new ArrayList<>();
                if (patientName(form) != null) {
                    for (Map<String, Object> booking : bookings) {
                        if (booking.get("IDno").equals(form.get("IDno"))) {
                            Map<String, Object> item = new LinkedHashMap<>(booking);
                            item.remove("IDno");
                            item.remove("session");
                            found.add(item);
                        }
                    }
                }
                answer = found;
                break;
            }
            case "cancelBookingAPI":
                answer = message("6", "查無此筆掛號資料。");
                if (patientName(form) != null) {
                    for (Map<String, Object> booking : bookings) {
                        if (booking.get("IDno").equals(form.get("IDno")) && booking.get("dDate").equals(form.get("dDate"))
                                && booking.get("dShift").equals(form.get("dShift")) && booking.get("dCsub").equals(form.get("dCsub"))
                                && String.valueOf(booking.get("dNo")).equals(form.get("dNo"))) {
                            bookings.remove(booking);
                            answer = message("0", null, "dNo", booking.get("dNo"));
                            break;
                        }
                    }
                }
                break;
            default:
                StubServers.send(exchange, 404, "unknown api");
                return;
        }
        StubServers.send(exchange, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static boolean signed(String encKey, String token, String timestamp) {
        LocalDateTime start = tokens.get(token);
        if (start == null || LocalDateTime.now(clock).isAfter(start.plusMinutes(10))) {
            return false;
        }
        String expected = start.format(TOKEN_TIME).replace("-", "").replace("T", "").replace(":", "");
        return timestamp.equals(expected) && encKey.equals(sha256(KEY + timestamp));
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> message(String msgId, String cmsg, Object... fields) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("msgId", msgId);
        answer.put("cmsg", cmsg);
        for (int i = 0; i < fields.length; i += 2) {
            answer.put((String) fields[i], fields[i + 1]);
        }
        return answer;
    }

    /**
     * Timetable rows: weekday, shift, hospital, department, room, doctor, places, sDC.
     */
    private static List<String[]> timetable() throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : StubServers.lines("timetable.csv")) {
            rows.add(line.split(","));
        }
        return rows;
    }

    static List<String[]> sessionsOn(LocalDate date) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String[] row : timetable()) {
            if (Integer.parseInt(row[0]) == date.getDayOfWeek().getValue()) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<Map<String, Object>> schedule() throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        LocalDate today = LocalDate.now(clock);
        for (int i = 0; i < 14; i++) {
            String date = today.plusDays(i).toString();
            for (String[] row : sessionsOn(today.plusDays(i))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("sHcode", row[2]);
                item.put("sDate", date);
                item.put("sShift", row[1]);
                item.put("sDC", row[7]);
                item.put("sDCname", row[3]);
                item.put("sDocCname", row[5]);
                item.put("sRoomCname", row[4] + "診");
                item.put("sQuota", placesLeft(row, row[2] + "|" + date + "|" + row[1] + "|" + row[4] + "診"));
                items.add(item);
            }
        }
        return items;
    }

    private static String key(Map<String, String> form) {
        return form.get("sHcode") + "|" + form.get("sDate") + "|" + form.get("sShift") + "|" + form.get("sRoomCname");
    }

    private static int placesLeft(String[] row, String key) {
        int booked = 0;
        for (Map<String, Object> booking : bookings) {
            if (booking.get("session").equals(key)) {
                booked++;
            }
        }
        return Math.max(0, Integer.parseInt(row[6]) - booked);
    }

    /**
     * The timetable row of the session the form names, or null.
     */
    private static String[] session(Map<String, String> form) throws IOException {
        try {
            LocalDate date = LocalDate.parse(form.get("sDate"));
            LocalDate today = LocalDate.now(clock);
            if (date.isBefore(today) || !date.isBefore(today.plusDays(14))) {
                return null;
            }
            for (String[] row : sessionsOn(date)) {
                if (row[2].equals(form.get("sHcode")) && row[1].equals(form.get("sShift"))
                        && (row[4] + "診").equals(form.get("sRoomCname"))) {
                    return row;
                }
            }
        } catch (RuntimeException e) {
            // no such date
        }
        return null;
    }

    /**
     * Why the session can't be booked, as "msgId:cmsg", or null.
     */
    private static String refusal(String[] session, Map<String, String> form) {
        if (session == null) {
            return "1:查無此門診。";
        }
        if (!session[7].equals("N")) {
            return "2:本診次已停診。";
        }
        if (placesLeft(session, key(form)) <= 0) {
            return "3:本診次網路掛號已額滿。";
        }
        return null;
    }

    /**
     * The name of the patient the form names by ID and birth date, or null.
     */
    private static String patientName(Map<String, String> form) throws IOException {
        String[] visit = firstVisits.get(form.get("IDno"));
        if (visit != null) {
            return visit[0].equals(form.get("birth")) ? visit[1] : null;
        }
        for (String line : StubServers.lines("patients.csv")) {
            String[] patient = line.split(",");
            if (patient[0].equals(form.get("IDno")) && patient[1].equals(form.get("birth"))) {
                return patient[2];
            }
        }
        return null;
    }

    private static Map<String, Object> book(Map<String, String> form) throws IOException {
        String[] session = session(form);
        String refusal = refusal(session, form);
        if (refusal != null) {
            return message(refusal.substring(0, 1), refusal.substring(2));
        }
        if (patientName(form) == null) {
            String name = form.get("ptName");
            boolean known = firstVisits.containsKey(form.get("IDno"));
            for (String line : StubServers.lines("patients.csv")) {
                known |= line.startsWith(form.get("IDno") + ",");
            }
            if (name == null || name.isEmpty() || known) {
                return message("4", "查無此病患資料，初診請填寫姓名。");
            }
            firstVisits.put(form.get("IDno"), new String[]{form.get("birth"), name});
        }
        String key = key(form);
        for (Map<String, Object> booking : bookings) {
            if (booking.get("session").equals(key) && booking.get("IDno").equals(form.get("IDno"))) {
                return message("5", "您已預約本診次，請勿重複掛號。");
            }
        }
        int number = lastNumbers.getOrDefault(key, 0) + 1;
        lastNumbers.put(key, number);
        Map<String, Object> booking = new LinkedHashMap<>();
        booking.put("IDno", form.get("IDno"));
        booking.put("session", key);
        booking.put("dDate", form.get("sDate"));
        booking.put("dShift", form.get("sShift"));
        booking.put("dCsub", session[3]);
        booking.put("dDocCname", session[5]);
        booking.put("dNo", number);
        bookings.add(booking);
        return message("0", null, "dNo", number);
    }
}
