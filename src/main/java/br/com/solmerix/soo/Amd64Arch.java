/*
 * Supplies the amd64 architecture, which builds its stage3 through Amd64Stage3 and compiles
 * kernels from a given configuration.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.File;

import java.io.IOException;
import java.util.Objects;

public class Amd64Arch extends Arch {

  Amd64Arch(Soo soo) {
    super(soo, Amd64Stage3::new);
  }

  @Override
  public File kernelGen(File config) throws Stage3WgetException, Stage3MountException, IOException, InterruptedException {
    // A null config fails here, before any download or mount begins.
    Objects.requireNonNull(config);

    return new KernelGen(stage3(), config).execute();
  }

}
