/*
 * Tears down the mounts made under a stage3 directory, and is built through a one-step builder
 * that takes that directory.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;
import br.com.solmerix.shell.Script;
import br.com.solmerix.shell.ScriptBuilder;

import java.io.IOException;

abstract class Stage3Umount {

  /**
   * In a shell with brace expansion, $target/dev{/shm,/pts,} becomes dev/shm, dev/pts and then dev
   * itself, children before the parent; -l detaches them lazily.
   */
  private static final Script SCRIPT = new ScriptBuilder()
      .addStatement("sudo umount -l $target/dev{/shm,/pts,}")
      .addStatement("sudo umount -R $target{/boot,/sys,/proc}")
      .build();

  Stage3Umount() {
  }

  abstract Directory directory();

  public static Stage3UmountBuilder builder() {
    return new Stage3UmountBuilderPojo();
  }

  public void execute() throws IOException, InterruptedException {
    SCRIPT
        .execution()
        .set("target", directory().getAbsolutePath())
        .execute();
  }

}
