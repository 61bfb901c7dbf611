// Stand-in for the maker's br.com.solmerix.io library (not served by any registry): only what soo calls.
package br.com.solmerix.io;

import java.io.IOException;

public final class Directory {

  private final java.io.File dir;

  private Directory(java.io.File dir) {
    this.dir = dir;
  }

  public static Directory of(String path) {
    return new Directory(new java.io.File(path).getAbsoluteFile());
  }

  public Directory dirAt(String child) {
    return new Directory(new java.io.File(dir, child));
  }

  public File fileAt(String child) {
    return new File(new java.io.File(dir, child));
  }

  public String getAbsolutePath() {
    return dir.getAbsolutePath();
  }

  public void touch() throws IOException {
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("cannot create " + dir);
    }
  }

  public File write(Url url) throws IOException {
    touch();
    File file = fileAt(url.lastSegment());
    file.write(url::openStream);
    return file;
  }

}
