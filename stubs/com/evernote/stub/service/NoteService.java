// Stands in for the remote note service (a server that can't be had): a small local service on a loopback port,
// over HTTPS with a self-signed certificate that this JVM is made to trust. It serves the user store and note
// store calls of the replacement clients (/edam/user, /edam/note/<shard>), the authenticated downloads
// (/shard/<shard>/note, res, thm/res, thm/note) and the registration, captcha, username check and reset password JSON
// endpoints, the plain pages the app opens (terms, privacy, support, change password, two-step help) and the name-pattern
// downloads (NamePatterns; it points the people app's setting hello.conf.url here). Its users come from users.txt
// beside this file, plus those who register.
package com.evernote.stub.service;

import com.evernote.api.type.AuthenticationResult;
import com.evernote.api.type.ErrorCode;
import com.evernote.api.type.Note;
import com.evernote.api.type.Resource;
import com.evernote.api.type.SystemException;
import com.evernote.api.type.UserException;
import com.evernote.rpc.protocol.ThriftProtocol;
import com.evernote.thrift.EvernoteServiceException;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves every call from in-memory maps, so accounts, tokens and any account that registers last
 * only as long as this JVM, unlike the Evernote service, which keeps them. Registration, password
 * reset and two-step sign-in send no mail, and the captcha's answer is printed to standard output
 * rather than checked against what only the image shows.
 */
public final class NoteService {

    private static final String PASSWORD = "changeit";

    private static NoteService instance;

    private final int port;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Token> tokens = new HashMap<String, Token>();
    private final Random random = new Random();
    private String captcha;

    static final class Token {
        final Account account;
        final long expiration;
        final boolean pending;

        Token(Account account, long expiration, boolean pending) {
            this.account = account;
            this.expiration = expiration;
            this.pending = pending;
        }
    }

    private NoteService(int port) {
        this.port = port;
    }

