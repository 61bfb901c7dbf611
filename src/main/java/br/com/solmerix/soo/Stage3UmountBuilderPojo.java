/*
 * Serves as both builder stages and returns itself from directory, so build hands the stored
 * directory to a new Stage3UmountPojo.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;

final class Stage3UmountBuilderPojo
    implements Stage3UmountBuilder, Stage3UmountBuilder.Stage3UmountBuilderDirectory {

  private Directory directory;

  public Stage3UmountBuilderPojo() {
  }

  @Override
  public Stage3Umount build() {
    return new Stage3UmountPojo(this);
  }

  @Override
  public Stage3UmountBuilderDirectory directory(Directory directory) {
    // A null directory fails here instead of producing a script with no target.
    if (directory == null) {
      throw new NullPointerException();
    }
    this.directory = directory;
    return this;
  }

  Directory getDirectory() {
    return directory;
  }

}
