/*
 * Wraps an SSLSocketFactory: the cipher-suite queries forward unchanged, and each createSocket
 * overload delegates and then passes its socket through enableTls12Protocol, which adds TLS 1.2 to
 * the enabled protocols of SSL sockets. HttpClientFactory installs it, built over an SSLContext's
 * factory, only on API levels below 22.
 */
package com.player.zaltv.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.TlsVersion;

final class TlsSocketFactory extends SSLSocketFactory {
  private final SSLSocketFactory delegate;

  public TlsSocketFactory(final SSLSocketFactory delegate) {
    this.delegate = delegate;
  }

  @Override
  public final String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public final String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public final Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException {
    // This overload layers TLS over an already connected socket, and autoClose decides whether
    // closing the TLS socket also closes that underlying socket.
    return enableTls12Protocol(delegate.createSocket(s, host, port, autoClose));
  }

  @Override
  public final Socket createSocket(final String host, final int port) throws IOException {
    return enableTls12Protocol(delegate.createSocket(host, port));
  }

  @Override
  public final Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
    return enableTls12Protocol(delegate.createSocket(host, port, localHost, localPort));
  }

  @Override
  public final Socket createSocket(final InetAddress host, final int port) throws IOException {
    return enableTls12Protocol(delegate.createSocket(host, port));
  }

  @Override
  public final Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
    return enableTls12Protocol(delegate.createSocket(address, port, localAddress, localPort));
  }

  private static Socket enableTls12Protocol(final Socket socket) {
    // Sockets that are not SSLSockets come back unchanged.
    if (socket instanceof SSLSocket) {
      final SSLSocket sslSocket = (SSLSocket) socket;

      final String[] protocols = sslSocket.getEnabledProtocols();
      if (protocols == null) {
        return socket;
      }

      // The set drops duplicates, so an already enabled TLSv1.2 is not listed twice; HashSet does
      // not keep the original protocol order.
      final HashSet<String> protocolSet = new HashSet<>(Arrays.asList(protocols));
      protocolSet.add(TlsVersion.TLS_1_2.javaName());

      sslSocket.setEnabledProtocols((protocolSet.toArray(new String[0])));
    }

    return socket;
  }
}
