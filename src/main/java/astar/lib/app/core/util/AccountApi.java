/*
 * Encodes alternating name/value strings as a URL-encoded form, posts it to baseUrl plus the path
 * and parses the JSON reply. A nonzero code becomes an IOException carrying the reply's msg, so
 * callers only ever receive successful answers.
 */
package astar.lib.app.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The HTTP helper of both task families: posts a form to the account server.
 */
public class AccountApi {
    /**
     * The server's address (the server_url setting), set when the app starts.
     */
    public static String baseUrl;

    /**
     * Posts the name/value pairs of form to path. Returns the answer when its code is 0 and throws
     * with the server's message otherwise.
     */
    public static JSONObject post(String path, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        // Ten seconds each for connecting and for reading; running out makes the stream calls
        // throw.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Enabling output makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        JSONObject answer;
        // An HTTP error status makes getInputStream throw, so such replies never reach the code
        // check.
        try (InputStream in = connection.getInputStream()) {
            answer = JSON.parseObject(in, JSONObject.class);
        } finally {
            connection.disconnect();
        }
        // fastjson's getIntValue gives 0 for a missing code, so a reply without one counts as
        // success.
        if (answer.getIntValue("code") != 0) {
            throw new IOException(answer.getString("msg"));
        }
        return answer;
    }
}
