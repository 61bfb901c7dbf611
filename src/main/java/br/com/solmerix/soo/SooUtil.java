/*
 * Formats a mode as four octal digits: 0644, which is decimal 420, prints as 0644, and 0755 prints
 * as 0755.
 */
package br.com.solmerix.soo;

class SooUtil {

  private SooUtil() {}

  public static String printOctal(int octal) {
	return String.format("%04o", octal);
  }

}
