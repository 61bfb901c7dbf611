/*
 * Checked failure from downloading or extracting a stage3, wrapping the I/O or interruption cause.
 */
package br.com.solmerix.soo;

public class Stage3WgetException extends SooException {

  private static final long serialVersionUID = 1L;

  Stage3WgetException(Throwable cause) {
    super(cause);
  }

}
