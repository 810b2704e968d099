// Stand-in for the bank's open API: issues and serves as .tar.gz the files of <data>/<accnbr>/<trsdat>/.
package bankstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import kd.ebg.receipt.banks.cmb.opa.service.receipt.util.gm.MsgPacker;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.util.gm.MsgParser;
import kd.ebg.receipt.banks.cmb.opa.service.receipt.util.gm.OpaConfig;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class OpaBankServer {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(OpaBankServer.class);
    private final Map<String, Path> issued = new ConcurrentHashMap<>();
    private final Path data;
    private final Path archives;
    private final HttpServer server;

    private OpaBankServer(int port, Path data) throws IOException {
        this.data = data;
        this.archives = Files.createTempDirectory("opa-bank");
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(OpaConfig.get("cmb.opa.url")).getPort();
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/bankstub/data");
        System.out.println("Bank stand-in on " + start(port, data).getAddress() + " over " + data);
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = new OpaBankServer(port, data).server;
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] answer = "GET".equals(exchange.getRequestMethod())
                ? Files.readAllBytes(archives.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString()))
                : answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        } catch (Exception e) {
            exchange.sendResponseHeaders(e instanceof NoSuchFileException ? 404 : 500, -1);
        }
        exchange.close();
    }

    private String answer(String msg) throws IOException {
        JSONObject request = JSON.parseObject(MsgParser.getReceMsg(msg, logger)).getJSONObject("request");
        String funcode = request.getJSONObject("head").getString("funcode");
        JSONObject body = request.getJSONObject("body");
        JSONObject head = new JSONObject().fluentPut("resultcode", "SUC0000").fluentPut("resultmsg", "OK");
        JSONObject out = new JSONObject();
        if ("issueBillOfd".equals(funcode)) {
            JSONObject x1 = body.getJSONArray("CprDirectIssueBillOfdX1").getJSONObject(0);
            Path dir = data.resolve(x1.getString("accnbr")).resolve(x1.getString("trsdat"));
            File[] files = dir.toFile().listFiles(File::isFile);
            if (files != null && files.length > 0) {
                String issueKey = UUID.randomUUID().toString().replace("-", "");
                issued.put(issueKey, dir);
                out.put("CprDirectIssueBillOfdZ1", new JSONArray().fluentAdd(new JSONObject().fluentPut("issueKey", issueKey)));
            }
        } else if ("queryBillOfd".equals(funcode)) {
            String issueKey = body.getJSONArray("CprDirectQueryBillOfdX1").getJSONObject(0).getString("issueKey");
            Path dir = issueKey == null ? null : issued.get(issueKey);
            if (dir == null) {
                head.fluentPut("resultcode", "ERR0001").fluentPut("resultmsg", "No files issued under key " + issueKey);
            } else {
                String name = issueKey + ".tar.gz";
                tarGz(dir, archives.resolve(name));
                String url = "http://localhost:" + server.getAddress().getPort() + "/files/" + name;
                out.put("CprDirectQueryBillOfdZ2", new JSONArray().fluentAdd(new JSONObject().fluentPut("fileUrl", url).fluentPut("fileKey", name)));
            }
        } else {
            head.fluentPut("resultcode", "ERR0002").fluentPut("resultmsg", "Unknown funcode " + funcode);
        }
        JSONObject response = new JSONObject().fluentPut("head", head).fluentPut("body", out);
        return MsgPacker.getSendMsg(new JSONObject().fluentPut("response", response), logger, funcode);
    }

    private static void tarGz(Path dir, Path target) throws IOException {
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(Files.newOutputStream(target)))) {
            for (File file : dir.toFile().listFiles(File::isFile)) {
                tar.putArchiveEntry(new TarArchiveEntry(file, file.getName()));
                Files.copy(file.toPath(), tar);
                tar.closeArchiveEntry();
            }
        }
    }
}
