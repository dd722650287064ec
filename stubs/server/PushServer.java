// Stands in for the app's platform push server (Api.SOCKET_URL:Api.PORT). For now it accepts and holds
// connections without speaking; the line protocol of PLAN section 5 comes later.
package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class PushServer {

    private final ServerSocket serverSocket;
    private final List<Socket> connections = new CopyOnWriteArrayList<>();

    PushServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::acceptLoop, "push-accept");
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (true) {
            try {
                connections.add(serverSocket.accept());
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    void stop() {
        try {
            serverSocket.close();
            for (Socket socket : connections) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
