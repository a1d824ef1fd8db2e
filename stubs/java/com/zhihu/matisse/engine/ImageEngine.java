// Stand-in for Matisse's ImageEngine type (com.zhihu.matisse.engine, not served by Maven Central):
// the kind of thumbnail loader the callers hand to imageEngine(). This stand-in picker lists names
// and needs no thumbnail loader, so the type has no members.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
