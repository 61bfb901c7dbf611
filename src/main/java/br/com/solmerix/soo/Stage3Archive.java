/*
 * One object serves all three archive steps. tar() and xz() choose the format, dir and file fill
 * the staging directory given by SooStage3.archive, and executeArchive packs that directory into a
 * file in Soo's var directory. File contents come either from the stage3 tree through copyFile or
 * from a byte source through writeFile, and both run with sudo. Directory failures are only
 * reported, while file and archive failures are reported and rethrown as AssertionError.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.ByteSource;
import br.com.solmerix.io.Directory;
import br.com.solmerix.io.File;
import br.com.solmerix.shell.Script;
import br.com.solmerix.shell.ScriptBuilder;

import java.io.IOException;
import java.util.Objects;

class Stage3Archive implements
    Stage3.ArchiveDsl, Stage3.ArchiveDsl.TarDsl, Stage3.ArchiveDsl.InnerDsl {

  private final SooStage3 stage3;

  private final Directory directory;

  private final String filename;

  /**
   * Set by xz() and read when the archive is named.
   */
  private boolean xz;

  public Stage3Archive(SooStage3 stage3, Directory directory, String filename) {
    this.stage3 = stage3;
    this.directory = directory;
    this.filename = filename;
  }

  @Override
  public TarDsl tar() {
    return this;
  }

  @Override
  public InnerDsl xz() {
    xz = true;
    return this;
  }

  @Override
  public InnerDsl dir(String path) {
    Objects.requireNonNull(path);

    try {
      // mkdir -p creates missing parents and succeeds if the directory exists, so dir etc/conf.d
      // makes both levels.
      MKDIR.execution()
          .set("target", directory.getAbsolutePath())
          .set("dir", path)
          .execute();
      return this;
    } catch (IOException | InterruptedException e) {
      stage3.onLine(e.getMessage());
      return this;
    }
  }

  @Override
  public InnerDsl.FileDsl file(String path) {
    Objects.requireNonNull(path);
    return new FileDslImpl(path);
  }

  @Override
  public File executeArchive() {
    // The name is filename plus .tar, plus .xz when xz() was called, so root becomes root.tar.xz.
    String archiveName = new StringBuilder(filename)
        .append(".tar")
        .append(xz ? ".xz" : "")
        .toString();

    File archive = stage3.createVarFile(archiveName);

    try {
      // tar changes into the staging root and adds '.', so archive members are relative to it. The
      // staging directory is then deleted, so this object cannot pack the same contents twice.
      TAR_XZ.execution()
          .redirectOutput(stage3::onLine)
          .set("source", directory.getAbsolutePath())
          .set("archive", archive.toFile().getAbsolutePath())
          .execute();
    } catch (IOException | InterruptedException e) {
      stage3.onLine(e.getMessage());
      throw new AssertionError(e);
    }

    return archive;
  }

  private static final Script MKDIR = new ScriptBuilder()
      .addStatement("sudo mkdir -p $target/$dir")
      .build();

  private static final Script TAR_XZ = new ScriptBuilder()
      .addStatement("sudo tar -cvJf $archive -C $source .")
      .addStatement("sudo rm -rf $source")
      .build();

  /**
   * Holds the destination path, relative to the staging directory, between file(path) and the from
   * or write call.
   */
  private class FileDslImpl implements InnerDsl.FileDsl {

    private final String path;

    public FileDslImpl(String path) {
      this.path = path;
    }

    @Override
    public InnerDsl from(String source) {
      try {
        // source is resolved inside the stage3 tree, so from("etc/hosts") copies the tree's
        // etc/hosts to the staging path.
        stage3.copyFile(source, directory.fileAt(path));

        return outer();
      } catch (IOException | InterruptedException e) {
        stage3.onLine(e.getMessage());
        throw new AssertionError(e);
      }
    }

    @Override
    public InnerDsl write(ByteSource source) {
      try {
        // Archive files written from bytes always get mode 0644.
        stage3.writeFile(directory, path, 0644, source);

        return outer();
      } catch (IOException | InterruptedException e) {
        stage3.onLine(e.getMessage());
        throw new AssertionError(e);
      }
    }

    private Stage3Archive outer() {
      return Stage3Archive.this;
    }

  }

}
