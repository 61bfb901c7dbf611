/*
 * Holds the mirror and the var, tmp and mnt subdirectories of one base directory, and shares them
 * with the stage3 code. amd64() wires a downloader to the mirror. nextWorkingDirectory gives each
 * stage3 or archive its own random tmp subdirectory. varDir caches tarballs and receives archives.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;
import br.com.solmerix.io.Url;

import java.util.UUID;

public class Soo {

  private final Mirror mirror;

  private final Directory varDir;

  private final Directory tmpDir;

  private final Directory mountDir;

  Soo(Mirror mirror, Directory directory) {
    this.mirror = mirror;
    this.varDir = directory.dirAt("var");
    this.tmpDir = directory.dirAt("tmp");
    this.mountDir = directory.dirAt("mnt");
  }

  public Arch amd64() {
    // A new downloader is built on each call; the second path names the listing file for the
    // current tarball.
    Stage3Wget stage3Wget = new Stage3Wget(
        this,
        "/releases/amd64/autobuilds",
        "/releases/amd64/autobuilds/latest-stage3-amd64.txt"
    );

    return new Arch(stage3Wget);
  }

  public Directory nextWorkingDirectory() {
    UUID uuid = UUID.randomUUID();
    return tmpDir.dirAt(uuid.toString());
  }

  public Directory varDir() {
    return varDir;
  }

  Directory mountDir() {
    return mountDir;
  }

  Url url(String path) {
	return mirror.get(path);
  }

}
