// Stand-in for the maker's br.com.solmerix.shell library (not served by any registry): only what soo calls.
package br.com.solmerix.shell;

import java.util.ArrayList;
import java.util.List;

public class ScriptBuilder {

  private final List<String> statements = new ArrayList<>();

  public ScriptBuilder addStatement(String statement) {
    statements.add(statement);
    return this;
  }

  public Script build() {
    return new Script(statements);
  }

}
