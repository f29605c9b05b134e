// Stand-in for m4m's IEglUtil: the GL helper effects are built with. There is no GL here, so it
// offers nothing.
package org.m4m.domain.graphics;

public interface IEglUtil {
}
