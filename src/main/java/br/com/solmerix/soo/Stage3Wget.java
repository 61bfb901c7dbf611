/*
 * Fetches and unpacks the newest stage3 tarball. latest reads the mirror's listing file for the
 * current tarball path. get reuses a copy cached in Soo's var directory or downloads one there,
 * then extracts it into a fresh working directory wrapped in a SooStage3. I/O and interruption
 * failures surface as Stage3WgetException.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;
import br.com.solmerix.io.File;
import br.com.solmerix.io.Url;
import br.com.solmerix.shell.Script;
import br.com.solmerix.shell.ScriptBuilder;

import java.io.IOException;

class Stage3Wget {

  private static final String FILE_SEPARATOR = System.getProperty("file.separator");

  private final Soo soo;

  private final String basePath;

  private final String latestPath;

  public Stage3Wget(Soo soo, String basePath, String latestPath) {
    this.soo = soo;
    this.basePath = basePath;
    this.latestPath = latestPath;
  }

  public SooStage3 get() throws Stage3WgetException {
    try {
      String latest = latest();
      // The cache name keeps the text after the last separator, separator included. If there is no
      // separator, lastIndexOf returns -1 and substring throws.
      String filename = latest.substring(latest.lastIndexOf(FILE_SEPARATOR));

      File file = soo.varDir().fileAt(filename);

      // It downloads only when no cached copy exists, so repeated calls reuse one tarball.
      if (!file.exists()) {
        file = getLatest(latest);
      }

      Directory directory = soo.nextWorkingDirectory();

      // The target is wiped and recreated, then tar extracts keeping permissions and extended
      // attributes.
      EXTRACT.execution()
          .set("target", directory.getAbsolutePath())
          .set("file", file.toFile().getAbsolutePath())
          .execute();

      return new SooStage3(soo, directory);
    } catch (IOException | InterruptedException e) {
      throw new Stage3WgetException(e);
    }
  }

  String latest() throws IOException {
	Url latest = soo.url(latestPath);
	// The first line not starting with # is cut at its first space, so "dir/stage3.tar 123" gives
	// dir/stage3.tar. With no such line the result is empty.
	return latest.lines()
        .filter(line -> ! line.startsWith("#"))
        .findFirst()
        .map(line -> line.substring(0, line.indexOf(' ')))
        .orElse("");
  }

  String resolvePath(String path) {
    // Base /releases/amd64/autobuilds with dir/stage3.tar gives
    // /releases/amd64/autobuilds/dir/stage3.tar.
    return basePath + "/" + path;
  }

  private File getLatest(String latest) throws IOException {
    String tarballPath = resolvePath(latest);

    Url url = soo.url(tarballPath);

    Directory varDir = soo.varDir();

    return varDir.write(url);
  }

  private static final Script EXTRACT = new ScriptBuilder()
      .addStatement("sudo rm -rf $target")
      .addStatement("sudo mkdir -p $target")
      .addStatement("sudo tar xjpf $file --xattrs -C $target")
      .build();

}
