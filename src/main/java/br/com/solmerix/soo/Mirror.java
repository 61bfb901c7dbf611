/*
 * Builds download URLs by joining the base spec and a path with no separator added. Each URL gets
 * a three-minute timeout.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Url;

import java.util.concurrent.TimeUnit;

class Mirror {

  private final String base;

  private Mirror(String base) {
    this.base = base;
  }

  public static Mirror at(String spec) {
    return new Mirror(spec);
  }

  public Url get(String path) {
    return Url.of(base + path)
      .timeoutAfter(3L, TimeUnit.MINUTES);
  }

}
