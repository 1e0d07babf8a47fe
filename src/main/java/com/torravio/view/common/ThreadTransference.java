package com.torravio.view.common;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * Envia por correo, en un hilo aparte, el archivo que genero un requerimiento (sus campos PATH y
 * FILE): al destinatario de la configuracion "view" (transfer.mail.*), por su servidor de correo.
 */
public class ThreadTransference extends Thread {

    private static final String BOUNDARY = "transference-file";

    private Detail detail;

    public ThreadTransference(Detail pDetail) {
        this.detail = pDetail;
    }

    /**
     * The file goes as the attachment of one mail; a failure is only logged, the request that
     * started the thread has already been answered.
     */
    @Override
    public void run() {
        try {
            send();
        } catch (Exception e) {
            TorravioLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private void send() throws Exception {
        ViewProperties properties = ViewProperties.getInstance();
        String path = (String) detail.findFieldByName("PATH").getValue();
        String file = (String) detail.findFieldByName("FILE").getValue();
        String from = properties.getValue("transfer.mail.from");
        String to = properties.getValue("transfer.mail.to");
        String content = Base64.getMimeEncoder().encodeToString(Files.readAllBytes(Paths.get(path)));
        try (Socket socket = new Socket(properties.getValue("transfer.mail.host"), Integer.parseInt(properties.getValue("transfer.mail.port")))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII);
            reply(in, "220");
            command(in, out, "HELO " + socket.getLocalAddress().getHostAddress(), "250");
            command(in, out, "MAIL FROM:<" + from + ">", "250");
            command(in, out, "RCPT TO:<" + to + ">", "250");
            command(in, out, "DATA", "354");
            command(in, out, "From: " + from + "\r\nTo: " + to + "\r\nSubject: " + file + "\r\nMIME-Version: 1.0\r\n"
                    + "Content-Type: multipart/mixed; boundary=\"" + BOUNDARY + "\"\r\n\r\n--" + BOUNDARY + "\r\n"
                    + "Content-Type: text/plain; charset=US-ASCII\r\n\r\nArchivo " + file + "\r\n--" + BOUNDARY + "\r\n"
                    + "Content-Type: application/octet-stream; name=\"" + file + "\"\r\nContent-Transfer-Encoding: base64\r\n"
                    + "Content-Disposition: attachment; filename=\"" + file + "\"\r\n\r\n" + content + "\r\n--" + BOUNDARY + "--\r\n.", "250");
            command(in, out, "QUIT", "221");
        }
    }

    private static void command(BufferedReader pIn, Writer pOut, String pCommand, String pExpected) throws Exception {
        pOut.write(pCommand + "\r\n");
        pOut.flush();
        reply(pIn, pExpected);
    }

    /** Reads the server's reply (its last line has a space after the code) and checks its code. */
    private static void reply(BufferedReader pIn, String pExpected) throws Exception {
        String line = pIn.readLine();
        while (line != null && line.length() > 3 && line.charAt(3) == '-') {
            line = pIn.readLine();
        }
        if (line == null || !line.startsWith(pExpected)) {
            throw new IllegalStateException("SMTP: " + line);
        }
    }
}
