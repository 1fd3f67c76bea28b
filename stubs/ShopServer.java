/*
 * A plain stand-in for the shop's API at https://shop.example/api/secure/..., which cannot be had
 * here. An HTTPS server on 127.0.0.1:443 (stubs/hosts points shop.example there, with the key
 * store stubs/shop.p12) that keeps its members in memory, keyed by mobile number, and answers
 * each request with one line of JSON.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer
{
    public static class Member
    {
        public String mobileNo, loginId, otp, name, email;
        public boolean registered;
    }

    private static final char[] PASSWORD = "changeit".toCharArray();
    private final Map<String, Member> members = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;

    public ShopServer() throws Exception
    {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/shop.p12"))
        {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/secure/", this::handle);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public synchronized Member member(String mobileNo)
    {
        return members.get(mobileNo);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath().substring("/api/secure/".length());
        byte[] body = (new Gson().toJson(answer(path, params)) + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parse(String form)
    {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty())
        {
            for (String pair : form.split("&"))
            {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private synchronized Map<String, Object> answer(String path, Map<String, String> params)
    {
        Member member = null;
        for (Member m : members.values())
        {
            if (m.loginId.equals(params.get("mobileapp_login_id")))
            {
                member = m;
            }
        }
        switch (path)
        {
            case "login":
                String mobileNo = params.getOrDefault("mobile_no", "");
                if (!mobileNo.matches("\\d{10,}"))
                {
                    return reply(400, "Please enter a valid mobile number.", null);
                }
                member = members.get(mobileNo);
                if (member == null)
                {
                    member = new Member();
                    member.mobileNo = mobileNo;
                    member.loginId = String.valueOf(100 + members.size());
                    members.put(mobileNo, member);
                }
                sendOtp(member);
                return reply(200, null, member);
            case "otp_verification":
                if (member == null || !member.otp.equals(params.get("verification_code")))
                {
                    return reply(406, "Invalid OTP", null);
                }
                return member.registered ? reply(200, null, member) : reply(201, null, null);
            case "resend_otp":
            case "registration":
                if (member == null)
                {
                    return reply(404, "No member has this login id.", null);
                }
                if (path.equals("resend_otp"))
                {
                    sendOtp(member);
                }
                else
                {
                    member.name = params.get("name");
                    member.email = params.get("email_id");
                    member.registered = true;
                }
                return reply(200, null, null);
            default:
                return reply(404, "No such API.", null);
        }
    }

    private void sendOtp(Member member)
    {
        member.otp = String.format("%06d", random.nextInt(1000000));
        System.out.println("SMS to " + member.mobileNo + ": your DailyNutree OTP is " + member.otp);
    }

    private static Map<String, Object> reply(int status, String errorMsg, Member member)
    {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        if (errorMsg != null)
        {
            reply.put("error_msg", errorMsg);
        }
        if (member != null)
        {
            reply.put("data", Map.of("mobileapp_login_id", member.loginId));
        }
        return reply;
    }
}
