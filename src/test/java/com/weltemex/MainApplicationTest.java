/*
 * Checks, under Robolectric, that the started application's network client enforces certificate
 * pins only on the API backend host. The test builds a self-signed certificate for both host names
 * and serves it from a loopback MockWebServer. Requests to localhost succeed, while requests to
 * the backend name fail with the two expected pins listed.
 */
package com.weltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;

import java.net.InetAddress;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

  @Test
  public void networkClientOfStartedAppPinsOnlyApiBackend() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    // Robolectric creates the application class declared in the manifest, so this confirms
    // MainApplication.onCreate has run and installed its factory.
    assertEquals(MainApplication.class, application.getClass());

    OkHttpClient client = OkHttpClientProvider.createClient(application);
    // The cookie jar shows the client still carries React Native's cookie container alongside the
    // pinning setup.
    assertTrue(client.cookieJar() instanceof ReactCookieJarContainer);

    // A certificate for both names that matches neither pin, trusted by the client.
    HeldCertificate certificate = new HeldCertificate.Builder()
        .addSubjectAlternativeName("localhost")
        .addSubjectAlternativeName("api-backend.example")
        .build();
    HandshakeCertificates serverCertificates =
        new HandshakeCertificates.Builder().heldCertificate(certificate).build();
    // The client trusts only this one certificate, so any failure afterwards comes from pinning
    // and not from chain validation.
    HandshakeCertificates clientCertificates =
        new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build();
    InetAddress loopback = InetAddress.getLoopbackAddress();

    try (MockWebServer server = new MockWebServer()) {
      server.useHttps(serverCertificates.sslSocketFactory(), false);
      // A second answer, so that an unpinned client gets it instead of waiting.
      server.enqueue(new MockResponse().setBody("served"));
      server.enqueue(new MockResponse().setBody("served"));
      // Port 0 lets the system pick a free port, which is read back through getPort in both URLs.
      server.start(loopback, 0);
      // newBuilder keeps the app client's pinner. The DNS override sends every host name to the
      // loopback server.
      OkHttpClient local = client.newBuilder()
          .dns(hostname -> List.of(loopback))
          .sslSocketFactory(clientCertificates.sslSocketFactory(), clientCertificates.trustManager())
          .build();

      // localhost matches no pin entry, so only the trusted chain is checked and the first queued
      // answer comes back.
      try (Response response = local.newCall(new Request.Builder()
          .url("https://localhost:" + server.getPort() + "/").build()).execute()) {
        assertEquals("served", response.body().string());
      }

      // The handshake and hostname check pass, but the certificate's key matches neither pin for
      // this host.
      SSLPeerUnverifiedException failure = assertThrows(SSLPeerUnverifiedException.class,
          () -> local.newCall(new Request.Builder()
              .url("https://api-backend.example:" + server.getPort() + "/").build()).execute());
      assertTrue(failure.getMessage(), failure.getMessage().startsWith("Certificate pinning failure"));
      // Both expected pins must appear in the message, showing the backend is pinned to exactly
      // these entries.
      assertTrue(failure.getMessage().contains("sha1/v5Dy7suy72453XNdENoiSwxJlN4="));
      assertTrue(failure.getMessage().contains("sha1/+pGGHcQpdLMsMnU5MyII5Hu/KCU="));
    }
  }
}
