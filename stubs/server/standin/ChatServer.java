// Stand-in for the app's chat server: a socket.io server (netty-socketio, which speaks the Engine.IO v3 /
// socket.io 1.x protocol of the app's socket.io-client) on https://chat.service.example:3000. A socket
// connects with ?token=<token issued by login_chat>; "join" {room} puts it in a room, "send-message" text
// goes to the other members of its rooms, and the room hears who comes and goes and gets its user list.
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class ChatServer {

    /** A connected socket: whose token it carries and the rooms it joined. */
    private static final class Member {
        final WebService.ChatIdentity who;
        final Set<String> rooms = ConcurrentHashMap.newKeySet();

        Member(WebService.ChatIdentity who) {
            this.who = who;
        }
    }

    // Kept here because the library takes a socket out of its rooms before telling of the disconnect
    private static final Map<UUID, Member> members = new ConcurrentHashMap<>();
    private static SocketIOServer server;

    private ChatServer() {
    }

    /** Listens on port 3000 of this machine with TLS from the given PKCS12 key store (password changeit). */
    static void start(Path keyStore) throws IOException {
        Configuration config = new Configuration();
        config.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
        config.setPort(3000);
        config.getSocketConfig().setReuseAddress(true);
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStore(Files.newInputStream(keyStore));
        config.setKeyStorePassword("changeit");
        // A token that login_chat did not issue gets no connection
        config.setAuthorizationListener(data -> WebService.chatIdentity(data.getSingleUrlParam("token")) != null);
        server = new SocketIOServer(config);

        server.addConnectListener(client -> {
            WebService.ChatIdentity who = WebService.chatIdentity(client.getHandshakeData().getSingleUrlParam("token"));
            if (who == null) client.disconnect();
            else members.put(client.getSessionId(), new Member(who));
        });
        server.addEventListener("join", Map.class, (client, data, ack) -> {
            Member m = members.get(client.getSessionId());
            if (m == null || data.get("room") == null) return;
            String room = data.get("room").toString();
            client.joinRoom(room);
            m.rooms.add(room);
            if (ack.isAckRequested()) ack.sendAckData(Map.of("ok", true, "room", room));
            client.sendEvent("welcome", Map.of("name", name(m)));
            server.getRoomOperations(room).sendEvent("user-login", client, Map.of("name", name(m)));
            roomData(room);
        });
        server.addEventListener("send-message", String.class, (client, text, ack) -> {
            Member m = members.get(client.getSessionId());
            if (m == null) return;
            String id = UUID.randomUUID().toString();
            if (ack.isAckRequested()) ack.sendAckData(Map.of("ok", true, "id", id));
            Map<String, Object> message = Map.of("id", id, "timestamp", System.currentTimeMillis(),
                    "user", user(m.who), "message", Map.of("content", text));
            Map<UUID, SocketIOClient> others = new LinkedHashMap<>();
            for (String room : m.rooms) {
                for (SocketIOClient c : server.getRoomOperations(room).getClients()) others.put(c.getSessionId(), c);
            }
            others.remove(client.getSessionId());
            for (SocketIOClient c : others.values()) c.sendEvent("new-message", message);
        });
        server.addDisconnectListener(client -> {
            Member m = members.remove(client.getSessionId());
            if (m == null) return;
            for (String room : m.rooms) {
                server.getRoomOperations(room).sendEvent("user-logout", Map.of("name", name(m)));
                roomData(room);
            }
        });
        server.start();
    }

    /** Sends the room its users, each once even when connected twice. */
    private static void roomData(String room) {
        Map<String, Object> users = new LinkedHashMap<>();
        for (SocketIOClient c : server.getRoomOperations(room).getClients()) {
            Member m = members.get(c.getSessionId());
            if (m != null) users.putIfAbsent(m.who.id, user(m.who));
        }
        server.getRoomOperations(room).sendEvent("room-data", Map.of("users", new ArrayList<>(users.values())));
    }

    private static String name(Member m) {
        return Objects.toString(m.who.name, "");
    }

    private static Map<String, Object> user(WebService.ChatIdentity who) {
        return Map.of("id", who.id, "name", Objects.toString(who.name, ""),
                "avatar", Objects.toString(who.avatar, ""), "stealth", who.stealth);
    }
}
