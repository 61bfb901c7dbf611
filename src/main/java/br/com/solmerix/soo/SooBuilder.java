/*
 * Two-step builder. mirror stores the spec on the outer object and returns a fresh Dsl, and build
 * needs directory to be set first.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;

import java.util.Objects;

public class SooBuilder {

  private String spec;

  public SooBuilderDsl mirror(String spec) {
    this.spec = Objects.requireNonNull(spec);
    return new Dsl();
  }

  private class Dsl implements SooBuilderDsl, SooBuilderDsl.SooBuilderDslDirectory {

    private Directory directory;

    @Override
    public SooBuilderDslDirectory directory(Directory directory) {
      this.directory = Objects.requireNonNull(directory);
      return this;
    }

    @Override
    public Soo build() {
      // spec is read at build time, so a later mirror call changes what earlier Dsl objects build.
      Mirror mirror = Mirror.at(spec);
      return new Soo(mirror, directory);
    }
    
  }
}
