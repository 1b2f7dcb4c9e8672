// Stand-in for the operator's monthly-rental server (TYPE=TCC), which cannot be had here.
// It always refuses: every request gets "return=1;msg=...;", the answer GameMIDlet.fetchAuth parses.
// It listens on loopback only. Start: java stubs/rental/RentalServer.java [port, default 8099]
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public final class RentalServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] answer = "return=1;msg=no rental for this phone;".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("rental stand-in refusing on 127.0.0.1");
    }
}
