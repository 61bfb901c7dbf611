/*
 * Integration tests that drive real downloads, chroot runs and tar archives against a mirror that
 * a script generates on local disk. Most tests share one Soo built once before all tests. Each
 * test takes a fresh stage3 whose output is captured into that test instance's line list, asserts
 * on files under the stage3 root and on the captured lines, then calls cleanup. The helpers run
 * external commands and fail the test on a nonzero exit, using stderr as the message.
 */
package br.com.solmerix.soo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.solmerix.io.ByteSource;
import br.com.solmerix.io.Directory;
import br.com.solmerix.io.File;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs real mounts, chroot and tar: run it through stubs/isolated, as the README says. */
class SooTest {

  /**
   * The path is made absolute so the "file:" mirror URL and the paths passed to external commands
   * do not depend on the working directory.
   */
  private static final Path BASE = Path.of("target", "soo-test").toAbsolutePath();

  private static Soo soo;

  /**
   * JUnit creates a new instance for each test method by default, so each test sees only its own
   * output lines.
   */
  private final List<String> lines = new ArrayList<>();

  @BeforeAll
  static void mirror() throws Exception {
    soo = newSoo(newMirror());
  }

  @Test
  void stage3FetchesTheLatestOnceAndUnpacksIt() throws Exception {
    // This test uses its own mirror and Soo, so deleting the tarball below leaves the shared
    // mirror untouched.
    Path mirror = newMirror();
    Soo soo = newSoo(mirror);
    Path autobuilds = mirror.resolve("releases/amd64/autobuilds");
    // Takes the first space-separated field of the third line, so a line "X/stage3.tar.xz 123"
    // gives "X/stage3.tar.xz".
    String latest = Files.readAllLines(autobuilds.resolve("latest-stage3-amd64.txt")).get(2).split(" ")[0];

    SooStage3 first = (SooStage3) soo.amd64().stage3();
    assertTrue(Files.isExecutable(root(first).resolve("usr/bin/emerge")));
    // Keeps the text from the first '/' on, e.g. "/stage3.tar.xz", to check the download was
    // stored in varDir; a value with no '/' would throw here.
    assertTrue(soo.varDir().fileAt(latest.substring(latest.indexOf('/'))).exists());
    first.cleanup();

    // With the tarball gone from the mirror, the second stage3 can only come from the copy kept in
    // varDir.
    Files.delete(autobuilds.resolve(latest));
    SooStage3 cached = (SooStage3) soo.amd64().stage3();
    assertTrue(Files.isExecutable(root(cached).resolve("bin/bash")));
    cached.cleanup();

    // A mirror directory that does not exist must make stage3() fail with AssertionError.
    Soo noMirror = newSoo(mirror.resolve("missing"));
    assertThrows(AssertionError.class, () -> noMirror.amd64().stage3());
  }

  @Test
  void fileWritesWithModeAndOwner() throws Exception {
    SooStage3 stage3 = stage3();
    try {
      // File mode 0600 is octal and maps to rw-------, and write returns the same stage3 so calls
      // can chain.
      assertSame(stage3, stage3.file("etc/hostname", 0600).write(text("soo\n")));
      Path hostname = root(stage3).resolve("etc/hostname");
      assertEquals("soo\n", Files.readString(hostname));
      assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(hostname)));
      assertEquals("root", Files.getOwner(hostname).getName());

