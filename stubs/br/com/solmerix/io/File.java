// Stand-in for the maker's br.com.solmerix.io library (not served by any registry): only what soo calls.
package br.com.solmerix.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class File {

  private final java.io.File file;

  File(java.io.File file) {
    this.file = file;
  }

  public boolean exists() {
    return file.exists();
  }

  public java.io.File toFile() {
    return file;
  }

  public void write(ByteSource source) throws IOException {
    try (InputStream in = source.openStream()) {
      Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

}
