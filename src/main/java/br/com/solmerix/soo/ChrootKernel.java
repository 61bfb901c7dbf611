/*
 * Kernel-build step of the chroot DSL. Each method appends one make statement to the owning
 * Stage3Chroot's script and returns itself. endKernel appends popd to leave the directory that
 * kernel() pushed, then hands back the chroot DSL.
 */
package br.com.solmerix.soo;

class ChrootKernel implements Stage3.ChrootDsl.KernelDsl {

  private final Stage3Chroot chroot;

  public ChrootKernel(Stage3Chroot chroot) {
    this.chroot = chroot;
  }

  @Override
  public Stage3.ChrootDsl.KernelDsl make() {
    // The job count is the host's processor count at call time, so 8 cores give make -j8.
    int n = Runtime.getRuntime().availableProcessors();
    chroot.builder().addStatement("make -j" + n);
    return this;
  }

  @Override
  public Stage3.ChrootDsl.KernelDsl makeModulesInstall() {
    chroot.builder().addStatement("make modules_install");
    return this;
  }

  @Override
  public Stage3.ChrootDsl.KernelDsl makeOlddefconfig() {
    chroot.builder().addStatement("make olddefconfig");
    return this;

  }

  @Override
  public Stage3.ChrootDsl endKernel() {
    chroot.builder().addStatement("popd");
    return chroot;
  }

}
