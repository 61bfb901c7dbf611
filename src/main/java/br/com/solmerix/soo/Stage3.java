/*
 * Fluent API over one extracted stage3 tree. archive packs chosen files into a tarball, chroot
 * queues commands to run inside the tree, file writes a file into it with a mode, and
 * redirectOutput picks where output and errors go. Nested interfaces fix the order of steps, such
 * as tar then xz before entries are added, and each sub-DSL's end method returns to its parent.
 */
package br.com.solmerix.soo;

import br.com.solmerix.exec.LineListener;
import br.com.solmerix.io.ByteSource;
import br.com.solmerix.io.File;

public interface Stage3 {

  ArchiveDsl archive(String filename);

  ChrootDsl chroot();

  FileDsl file(String path);

  /**
   * octal is a Unix mode such as 0644, written in Java octal notation.
   */
  FileDsl file(String path, int octal);

  Stage3 redirectOutput(LineListener listener);

  void cleanup();

  public interface FileDsl {

    Stage3 write(ByteSource byteSource);

  }

  /**
   * Chain for building a tarball from selected paths, separate from the stage3 tree itself.
   */
  public interface ArchiveDsl {

    TarDsl tar();

    public interface InnerDsl {

      InnerDsl dir(String path);

      FileDsl file(String path);

      /**
       * Packs the entries added so far and returns the resulting archive file.
       */
      File executeArchive();

      interface FileDsl {

        InnerDsl from(String source);

        InnerDsl write(ByteSource source);

      }

    }

    public interface TarDsl {

      InnerDsl xz();

    }

  }

  /**
   * Queues commands for a single chroot run; executeChroot performs them and returns to the
   * Stage3.
   */
  public interface ChrootDsl {

    Stage3 executeChroot();

    ChrootDsl.EmergeDsl emerge();

    ChrootDsl emerge(String atom);

    ChrootDsl emergeWebrsync();

    ChrootDsl emergeWebrsync(String snapshot);

    ChrootDsl.KernelDsl kernel();

    ChrootDsl.FileDsl file(String path);

    ChrootDsl.FileDsl file(String path, int octal);


    interface EmergeDsl {

      EmergeDsl add(String atom);

      ChrootDsl endEmerge();

    }

    interface FileDsl {

      ChrootDsl write(ByteSource source);

    }

    interface KernelDsl {

      KernelDsl make();

      KernelDsl makeModulesInstall();

      KernelDsl makeOlddefconfig();

      ChrootDsl endKernel();

    }

  }

}
