/*
 * Key lookups that return a stored long or string, or else the given default.
 */
package media.metadata;

public interface MetadataBundle {
    long getLong(String key, long defaultValue);
    String getString(String key, String defaultValue);
}
