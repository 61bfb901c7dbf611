/*
 * Drives a whole kernel build from the command line, taking the mirror URL as the first argument
 * and the working directory as the second; fewer than two arguments throws
 * ArrayIndexOutOfBoundsException. One Stage3 object carries every step, so the config written
 * before the chroot run is there for the kernel build, and the archive reads the bzImage that
 * build left behind.
 */
import br.com.solmerix.io.ByteSource;
import br.com.solmerix.io.Directory;
import br.com.solmerix.io.File;
import br.com.solmerix.soo.Soo;
import br.com.solmerix.soo.SooBuilder;
import br.com.solmerix.soo.Stage3;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** Builds a kernel on the latest stage3: java -cp target/classes examples/Example.java MIRROR_URL DIR */
public class Example {

  public static void main(String[] args) {
    Soo soo = new SooBuilder()
        .mirror(args[0])
        .directory(Directory.of(args[1]))
        .build();

    // Every line of command output from this stage3 is printed to stdout.
    Stage3 stage3 = soo.amd64().stage3()
        .redirectOutput(System.out::println);

    // Seeds the config that makeOlddefconfig later completes with defaults for the options left
    // unset.
    stage3.file("usr/src/linux/.config").write(text("CONFIG_64BIT=y\nCONFIG_EFI_STUB=y\n"));

    stage3.chroot()
        .emergeWebrsync()
        .emerge("sys-kernel/gentoo-sources")
        .emerge().add("sys-kernel/linux-firmware").add("sys-boot/efibootmgr").endEmerge()
        .kernel().makeOlddefconfig().make().makeModulesInstall().endKernel()
        .file("etc/hostname").write(text("soo\n"))
        .executeChroot();

    // The bzImage path is relative to the stage3 root, so it names the image built by the chroot
    // run above.
    File archive = stage3.archive("kernel").tar().xz()
        .dir("boot/EFI/BOOT")
        .file("boot/EFI/BOOT/bzImage").from("usr/src/linux/arch/x86_64/boot/bzImage")
        .file("boot/cmdline.txt").write(text("root=/dev/sda2\n"))
        .executeArchive();

    System.out.println("archive: " + archive.toFile().getAbsolutePath());

    stage3.cleanup();
  }

  /**
   * Each openStream call builds a fresh stream from the same bytes, so the source can be read more
   * than once.
   */
  private static ByteSource text(String text) {
    return () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }

}
