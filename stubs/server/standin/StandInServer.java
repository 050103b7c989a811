package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.HttpResponse;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.Api.Failure;
import standin.Store.Image;
import standin.Store.Sub;
import standin.Store.User;

/**
 * Stand-in for the app's backend, written from the client's code: the transport. socket.io 0.9
 * (netty-socketio) over TLS on localhost:8381 (the port after httpUrl's) carries auth, apiRequest and the collection events
 * and pushes create/update/delete; the JDK's HTTP server on localhost:8380 (the app's httpUrl) answers the form API
 * (socket/server), the multipart uploads and the image downloads. Start with
 * {@code java standin.StandInServer} from the project root.
 */
public final class StandInServer {

    static final String HOST = "localhost";
    /** The port of the app's httpUrl; the socket takes the next one. */
    static final int HTTP_PORT = java.net.URI.create(Api.appProperties().getProperty("httpUrl", "http://localhost:8380")).getPort();
    static final int SOCKET_PORT = HTTP_PORT + 1;
    static final String KEYSTORE_PASSWORD = "sidebar";
    /** Set once the ports are taken, so a second class loader in the same JVM does not start again. */
    private static final String STARTED = "standin.started";
    private static final String CALL = "standin.call";
    private static final String DROP = "standin.drop";

    private static StandInServer running;

    final Store store = new Store();
    final Api api = new Api(store);
    /** Each socket connection with its user (bound by auth) and its subscriptions. */
    final Map<UUID, Conn> conns = new HashMap<>();
    /** The open socket channels, so that a lost network can be played by closing them. */
    final Set<Channel> channels = ConcurrentHashMap.newKeySet();

    static final class Conn {
        final SocketIOClient client;
        User user;
        final Map<String, Sub> subs = new LinkedHashMap<>();

        Conn(SocketIOClient client) {
            this.client = client;
        }
    }

    interface EventHandler {
        JsonNode handle(Conn conn, JsonNode data) throws Failure;
    }

