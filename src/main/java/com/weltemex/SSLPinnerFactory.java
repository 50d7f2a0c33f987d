/*
 * Supplies React Native's network module with an OkHttp client that accepts connections to one
 * fixed host only when its certificate chain matches a listed hash.
 */
package com.weltemex;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

public class SSLPinnerFactory implements OkHttpClientFactory {
   private static String hostname="api-backend.example";
   @Override
   public OkHttpClient createNewNetworkModuleClient() {      
    // A chain matching any one of these pins passes the check.
    CertificatePinner certificatePinner = new CertificatePinner.Builder()
        .add(hostname, "sha1/v5Dy7suy72453XNdENoiSwxJlN4=")
        .add(hostname, "sha1/+pGGHcQpdLMsMnU5MyII5Hu/KCU=")      
        .build();   
    // Starts from React Native's default builder, so its other settings are kept and only the
    // pinner is added.
    return OkHttpClientProvider.createClientBuilder()
      .certificatePinner(certificatePinner)     
      .build();
   }
}
