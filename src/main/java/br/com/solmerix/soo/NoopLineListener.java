/*
 * Singleton listener that discards every line; it is SooStage3's default output target.
 */
package br.com.solmerix.soo;

import br.com.solmerix.exec.LineListener;

enum NoopLineListener implements LineListener {

  INSTANCE;

  @Override
  public void onLine(String line) {}

}
