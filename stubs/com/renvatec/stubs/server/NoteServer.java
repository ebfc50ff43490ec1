/*
 * Stand-in for the app's own web server, and for the upload service's upload address. It runs on
 * this machine's loopback on the port given at start and answers just the requests the app sends:
 * the sign-in page (/login, which starts a session cookie), /sync/logout, /sync/get_profile,
 * /sync/allow_receive_notes, the sync requests (/sync/check_sync, check_sync_categories,
 * check_sync_notes, get_one_category, put_one_category, get_one_note, put_one_note,
 * check_upload_files, get_all_files, put_file) and /mail/resetpwd, plus /upload (the multipart
 * POST of com.cloudinary.android.UploadRequest), /files/NAME, which serves an uploaded file, and
 * /account, the page a sign-in leads to.
 * Accounts, sessions and each account's categories, notes and file records are kept in memory;
 * uploaded files go to files/ and "mailed" reset codes to outbox/ (one .eml file a mail) in the
 * folder given at start. Requests of the /sync/ group other than logout need the session cookie;
 * without it they answer 401 with a plain-text line, which the app's JSON parsers reject.
 *
 * Run it alone with: java -cp CLASSES com.renvatec.stubs.server.NoteServer [port [folder]]
 * (defaults 8080 and ./note-server).
 */
