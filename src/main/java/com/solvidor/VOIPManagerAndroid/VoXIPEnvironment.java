package com.solvidor.VOIPManagerAndroid;

/**
 * Build identifiers fixed at compile time; the build version is a string.
 */
public class VoXIPEnvironment {
   /**
    * Git commit of the build.
    */
   public static final String VoXIPGitCommit = "b4dc2ab3880665dfa365e3c1e543b6e0fc68dcba";
   /**
    * the VoXIP Build version
    */
   public static final String VoXIPBuildVersion = "1002";
}