    /**
     * Starts the service on the loopback port (0 picks a free one) and returns its port. A port that is
     * already served, by this service started from another class loader, is taken as running.
     */
    public static synchronized int start(int port) throws Exception {
        if (instance != null && (port == 0 || port == instance.port)) {
            return instance.port;
        }
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            return port;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(createSslContext()));
        final NoteService service = new NoteService(server.getAddress().getPort());
        service.loadUsers(new File(System.getProperty("com.evernote.stub.service.users",
                "stubs/com/evernote/stub/service/users.txt")));
        final UserStoreService userStore = new UserStoreService(service);
        final NoteStoreService noteStore = new NoteStoreService(service);
        server.createContext("/edam/user", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                service.call(exchange, userStore);
            }
        });
        server.createContext("/edam/note/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                service.call(exchange, noteStore);
            }
        });
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    service.web(exchange);
                } catch (org.json.JSONException e) {
                    throw new IOException(e);
                }
            }
        });
        server.start();
        // The people app's name-pattern downloads come here too.
        System.setProperty("hello.conf.url", "https://" + service.host());
        instance = service;
        return service.port;
    }

    /**
     * A new self-signed certificate for localhost and 127.0.0.1, made with the JDK's keytool. Its store
     * becomes this JVM's trust store, so the clients' default SSL setup accepts the service.
     */
    private static SSLContext createSslContext() throws Exception {
        // A trust store the JVM was started with (the tests') is made here once and kept, so that the order in
        // which clients and the service start does not matter.
        String given = System.getProperty("javax.net.ssl.trustStore");
        File store = given != null ? new File(given)
                : new File(Files.createTempDirectory("note-service").toFile(), "service.p12");
        if (!store.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "service", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the service's certificate");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(store);
        try {
            keyStore.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return context;
    }

    /** Lines of "username password email [one-time code] [expired]"; # starts a comment. */
    private void loadUsers(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length >= 3 && !fields[0].startsWith("#")) {
                boolean expired = fields[fields.length - 1].equals("expired");
                String code = fields.length > (expired ? 4 : 3) ? fields[3] : null;
                addAccount(fields[0], fields[1], fields[2], code).passwordExpired = expired;
            }
        }
    }

    private Account addAccount(String username, String password, String email, String oneTimeCode) {
        Account account = new Account(accounts.size() + 1, username, password, email, oneTimeCode);
        accounts.put(username.toLowerCase(), account);
        return account;
    }

    String host() {
        return "127.0.0.1:" + port;
    }

    Account account(String username) {
        return accounts.get(username.toLowerCase());
    }

    Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.user.getEmail().equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /** A token waiting for its second factor lasts five minutes, a full one a year. */
    AuthenticationResult signIn(Account account, boolean pending) {
        long now = System.currentTimeMillis();
        String token = "S=" + account.user.getShardId() + ":U=" + account.user.getId() + ":" + UUID.randomUUID();
        long expiration = now + (pending ? 5L * 60 * 1000 : 365L * 24 * 3600 * 1000);
        tokens.put(token, new Token(account, expiration, pending));
        String base = "https://" + host();
        String shard = account.user.getShardId();
        return new AuthenticationResult(now, token, expiration, account.user, base + "/edam/note/" + shard,
                base + "/shard/" + shard + "/");
    }

    Token token(String authenticationToken, boolean allowPending) {
        Token token = authenticationToken == null ? null : tokens.get(authenticationToken);
        if (token == null || token.expiration <= System.currentTimeMillis()) {
            throw userException(ErrorCode.AUTH_EXPIRED, "authenticationToken");
        }
        if (token.pending && !allowPending) {
            throw userException(ErrorCode.PERMISSION_DENIED, "authenticationToken");
        }
        return token;
    }

    void revoke(String authenticationToken) {
        tokens.remove(authenticationToken);
    }

    static UserException userException(ErrorCode code, String parameter) {
        UserException e = new UserException(code);
        e.setParameter(parameter);
        return e;
    }

    /** One call: the method name, its arguments, then the answer: a failure flag and the result or exception. */
    private void call(HttpExchange exchange, Object target) throws IOException {
        ThriftProtocol in = new ThriftProtocol(new StreamTransport(exchange.getRequestBody(), null));
        String name = in.readString();
        Object[] args = new Object[in.readI32()];
        for (int i = 0; i < args.length; i++) {
            args[i] = in.readValue();
        }
        boolean failed = false;
        Object result;
        try {
            result = method(target, name, args.length).invoke(target, args);
        } catch (InvocationTargetException e) {
            failed = true;
            result = e.getCause() instanceof EvernoteServiceException ? e.getCause()
                    : new SystemException(null, String.valueOf(e.getCause()));
        } catch (Exception e) {
            failed = true;
            result = new SystemException(null, name + ": " + e);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ThriftProtocol out = new ThriftProtocol(new StreamTransport(null, body));
        out.writeBool(failed);
        out.writeValue(result);
        send(exchange, 200, "application/x-thrift", body.toByteArray());
    }

    private static Method method(Object target, String name, int arity) throws NoSuchMethodException {
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == arity) {
                return method;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The downloads and the registration pages. */
    private void web(HttpExchange exchange) throws IOException, org.json.JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(exchange);
        if (path.startsWith("/shard/") && form.containsKey("requestor_username")) {
            page(exchange, "Contact support", "<p>This service runs on this machine: ask whoever keeps it.</p>");
        } else if (path.startsWith("/shard/")) {
            download(exchange, path.substring(path.indexOf('/', "/shard/".length()) + 1), form);
        } else if (path.equals("/CreateUserJSON.action")) {
            json(exchange, new JSONObject().put("version", "1").put("captcha", "/Captcha.action")
                    .put("submit", "/RegisterJSON.action"));
        } else if (path.equals("/Captcha.action")) {
            captcha = String.valueOf(10000 + random.nextInt(90000));
            // The image is all a screen shows of it: the answer goes to the log of a run, for whoever types it.
            System.out.println("Note service: captcha drawn " + captcha);
            send(exchange, 200, "image/png", image(captcha));
        } else if (path.equals("/RegisterJSON.action")) {
            json(exchange, register(form, exchange.getRequestHeaders().getFirst("S")));
        } else if (path.equals("/RegistrationCheck.action")) {
            String username = form.get("username");
            send(exchange, username == null || !username.matches("[A-Za-z0-9._-]{3,64}") ? 400
                    : account(username) != null ? 409 : 200, "text/plain", new byte[0]);
        } else if (path.equals("/ForgotPasswordJSON.action")) {
            json(exchange, resetPassword(form.get("username"), form.get("email")));
        } else if (path.endsWith("/about/tos/")) {
            page(exchange, "Terms of service", "<p>Notes kept here stay on this machine.</p>");
        } else if (path.endsWith("/privacy/")) {
            page(exchange, "Privacy policy", "<p>Nothing you keep here leaves this machine.</p>");
        } else if (path.equals("/Login.action") || path.equals("/ChangePassword.action")) {
            changePassword(exchange, form);
        } else if (path.equals("/TwoStepHelp.action")) {
            Token token = tokens.get(form.get("auth"));
            page(exchange, "Two-step verification", token == null || !token.pending
                    ? "<p>This sign-in has ended: sign in again.</p>"
                    : "<p>Type the code sent as " + token.account.codeHint() + ".</p><p><a href=\"/TwoStepHelp.action?complete=true&hint="
                    + URLEncoder.encode(token.account.codeHint(), "UTF-8") + "\">Send the code again</a></p>");
        } else if (path.equals(NamePatterns.PATH + "version")) {
            send(exchange, 200, "text/plain", NamePatterns.version().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(NamePatterns.PATH + "latest.zip")) {
            send(exchange, 200, "application/zip", NamePatterns.archive());
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** Each error names the form field and a validation code, as the client's error table expects. */
    private JSONObject register(Map<String, String> form, String signature) throws org.json.JSONException {
        JSONArray errors = new JSONArray();
        String email = form.get("email");
        String username = form.containsKey("createOneClick") && email != null ? email.split("@")[0]
                : form.get("username");
        String password = form.get("password");
        check(errors, "email", email, "[^@\\s]+@[^@\\s]+", 6);
        check(errors, "username", username, "[A-Za-z0-9._-]+", 3);
        check(errors, "password", password, "\\S+", 6);
        if (username != null && account(username) != null) {
            errors.put(error("username", "registrationAction.username.conflict"));
        }
        if (email != null && accountByEmail(email) != null) {
            errors.put(error("email", "registrationAction.email.conflict"));
        }
        boolean human = form.containsKey("captcha") ? form.get("captcha").equals(captcha)
                : username != null && NoteStoreService.hex(NoteStoreService.md5((username.toLowerCase(java.util.Locale.US)
                + System.getProperty("com.evernote.stub.service.signup", "YOUR_SIGNUP_SALT"))
                .getBytes(StandardCharsets.UTF_8))).equals(signature);
        if (!human) {
            errors.put(error("captcha", "registrationAction.captia"));
        }
        if (errors.length() > 0) {
            return new JSONObject().put("success", false).put("errors", errors);
        }
        captcha = null;
        addAccount(username, password, email, null);
        return new JSONObject().put("success", true);
    }

    private static void check(JSONArray errors, String field, String value, String mask, int minLength) throws org.json.JSONException {
        if (value == null || value.isEmpty()) {
            errors.put(error(field, "validation.required.valueNotPresent"));
        } else if (value.length() < minLength) {
            errors.put(error(field, "validation.minlength.valueTooShort"));
        } else if (value.length() > 64) {
            errors.put(error(field, "validation.maxlength.valueTooLong"));
        } else if (!value.matches(mask)) {
            errors.put(error(field, "validation.mask.valueDoesNotMatch"));
        }
    }

    private static JSONObject error(String field, String code) throws org.json.JSONException {
        return new JSONObject().put("field-name", field).put("code", code);
    }

    /**
     * The change-password page that sign-in leads to once a password has expired: the form, and on a right
     * password and a new one of 6 characters or more, the change and a redirect to the page of a done reset.
     */
    private void changePassword(HttpExchange exchange, Map<String, String> form) throws IOException {
        Account account = form.get("username") == null ? null : account(form.get("username"));
        String newPassword = form.get("newPassword");
        String message = "";
        if (newPassword != null) {
            if (account != null && account.password.equals(form.get("password")) && newPassword.length() >= 6) {
                account.password = newPassword;
                account.passwordExpired = false;
                exchange.getResponseHeaders().set("Location", "/ChangePassword.action?passwordReset=true");
                send(exchange, 302, "text/plain", new byte[0]);
                return;
            }
            message = "<p>The username or password is wrong, or the new password is shorter than 6 characters.</p>";
        } else if (form.containsKey("passwordReset")) {
            page(exchange, "Password changed", "<p>Sign in with the new password.</p>");
            return;
        }
        String username = form.get("username") == null ? "" : form.get("username");
        page(exchange, "Change your password", message + "<form method=\"post\" action=\"/ChangePassword.action\">"
                + "<p>Username <input name=\"username\" value=\"" + username + "\"></p>"
                + "<p>Password <input type=\"password\" name=\"password\"></p>"
                + "<p>New password <input type=\"password\" name=\"newPassword\"></p>"
                + "<p><input type=\"submit\" value=\"Change\"></p></form>");
    }

    /** Mail is not sent: a known account is all a reset needs here. */
    private JSONObject resetPassword(String username, String email) throws org.json.JSONException {
        String code = null;
        if (username != null) {
            code = account(username) == null ? "forgotPasswordAction.identifier.username" : null;
        } else if (email != null) {
            code = accountByEmail(email) == null ? "forgotPasswordAction.identifier.email" : null;
        } else {
            code = "forgotPasswordAction.identifier";
        }
        JSONObject answer = new JSONObject().put("success", code == null);
        return code == null ? answer : answer.put("errors", new JSONArray().put(new JSONObject().put("code", code)));
    }

    /** note/<guid>.enml, res/<guid>, thm/res/<guid>?size=N and thm/note/<guid>?size=N, for the account of the auth cookie. */
    private void download(HttpExchange exchange, String item, Map<String, String> query) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Account account;
        try {
            account = token(cookie == null ? null : cookie.replaceFirst("^auth=", ""), false).account;
        } catch (UserException e) {
            send(exchange, 403, "text/plain", new byte[0]);
            return;
        }
        byte[] body = null;
        if (item.startsWith("note/") && item.endsWith(".enml")) {
            Note note = account.notes.get(item.substring(5, item.length() - 5));
            body = note == null || !note.hasContent() ? null : note.getContent().getBytes(StandardCharsets.UTF_8);
        } else if (item.startsWith("res/") || item.startsWith("thm/res/")) {
            Resource resource = account.resources.get(item.substring(item.lastIndexOf('/') + 1));
            body = resource == null || resource.getData() == null ? null : resource.getData().getBody();
            if (body != null && item.startsWith("thm/")) {
                body = thumbnail(body, Integer.parseInt(query.containsKey("size") ? query.get("size") : "150"));
            }
        } else if (item.startsWith("thm/note/")) {
            // A note's first resource scaled down, or for a note without a picture its title drawn
            Note note = account.notes.get(item.substring(9));
            Resource first = note == null || !note.hasResources() ? null : account.resources.get(note.getResources().get(0).getGuid());
            if (first != null && first.getData() != null) {
                body = thumbnail(first.getData().getBody(), Integer.parseInt(query.containsKey("size") ? query.get("size") : "150"));
            }
            body = body == null && note != null ? image(note.getTitle()) : body;
        }
        send(exchange, body == null ? 404 : 200, "application/octet-stream", body == null ? new byte[0] : body);
    }

    /** The image scaled to fit size x size, as PNG; null for data that is no image. */
    private static byte[] thumbnail(byte[] data, int size) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            return null;
        }
        double scale = Math.min(1.0, (double) size / Math.max(image.getWidth(), image.getHeight()));
        int width = Math.max(1, (int) (image.getWidth() * scale));
        int height = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", out);
        return out.toByteArray();
    }

    private static byte[] image(String text) throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.drawString(text, 30, 25);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The query's and a form body's fields. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void page(HttpExchange exchange, String title, String body) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, JSONObject answer) throws IOException {
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The service's side of the protocol's transport: the request body in, the answer out. */
    private static final class StreamTransport extends TTransport {
        private final InputStream in;
        private final OutputStream out;

        StreamTransport(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws TTransportException {
            try {
                return in.read(buffer, offset, length);
            } catch (IOException e) {
                throw new TTransportException(e);
            }
        }

        @Override
        public void write(byte[] buffer, int offset, int length) {
            try {
                out.write(buffer, offset, length);
            } catch (IOException e) {
                throw new TTransportException(e);
            }
        }
    }
}
