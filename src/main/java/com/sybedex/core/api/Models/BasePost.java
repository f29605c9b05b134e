/*
 * Empty Serializable base type for post models, with no fields or behaviour.
 */
package com.sybedex.core.api.Models;

import java.io.Serializable;

public class BasePost implements Serializable {
}
