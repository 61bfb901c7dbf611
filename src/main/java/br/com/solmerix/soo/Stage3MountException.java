/*
 * Wraps the I/O or interrupt failure raised while mounting a stage3.
 */
package br.com.solmerix.soo;

class Stage3MountException extends SooException {

  private static final long serialVersionUID = 1L;

  Stage3MountException(Throwable cause) {
    super(cause);
  }

}
