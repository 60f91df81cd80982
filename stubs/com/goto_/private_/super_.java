package com.goto_.private_;

/**
 * Stand-in for OkHttp 2's RequestBody under its scrambled name. The callers only declare it and
 * always pass null, so it has no members.
 */
public class super_ {
}
