// Stand-in for the maker's br.com.solmerix.shell library (not served by any registry): only what soo calls.
package br.com.solmerix.shell;

import java.util.List;

public final class Script {

  private final List<String> statements;

  Script(List<String> statements) {
    this.statements = List.copyOf(statements);
  }

  public Execution execution() {
    return execution("bash", "-c");
  }

  Execution execution(String... command) {
    return new Execution(List.of(command), statements);
  }

}
