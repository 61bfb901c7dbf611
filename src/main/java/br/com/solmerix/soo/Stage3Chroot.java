/*
 * Queues shell statements for one chroot run in a ChrootBuilder and runs them all in
 * executeChroot, between SooStage3.mount and umount. The emerge, webrsync and kernel steps only
 * append statements, and the emerge and kernel sub-DSLs add to the same builder before handing
 * control back. File writes are performed on the tree at once. They therefore take effect before
 * any queued statement, whatever their place in the chain.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.ByteSource;
import br.com.solmerix.shell.ChrootBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class Stage3Chroot implements Stage3.ChrootDsl {

  private final SooStage3 stage3;

  private final ChrootBuilder builder = new ChrootBuilder();

  public Stage3Chroot(SooStage3 stage3) {
    this.stage3 = stage3;
  }

  @Override
  public Stage3 executeChroot() {
    try {
      stage3.mount();
      stage3.execute(builder);
    } catch (IOException | InterruptedException e) {
      stage3.onLine(e.getMessage());
    } finally {
      stage3.umount();
    }

    return stage3;
  }

  @Override
  public Stage3.ChrootDsl.EmergeDsl emerge() {
    return new Stage3.ChrootDsl.EmergeDsl() {
      // Atoms collect here until endEmerge so that one command installs them all;
      // add("a").add("b") gives emerge a b.
      private final List<String> atomList = new ArrayList<>();

      @Override
      public EmergeDsl add(String atom) {
        Objects.requireNonNull(atom);
        atomList.add(atom);
        return this;
      }

      @Override
      public Stage3.ChrootDsl endEmerge() {
        // With no atoms added, nothing is queued.
        if (!atomList.isEmpty()) {
          StringBuilder stmt = new StringBuilder("emerge");
          for (String atom : atomList) {
            stmt.append(' ').append(atom);
          }

          builder.addStatement(stmt.toString());
        }

        return Stage3Chroot.this;
      }
    };
  }

  @Override
  public Stage3.ChrootDsl emerge(String atom) {
    builder.addStatement("emerge " + atom);
    return this;
  }

  @Override
  public Stage3.ChrootDsl emergeWebrsync() {
    builder.addStatement("emerge-webrsync");
    return this;
  }

  @Override
  public Stage3.ChrootDsl emergeWebrsync(String snapshot) {
    // The snapshot text is appended as given, so snapshot s queues emerge-webrsync --revert=s.
    builder.addStatement("emerge-webrsync --revert=" + snapshot);
    return this;
  }

  @Override
  public Stage3.ChrootDsl.KernelDsl kernel() {
    // pushd saves the current directory so ChrootKernel.endKernel can popd back after the make
    // steps.
    builder.addStatement("pushd .");
    builder.addStatement("cd /usr/src/linux");
    return new ChrootKernel(this);
  }

  @Override
  public Stage3.ChrootDsl.FileDsl file(String path) {
    // The default mode is 0644, as in SooStage3.file.
    return file(path, 0644);
  }

  @Override
  public Stage3.ChrootDsl.FileDsl file(String path, int octal) {
    Objects.requireNonNull(path);
    return new Stage3.ChrootDsl.FileDsl() {
      @Override
      public Stage3.ChrootDsl write(ByteSource source) {
        try {
          stage3.writeFile(path, octal, source);

          return Stage3Chroot.this;
        } catch (IOException | InterruptedException e) {
          stage3.onLine(e.getMessage());
          throw new AssertionError(e);
        }
      }
    };
  }

  /**
   * Exposed so ChrootKernel can append its statements to this same script.
   */
  ChrootBuilder builder() {
    return builder;
  }

}
