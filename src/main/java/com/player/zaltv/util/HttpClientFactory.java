/*
 * Produces OkHttp client builders. createClient passes a fresh builder through enableTls12, and
 * createClientWithoutTimeouts starts from that builder and loosens retry, redirect and
 * read-timeout settings. On API levels below 22, enableTls12 installs a TlsSocketFactory, which
 * adds TLS 1.2 to every SSL socket it creates, and sets an ordered list of connection specs; on
 * newer levels the builder is returned as it came.
 */
package com.player.zaltv.util;

import android.os.Build;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.internal.Util;

/** An HttpClient factory */
public final class HttpClientFactory {

	/** Creates a client builder, with TLS 1.2 enabled on older Android versions. */
	public static OkHttpClient.Builder createClient() {
		return enableTls12(new OkHttpClient.Builder());
	}

	/** Creates a client builder with three extra flags set and a zero timeout. */
	public static OkHttpClient.Builder createClientWithoutTimeouts() {
		final OkHttpClient.Builder clientBuilder = createClient();
		clientBuilder.retryOnConnectionFailure(true);
		clientBuilder.followRedirects(true);
		clientBuilder.followSslRedirects(true);
		// A read timeout of 0 disables the read timeout in OkHttp, so a long-running stream never
		// fails for being idle; connect and write timeouts keep OkHttp's defaults.
		return clientBuilder.readTimeout(0L, TimeUnit.MILLISECONDS);
	}

	private static OkHttpClient.Builder enableTls12(final OkHttpClient.Builder clientBuilder) {
		if (android.os.Build.VERSION.SDK_INT < 22) {
			try {
				final TrustManagerFactory trustManagerFactory;
				trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory load the platform's default trust anchors.
				trustManagerFactory.init((KeyStore) null);

				final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
				// sslSocketFactory needs exactly one X509TrustManager; any other shape throws
				// here, before the builder has been touched, and the catch below swallows it.
				if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
					throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
				}
				final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

				final SSLContext sslContext = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName());
				// Null arguments select the default key managers, trust managers and random
				// source.
				sslContext.init(null, null, null);

				final TlsSocketFactory socketFactory = new TlsSocketFactory(sslContext.getSocketFactory());
				if (trustManager == null) {
					throw new NullPointerException("trustManager == null");
				}
				clientBuilder.sslSocketFactory(socketFactory, trustManager);

				final ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
						.tlsVersions(TlsVersion.TLS_1_2)
						.build();

				final List<ConnectionSpec> specs = new ArrayList<>();
				// The TLS 1.2 spec is listed first, ahead of COMPATIBLE_TLS and CLEARTEXT.
				specs.add(cs);
				specs.add(ConnectionSpec.COMPATIBLE_TLS);
				specs.add(ConnectionSpec.CLEARTEXT);

				clientBuilder.connectionSpecs(Util.immutableList(specs));

			} catch (Exception ignored) {
			}
		}

		// Exceptions are swallowed, so every caller gets a usable builder even when the TLS setup
		// could not be applied.
		return clientBuilder;
	}
}
