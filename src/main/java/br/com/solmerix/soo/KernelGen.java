/*
 * Builds a kernel inside a stage3 tree and packs the result as an xz tarball. execute fetches the
 * stage3, mounts it, writes the config into the tree's tmp directory and runs the chroot build. It
 * then moves the boot image and modules into the var directory and archives them. The unmount sits
 * in a finally block, so it runs whether the build succeeds or throws.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;
import br.com.solmerix.io.File;
import br.com.solmerix.shell.Chroot;
import br.com.solmerix.shell.ChrootBuilder;
import br.com.solmerix.shell.Script;
import br.com.solmerix.shell.ScriptBuilder;

import java.io.IOException;

class KernelGen {

  /**
   * Runs on the host, with $var as a staging directory, $source as the mounted stage3 root and
   * $archive as the output file; the staging tree is deleted once tar finishes.
   */
  private static final Script ARCHIVE = new ScriptBuilder()
      .addStatement("sudo mkdir -p $var/boot/EFI/BOOT")
      .addStatement("sudo mkdir -p $var/lib/modules")
      .addStatement("sudo cp $source/usr/src/linux/arch/x86_64/boot/bzImage $var/boot/EFI/BOOT")
      .addStatement("sudo cp $var/boot/EFI/BOOT/bzImage $var/vmlinuz")
      .addStatement("sudo mv $source/lib/modules/* $var/lib/modules")
      .addStatement("sudo mv $source/lib/modules/* $var/lib/modules")
      .addStatement("sudo tar -cJvf $archive -C $var .")
      .addStatement("sudo rm -rf $var")
      .build();

  /**
   * Runs inside the stage3 root and moves /tmp/.config.gz into the kernel sources, so the config
   * written to tmp must carry that name.
   */
  private static final Chroot CHROOT = new ChrootBuilder()
      .addStatement("emerge-webrsync")
      .addStatement("emerge -v gentoo-sources")
      .addStatement("cd /usr/src/linux")
      .addStatement("mv /tmp/.config.gz .")
      .addStatement("gunzip .config.gz")
      .addStatement("make")
      .addStatement("make modules_install")
      .build();

  private final Stage3 stage3;

  private final File config;

  private final Soo soo;

  public KernelGen(Stage3 stage3, File config) {
    this.stage3 = stage3;
    this.config = config;

    this.soo = stage3.soo();
  }

  public File execute() throws Stage3WgetException, Stage3MountException, IOException, InterruptedException {
    Stage3File stage3 = this.stage3.wget();

    try {
      stage3.mount();

      Directory dirAt = stage3.dirAt("tmp");
      dirAt.write(config);

      CHROOT
          .execution(stage3.absolutePath())
          .redirectOutput(this::log)
          .execute();

      return archive(stage3);
    } finally {
      stage3.umount();
    }
  }

  private File archive(Stage3File stage3) throws IOException, InterruptedException {
    Directory varDir = soo.varDir();

    Directory var = varDir.dirAt("tmp");

    // Creates the staging directory before the script copies files into it.
    var.touch();

    File archive = varDir.fileAt("kernel.tar.xz");

    ARCHIVE
        .execution()
        .set("var", var.getAbsolutePath())
        .set("source", stage3.absolutePath())
        .set("archive", soo.varDir().fileAt("kernel.tar.xz"))
        .execute();

    return archive;
  }

  private void log(String line) {
    System.out.println(line);
  }

}
