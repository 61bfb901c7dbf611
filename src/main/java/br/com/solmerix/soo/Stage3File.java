/*
 * Wraps a stage3 archive together with whether it was fetched or taken from cache, and mounts or
 * unmounts it on the Soo mount directory. Path lookups resolve against that mount directory, not
 * against the archive file.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;
import br.com.solmerix.io.File;

import java.io.IOException;

class Stage3File {

  private final Soo soo;

  private final File file;

  /**
   * True for instances made by fetched, false for those made by cached.
   */
  private final boolean got;

  private Stage3File(Soo soo,
                     File file,
                     boolean got) {
    this.soo = soo;
    this.file = file;
    this.got = got;
  }

  public static Stage3File cached(Soo soo,
                                  File file) {
    return new Stage3File(soo, file, false);
  }

  public static Stage3File fetched(Soo soo,
                                   File file) {
    return new Stage3File(soo, file, true);
  }

  public String absolutePath() {
    return soo.mountDir().getAbsolutePath();
  }

  /**
   * Resolves child relative to the mount directory, so "tmp" gives the tmp directory of the
   * unpacked tree.
   */
  public Directory dirAt(String child) {
    return soo.mountDir().dirAt(child);
  }

  public boolean got() {
    return got;
  }

  /**
   * Unpacks the archive into the mount directory and binds host filesystems; shell failures come
   * back as Stage3MountException.
   */
  public void mount() throws Stage3MountException {
    try {
      Stage3Mount
          .builder()
          .stage3(file)
          .directory(soo.mountDir())
          .build()
          .execute();
    } catch (IOException | InterruptedException e) {
      throw new Stage3MountException(e);
    }
  }

  public void umount() {
    try {
      Stage3Umount
          .builder()
          .directory(soo.mountDir())
          .build()
          .execute();
    } catch (IOException | InterruptedException e) {
      // I guess we cannot umount the directory do nothing?
    }
  }

}
