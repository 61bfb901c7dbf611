/*
 * Operates on one extracted stage3 tree held in a working directory. Files are staged in the
 * tree's own tmp folder and moved into place with sudo. Chroot scripts run between a mount and an
 * unmount of proc, sys and dev, and archives are assembled in separate working directories. The
 * mount, copy, write and cleanup steps are fixed Scripts whose $-placeholders are filled on each
 * call. DSL write failures go to the current line listener and are rethrown as AssertionError,
 * while cleanup and umount only report theirs.
 */
package br.com.solmerix.soo;

import br.com.solmerix.exec.LineListener;
import br.com.solmerix.io.ByteSource;
import br.com.solmerix.io.Directory;
import br.com.solmerix.io.File;
import br.com.solmerix.shell.Chroot;
import br.com.solmerix.shell.ChrootBuilder;
import br.com.solmerix.shell.Script;
import br.com.solmerix.shell.ScriptBuilder;

import java.io.IOException;
import java.util.Objects;
import java.util.UUID;

class SooStage3 implements Stage3 {

  /**
   * The dev submounts are unmounted lazily and boot, sys and proc recursively before the tree is
   * deleted. Unmounting first keeps rm -rf from reaching into the bound host sys and dev.
   */
  private static final Script CLEANUP = new ScriptBuilder()
      .addStatement("sudo umount -l $target/dev{/shm,/pts,}")
      .addStatement("sudo umount -R $target{/boot,/sys,/proc}")
      .addStatement("sudo rm -rf $target")
      .build();

  /**
   * Copies the host resolv.conf so name lookups work inside the chroot. It then mounts proc and
   * recursively binds sys and dev, marking them rslave so unmount events inside do not propagate
   * back to the host.
   */
  private static final Script MOUNT = new ScriptBuilder()
      .addStatement("sudo cp -L /etc/resolv.conf $target/etc/")
      .addStatement("sudo mount -t proc proc $target/proc")
      .addStatement("sudo mount --rbind /sys $target/sys")
      .addStatement("sudo mount --make-rslave $target/sys")
      .addStatement("sudo mount --rbind /dev $target/dev")
      .addStatement("sudo mount --make-rslave $target/dev")
      .build();

  /**
   * Runs the same unmounts as CLEANUP but keeps the tree, so it can be chrooted into again.
   */
  private static final Script UMOUNT = new ScriptBuilder()
      .addStatement("sudo umount -l $target/dev{/shm,/pts,}")
      .addStatement("sudo umount -R $target{/boot,/sys,/proc}")
      .build();

  private final Soo soo;

  private final Directory directory;

  /**
   * Replaced by redirectOutput; script failures and chroot output go to whichever listener is set
   * at that moment.
   */
  private LineListener lineListener = NoopLineListener.INSTANCE;

  public SooStage3(Soo soo, Directory directory) {
    this.soo = soo;
    this.directory = directory;
  }

  @Override
  public ArchiveDsl archive(String filename) {
    Objects.requireNonNull(filename);
    // An archive gets its own fresh directory, not this tree; Stage3Archive fills that directory
    // and later packs it.
    Directory directory = soo.nextWorkingDirectory();
    return new Stage3Archive(this, directory, filename);
  }

  @Override
  public void cleanup() {
    // Failures are reported to the listener and not thrown, so callers get no signal if the tree
    // or its mounts remain.
    try {
      CLEANUP.execution()
          .set("target", directory.getAbsolutePath())
          .execute();
    } catch (IOException | InterruptedException e) {
      lineListener.onLine(e.getMessage());
    }
  }

  @Override
  public ChrootDsl chroot() {
    return new Stage3Chroot(this);
  }

  /**
   * The file is only named here, inside this tree's tmp folder; a random UUID keeps names distinct
   * between calls.
   */
  public File createTempFile() {
    UUID uuid = UUID.randomUUID();
    return directory.dirAt("tmp")
        .fileAt(uuid.toString());
  }

  /**
   * Builds the queued chroot script and runs it with this tree as root, streaming output to the
   * listener. The caller must call mount first, as Stage3Chroot.executeChroot does.
   */
  public void execute(ChrootBuilder builder) throws IOException, InterruptedException {
    Chroot chroot = builder.build();

    chroot.execution(directory.getAbsolutePath())
        .redirectOutput(lineListener)
        .execute();
  }

  @Override
  public FileDsl file(String path) {
    // The default mode 0644 gives the owner read-write and everyone else read-only.
    return file(path, 0644);
  }

  @Override
  public FileDsl file(String path, int octal) {
    Objects.requireNonNull(path);
    // The write runs at once on the host tree, not as a chroot statement.
    return new Stage3.FileDsl() {
      @Override
      public Stage3 write(ByteSource source) {
        try {
          writeFile(path, octal, source);
          return SooStage3.this;
        } catch (IOException | InterruptedException e) {
          onLine(e.getMessage());
          throw new AssertionError(e);
        }
      }
    };
  }

  public File fileAt(String filename) {
    return directory.fileAt(filename);
  }

  public void mount() throws IOException, InterruptedException {
    MOUNT.execution()
        .set("target", directory.getAbsolutePath())
        .execute();
  }

  public void onLine(String line) {
    lineListener.onLine(line);
  }

  @Override
  public Stage3 redirectOutput(LineListener listener) {
    // Null is rejected here, so lineListener can be called without a check.
    lineListener = Objects.requireNonNull(listener);
    return this;
  }

  public void umount() {
    try {
      UMOUNT.execution()
          .set("target", directory.getAbsolutePath())
          .execute();
    } catch (IOException | InterruptedException e) {
      lineListener.onLine(e.getMessage());
    }
  }

  String absolutePath() {
    return directory.getAbsolutePath();
  }

  private static final Script COPY_FILE = new ScriptBuilder()
      .addStatement("sudo cp $source $target")
      .build();

  /**
   * source is a path relative to this tree, and target is an absolute file elsewhere, such as an
   * archive staging directory. cp runs under sudo so root-owned files in the tree can be read.
   */
  void copyFile(String source, File target) throws IOException, InterruptedException {
    COPY_FILE.execution()
        .set("source", directory.fileAt(source).toFile().getAbsolutePath())
        .set("target", target.toFile().getAbsolutePath())
        .execute();
  }

  /**
   * Archives go to Soo's shared var directory, next to the cached tarballs.
   */
  File createVarFile(String filename) {
    return soo.varDir().fileAt(filename);
  }

  /**
   * Moves the staged file into place, then sets root ownership and the mode. path is appended to
   * target after a slash, so target /w and path etc/x give /w/etc/x.
   */
  private static final Script WRITE_FILE = new ScriptBuilder()
      .addStatement("sudo mv $filename $target/$path")
      .addStatement("sudo chown root. $target/$path")
      .addStatement("sudo chmod $octal $target/$path")
      .build();

  void writeFile(String path, int octal, ByteSource source)
      throws IOException, InterruptedException {
    writeFile(directory, path, octal, source);
  }

  /**
   * The bytes are staged in this tree's tmp folder even when directory is another tree. For
   * example, octal 0600 reaches chmod as 0600.
   */
  void writeFile(Directory directory, String path, int octal, ByteSource source)
      throws IOException, InterruptedException {

    File target = createTempFile();

    target.write(source);

    WRITE_FILE.execution()
        .set("filename", target.toFile().getAbsolutePath())
        .set("target", directory.getAbsolutePath())
        .set("path", path)
        .set("octal", SooUtil.printOctal(octal))
        .execute();
  }

}
