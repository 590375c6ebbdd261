// Stand-in for the bench multimeter (a device, which is not rebuilt here). It listens on a port of
// this machine, serves one connection after another, prints each line it receives, answers "*IDN?"
// with an identification line and every other query (a line with "?") with the next of the
// readings given on its command line, cycling. Commands without "?" get no answer.
//
//   java stubs/MeterStandIn.java [--delay MS] PORT READING...
//   e.g. java stubs/MeterStandIn.java 5025 1.5 2.25 -0.003
//
// --delay waits MS milliseconds before each answer. Once closed, it drops the connection at the
// next line it receives, without answering.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MeterStandIn {
    public static void main(String[] args) throws IOException {
        List<String> list = new ArrayList<>(Arrays.asList(args));
        long delayMs = 0;
        int delayAt = list.indexOf("--delay");
        if (delayAt >= 0) {
            delayMs = Long.parseLong(list.get(delayAt + 1));
            list.subList(delayAt, delayAt + 2).clear();
        }
        int port = Integer.parseInt(list.remove(0));
        List<Double> readings = new ArrayList<>();
        for (String reading : list) readings.add(Double.parseDouble(reading));
        System.out.println("Meter stand-in listening on 127.0.0.1:" + port);
        serve(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), delayMs, readings);
    }

    /** Starts serving in the background on the given port (0: a free one); close it to stop. */
    public static ServerSocket start(int port, long delayMs, List<Double> readings) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> serve(server, delayMs, readings));
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    static void serve(ServerSocket server, long delayMs, List<Double> readings) {
        int next = 0;
        while (!server.isClosed()) {
            try (Socket socket = server.accept();
                 BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII))) {
                OutputStream out = socket.getOutputStream();
                String line;
                while ((line = in.readLine()) != null && !server.isClosed()) {
                    System.out.println("<- " + line);
                    if (!line.contains("?")) continue;
                    String answer = line.trim().equals("*IDN?")
                            ? "Meter stand-in,SDM3000,0000000000,0.0"
                            : String.format(Locale.ROOT, "%+.8E", readings.get(next++ % readings.size()));
                    Thread.sleep(delayMs);
                    out.write((answer + "\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    System.out.println("-> " + answer);
                }
            } catch (IOException | InterruptedException e) {
                if (!server.isClosed()) System.out.println("connection ended: " + e);
            }
        }
    }
}