package com.renvatec.stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class NoteServer {
    /** The cloud name and unsigned upload preset that check_upload_files hands out and /upload takes. */
    public static final String CLOUD_NAME = "note-server";
    public static final String UPLOAD_PRESET = "note-server-unsigned";
    public static final String SESSION_COOKIE = "session";

    private final File outbox;
    private final File files;
    private HttpServer server;

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, File> uploads = new HashMap<String, File>();
    private int mailCount = 0;

    private static class Account {
        String email;
        String name;
        String password;
        int allowReceiveNotes = 0;
        final Map<Integer, String> categories = new TreeMap<Integer, String>();
        final Map<Integer, String> notes = new TreeMap<Integer, String>();
        final Map<String, Map<String, Object>> files = new LinkedHashMap<String, Map<String, Object>>();
    }

    /** folder holds outbox/ and files/; both are made when missing. */
    public NoteServer(File folder) {
        outbox = new File(folder, "outbox");
        files = new File(folder, "files");
        outbox.mkdirs();
        files.mkdirs();
    }

    public File getOutbox() {
        return outbox;
    }

    /** Starts on the loopback address; port 0 takes a free port. Returns the port in use. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", "Server error: " + e);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "note-server");
        NoteServer noteServer = new NoteServer(folder);
        port = noteServer.start(port);
        System.out.println("Note stand-in server on http://127.0.0.1:" + port + "/ (outbox: "
                + noteServer.getOutbox().getAbsolutePath() + ")");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        if (path.equals("/upload")) {
            upload(exchange);
            return;
        }
        if (path.startsWith("/files/")) {
            serveFile(exchange, path.substring("/files/".length()));
            return;
        }
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
        synchronized (this) {
            if (path.equals("/login")) {
                login(exchange, form);
            } else if (path.equals("/account")) {
                Account account = account(exchange);
                if (account == null) {
                    exchange.getResponseHeaders().set("Location", "/login");
                    send(exchange, 302, "text/html", "");
                } else {
                    send(exchange, 200, "text/html", page("Signed in as " + escape(account.name)
                            + " (" + escape(account.email) + ")", ""));
                }
            } else if (path.equals("/sync/logout")) {
                String session = sessionId(exchange);
                if (session != null) {
                    sessions.remove(session);
                }
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
                send(exchange, 200, "text/html", page("Signed out", ""));
            } else if (path.equals("/mail/resetpwd")) {
                resetPassword(exchange, form);
            } else if (path.startsWith("/sync/")) {
                Account account = account(exchange);
                if (account == null) {
                    send(exchange, 401, "text/plain", "Not signed in: sign in at /login");
                } else {
                    sync(exchange, account, path.substring("/sync/".length()), query, form);
                }
            } else {
                send(exchange, 404, "text/plain", "Not found: " + path);
            }
        }
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "text/html", loginPage(""));
            return;
        }
        String email = value(form, "email").trim().toLowerCase();
        String password = value(form, "password");
        if (email.isEmpty() || password.isEmpty()) {
            send(exchange, 400, "text/html", loginPage("E-mail and password are needed."));
            return;
        }
        Account account = accounts.get(email);
        if (account == null) {
            // The first sign-in with an e-mail opens its account.
            account = new Account();
            account.email = email;
            account.password = password;
            String name = value(form, "name").trim();
            account.name = name.isEmpty() ? email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')) : name;
            accounts.put(email, account);
        } else if (!account.password.equals(password)) {
            send(exchange, 403, "text/html", loginPage("Wrong password."));
            return;
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, email);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        exchange.getResponseHeaders().set("Location", "/account");
        send(exchange, 302, "text/html", "");
    }

    private void sync(HttpExchange exchange, Account account, String request, Map<String, String> query,
                      Map<String, String> form) throws IOException {
        if (request.equals("get_profile")) {
            Map<String, Object> profile = new LinkedHashMap<String, Object>();
            profile.put("name", account.name);
            profile.put("email", account.email);
            profile.put("thumbnail", "");
            profile.put("allow_receive_notes", account.allowReceiveNotes);
            sendJson(exchange, 200, profile);
        } else if (request.equals("allow_receive_notes")) {
            // The app sends no value: each request flips the switch.
            account.allowReceiveNotes = 1 - account.allowReceiveNotes;
            Map<String, Object> answer = status(true);
            answer.put("allow_receive_notes", account.allowReceiveNotes);
            sendJson(exchange, 200, answer);
        } else if (request.equals("check_sync")) {
            sendJson(exchange, 200, status(true));
        } else if (request.equals("check_sync_categories")) {
            sendJson(exchange, 200, list(account.categories, "category_id"));
        } else if (request.equals("check_sync_notes")) {
            sendJson(exchange, 200, list(account.notes, "note_id"));
        } else if (request.equals("get_one_category")) {
            getOne(exchange, account.categories, query);
        } else if (request.equals("get_one_note")) {
            getOne(exchange, account.notes, query);
        } else if (request.equals("put_one_category")) {
            putOne(exchange, account.categories, form, "category_id");
        } else if (request.equals("put_one_note")) {
            putOne(exchange, account.notes, form, "note_id");
        } else if (request.equals("check_upload_files")) {
            Map<String, Object> answer = status(true);
            answer.put("cloudinary_id", 1);
            answer.put("url_upload", CLOUD_NAME);
            answer.put("hash_key", UPLOAD_PRESET);
            sendJson(exchange, 200, answer);
        } else if (request.equals("get_all_files")) {
            sendJson(exchange, 200, new ArrayList<Object>(account.files.values()));
        } else if (request.equals("put_file")) {
            String hashkey = value(form, "hashkey");
            String url = value(form, "url_photo");
            if (hashkey.isEmpty() || url.isEmpty()) {
                sendJson(exchange, 400, status(false));
                return;
            }
            Map<String, Object> record = new LinkedHashMap<String, Object>();
            record.put("hashkey", hashkey);
            record.put("local_photo", value(form, "local_photo"));
            record.put("url_photo", url);
            record.put("capacity", value(form, "capacity"));
            record.put("cloudinary_id", value(form, "cloudinary_id"));
            account.files.put(hashkey, record);
            sendJson(exchange, 200, status(true));
        } else {
            send(exchange, 404, "text/plain", "Not found: /sync/" + request);
        }
    }

    /** [{idKey: id, "updated_at": ..., "deleted": ...}] of the stored records. */
    private static List<Object> list(Map<Integer, String> records, String idKey) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<Integer, String> entry : records.entrySet()) {
            Map<String, Object> record = Json.parseObject(entry.getValue());
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put(idKey, entry.getKey());
            item.put("updated_at", record.get("updated_at"));
            item.put("deleted", record.containsKey("deleted") ? record.get("deleted") : 0);
            list.add(item);
        }
        return list;
    }

    private void getOne(HttpExchange exchange, Map<Integer, String> records, Map<String, String> query) throws IOException {
        String json = null;
        try {
            json = records.get(Integer.valueOf(value(query, "id")));
        } catch (NumberFormatException e) {
        }
        if (json == null) {
            sendJson(exchange, 404, status(false));
        } else {
            send(exchange, 200, "application/json", json);
        }
    }

    /** Stores the "content" JSON object under its id, as sent. */
    private void putOne(HttpExchange exchange, Map<Integer, String> records, Map<String, String> form, String idKey) throws IOException {
        String content = value(form, "content");
        try {
            Map<String, Object> record = Json.parseObject(content);
            int id = ((Number) record.get(idKey)).intValue();
            if (id <= 0 || !(record.get("updated_at") instanceof Number)) {
                throw new IllegalArgumentException(idKey + " and updated_at are needed");
            }
            records.put(id, content);
            sendJson(exchange, 200, status(true));
        } catch (RuntimeException e) {
            Map<String, Object> answer = status(false);
            answer.put("message", String.valueOf(e.getMessage()));
            sendJson(exchange, 400, answer);
        }
    }

    /** "Mails" the code by writing the mail into the outbox. */
    private void resetPassword(HttpExchange exchange, Map<String, String> form) throws IOException {
        String email = value(form, "email").trim();
        String code = value(form, "code_verify").trim();
        if (email.isEmpty() || code.isEmpty() || email.contains("\n") || email.contains("\r")) {
            sendJson(exchange, 400, status(false));
            return;
        }
        File mail = new File(outbox, System.currentTimeMillis() + "-" + (++mailCount) + ".eml");
        Writer writer = new OutputStreamWriter(new FileOutputStream(mail), StandardCharsets.UTF_8);
        try {
            writer.write("To: " + email + "\r\n"
                    + "Subject: Your password reset code\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + "Type this code in the app to remove its password and pattern lock:\r\n\r\n"
                    + code + "\r\n");
        } finally {
            writer.close();
        }
        sendJson(exchange, 200, status(true));
    }

    /** The unsigned upload: parts "file", "upload_preset" and "cloud_name"; answers the file's "url". */
    private void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (!"POST".equals(exchange.getRequestMethod()) || at < 0) {
            sendJson(exchange, 400, error("A multipart POST is needed"));
            return;
        }
        String boundary = contentType.substring(at + "boundary=".length()).replace("\"", "");
        Map<String, String> fields = new HashMap<String, String>();
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        String filename = parseMultipart(readAll(exchange.getRequestBody()), boundary, fields, parts);
        // Only the one preset UPLOAD_PRESET is accepted, and no signed upload (api_key, timestamp,
        // signature) is taken. Cloudinary also allows signed uploads and presets made in its
        // console.
        if (!UPLOAD_PRESET.equals(fields.get("upload_preset"))) {
            sendJson(exchange, 400, error("Upload preset not found"));
            return;
        }
        // Cloudinary's upload API takes the cloud name from the request path. Here it is an
        // optional form field instead: a request without it goes through, and only a different
        // value is refused with 401.
        if (fields.containsKey("cloud_name") && !CLOUD_NAME.equals(fields.get("cloud_name"))) {
            sendJson(exchange, 401, error("Invalid cloud_name " + fields.get("cloud_name")));
            return;
        }
        // parts also holds text parts, so a text field named file is stored as its own bytes.
        // Cloudinary would take such a value as a remote URL or data URI and fetch what it names.
        byte[] data = parts.get("file");
        if (data == null) {
            sendJson(exchange, 400, error("Missing required parameter - file"));
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        String name = id + "-" + (filename == null ? "file" : filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        File file = new File(files, name);
        Files.write(file.toPath(), data);
        synchronized (this) {
            uploads.put(name, file);
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + server.getAddress().getPort();
        }
        // Cloudinary answers an upload with many more fields, among them secure_url and format,
        // and serves the file from its own delivery host. This answer has only public_id, bytes,
        // original_filename and an http url. That url points back at this server's /files/ path,
        // built from the request's Host header.
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("public_id", id);
        answer.put("bytes", data.length);
        answer.put("original_filename", filename);
        answer.put("url", "http://" + host + "/files/" + name);
        sendJson(exchange, 200, answer);
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file;
        synchronized (this) {
            file = uploads.get(name);
        }
        if (file == null) {
            send(exchange, 404, "text/plain", "Not found: " + name);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    /** Fills fields (text parts) and parts (all parts, as bytes); returns the file part's file name. */
    private static String parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> parts) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String filename = null;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 2 <= body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            headersStart += 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int dataEnd = next - 2;
            byte[] data = new byte[Math.max(0, dataEnd - (headersEnd + 4))];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);
            String name = headerParameter(headers, "name");
            if (name != null) {
                parts.put(name, data);
                String partFilename = headerParameter(headers, "filename");
                if (partFilename != null) {
                    filename = partFilename;
                } else {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
        return filename;
    }

    private static String headerParameter(String headers, String parameter) {
        String key = " " + parameter + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + parameter + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int end = headers.indexOf('"', at + key.length());
        return end < 0 ? null : headers.substring(at + key.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Account account(HttpExchange exchange) {
        String session = sessionId(exchange);
        String email = session == null ? null : sessions.get(session);
        return email == null ? null : accounts.get(email);
    }

    private static String sessionId(HttpExchange exchange) {
        Headers headers = exchange.getRequestHeaders();
        List<String> cookies = headers.get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String line : cookies) {
            for (String cookie : line.split(";")) {
                String[] nameValue = cookie.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].trim().equals(SESSION_COOKIE) && !nameValue[1].isEmpty()) {
                    return nameValue[1].trim();
                }
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            String[] nameValue = pair.split("=", 2);
            try {
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                        nameValue.length == 2 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
        return form;
    }

    private static String value(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    private static Map<String, Object> status(boolean status) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("status", status);
        return answer;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("message", message);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("error", error);
        return answer;
    }

    private static String loginPage(String message) {
        return page("Sign in", (message.isEmpty() ? "" : "<p>" + escape(message) + "</p>")
                + "<form method=\"post\" action=\"/login\">"
                + "<p>E-mail <input type=\"email\" name=\"email\"></p>"
                + "<p>Password <input type=\"password\" name=\"password\"></p>"
                + "<p>Name (first sign-in only) <input name=\"name\"></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendJson(HttpExchange exchange, int code, Object value) throws IOException {
        send(exchange, code, "application/json", Json.write(value));
    }

    private static void send(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    /** Just enough JSON for the app's records: objects, arrays, strings, numbers, true, false, null. */
    static final class Json {
        private final String text;
        private int at;

        private Json(String text) {
            this.text = text;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> parseObject(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (!(value instanceof Map) || json.at != text.length()) {
                throw new IllegalArgumentException("not a JSON object");
            }
            return (Map<String, Object>) value;
        }

        private void space() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private char next() {
            space();
            if (at >= text.length()) {
                throw new IllegalArgumentException("JSON ends early");
            }
            return text.charAt(at);
        }

        private void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("'" + c + "' expected at " + at);
            }
            at++;
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                at++;
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                if (next() == '}') {
                    at++;
                    return map;
                }
                do {
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (comma());
                expect('}');
                return map;
            }
            if (c == '[') {
                at++;
                List<Object> list = new ArrayList<Object>();
                if (next() == ']') {
                    at++;
                    return list;
                }
                do {
                    list.add(value());
                } while (comma());
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (text.startsWith(word, at)) {
                    at += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            String number = text.substring(start, at);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
            }
            if (number.contains(".") || number.contains("e") || number.contains("E")) {
                return Double.valueOf(number);
            }
            return Long.valueOf(number);
        }

        private boolean comma() {
            if (next() == ',') {
                at++;
                return true;
            }
            return false;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (at >= text.length()) {
                    throw new IllegalArgumentException("unterminated string");
                }
                char c = text.charAt(at++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = text.charAt(at++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        at += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(StringBuilder sb, Object value) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(sb, entry.getKey());
                    sb.append(':');
                    write(sb, entry.getValue());
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object item : (List<Object>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(sb, item);
                }
                sb.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else {
                String text = value.toString();
                sb.append('"');
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            }
        }
    }
}