    public static synchronized void start() {
        if (running != null || System.getProperty(STARTED) != null) return;
        try {
            StandInServer server = new StandInServer();
            server.startHttp();
            server.startSocket();
            running = server;
            System.setProperty(STARTED, "true");
            System.getProperties().put(CALL, (Function<String[], String>) server::callDirect);
            System.getProperties().put(DROP, (Runnable) () -> server.channels.forEach(Channel::close));
            log("listening: http://" + HOST + ":" + HTTP_PORT + ", socket.io https://" + HOST + ":" + SOCKET_PORT);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /**
     * Runs one API as the given user (null before sign-in) and pushes its changes, as that user's
     * own client would: a test's second user. Returns the result, or throws the failure. The call
     * is kept JVM-wide, so test classes run in another class loader reach the running server too.
     */
    @SuppressWarnings("unchecked")
    public static String call(String userId, String name, String content) {
        return ((Function<String[], String>) System.getProperties().get(CALL)).apply(new String[] {userId, name, content});
    }

    /** Closes every socket connection without a word, as a lost network does; clients connect again. */
    public static void dropConnections() {
        ((Runnable) System.getProperties().get(DROP)).run();
    }

    private String callDirect(String[] call) {
        synchronized (store) {
            try {
                log("api " + call[1] + " by " + call[0] + " (direct): " + call[2]);
                return String.valueOf(api.call(call[1], Store.JSON.readTree(call[2]), call[0] == null ? null : store.get(User.class, call[0])));
            } catch (Failure | IOException e) {
                throw new IllegalStateException(e.getMessage(), e);
            } finally {
                flush();
            }
        }
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
    }

    static ObjectNode success(JsonNode result) {
        ObjectNode reply = Store.JSON.createObjectNode().put("success", true);
        if (result != null) reply.set("result", result);
        return reply;
    }

    static ObjectNode failure(String message) {
        return failure(new Failure(message));
    }

    static ObjectNode failure(Failure failure) {
        ObjectNode reply = Store.JSON.createObjectNode().put("success", false);
        reply.putObject("error").put("type", failure.type).put("message", failure.getMessage());
        return reply;
    }

    /** The request's data string: {"api","callId","content"}, which the client wraps in an array. */
    static JsonNode request(String data) throws Failure {
        try {
            JsonNode request = Store.JSON.readTree(data);
            return request.isArray() ? request.path(0) : request;
        } catch (IOException e) {
            throw new Failure("invalid data");
        }
    }

    /** Sends every change of the last call to the subscriptions it concerns. */
    void flush() {
        try {
            for (Conn conn : conns.values()) {
                for (Sub sub : conn.subs.values()) {
                    for (Object[] event : store.events(sub)) conn.client.sendEvent((String) event[0], event[1]);
                }
            }
        } finally {
            store.dirty.clear();
        }
    }

    // ------------------------------------------------------------------------------------------
    // socket.io

    private void startSocket() throws IOException {
        Configuration config = new Configuration();
        config.setHostname(HOST);
        config.setPort(SOCKET_PORT);
        config.setTransports(Transport.WEBSOCKET, Transport.XHRPOLLING);
        config.setKeyStorePassword(KEYSTORE_PASSWORD);
        try (InputStream keyStore = new FileInputStream(System.getProperty("standin.keystore", "stubs/server/keystore.jks"))) {
            config.setKeyStore(keyStore);
            SocketIOServer io = new SocketIOServer(config);
            io.setPipelineFactory(new Pipeline());
            io.addConnectListener(client -> {
                synchronized (store) {
                    conns.put(client.getSessionId(), new Conn(client));
                }
                log("socket " + client.getSessionId() + " connected");
            });
            io.addDisconnectListener(client -> {
                synchronized (store) {
                    conns.remove(client.getSessionId());
                }
                log("socket " + client.getSessionId() + " closed");
            });
            on(io, "auth", this::auth);
            on(io, "apiRequest", this::apiRequest);
            on(io, "read", (conn, data) -> store.read(collection(conn, data), conn.user, data.path("count").asInt()));
            on(io, "subscribe", (conn, data) -> store.subscribe(subscription(conn, data), data.path("count").asInt()));
            on(io, "deltaSubscribe", (conn, data) -> store.deltaSubscribe(subscription(conn, data),
                    data.path("atOrAfterDelta").asLong(), data.path("from").path("atOrAfter").asLong()));
            on(io, "more", this::more);
            on(io, "unsubscribe", (conn, data) -> {
                conn.subs.remove(data.path("subscriptionId").asText());
                return null;
            });
            io.start();
        }
    }

    /** Every event is handled under the store's lock, acked with [reply], then the changes pushed. */
    private void on(SocketIOServer io, String event, EventHandler handler) {
        io.addEventListener(event, JsonNode.class, (SocketIOClient client, JsonNode data, AckRequest ack) -> {
            synchronized (store) {
                Conn conn = conns.computeIfAbsent(client.getSessionId(), id -> new Conn(client));
                ObjectNode reply;
                try {
                    reply = success(handler.handle(conn, data == null ? Store.JSON.createObjectNode() : data));
                } catch (Failure e) {
                    reply = failure(e);
                } catch (RuntimeException | Error e) {
                    e.printStackTrace();
                    reply = failure("server error: " + e);
                }
                if (!event.equals("apiRequest")) log(event + " " + data + " -> " + reply.path("success"));
                if (ack.isAckRequested()) ack.sendAckData(reply);
                flush();
            }
        });
    }

    private JsonNode auth(Conn conn, JsonNode data) throws Failure {
        User user = api.authenticate(data.path("user").asText(), data.path("accessToken").asText(null));
        if (user == null) throw new Failure(11, "bad token");
        conn.user = user;
        return null;
    }

    private JsonNode apiRequest(Conn conn, JsonNode data) throws Failure {
        JsonNode request = request(data.path("data").asText());
        String name = request.path("api").asText();
        User viewer = conn.user;
        if (data.hasNonNull("cuid")) viewer = api.authenticate(data.path("cuid").asText(), data.path("cutk").asText(null));
        log("api " + name + " by " + (viewer == null ? "-" : viewer.id) + ": " + request.path("content"));
        if (viewer == null && data.hasNonNull("cuid")) throw new Failure(11, "bad token");
        return api.call(name, request.get("content"), viewer);
    }

    private JsonNode collection(Conn conn, JsonNode data) throws Failure {
        if (conn.user == null) throw new Failure(10, "not authenticated");
        JsonNode collection = data.path("collection");
        if (Store.kind(collection) == null) throw new Failure("unknown collection " + collection);
        return collection;
    }

    /** A subscription replaces any earlier one of the same id on this socket. */
    private Sub subscription(Conn conn, JsonNode data) throws Failure {
        Sub sub = new Sub(data.path("subscriptionId").asText(), collection(conn, data), conn.user);
        conn.subs.put(sub.id, sub);
        return sub;
    }

    private JsonNode more(Conn conn, JsonNode data) throws Failure {
        Sub sub = conn.subs.get(data.path("subscriptionId").asText());
        if (sub == null) throw new Failure("no such subscription");
        return store.more(sub, data.path("from").path("atOrBefore").asLong(Long.MAX_VALUE), data.path("count").asInt());
    }

    /**
     * Makes every HTTP response but the websocket upgrade say "Connection: close": the library
     * closes those sockets after answering, and the client would otherwise reuse a dead socket.
     * Keeps each open channel in the server's set.
     */
    final class Pipeline extends SocketIOChannelInitializer {
        @Override
        protected void initChannel(Channel ch) throws Exception {
            super.initChannel(ch);
            channels.add(ch);
            ch.closeFuture().addListener(closed -> channels.remove(ch));
            ch.pipeline().addAfter(HTTP_ENCODER, "connectionClose", new ChannelOutboundHandlerAdapter() {
                @Override
                public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
                    if (msg instanceof HttpResponse && ((HttpResponse) msg).getStatus().code() != 101) {
                        ((HttpResponse) msg).headers().set("Connection", "close");
                    }
                    super.write(ctx, msg, promise);
                }
            });
        }
    }

    // ------------------------------------------------------------------------------------------
    // HTTP: form API, uploads, images

    private void startHttp() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        http.createContext("/", this::onHttp);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    private void onHttp(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().startsWith("/images/")) {
                image(exchange);
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            ObjectNode reply;
            try {
                reply = success(type.toLowerCase().startsWith("multipart/form-data") ? upload(type, body) : form(body));
            } catch (Failure e) {
                reply = failure(e);
            }
            // ASCII only: the upload client reads the body byte by byte as chars
            byte[] json = Store.JSON.writer().with(JsonWriteFeature.ESCAPE_NON_ASCII).writeValueAsBytes(reply);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, json);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The form API: data=JSON; only socket/server goes this way. */
    private JsonNode form(byte[] body) throws Failure {
        String data = null;
        for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("data")) data = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        if (data == null) throw new Failure("missing data");
        JsonNode request = request(data);
        String name = request.path("api").asText();
        log("http " + name + ": " + request.path("content"));
        if (!name.equals("socket/server")) throw new Failure("unknown api " + name);
        return Store.JSON.createObjectNode().put("server", HOST + ":" + SOCKET_PORT);
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** A multipart upload (data, cutk, cuid and one file): message/upload, or the avatar's user/update. */
    private JsonNode upload(String type, byte[] bytes) throws Failure {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) throw new Failure("no boundary");
        String boundary = "--" + b.group(1);
        String body = new String(bytes, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        for (int pos = body.indexOf(boundary); pos >= 0 && !body.startsWith("--", pos + boundary.length()); ) {
            int start = body.indexOf("\r\n", pos) + 2;
            int headersEnd = body.indexOf("\r\n\r\n", start);
            int next = headersEnd < 0 ? -1 : body.indexOf("\r\n" + boundary, headersEnd + 4);
            if (next < 0) break;
            String headers = body.substring(start, headersEnd);
            String value = body.substring(headersEnd + 4, next);
            Matcher name = NAME.matcher(headers);
            if (FILENAME.matcher(headers).find()) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
        JsonNode request = request(String.valueOf(fields.get("data")));
        String name = request.path("api").asText();
        log("upload " + name + " by " + fields.get("cuid") + ": " + (file == null ? 0 : file.length) + " bytes");
        if (file == null || file.length == 0) throw new Failure("no file");
        Image image = new Image();
        image.original = file;
        image.thumb150 = thumbnail(file, 150);
        image.thumb300 = thumbnail(file, 300);
        synchronized (store) {
            User viewer = api.authenticate(fields.get("cuid"), fields.get("cutk"));
            if (viewer == null) throw new Failure(11, "bad token");
            if (!name.equals("message/upload") && !name.equals("user/update")) throw new Failure("unknown api " + name);
            image.owner = viewer;
            store.add(image);
            log("image " + image.id + " stored");
            JsonNode result = name.equals("user/update")
                    ? api.updateAvatar(request.path("content"), viewer, image)
                    : store.image(imageOf(image));
            flush();
            return result;
        }
    }

    private static Store.Img imageOf(Image image) {
        Store.Img img = new Store.Img();
        img.image = image;
        return img;
    }

    /** Scales and crops to a size x size JPEG; bytes that are no image stay as they are. */
    static byte[] thumbnail(byte[] original, int size) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(original));
            if (source == null) return original;
            double scale = Math.max((double) size / source.getWidth(), (double) size / source.getHeight());
            int w = (int) Math.round(source.getWidth() * scale);
            int h = (int) Math.round(source.getHeight() * scale);
            BufferedImage thumb = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = thumb.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(source, (size - w) / 2, (size - h) / 2, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, "jpg", out);
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return original;
        }
    }

    /** GET /images/<id>.jpg, <id>_150.jpg or <id>_300.jpg, with no credentials. */
    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        Matcher m = Pattern.compile("([0-9a-f]+)(_150|_300)?\\.jpg").matcher(name);
        byte[] bytes = null;
        if (m.matches()) {
            synchronized (store) {
                Image image = store.get(Image.class, m.group(1));
                if (image != null) {
                    bytes = m.group(2) == null ? image.original : m.group(2).equals("_150") ? image.thumb150 : image.thumb300;
                }
            }
        }
        if (bytes == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        exchange.getResponseHeaders().set("Content-Type", png ? "image/png" : "image/jpeg");
        send(exchange, 200, bytes);
    }
}
