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

import okhttp3.ac;
import okhttp3.i;
import okhttp3.internal.c_2;
import okhttp3.u;

/** An HttpClient factory */
public final class HttpClientFactory {

	/** Creates a client builder, with TLS 1.2 enabled on older Android versions. */
	public static u.a_2 createClient() {
		return enableTls12(new u.a_2());
	}

	/** Creates a client builder with three extra flags set and a zero timeout. */
	public static u.a_2 createClientWithoutTimeouts() {
		final u.a_2 clientBuilder = createClient();
		clientBuilder.w = true;
		clientBuilder.v = true;
		clientBuilder.u_2 = true;
		return clientBuilder.a(0L, TimeUnit.MILLISECONDS);
	}

	private static u.a_2 enableTls12(final u.a_2 clientBuilder) {
		// Only API levels below 22 are changed; builders on newer levels come back as created.
		if (android.os.Build.VERSION.SDK_INT < 22) {
			try {
				final TrustManagerFactory trustManagerFactory;
				trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null keystore makes the factory use the system default trust anchors.
				trustManagerFactory.init((KeyStore) null);

				final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
				// Exactly one X509 trust manager is required. This throws before any builder field
				// is set, so the builder stays unchanged.
				if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
					throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
				}
				final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

				final SSLContext sslContext = SSLContext.getInstance(ac.TLS_1_2.f);
				// Null arguments select the default key managers, trust managers and random
				// source.
				sslContext.init(null, null, null);

				final TlsSocketFactory socketFactory = new TlsSocketFactory(sslContext.getSocketFactory());
				if (trustManager == null) {
					throw new NullPointerException("trustManager == null");
				}
				clientBuilder.m_2 = socketFactory;
				clientBuilder.n_2 = okhttp3.internal.e.f.c().a(trustManager);

				final i cs = new i.a_2(i.b)
						.a(ac.TLS_1_2)
						.b();

				final List<i> specs = new ArrayList<>();
				// The TLS 1.2 spec is listed first, ahead of i.c and i.d.
				specs.add(cs);
				specs.add(i.c);
				specs.add(i.d);

				clientBuilder.d_3 = c_2.a(specs);

			} catch (Exception ignored) {
			}
		}

		return clientBuilder;
	}
}