      // Writing under a missing directory must fail, and the captured output must mention a
      // status; lines::toString builds the failure message only when an assertion fails.
      assertThrows(AssertionError.class, () -> stage3.file("no/such/dir/file").write(text("x")));
      assertTrue(lines.stream().anyMatch(line -> line.contains("status")), lines::toString);
    } finally {
      stage3.cleanup();
    }
  }

  @Test
  void chrootRunsEmergeWebrsyncKernelAndFiles() throws Exception {
    SooStage3 stage3 = stage3();
    Path root = root(stage3);
    try {
      stage3.file("usr/src/linux/.config").write(text("CONFIG_64BIT=y\n"));
      // This chain calls webrsync both with and without a snapshot and includes an emerge group
      // with no atoms.
      stage3.chroot()
          .emergeWebrsync()
          .emergeWebrsync("20240101")
          .emerge("sys-kernel/gentoo-sources")
          .emerge().add("app-editors/vim").add("sys-boot/grub").endEmerge()
          .emerge().endEmerge()
          .kernel().makeOlddefconfig().make().makeModulesInstall().endKernel()
          .file("etc/motd", 0640).write(text("hi\n"))
          .executeChroot();

      // The world file lists the atoms in call order, so the empty group adds no entries.
      assertEquals(List.of("sys-kernel/gentoo-sources", "app-editors/vim", "sys-boot/grub"),
          Files.readAllLines(root.resolve("var/lib/portage/world")));
      assertTrue(lines.contains("Syncing local tree to snapshot latest"), lines::toString);
      assertTrue(lines.contains("Syncing local tree to snapshot 20240101"), lines::toString);
      // The empty group must not produce emerge's usage text.
      assertFalse(lines.stream().anyMatch(line -> line.startsWith("Usage: emerge")), lines::toString);
      // Decompressing bzImage must give back the .config written before the chroot run.
      assertEquals("CONFIG_64BIT=y\n", run("gzip", "-dc", root.resolve("usr/src/linux/arch/x86_64/boot/bzImage")));
      assertTrue(Files.isDirectory(root.resolve("lib/modules/6.6.0-gentoo")));
      assertEquals("hi\n", Files.readString(root.resolve("etc/motd")));
      // No mount under the root may remain after executeChroot returns.
      assertFalse(Files.readString(Path.of("/proc/self/mountinfo")).contains(root.toString()));
      assertThrows(AssertionError.class, () -> stage3.chroot().file("no/such/dir/file").write(text("x")));
    } finally {
      stage3.cleanup();
    }
  }

  @Test
  void archivePacksDirsAndFilesIntoVar() throws Exception {
    SooStage3 stage3 = stage3();
    try {
      File archive = stage3.archive("kernel").tar().xz()
          .dir("boot/EFI")
          .file("boot/EFI/bash").from("bin/bash")
          .file("boot/cmdline.txt").write(text("root=/dev/sda2\n"))
          .executeArchive();

      // The archive name and its type suffixes form the file name in varDir: "kernel" becomes
      // kernel.tar.xz.
      assertEquals(soo.varDir().fileAt("kernel.tar.xz").toFile(), archive.toFile());
      // The listing is sorted because tar's entry order is not asserted, and "./boot/" appears
      // even though only boot/EFI was requested.
      assertEquals(List.of("./", "./boot/", "./boot/EFI/", "./boot/EFI/bash", "./boot/cmdline.txt"),
          run("tar", "-tJf", archive.toFile()).lines().sorted().toList());
      assertEquals("root=/dev/sda2\n", run("tar", "-xJOf", archive.toFile(), "./boot/cmdline.txt"));
      // The parent of a fresh working-directory path must hold nothing but this stage3 root, so
      // archiving left no scratch directory behind.
      try (Stream<Path> tmp = Files.list(Path.of(soo.nextWorkingDirectory().getAbsolutePath()).getParent())) {
        assertEquals(List.of(root(stage3)), tmp.toList());
      }
      // A missing source, a missing parent directory and an archive name with missing directories
      // must each fail.
      assertThrows(AssertionError.class,
          () -> stage3.archive("x").tar().xz().dir("boot").file("boot/x").from("no/such/file"));
      assertThrows(AssertionError.class,
          () -> stage3.archive("x").tar().xz().file("no/such/dir/x").write(text("x")));
      assertThrows(AssertionError.class,
          () -> stage3.archive("no/such/dir/x").tar().xz().dir("boot").executeArchive());
    } finally {
      stage3.cleanup();
    }
  }

  @Test
  void cleanupRemovesTheStage3Root() throws Exception {
    SooStage3 stage3 = stage3();
    // cleanup runs after an explicit mount and must still remove the whole root.
    stage3.mount();
    stage3.cleanup();
    assertFalse(Files.exists(root(stage3)));
  }

  private SooStage3 stage3() {
    // The cast reaches absolutePath and mount, which these tests need.
    SooStage3 stage3 = (SooStage3) soo.amd64().stage3();
    stage3.redirectOutput(lines::add);
    return stage3;
  }

  private static Path root(SooStage3 stage3) {
    return Path.of(stage3.absolutePath());
  }

  private static Soo newSoo(Path mirror) {
    // A random directory for each Soo keeps one test's downloads from serving another.
    return new SooBuilder()
        .mirror("file:" + mirror)
        .directory(Directory.of(BASE.resolve(UUID.randomUUID().toString()).toString()))
        .build();
  }

  private static Path newMirror() throws Exception {
    Path mirror = BASE.resolve(UUID.randomUUID().toString());
    // A nonzero exit from the mirror script fails the test.
    run("bash", "stubs/gentoo-mirror.sh", mirror);
    return mirror;
  }

  private static String run(Object... command) throws IOException, InterruptedException {
    // Each argument goes through String.valueOf, so Path and File objects can be passed directly.
    Process process = new ProcessBuilder(Stream.of(command).map(String::valueOf).toList()).start();
    // Stdout is read to its end before waitFor, so a full pipe cannot block the child process.
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, process.waitFor(), new String(process.getErrorStream().readAllBytes()));
    return out;
  }

  private static ByteSource text(String text) {
    return () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }

}
