/*
 * Posts an already encrypted message as the request body to the cmb.opa.url setting over one
 * shared HttpClient. It returns the response body as text whatever the HTTP status, since send
 * does not throw on 4xx or 5xx.
 */
package kd.ebg.receipt.banks.cmb.opa.service.receipt.util.gm;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

public class PostUtil {
    private static final HttpClient client = HttpClient.newHttpClient();

    public static String sendMsg(String msg) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(OpaConfig.get("cmb.opa.url")))
            .POST(HttpRequest.BodyPublishers.ofString(msg)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
