package com.zalbetor.backsound.components.soundcloud;

/**
 * An item of a Mixcloud feed, as MCQuery.getTags lists them.
 */
public class MCObject {
}
