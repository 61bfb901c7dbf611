/*
 * Stage3 that does nothing: its DSL factories return null, redirectOutput returns the same
 * instance without storing the listener, and cleanup is empty.
 */
package br.com.solmerix.soo;

import br.com.solmerix.exec.LineListener;

enum NoopStage3 implements Stage3 {

  INSTANCE;

  @Override
  public ArchiveDsl archive(String filename) {
    return null;
  }

  @Override
  public ChrootDsl chroot() {
    return null;
  }

  @Override
  public FileDsl file(String path) {
    return null;
  }

  @Override
  public FileDsl file(String path, int octal) {
    return null;
  }

  @Override
  public Stage3 redirectOutput(LineListener listener) {
    return this;
  }

  @Override
  public void cleanup() {}

}
