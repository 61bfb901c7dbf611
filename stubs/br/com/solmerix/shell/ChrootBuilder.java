// Stand-in for the maker's br.com.solmerix.shell library (not served by any registry): only what soo calls.
package br.com.solmerix.shell;

public class ChrootBuilder {

  private final ScriptBuilder script = new ScriptBuilder();

  public ChrootBuilder addStatement(String statement) {
    script.addStatement(statement);
    return this;
  }

  public Chroot build() {
    return new Chroot(script.build());
  }

}
