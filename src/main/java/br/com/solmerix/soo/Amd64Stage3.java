/*
 * Gives the amd64 download paths the Stage3 base class uses to locate stage3 archives.
 */
package br.com.solmerix.soo;

class Amd64Stage3 extends Stage3 {

  Amd64Stage3(Soo soo) {
    super(soo);
  }

  @Override
  String basePath() {
    return "/releases/amd64/autobuilds";
  }

  @Override
  String latestPath() {
    return "/releases/amd64/autobuilds/latest-stage3-amd64.txt";
  }

}
