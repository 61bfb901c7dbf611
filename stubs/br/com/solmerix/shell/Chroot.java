// Stand-in for the maker's br.com.solmerix.shell library (not served by any registry): only what soo calls.
package br.com.solmerix.shell;

public final class Chroot {

  private final Script script;

  Chroot(Script script) {
    this.script = script;
  }

  /** Runs the statements as root in {@code chroot ROOT /bin/bash}. */
  public Execution execution(String root) {
    return script.execution("sudo", "chroot", root, "/bin/bash", "-c");
  }

}
