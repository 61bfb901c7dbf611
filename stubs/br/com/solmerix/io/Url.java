// Stand-in for the maker's br.com.solmerix.io library (not served by any registry): only what soo calls.
package br.com.solmerix.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Url {

  private final String spec;

  private final int timeoutMillis;

  private Url(String spec, int timeoutMillis) {
    this.spec = spec;
    this.timeoutMillis = timeoutMillis;
  }

  public static Url of(String spec) {
    return new Url(spec, 0);
  }

  public Url timeoutAfter(long timeout, TimeUnit unit) {
    return new Url(spec, (int) unit.toMillis(timeout));
  }

  public Stream<String> lines() throws IOException {
    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(openStream(), StandardCharsets.UTF_8))) {
      List<String> lines = reader.lines().collect(Collectors.toList());
      return lines.stream();
    }
  }

  InputStream openStream() throws IOException {
    URLConnection connection = new URL(spec).openConnection();
    connection.setConnectTimeout(timeoutMillis);
    connection.setReadTimeout(timeoutMillis);
    return connection.getInputStream();
  }

  String lastSegment() {
    return spec.substring(spec.lastIndexOf('/') + 1);
  }

}
