/*
 * Builds one OkHttpClient when the class is first loaded and returns that same instance to every
 * caller of getClient, so all requests share its connection pool, timeouts and TLS setup.
 * Connections use an SSLSocketFactory from SslUtils that trusts the system certificate store and,
 * as a fallback, the single PEM certificate embedded here. Host names are still checked against
 * the presented certificate.
 */
package com.beltabex.sdk.util;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;
import okio.Buffer;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class HttpClientHolder {
    /**
     * Creating this eager singleton runs the instance initializer during class initialization. A
     * failure there, such as an AssertionError from SslUtils, therefore surfaces as
     * ExceptionInInitializerError on first use, and later uses of the class fail with
     * NoClassDefFoundError.
     */
    private final static HttpClientHolder INSTANCE = new HttpClientHolder();

    private final OkHttpClient client;

    {
        // Connect, write and read timeouts apply separately, so one whole exchange can take longer
        // than 10 seconds in total.
        client = new OkHttpClient.Builder()
                // Set the timeouts to 10 seconds
                .connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .sslSocketFactory(
                        SslUtils.createSocketFactory(new InputStream[]{
                                new Buffer()
                                        .writeUtf8("-----BEGIN CERTIFICATE-----\n" +
                                                "MIIDtjCCAp4CCQCtH70UbJp62zANBgkqhkiG9w0BAQUFADCBnDELMAkGA1UEBhMCY24xEjAQBgNV\n" +
                                                "BAgMCWd1YW5nZG9uZzESMBAGA1UEBwwJZ3Vhbmd6aG91MRQwEgYDVQQKDAt1Y2xicnQgSW5jLjEZ\n" +
                                                "MBcGA1UECwwQbmV0d29yayBzZXJ2aWNlczETMBEGA1UEAwwKdWNsYnJ0LmNvbTEfMB0GCSqGSIb3\n" +
                                                "DQEJARYQYWRtaW5AdWNsYnJ0LmNvbTAeFw0xNTA2MDMwNjAzNDJaFw0xNjA2MDIwNjAzNDJaMIGc\n" +
                                                "MQswCQYDVQQGEwJjbjESMBAGA1UECAwJZ3Vhbmdkb25nMRIwEAYDVQQHDAlndWFuZ3pob3UxFDAS\n" +
                                                "BgNVBAoMC3VjbGJydCBJbmMuMRkwFwYDVQQLDBBuZXR3b3JrIHNlcnZpY2VzMRMwEQYDVQQDDAp1\n" +
                                                "Y2xicnQuY29tMR8wHQYJKoZIhvcNAQkBFhBhZG1pbkB1Y2xicnQuY29tMIIBIjANBgkqhkiG9w0B\n" +
                                                "AQEFAAOCAQ8AMIIBCgKCAQEAuxy/Px0mNwk22Xv+2Lr05QGfF/fuJ/byR/mRVM/tMJW7nCXduaHq\n" +
                                                "Z2txapNJYBKEhNCtFL2y++ims99cNSDRqDF3o4D22mrE1bg3k0rvIQboE7bgV0uSyUvQL3o8+euB\n" +
                                                "GnA9oMWcT/7FNNhHaV88yMIPMM9mN3jUeVEEPM2dnQ5i0wdYI3uPVcu+vXEmG0UlIQgSjMYczC2C\n" +
                                                "R0j7s43iQXNru8hNoYRcixqNTFbq8K1Fzw1qVQBxJADs6MIKUC1saafRiOwMkKNdTwhCxyqiwLin\n" +
                                                "U74oqjwir+g2EOxJzLn4ncaqcbvxfBME+pJkdIt3RiPM49XFLZlj9YEYPeLfrwIDAQABMA0GCSqG\n" +
                                                "SIb3DQEBBQUAA4IBAQA7HzImTE2NEsTROh6t3EPkMv81Bw/wAK/Vdvc6FNp4IdX7S3ActR5j/KXw\n" +
                                                "dkxRejWQSzvpghVix+qi3rVuNUu9PHuaqcXhtJgD4Z4XYw4Z+gymxPv/+4MDlXHq+6fQ+G5ATtY1\n" +
                                                "D/s44xTbNKmLKcFQy02KJ6z/ZKx8jrI9kFRtUAmd7I7gnrhJ8Q/P91Y1BYhm2yNvxEITpyLfhxWO\n" +
                                                "5Nqb7Qs/x8v6BKu0QMfHQ2lyqJMcxQA6GxSDRvQsjfCAWl6MI7vJyUM2IhdA0cgsT5/3h8yrEBhz\n" +
                                                "7UsqAY/L52RzExPaDkhY2kfinvQ3t4v+b+p8sfGrOe6lcMD8JK6bQjJe\n" +
                                                "-----END CERTIFICATE-----")
                                        .inputStream()
                        }, null, null))
                .hostnameVerifier(new HostnameVerifier() {
                    // Runs after the trust manager accepts the chain; a false result makes OkHttp
                    // abort the connection.
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // 与 OkHttp 默认相同：主机名须与证书相符
                        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
                    }
                })
                .build();
    }

    /**
     * Always returns the single client built above.
     */
    public static OkHttpClient getClient() {
        return INSTANCE.client;
    }
}
