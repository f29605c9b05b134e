/*
 * Pairs a keyed data item with optional metadata and a timestamp. equals and hashCode use the key
 * only, ignoring data, metaData and timestamp. compareTo gives a target timestamp's order against
 * this item's.
 */
package com.sybedex.core.api.Models;

import java.io.Serializable;

public class ItemWrapper<T, V> implements Serializable {
    String key;
    T data;
    V metaData;
    Long timestamp;

    public String getKey() {
        return key;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public V getMetaData() {
        return this.metaData;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * metaData and timestamp start null here. timestamp can be set later, but metaData only
     * through the three-argument constructor.
     */
    public ItemWrapper(String key, T data) {
        this.key = key;
        this.data = data;
    }

    public ItemWrapper(String key, T data, V metaData) {
        this.key = key;
        this.data = data;
        this.metaData = metaData;
    }

    /**
     * Returns the runtime class of data, and throws NullPointerException when data is null.
     */
    public Class<?> instanceOf() {
        return data.getClass();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ItemWrapper)) {
            return false;
        }
        ItemWrapper other = (ItemWrapper) obj;
        return (other.key.equals(this.getKey()));
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    public int compareTo(Long timestamp_target) {
        int compare_result = 0;
        if (timestamp != null && timestamp_target != null) {
            // For example, stored 200 and target 300 give 1. The result stays 0 when either
            // timestamp is null.
            compare_result = timestamp_target.compareTo(timestamp);
        }
        return compare_result;
    }
}
