/*
 * One object implements every builder stage and returns itself from each setter, so the stage
 * interfaces only fix the call order; build hands the collected values to a new Stage3MountPojo.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;
import br.com.solmerix.io.File;

final class Stage3MountBuilderPojo implements Stage3MountBuilder,
    Stage3MountBuilder.Stage3MountBuilderStage3,
    Stage3MountBuilder.Stage3MountBuilderDirectory {

  private File stage3;

  private Directory directory;

  public Stage3MountBuilderPojo() {
  }

  @Override
  public Stage3Mount build() {
    return new Stage3MountPojo(this);
  }

  @Override
  public Stage3MountBuilderStage3 stage3(File stage3) {
    // Null is rejected at once rather than failing later inside the mount script.
    if (stage3 == null) {
      throw new NullPointerException();
    }
    this.stage3 = stage3;
    return this;
  }

  File getStage3() {
    return stage3;
  }

  @Override
  public Stage3MountBuilderDirectory directory(Directory directory) {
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
