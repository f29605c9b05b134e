/*
 * Checks the equality of three model types by putting instances into hash maps and sets.
 * ItemWrapper matches by its first argument, YouTubeProps by video id and UserMinimalData by user
 * id, whatever their other fields hold. A YouTubeProps made without arguments does not match one
 * that has an id.
 */
package com.sybedex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.api.Models.YouTubeProps;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/** The models' identity: wrappers, video props and minimal users equal by key are one entry in a hash set or map. */
public class CoreModelsTest {

    @Test
    public void wrappersWithOneKeyAreOneMapKey() {
        HashMap<ItemWrapper, String> map = new HashMap<>();
        map.put(new ItemWrapper<>("post1", "first"), "seen");
        // Same key "post1" with a different second argument still finds the stored entry.
        assertEquals("seen", map.get(new ItemWrapper<>("post1", "second")));
    }

    @Test
    public void propsOfOneVideoAreOneSetEntry() {
        HashSet<YouTubeProps> set = new HashSet<>(Arrays.asList(
                new YouTubeProps("abc", "medium.jpg", "A song"), new YouTubeProps("abc", null, "A song (live)")));
        assertEquals(1, set.size());
    }

    @Test
    public void propsWithoutAVideoIdAreNotEqual() {
        // contains uses equals, so the empty props does not match the props with id "abc".
        assertFalse(Arrays.asList(new YouTubeProps()).contains(new YouTubeProps("abc", "medium.jpg", "A song")));
    }

    @Test
    public void minimalUsersWithOneIdAreOneSetEntry() {
        User.UserMinimalData named = new User.UserMinimalData("u1");
        named.setUserName("Dana");
        // The user name set on one of them does not keep the two apart.
        HashSet<User.UserMinimalData> set = new HashSet<>(Arrays.asList(named, new User.UserMinimalData("u1")));
        assertEquals(1, set.size());
    }
}
