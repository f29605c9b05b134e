/*
 * Single-method callback that passes a User.Location to onUpdateLocation.
 */
package com.sybedex.core.api.callbacks;

import com.sybedex.core.api.Models.User;

public interface IUpdateLocation {
    void onUpdateLocation(User.Location userLocation);
}
