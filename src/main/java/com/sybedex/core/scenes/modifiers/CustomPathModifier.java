/*
 * Wraps AndEngine's PathModifier so that every path movement uses sine ease-in-out timing and
 * carries a path listener whose callbacks do nothing.
 */
package com.sybedex.core.scenes.modifiers;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

public class CustomPathModifier extends PathModifier {


    public CustomPathModifier(final float pDuration, final Path pPath) {
        // Passes null as the entity-modifier listener and a path listener with empty callbacks, so
        // path start, waypoint and finish events reach no other code; the easing shapes speed over
        // the whole path.
        super(pDuration, pPath, null,  new IPathModifierListener() {
            @Override
            public void onPathStarted(PathModifier pPathModifier, IEntity pEntity) {

            }

            @Override
            public void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex) {

            }

            @Override
            public void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex) {

            }

            @Override
            public void onPathFinished(PathModifier pPathModifier, IEntity pEntity) {

            }
        }, EaseSineInOut.getInstance());
    }
}
