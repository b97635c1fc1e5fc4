package com.syritra.scorecricket11;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the Score11 API stand-in (stubs/server) on 127.0.0.1:8081 when nothing listens there, and
 * stops only what it started. A fresh process starts from the seed, so each test sees the same
 * data.
 */
final class StubServer {
    static final int PORT = 8081;
    private static Process _process;

    private StubServer() {}

    static boolean isListening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static synchronized void start() throws Exception {
        if (_process != null || isListening())
            return;
        _process = new ProcessBuilder("node", "stubs/server/score11-server.js")
                .directory(new File(System.getProperty("user.dir")))
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub-server.log")))
                .start();
        for (int i = 0; i < 100 && !isListening(); i++)
            Thread.sleep(50);
        if (!isListening())
            throw new IllegalStateException("the Score11 API stand-in did not start: see target/stub-server.log");
    }

    static synchronized void stop() throws Exception {
        if (_process == null)
            return;
        _process.destroy();
        _process.waitFor();
        _process = null;
        for (int i = 0; i < 100 && isListening(); i++)
            Thread.sleep(20);
    }
}
