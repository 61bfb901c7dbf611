// Stand-in for the maker's br.com.solmerix.exec library (not served by any registry): only what soo calls.
package br.com.solmerix.exec;

@FunctionalInterface
public interface LineListener {

  void onLine(String line);

}
