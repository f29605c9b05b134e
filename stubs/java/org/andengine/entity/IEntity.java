// Stand-in for AndEngine's IEntity: a thing in a scene that modifiers act on.
package org.andengine.entity;

public interface IEntity {
}
