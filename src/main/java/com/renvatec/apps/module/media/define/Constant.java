/*
 * An interface with no members, so implementing it adds nothing.
 */
package com.renvatec.apps.module.media.define;

public interface Constant {
}
