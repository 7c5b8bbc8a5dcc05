/*
 * Enumerates the two resource kinds, each paired with the lowercase type name "container" or
 * "file" that ResourcePath stores as text.
 */
package de.sydevia.cloud.network.resources.data;

public enum ResourceType {
    Container("container"), File("file");

    private final String typeName;

    ResourceType(final String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns null for an unknown name and for a null name.
     */
    public static ResourceType forName(String typeName) {
        if (Container.getTypeName().equals(typeName)) {
            return Container;
        } else if (File.getTypeName().equals(typeName)) {
            return File;
        }
        return null;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * The ordinal as text: Container gives "0" and File gives "1", so reordering the constants
     * changes these values.
     */
    public String ordinalString() {
        return Integer.toString(ordinal());
    }
}
