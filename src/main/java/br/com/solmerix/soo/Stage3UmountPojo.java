/*
 * Keeps the directory taken from the builder at construction and returns it to the unmount script.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;

final class Stage3UmountPojo extends Stage3Umount {

  private final Directory directory;

  public Stage3UmountPojo(Stage3UmountBuilderPojo builder) {
    this.directory = builder.getDirectory();
  }

  @Override
  Directory directory() {
    return directory;
  }

}
