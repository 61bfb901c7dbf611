/*
 * Unpacks a stage3 archive into a directory and prepares it for chroot use by copying resolv.conf
 * and mounting proc, sys and dev from the host. Instances come from the staged builder, which
 * supplies the archive and the target.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;
import br.com.solmerix.io.File;
import br.com.solmerix.shell.Script;
import br.com.solmerix.shell.ScriptBuilder;

import java.io.IOException;

abstract class Stage3Mount {

  /**
   * sys and dev are bind-mounted recursively and then made slaves, so mount changes inside the
   * tree do not spread back to the host.
   */
  private static final Script SCRIPT = new ScriptBuilder()
      .addStatement("sudo tar xjpf $stage3 --xattrs -C $target")
      .addStatement("sudo cp -L /etc/resolv.conf $target/etc/")
      .addStatement("sudo mount -t proc proc $target/proc")
      .addStatement("sudo mount --rbind /sys $target/sys")
      .addStatement("sudo mount --make-rslave $target/sys")
      .addStatement("sudo mount --rbind /dev $target/dev")
      .addStatement("sudo mount --make-rslave $target/dev")
      .build();

  Stage3Mount() {
  }

  abstract File stage3();

  abstract Directory directory();

  public static Stage3MountBuilder builder() {
    return new Stage3MountBuilderPojo();
  }

  public void execute() throws IOException, InterruptedException {
    directory().touch();

    SCRIPT
        .execution()
        .set("stage3", stage3().toFile().getAbsolutePath())
        .set("target", directory().getAbsolutePath())
        .execute();
  }

}
