// Stand-in for the maker's br.com.solmerix.shell library (not served by any registry): only what soo calls.
package br.com.solmerix.shell;

import br.com.solmerix.exec.LineListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One run of a script's statements as a bash script: every statement runs, and the run fails if any
 * of them failed; stdout and stderr lines go to the listener.
 */
public final class Execution {

  private final List<String> command;

  private final StringBuilder names = new StringBuilder();

  private final List<String> statements;

  private LineListener listener = line -> {};

  Execution(List<String> command, List<String> statements) {
    this.command = command;
    this.statements = statements;
  }

  public Execution set(String name, String value) {
    names.append(name).append("='").append(value.replace("'", "'\\''")).append("'\n");
    return this;
  }

  public Execution redirectOutput(LineListener listener) {
    this.listener = listener;
    return this;
  }

  public void execute() throws IOException, InterruptedException {
    List<String> args = new ArrayList<>(command);
    args.add(names + "trap 'status=$?' ERR\n" + String.join("\n", statements) + "\nexit ${status:-0}");

    Process process = new ProcessBuilder(args)
        .redirectErrorStream(true)
        .redirectInput(ProcessBuilder.Redirect.from(new java.io.File("/dev/null")))
        .start();

    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        listener.onLine(line);
      }
    }

    int status = process.waitFor();
    if (status != 0) {
      throw new IOException(String.join(" ", command) + " exited with status " + status);
    }
  }

}
