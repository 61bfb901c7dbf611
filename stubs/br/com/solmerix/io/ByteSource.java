// Stand-in for the maker's br.com.solmerix.io library (not served by any registry): only what soo calls.
package br.com.solmerix.io;

import java.io.IOException;
import java.io.InputStream;

@FunctionalInterface
public interface ByteSource {

  InputStream openStream() throws IOException;

}
