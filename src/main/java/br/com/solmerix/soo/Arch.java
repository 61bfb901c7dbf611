/*
 * Gives access to one architecture's stage3. Each stage3() call asks the wrapped Stage3Wget for a
 * fresh extracted tree and turns its checked failure into an AssertionError.
 */
package br.com.solmerix.soo;

public class Arch {

  private final Stage3Wget stage3Wget;

  Arch(Stage3Wget stage3Wget) {
    this.stage3Wget = stage3Wget;
  }

  public final Stage3 stage3() {
    try {
      return stage3Wget.get();
    } catch (Stage3WgetException e) {
      throw new AssertionError(e);
    }
  }

  Stage3Wget stage3Wget() {
    return stage3Wget;
  }

}
