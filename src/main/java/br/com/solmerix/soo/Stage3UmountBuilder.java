/*
 * Builder with a single required step: directory, then build.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;

interface Stage3UmountBuilder {

  Stage3UmountBuilderDirectory directory(Directory directory);

  interface Stage3UmountBuilderDirectory {

    Stage3Umount build();

  }

}
