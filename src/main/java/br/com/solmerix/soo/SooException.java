package br.com.solmerix.soo;

/**
 * Abstract checked base for this package's failures, built only from a cause.
 */
public abstract class SooException extends Exception {

  private static final long serialVersionUID = 1L;

  SooException(Throwable cause) {
    super(cause);
  }

}
