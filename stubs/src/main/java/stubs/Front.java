/*
 * The one public port of the game-service stand-in. The client reaches the HTTP API and the
 * WebSockets through one origin (http://127.0.0.1:PORT), while the JDK's HttpServer and
 * Java-WebSocket each need a port of their own; Front accepts on 127.0.0.1:PORT, reads the request
 * line and pipes the connection to the WebSocket server for /ws/... and to the HTTP server else.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Front implements AutoCloseable {
  final ServerSocket server;
  final int httpPort, wsPort;
  final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "front");
    t.setDaemon(true);
    return t;
  });

  Front(int port, int httpPort, int wsPort) throws IOException {
    this.httpPort = httpPort;
    this.wsPort = wsPort;
    server = new ServerSocket();
    server.setReuseAddress(true);
    server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    pool.submit(this::acceptLoop);
  }

  int port() {
    return server.getLocalPort();
  }

  private void acceptLoop() {
    while (!server.isClosed()) {
      try {
        Socket s = server.accept();
        pool.submit(() -> route(s));
      } catch (IOException e) {
        if (server.isClosed()) return;
      }
    }
  }

  private void route(Socket client) {
    try (client) {
      client.setTcpNoDelay(true);
      InputStream in = client.getInputStream();
      ByteArrayOutputStream head = new ByteArrayOutputStream();
      int last4 = 0, c;
      // The request line, e.g. "GET /ws/lobby HTTP/1.1", decides the backend; the whole header
      // block is read first so that the backend gets the request head in one piece.
      while ((c = in.read()) != -1) {
        head.write(c);
        last4 = last4 << 8 | c;
        if (last4 == 0x0d0a0d0a || head.size() > 8192) break;
      }
      String[] line = head.toString("ISO-8859-1").split(" ");
      int target = line.length > 1 && line[1].startsWith("/ws/") ? wsPort : httpPort;
      try (Socket up = new Socket(InetAddress.getByName("127.0.0.1"), target)) {
        up.setTcpNoDelay(true);
        up.getOutputStream().write(head.toByteArray());
        pool.submit(() -> pipe(up, client));
        pipe(client, up);
      }
    } catch (IOException ignored) {
      // the peer went away
    }
  }

  private static void pipe(Socket from, Socket to) {
    byte[] buf = new byte[16384];
    try {
      InputStream in = from.getInputStream();
      OutputStream out = to.getOutputStream();
      int n;
      while ((n = in.read(buf)) != -1) {
        out.write(buf, 0, n);
        out.flush();
      }
    } catch (IOException ignored) {
      // closed on either side
    } finally {
      try { from.close(); } catch (IOException ignored) { }
      try { to.close(); } catch (IOException ignored) { }
    }
  }

  @Override
  public void close() {
    try { server.close(); } catch (IOException ignored) { }
    pool.shutdownNow();
  }
}
