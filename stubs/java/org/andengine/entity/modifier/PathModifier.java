// Stand-in for AndEngine's PathModifier: the constructor and nested types a subclass needs. Nothing
// in the app runs a path modifier, so it moves nothing.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class PathModifier {

    public PathModifier(float pDuration, Path pPath, IEntityModifierListener pEntityModifierListener,
                        IPathModifierListener pPathModifierListener, IEaseFunction pEaseFunction) {
    }

    public static class Path {
    }

    public interface IEntityModifierListener {
    }

    public interface IPathModifierListener {
        void onPathStarted(PathModifier pPathModifier, IEntity pEntity);

        void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

        void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

        void onPathFinished(PathModifier pPathModifier, IEntity pEntity);
    }
}
