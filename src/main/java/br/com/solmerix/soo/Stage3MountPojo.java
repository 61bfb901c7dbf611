/*
 * Holds the archive and target read from the builder at construction, so later changes to the
 * builder do not affect it.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;
import br.com.solmerix.io.File;

final class Stage3MountPojo extends Stage3Mount {

  private final File stage3;

  private final Directory directory;

  public Stage3MountPojo(Stage3MountBuilderPojo builder) {
    this.stage3 = builder.getStage3();
    this.directory = builder.getDirectory();
  }

  @Override
  File stage3() {
    return stage3;
  }

  @Override
  Directory directory() {
    return directory;
  }

}
