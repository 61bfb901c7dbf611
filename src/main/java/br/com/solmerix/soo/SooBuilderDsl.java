package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;

/**
 * Typed steps that make directory come before build is reachable.
 */
public interface SooBuilderDsl {

  SooBuilderDslDirectory directory(Directory directory);

  public interface SooBuilderDslDirectory {

    Soo build();

  }
}
