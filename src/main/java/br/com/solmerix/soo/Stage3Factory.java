/*
 * Creates the architecture-specific Stage3 for a Soo, as Amd64Stage3::new does.
 */
package br.com.solmerix.soo;

@FunctionalInterface
interface Stage3Factory {

  Stage3 get(Soo soo);

}
