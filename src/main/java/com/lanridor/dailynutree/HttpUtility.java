/*
 * Sends one HTTP request at a time over HttpURLConnection and keeps that connection in a static
 * field, so a caller must send a request, then call readMultipleLinesRespone to read its body,
 * then disconnect. Every caller shares the one field, so a read always gets the response of
 * whichever request was sent last.
 */
package com.lanridor.dailynutree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plain HTTP(S) requests; the connection of the last request is kept for reading its response.
 */
public class HttpUtility
{
    private static HttpURLConnection httpConn;

    public static HttpURLConnection sendGetRequest(String requestURL) throws IOException
    {
        // openConnection does not connect yet; the GET goes out when readMultipleLinesRespone
        // first asks for the response stream.
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        return httpConn;
    }

    /**
     * Sends params form-encoded in the body of a POST.
     */
    public static HttpURLConnection sendPostRequest(String requestURL, Map<String, String> params) throws IOException
    {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet())
        {
            if (body.length() > 0)
            {
                body.append('&');
            }
            // Keys and values are form-encoded as UTF-8, so a value of "12 34" for mobile_no
            // becomes mobile_no=12+34; pairs follow the map's iteration order.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        // Enabling output makes HttpURLConnection send a POST, and closing the writer completes
        // the request body.
        httpConn.setDoOutput(true);
        OutputStreamWriter writer = new OutputStreamWriter(httpConn.getOutputStream(), "UTF-8");
        writer.write(body.toString());
        writer.close();
        return httpConn;
    }

    public static String[] readMultipleLinesRespone() throws IOException
    {
        List<String> response = new ArrayList<>();
        // getInputStream throws IOException for an HTTP error status, so callers get a failure
        // instead of the error body; an empty body gives an empty array.
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null)
        {
            response.add(line);
        }
        reader.close();
        return response.toArray(new String[0]);
    }

    public static void disconnect()
    {
        // Null until the first request is sent, when there is nothing to disconnect.
        if (httpConn != null)
        {
            httpConn.disconnect();
        }
    }
}
