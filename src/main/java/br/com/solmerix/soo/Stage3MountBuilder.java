/*
 * Staged builder: stage3 must be set first, then directory, and only after both is build
 * reachable.
 */
package br.com.solmerix.soo;

import br.com.solmerix.io.Directory;
import br.com.solmerix.io.File;

interface Stage3MountBuilder {

  Stage3MountBuilderStage3 stage3(File stage3);

  interface Stage3MountBuilderDirectory {

    Stage3Mount build();

  }

  interface Stage3MountBuilderStage3 {

    Stage3MountBuilderDirectory directory(Directory directory);

  }

}
